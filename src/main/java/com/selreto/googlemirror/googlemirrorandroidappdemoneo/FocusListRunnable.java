/*
 * Posted with a delay from SettingsFragment.onResume to focus the preference list and select row
 * 1.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.widget.ListView;

final class FocusListRunnable implements Runnable {
    private SettingsFragment fragment;
    private ListView list;

    FocusListRunnable(final SettingsFragment fragment, final ListView list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void run() {
        list.setFocusable(true);
        list.requestFocus();
        list.setSelection(1);
        // getChildAt counts only the visible child views, so index 1 matches the selected row only
        // while the list is scrolled to the top.
        list.getChildAt(1).requestFocus();
    }
}
