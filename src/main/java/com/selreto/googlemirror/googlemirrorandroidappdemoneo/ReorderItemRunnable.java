package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.support.v7.widget.RecyclerView;

/**
 * Notifies the adapter for one item at position, then for the whole session count from 0. It then
 * refreshes and redraws the list.
 */
final class ReorderItemRunnable implements Runnable
{
    private MainActivity activity;
    private int position;

    ReorderItemRunnable(MainActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run()
    {
        RecyclerView.Adapter adapter = activity.drawerAdapter;
        adapter.notifyItemRangeChanged(position, 1);
        adapter.notifyItemRangeChanged(0, MainActivity.castSessions.size());
        adapter.notifyDataSetChanged();
        activity.navDrawerRecycler.invalidate();
    }
}
