/*
 * One release method with no result, so callers cannot learn whether anything was freed.
 */
package app.render;

/**
 * A GL object that frees what it allocated; AlphaTextureLayer releases its background quad
 * through it.
 */
public interface Releasable {
    void release();
}
