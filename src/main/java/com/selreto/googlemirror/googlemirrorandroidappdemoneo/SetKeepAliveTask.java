package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * Hands the activity's keepAlive (the broadCast setting) to the SDK.
 */
final class SetKeepAliveTask implements Runnable {
    private MainActivity activity;

    SetKeepAliveTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.mirrorSdk.SetKeepAlive(activity.keepAlive);
    }
}
