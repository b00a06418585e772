package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * Calls notifyDataSetChanged on the drawer adapter wherever it is posted.
 */
final class NotifyDataRunnable implements Runnable
{
    private MainActivity activity;

    NotifyDataRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.drawerAdapter.notifyDataSetChanged();
    }
}
