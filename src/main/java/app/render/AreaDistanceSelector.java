/*
 * Sort key that ranks android.util.Size values by area against a fixed target; findSupportedSize
 * uses it as the first key when ordering fallback resolutions.
 */
package app.render;

import android.util.Size;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AreaDistanceSelector extends Lambda<Comparable<?>> implements Function1<Size, Comparable<?>> {
    public final int targetArea;

    public AreaDistanceSelector(int targetArea) {
        super(1);
        this.targetArea = targetArea;
    }

    @Override
    @Nullable
    public final Comparable<?> invoke(@NotNull Size it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The key is target minus area, so sizes larger than the target get negative keys: target
        // 307200 with 1920x1080 gives -1766400.
        return targetArea - (it.getWidth() * it.getHeight());
    }
}
