/*
 * Returns a loading dialog. A new one is shown only when none is passed or the passed one is not
 * showing; otherwise the same dialog comes back. Callers must keep the returned reference.
 */
package nl.elrilor.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import nl.elrilor.R;

public class DialogUtil {
    public static ProgressDialog showLoadingDialog(ProgressDialog loadingDialog, final Activity context) {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(context, "", context.getString(R.string.loading));
        } else if (!loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(context, "", context.getString(R.string.loading));

        }
        return loadingDialog;
    }
}
