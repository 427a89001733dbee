/*
 * Taps a RecyclerView item by its position. It scrolls the item into layout, waits until its view
 * exists, and sends a down/up pair at the item's centre to the RecyclerView itself. The main
 * looper is then left idle past the double-tap window.
 */
package com.velvitia.face.morph;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Taps as a finger does: a down and an up event on the view's centre. */
final class Taps {
    private Taps() {
    }

    static void tapItem(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
        // scrollToPosition only asks for a layout, so the view for the position may not exist
        // until the looper has run.
        MainScreen.waitUntil(() -> recyclerView.getLayoutManager().findViewByPosition(position) != null);
        View item = recyclerView.getLayoutManager().findViewByPosition(position);
        // The item's left and top are relative to the RecyclerView, which is the coordinate space
        // its dispatchTouchEvent expects.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, at the same point, so the pair reads as one short
        // tap.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Past the double-tap timeout, so the next tap is a tap of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
