package com.kakao.adfit.storage;

import android.content.Context;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {}, d1 = "\u0000\u001c\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\u0002\b\u000b\b\u00c6\u0002\u0018\u00002\u00020\u0001B\t\b\u0002¢\u0006\u0004\b\u000f\u0010\u0010J\u0018\u0010\u0007\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\u0006\u0010\u0005\u001a\u00020\u0004H\u0016R\"\u0010\u000e\u001a\u00020\u00018\u0006@\u0006X\u0086\u000e¢\u0006\u0012\n\u0004\b\b\u0010\t\u001a\u0004\b\n\u0010\u000b\"\u0004\b\f\u0010\r¨\u0006\u0011", d2 = {"Lcom/kakao/adfit/k/c;", "Lcom/kakao/adfit/k/b$c;", "Landroid/content/Context;", "context", "", "path", "Lcom/kakao/adfit/k/b;", "a", "b", "Lcom/kakao/adfit/k/b$c;", "getFactory", "()Lcom/kakao/adfit/k/b$c;", "setFactory", "(Lcom/kakao/adfit/k/b$c;)V", "factory", "<init>", "()V", "library_networkRelease"}, k = 1, mv = {1, 7, 1})
public final class CacheManager implements Cache.Factory {
   @NotNull
   public static final CacheManager instance = new CacheManager();
   @NotNull
   private static Cache.Factory factory = new CacheFactories.DefaultFactory();

   @Override
   @NotNull
   public Cache create(@NotNull Context context, @NotNull String path) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(path, "path");
      return factory.create(context, path);
   }

   private CacheManager() {
   }
}
