package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.os.Build;

/**
 * The SDK was closed in onPause, so after a resume the stored receiver settings are handed to it
 * again: the device name (Build.MODEL when empty) and the broadCast setting.
 */
final class PostResumeRunnable implements Runnable {
    private MainActivity activity;

    PostResumeRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String name = activity.preferences.getString("deviceName", "");
        if (name.isEmpty()) {
            name = Build.MODEL;
        }
        activity.changeServerName(name);
        activity.setBroadcast(activity.preferences.getBoolean("broadCast", false));
    }
}
