package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * Calls notifyChanged on the drawer adapter's aen wherever it is posted.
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
        activity.drawerAdapter.aen.notifyChanged();
    }
}
