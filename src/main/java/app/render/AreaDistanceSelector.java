package app.render;

import android.util.Size;

import eh.Intrinsics;
import eh.Lambda;

import dh.Function1;

import qj.NotNull;
import qj.Nullable;

/**
 * Sort key: target area minus the candidate's area, signed. With target 921600, a 640x360 size
 * (230400) gives 691200.
 */
public final class AreaDistanceSelector extends Lambda<Comparable<?>> implements Function1<Size, Comparable<?>> {
    public final int targetArea;

    public AreaDistanceSelector(int targetArea) {
        super(1);
        this.targetArea = targetArea;
    }

    @Override
    @Nullable
    public final Comparable<?> invoke(@NotNull Size it) {
        Intrinsics.p(it, "it");
        return targetArea - (it.getWidth() * it.getHeight());
    }
}
