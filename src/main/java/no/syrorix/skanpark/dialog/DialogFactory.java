/*
 * Builds a plain AlertDialog with a title, a message and one or two buttons. Each button click is
 * forwarded to an optional OnCustomDialogClick and then dismisses the dialog.
 */
package no.syrorix.skanpark.dialog;

import android.app.AlertDialog;
import android.content.Context;

import no.syrorix.skanpark.interfaces.OnCustomDialogClick;

public class DialogFactory {
    public static AlertDialog getDialog(Context context, final OnCustomDialogClick click, String title, String message, String positiveBtn, String negativeBtn) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positiveBtn, (dialog, which) -> {
            if (click != null) {
                click.onPositiveButtonClick();
            }
            dialog.dismiss();
        });

        // A null negativeBtn leaves only the positive button, so onNegativeButtonClick can never
        // fire for that dialog.
        if (negativeBtn != null) {
            builder.setNegativeButton(negativeBtn, (dialog, which) -> {
                if (click != null) {
                    click.onNegativeButtonClick();
                }
                dialog.dismiss();
            });
        }
        return builder.create();
    }
}
