/*
 * Holds three rotation angles, one per axis, as mutable floats with plain getters and setters. The
 * copy constructor takes another instance's values, so later changes to either object don't affect
 * the other. toString prints all three, each labelled by its field name.
 */
package face.landmark;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class EulerAngles {
    public float eulerX;
    public float eulerY;
    public float eulerZ;
    /**
     * Copies the three values field by field. The Kotlin null check throws before any field is
     * read if the argument is null.
     */
    public EulerAngles(@NotNull EulerAngles face) {
        Intrinsics.checkNotNullParameter(face, "face");
        this.eulerX = face.eulerX;
        this.eulerY = face.eulerY;
        this.eulerZ = face.eulerZ;
    }

    public final float getEulerX() {
        return this.eulerX;
    }

    public final float getEulerY() {
        return this.eulerY;
    }

    public final float getEulerZ() {
        return this.eulerZ;
    }

    public final void setEulerX(float eulerX) {
        this.eulerX = eulerX;
    }

    public final void setEulerY(float eulerY) {
        this.eulerY = eulerY;
    }

    public final void setEulerZ(float eulerZ) {
        this.eulerZ = eulerZ;
    }

    @Override
    @NotNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("eulerX : ").append(this.eulerX).append(", eulerY : ").append(this.eulerY).append(", eulerZ : ").append(this.eulerZ);
        return sb.toString();
    }

    public EulerAngles(float eulerX, float eulerY, float eulerZ) {
        this.eulerX = eulerX;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
    }
}
