package zg;

import java.nio.file.Path;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* Tree node: its path, an attached value, the parent node and an iterator over the child nodes. */
public final class b0_2 {
    /**
     * The only mutable field; it stays null until e assigns it.
     */
    @Nullable
    public Iterator<b0_2> d;
    @Nullable
    public final b0_2 c;
    @NotNull
    public final Path a;
    @Nullable
    public final Object b;

    /**
     * parent is null for a root node. The child iterator is not set here.
     */
    public b0_2(@NotNull Path path, @Nullable Object obj, @Nullable b0_2 parent) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.a = path;
        this.b = obj;
        this.c = parent;
    }

    @Nullable
    public final Iterator<b0_2> a() {
        return this.d;
    }

    @Nullable
    public final Object b() {
        return this.b;
    }

    @Nullable
    public final b0_2 c() {
        return this.c;
    }

    @NotNull
    public final Path d() {
        return this.a;
    }

    public final void e(@Nullable Iterator<b0_2> it) {
        this.d = it;
    }
}
