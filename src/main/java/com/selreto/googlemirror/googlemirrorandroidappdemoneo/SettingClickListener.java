/*
 * Forwards a click on the drawer header's settings button to the adapter's DeviceSettingsCallback,
 * read at click time rather than at construction.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    private NavDrawerAdapter adapter;
    SettingClickListener(NavDrawerAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public final void onClick(View view) {
        adapter.listener.onSettingClick();
    }
}
