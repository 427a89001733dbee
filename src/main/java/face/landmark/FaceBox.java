/*
 * Pairs a face's bounding rectangle with landmark points kept by the LandmarkList base. loadPoints
 * copies a rectangle in and appends points read from a flat array of x,y values. scale then
 * resizes the rectangle and every landmark by one ratio, capping each result at the image size.
 */
package face.landmark;

import android.graphics.PointF;
import android.graphics.Rect;

import com.velvitia.face.morph.util.AppUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.NotNull;

public final class FaceBox extends LandmarkList {
    @NotNull
    public final String tag;
    @NotNull
    public Rect rect;
    @NotNull
    public final Rect getRect() {
        return this.rect;
    }

    @NotNull
    public final String getTag() {
        return this.tag;
    }

    /**
     * Multiplies each edge and point by ratio and caps it at width or height, with no lower bound.
     * With width 300, ratio 0.5 turns left 400 into 200, while ratio 2 gives 800, capped to 300.
     * Rect edges are truncated to int; points keep their fractions.
     */
    public final void scale(float ratio, int width, int height) {
        Rect box = this.rect;
        box.left = RangesKt.coerceAtMost((int) (box.left * ratio), width);
        box.top = RangesKt.coerceAtMost((int) (box.top * ratio), height);
        box.right = RangesKt.coerceAtMost((int) (box.right * ratio), width);
        box.bottom = RangesKt.coerceAtMost((int) (box.bottom * ratio), height);
        for (PointF point : this.getLandmarks()) {
            point.x = RangesKt.coerceAtMost(point.x * ratio, width);
            point.y = RangesKt.coerceAtMost(point.y * ratio, height);
        }

    }

    public final void loadPoints(@NotNull Rect r, @NotNull long[] pData, int range, int leng) {
        Intrinsics.checkNotNullParameter(r, "r");
        Intrinsics.checkNotNullParameter(pData, "pData");
        // range is the first array index read and leng the exclusive end. Both are checked against
        // the array before anything is changed.
        if (range < 0 || leng < 0 || range >= pData.length || leng > pData.length) {
            throw new RuntimeException("Out of bound! in face detect size");
        }

        this.rect.set(r);
        // pData holds x,y pairs; walk them two values at a time, each pair wholly below leng
        IntProgression progression = RangesKt.step(RangesKt.until(range, leng - 1), 2);
        // With range 0 and leng 6 the indices are 0, 2, 4, reading the pairs (0,1), (2,3), (4,5).
        // When range ≥ leng−1 the progression is empty and only the rect changes. Points are
        // appended to the existing list, not replacing it.
        int i = progression.getFirst();
        int last = progression.getLast();
        int step = progression.getStep();
        if (step > 0 && i <= last || step < 0 && last <= i) {
            while (true) {
                this.getLandmarks().add(new PointF(pData[i], pData[i + 1]));
                if (i == last) {
                    return;
                }
                i += step;
            }
        }

    }

    public FaceBox() {
        this.tag = AppUtil.INSTANCE.tagFor(FaceBox.class);
        this.rect = new Rect();
    }

    public final void setRect(@NotNull Rect rect) {
        Intrinsics.checkNotNullParameter(rect, "<set-?>");
        this.rect = rect;
    }
}
