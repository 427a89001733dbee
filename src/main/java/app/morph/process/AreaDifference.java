/*
 * Produces a signed sort key for a Size, the target area minus width times height, returned as a
 * boxed Integer. findSupportedSize pairs it with AspectDifference in compareBy.
 */
package app.morph.process;

import android.util.Size;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AreaDifference extends Lambda<Comparable<?>> implements Function1<Size, Comparable<?>> {
    public final int targetArea;

    public AreaDifference(final int targetArea) {
        super(1);
        this.targetArea = targetArea;
    }

    @Override
    @Nullable
    public final Comparable<?> invoke(@NotNull final Size size) {
        Intrinsics.checkNotNullParameter(size, "it");
        final int targetArea = this.targetArea;
        final int width = size.getWidth();
        final int height = size.getHeight();
        // Ascending order puts the largest areas first whatever the target: for target 691200,
        // 1280x720 gives -230400 and 640x360 gives 460800.
        return targetArea - width * height;
    }
}
