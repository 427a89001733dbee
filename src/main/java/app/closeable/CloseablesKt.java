package app.closeable;

import kotlin.ExceptionsKt;
import kotlin.PublishedApi;
import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.InlineMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

public final class CloseablesKt {

/**
 * Runs {@code block} with the given resource and closes the resource afterwards,
 * also when the block throws.
 *
 * @param block the work to do with the resource.
 * @return what {@code block} returned.
 */
@InlineOnly
@SinceKotlin(version = "1.2")
public static final <T extends AutoCloseable, R> R use(T resource, Function1<? super T, ? extends R> block) throws Exception {
   Object result;
   Intrinsics.checkNotNullParameter(block, "block");
   try {
      result = block.invoke(resource);
   } catch (Throwable error) {
      try {
         throw error;
      } finally {
         InlineMarker.finallyStart(1);
         closeFinally(resource, error);
         InlineMarker.finallyEnd(1);
      }
   }

   InlineMarker.finallyStart(1);
   // Reached only when the block returned normally.
   closeFinally(resource, null);
   InlineMarker.finallyEnd(1);
   return (R) result;
}

@PublishedApi
@SinceKotlin(version = "1.2")
public static final void closeFinally(@Nullable AutoCloseable resource, @Nullable Throwable cause) throws Exception {
   // A null resource is skipped, so use accepts null.
   if (resource != null) {
      // With no pending error, a failure in close propagates to the caller.
      if (cause == null) {
         resource.close();
      } else {
         try {
            resource.close();
         } catch (Throwable closeException) {
            // The block's error stays the one thrown, and the close failure is attached to it as
            // suppressed.
            ExceptionsKt.addSuppressed(cause, closeException);
         }
      }
   }
}

}
