/*
 * Handles the Cancel button of SettingsFragment's reset dialog; the click does nothing more than
 * the dialog's own dismissal, so settings stay unchanged.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
    private SettingsFragment fragment;
    CancelListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
