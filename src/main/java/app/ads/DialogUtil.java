/*
 * Builds and shows AppCompat alert dialogs from string resource ids, each styled with
 * R.style.AppCompatAlertDialogStyle. A negative title or message id leaves that part out, and the
 * positive button always carries the caller's text and listener. showAlert passes on to
 * showConfirmDialog with no cancel button and no listener. showOkDialog repeats the same steps on
 * the shared INSTANCE, without the null check or the cancel option.
 */
package app.ads;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.velvitia.face.morph.R;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialogUtil {
  @NotNull public static final DialogUtil INSTANCE;

  public final void showOkDialog(
          @NotNull Context context,
          int titleRes,
          int messageRes,
          int okButtonTextRes,
          @Nullable DialogInterface.OnClickListener okClickListener  // android.content.DialogInterface.OnClickListener
  ) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
    // a negative resource id leaves the title or message out
    if (titleRes >= 0) builder.setTitle(titleRes);
    if (messageRes >= 0) builder.setMessage(messageRes);
    // the caller's text and listener make the one positive button
    builder.setPositiveButton(okButtonTextRes, okClickListener);
    // show() creates and displays the dialog in one step; the returned dialog is not kept, so
    // callers cannot dismiss it from code.
    builder.show();
  }


  public static final void showAlert(
          @Nullable Context context,
          int titleRes,
          int messageRes,
          int okButtonTextRes
  ) {
    // With a null listener the OK button only dismisses the dialog.
    showConfirmDialog(context, titleRes, messageRes, okButtonTextRes, false, null);
  }


  public static final void showConfirmDialog(
          @Nullable Context context,
          int titleRes,
          int messageRes,
          int okButtonTextRes,
          boolean showCancel,
          @Nullable DialogInterface.OnClickListener okClickListener
  ) {
    // A null context fails here with NullPointerException before any builder is made.
    Intrinsics.checkNotNull(context);
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

    if (titleRes >= 0) builder.setTitle(titleRes);
    if (messageRes >= 0) builder.setMessage(messageRes);

    builder.setPositiveButton(okButtonTextRes, okClickListener);

    if (showCancel) {
      // The cancel button gets no listener, so it only dismisses the dialog.
      builder.setNegativeButton(android.R.string.cancel, null);
    }

    builder.show();
  }


  static {
    INSTANCE = new DialogUtil();
  }

}
