/*
 * a TextView that reports each layout pass to one optional listener; onLayout lets the superclass
 * place the text first and only then calls the listener with this view, so the listener sees sizes
 * and line layout that are already final.
 */
package app.moreapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressLint({"AppCompatCustomView"})
public final class LayoutNotifyingTextView extends TextView {
	// at most one listener is held; setting another replaces it, and null stops the callbacks
	// without any other effect.
	public @Nullable LayoutNotifyingTextView.OnLayoutListener onLayoutListener;

	public LayoutNotifyingTextView(@NonNull Context context) {
		super(context);
	}

	public LayoutNotifyingTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutNotifyingTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (this.onLayoutListener != null) {
			this.onLayoutListener.onLaidOut(this);
		}

	}

	public final void setOnLayoutListener(@Nullable LayoutNotifyingTextView.OnLayoutListener listener) {
		this.onLayoutListener = listener;
	}

	public interface OnLayoutListener {
		void onLaidOut(@Nullable TextView textView);
	}
}
