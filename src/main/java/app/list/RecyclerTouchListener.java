/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. Each intercepted event
 * updates the touching flag. When a row lies under the event and a listener exists, the event also
 * goes to a GestureDetector. GestureListener reports single-tap-up as handled, so the detector
 * returns true on a tap and onInterceptTouchEvent then calls onItemClick. Long presses are
 * reported from GestureListener, which reads this object's flag and listener, and only if no move
 * has been seen since the last down.
 */
package app.list;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
   @NotNull
   public GestureDetector gestureDetector;
   /**
    * Set true on a down event and false on any move; up and cancel leave it unchanged.
    */
   public boolean touching = true;
   @Nullable
   public final OnItemClickListener listener;

   @Override
   public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
   }

   @Override
   public boolean onInterceptTouchEvent( @NotNull RecyclerView recyclerView,@NotNull MotionEvent motionEvent) {
      Intrinsics.checkNotNullParameter(recyclerView, "view");
      Intrinsics.checkNotNullParameter(motionEvent, "e");
      boolean returnValue = false;
      View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
      // Masking drops the pointer index bits so the action can be compared directly with the
      // constants.
      switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
            touching = true;
            break;
         case MotionEvent.ACTION_MOVE:
            touching = false;
      }

      // Short-circuiting means the detector sees no event when no row is under the touch or no
      // listener is set. Returning true intercepts the gesture, so later events go to
      // onTouchEvent.
      if (child != null && this.listener != null && this.gestureDetector.onTouchEvent(motionEvent)) {
         // The position can be RecyclerView.NO_POSITION when the row has no adapter position, for
         // example while it is being removed.
         this.listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
         returnValue = true;
      }

      return returnValue;
   }

   @Override
   public void onTouchEvent(@NotNull RecyclerView recyclerView, @NotNull MotionEvent motionEvent) {
      Intrinsics.checkNotNullParameter(recyclerView, "view");
      Intrinsics.checkNotNullParameter(motionEvent, "motionEvent");


   }

   public final boolean isTouching() {
      return touching;
   }

   @NotNull
   public final GestureDetector getGestureDetector() {
      return gestureDetector;
   }

   public final void setTouching(boolean touching) {
      this.touching = touching;
   }

   public final void setGestureDetector(@NotNull GestureDetector gestureDetector) {
      Intrinsics.checkNotNullParameter(gestureDetector, "<set-?>");
      this.gestureDetector = gestureDetector;
   }

    public RecyclerTouchListener(@Nullable Context context, final @NotNull RecyclerView recyclerView, @Nullable OnItemClickListener listener) {

        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        this.listener = listener;
        // The detector is built once, and its GestureListener points back to this instance so that
        // long presses use this object's flag and listener.
        gestureDetector = new GestureDetector(context, new GestureListener(recyclerView, this));
    }

    public static final  class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public final RecyclerView recyclerView;
        public final RecyclerTouchListener recyclerTouchListener;

        @Override
        public boolean onSingleTapUp(@NotNull MotionEvent e) {
            Intrinsics.checkNotNullParameter(e, "e");
            return true;
        }

        @Override
        public void onLongPress(@NotNull MotionEvent e) {
            Intrinsics.checkNotNullParameter(e, "e");
            View child = this.recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && this.recyclerTouchListener.listener != null && this.recyclerTouchListener.isTouching()) {
                this.recyclerTouchListener.listener.onItemLongClick(child, this.recyclerView.getChildAdapterPosition(child));
            }

        }

        public GestureListener(RecyclerView recyclerView,RecyclerTouchListener recyclerTouchListener) {
            this.recyclerView = recyclerView;
            this.recyclerTouchListener = recyclerTouchListener;
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(@Nullable View view, int position);

        void onItemLongClick(@Nullable View view, int position);
    }
}
