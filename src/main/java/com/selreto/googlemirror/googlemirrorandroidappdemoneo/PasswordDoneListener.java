/*
 * Listener for the password dialog's button: it dismisses the dialog whatever button index it is
 * given, and does nothing else.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.DialogInterface;

/**
 * The password dialog's DONE button closes the dialog.
 */
final class PasswordDoneListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    PasswordDoneListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
