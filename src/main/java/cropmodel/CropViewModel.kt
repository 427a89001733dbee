/*
 * Holds two flags for the crop screen in a ViewModel, so they outlive a recreated activity. Both
 * start false and change only through their setters.
 */
package cropmodel

import androidx.lifecycle.ViewModel

/**
 * State of the crop screen that outlives a configuration change: whether the photo has been
 * loaded, and whether the progress view is up (work in progress, clicks ignored).
 */
class CropViewModel : ViewModel() {
    private var loadDone = false
    private var progressShowing = false

    fun isLoadDone(): Boolean = loadDone

    fun setLoadDone(done: Boolean) {
        loadDone = done
    }

    fun isProgressShowing(): Boolean = progressShowing

    fun setProgressShowing(showing: Boolean) {
        progressShowing = showing
    }
}
