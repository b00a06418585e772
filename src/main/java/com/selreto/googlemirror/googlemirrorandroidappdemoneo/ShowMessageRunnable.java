/*
 * Hands the stored message to the activity's changeServerName when run.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

final class ShowMessageRunnable implements Runnable
{
    private MainActivity activity;
    private String message;

    ShowMessageRunnable(MainActivity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run()
    {
        activity.changeServerName(message);
    }
}
