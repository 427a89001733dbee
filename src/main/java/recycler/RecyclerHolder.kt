/*
 * Wraps an optional RecyclerView, and both methods do nothing until bindRecyclerView is set.
 */
package recycler

import android.content.Context
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import app.filter.RecyclerLayoutHelper

/**
 * Holds one horizontal strip of the main screen and lays it out centred.
 */
class RecyclerHolder<T : RecyclerView.Adapter<*>> {
    var bindRecyclerView: RecyclerView? = null

    fun setup(windowManager: WindowManager, context: Context) {
        val recyclerView = bindRecyclerView ?: return
        val helper: RecyclerLayoutHelper.Companion = RecyclerLayoutHelper.Companion
        // RecyclerLayoutHelper's companion does the centring. Call setup after binding, since an
        // unbound holder returns early.
        helper.setCenteredLinearLayout(recyclerView, windowManager, context)
    }

    fun scrollToPosition(position: Int) {
        bindRecyclerView?.scrollToPosition(position)
    }
}
