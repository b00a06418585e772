/*
 * Makes a stream's texture view visible, refreshes the drawer list and redraws it, and always
 * shows the floating button with its timer reset.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.support.v4.view.GravityCompat;
import android.view.View;

final class RefreshPlaylistRunnable implements Runnable
{
    private MainActivity activity;
    private MirrorStream item;

    RefreshPlaylistRunnable(MainActivity activity, MirrorStream item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        item.textureView.setVisibility(View.VISIBLE);
        activity.drawerAdapter.notifyDataSetChanged();
        activity.navDrawerRecycler.invalidate();

        // Only with more than one cast session is the drawer closed and its instruction layout
        // removed from layout. With one or none, the drawer is left as it is.
        if (MainActivity.castSessions.size() > 1)
        {
            activity.drawerLayout.closeDrawer(GravityCompat.START);
            if (activity.drawerAdapter.instructionLayout != null)
            {
                activity.drawerAdapter.instructionLayout.setVisibility(View.GONE);
            }
        }
        activity.showFabAndResetTimer();
    }
}
