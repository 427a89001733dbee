/*
 * Sort key that ranks android.util.Size values by how far their aspect ratio is from a fixed
 * target; findSupportedSize uses it to break ties after the area key.
 */
package app.render;

import android.util.Size;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AspectDistanceSelector extends Lambda<Comparable<?>> implements Function1<Size, Comparable<?>> {
    public final float targetAspect;

    public AspectDistanceSelector(float targetAspect) {
        super(1);
        this.targetAspect = targetAspect;
    }

    @Override
    @Nullable
    public final Comparable<?> invoke(@NotNull Size it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Short side over long side, so the ratio is at most 1 and ignores orientation: 1280x720
        // and 720x1280 both give 0.5625.
        float aspectRatio = it.getWidth() < it.getHeight() ? ((float) it.getWidth()) / ((float) it.getHeight()) : ((float) it.getHeight()) / ((float) it.getWidth());
        return Math.abs(targetAspect - aspectRatio);
    }
}
