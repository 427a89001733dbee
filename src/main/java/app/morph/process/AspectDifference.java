/*
 * Produces the second sort key for findSupportedSize. It divides the short side by the long side,
 * so the ratio never exceeds 1 for positive sizes, and returns the absolute float distance from
 * targetAspect.
 */
package app.morph.process;

import android.util.Size;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AspectDifference extends Lambda<Comparable<?>> implements Function1<Size, Comparable<?>> {
    public final float targetAspect;

    public AspectDifference(final float targetAspect) {
        super(1);
        this.targetAspect = targetAspect;
    }

    @Override
    @Nullable
    public final Comparable<?> invoke(@NotNull final Size size) {
        Intrinsics.checkNotNullParameter(size, "it");
        float width;
        int n;
        if (size.getWidth() < size.getHeight()) {
            width = size.getWidth();
            n = size.getHeight();
        }
        else {
            width = size.getHeight();
            n = size.getWidth();
        }
        // width is a float, so this is not integer division: 1280x720 gives 720/1280 = 0.5625, and
        // a targetAspect of 0.75 makes the key 0.1875.
        return Math.abs(this.targetAspect - width / n);
    }
}
