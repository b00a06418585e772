/*
 * Handles the Reset button of the default-settings dialog by calling
 * SettingsFragment.resetToDefaults, which rewrites stored preferences and rebuilds the screen.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.DialogInterface;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
    private SettingsFragment fragment;
    ResetConfirmListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsFragment.resetToDefaults(fragment);
    }
}
