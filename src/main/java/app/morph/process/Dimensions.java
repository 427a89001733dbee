/*
 * Holds a mutable width and height pair; the constructor takes width first, and the setters change
 * either value after creation.
 */
package app.morph.process;

public final class Dimensions {
    public int height;
    public int width;

    public Dimensions(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setHeight(final int height) {
        this.height = height;
    }

    public final void setWidth(final int width) {
        this.width = width;
    }
}
