/*
 * Stores one node of a path tree that links upward, so parent chains lead to a root whose parent
 * is null. Children are reached only through an iterator installed later by setContentIterator.
 */
package zg;

import java.nio.file.Path;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* Tree node: its path, an attached value, the parent node and an iterator over the child nodes. */
public final class PathNode {
    /**
     * The only mutable field; it stays null until setContentIterator assigns it.
     */
    @Nullable
    public Iterator<PathNode> contentIterator;
    /**
     * Fixed at construction, so the chain of nodes above a node never changes.
     */
    @Nullable
    public final PathNode parent;
    @NotNull
    public final Path path;
    /**
     * Any value attached by the creator, which this class only stores and returns.
     */
    @Nullable
    public final Object key;

    /**
     * parent is null for a root node. The child iterator is not set here.
     */
    public PathNode(@NotNull Path path, @Nullable Object key, @Nullable PathNode parent) {
        Intrinsics.checkNotNullParameter(path, "path");
        this.path = path;
        this.key = key;
        this.parent = parent;
    }

    @Nullable
    public final Iterator<PathNode> getContentIterator() {
        return this.contentIterator;
    }

    @Nullable
    public final Object getKey() {
        return this.key;
    }

    @Nullable
    public final PathNode getParent() {
        return this.parent;
    }

    @NotNull
    public final Path getPath() {
        return this.path;
    }

    /**
     * Passing null clears the iterator again.
     */
    public final void setContentIterator(@Nullable Iterator<PathNode> it) {
        this.contentIterator = it;
    }
}
