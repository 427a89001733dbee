/*
 * Shows a two-button alert whose message comes from the fragment arguments and passes each button
 * press to the callback field.
 */
package common

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velvitia.face.morph.R

/**
 * Asks whether to watch an ad, with the given message: OK confirms, Cancel declines.
 */
class AdDialogFragment : DialogFragment() {
    interface Callback {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Not kept in the arguments, so after the system recreates the fragment it is null until the
     * owner sets it again. Until then the button presses do nothing.
     */
    var callback: Callback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
            .setMessage(requireArguments().getString(ARG_MESSAGE))
            .setPositiveButton(android.R.string.ok) { _, _ -> callback?.onConfirm() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.onCancel() }
            .create()
    }

    companion object {
        private const val ARG_MESSAGE = "message"

        fun newInstance(message: String): AdDialogFragment {
            return AdDialogFragment().apply { arguments = Bundle().apply { putString(ARG_MESSAGE, message) } }
        }
    }
}
