/*
 * Configures a RecyclerView's layout manager in one of two ways. One is a horizontal snapping
 * strip offset to center items, and the other is a grid with a given column count. Calls go
 * through the Companion instance.
 */
package app.filter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import app.ads.DimensionUtils;

import com.velvitia.face.morph.ui.adapter.BaseLinearLayoutManager;

import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.annotation.NonNull;

public final class RecyclerLayoutHelper {
    @NonNull
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void setCenteredLinearLayout(@NonNull RecyclerView recyclerView, @NonNull WindowManager windowManager, @NonNull Context context) {
            // LinearSnapHelper settles the list after a scroll or fling so that an item's center
            // lines up with the RecyclerView's center.
            new LinearSnapHelper().attachToRecyclerView(recyclerView);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // This is the full screen width in pixels, not the RecyclerView's own width.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            // Example: with a screen 1080 pixels wide and an itemWidth of 150, the offset is 1080
            // / 2 - 150 / 2 = 465. Integer division drops any odd half pixel.
            int itemWidth = DimensionUtils.INSTANCE.dpToPx(context, 50);
            // offset so that a 50dp item lines up with the middle of the screen
            LinearLayoutManager baseLinearLayoutManager = new BaseLinearLayoutManager(context, (screenWidth / 2) - (itemWidth / 2));
            baseLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(baseLinearLayoutManager);
        }

        /**
         * Replaces any existing layout manager with a vertical grid of spanCount columns.
         * spanCount must be at least 1, because GridLayoutManager rejects smaller values.
         */
        public final void setGridLayout(@NonNull RecyclerView recyclerView, @NonNull WindowManager windowManager, @NonNull Context context, int spanCount) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }
    }
}
