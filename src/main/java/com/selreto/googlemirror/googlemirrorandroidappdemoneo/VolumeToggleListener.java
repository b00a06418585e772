/*
 * Click handler for a device row's audio icon that passes the row position captured at bind time
 * to onVolumeToggle, doing nothing when no callback is set.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.view.View;

final class VolumeToggleListener implements View.OnClickListener {
    private NavDrawerAdapter adapter;
    private int position;
    VolumeToggleListener(NavDrawerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    @Override
    public final void onClick(View view) {
        if(adapter.listener != null)
        {
            adapter.listener.onVolumeToggle(position);
        }
    }
}
