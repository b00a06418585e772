/*
 * Counts launches in the default shared preferences and shows a rate dialog on every fifth launch
 * until the user taps Rate. showRatePromptIfDue reads and rewrites the counter, then builds the
 * dialog with one AppRater as the listener of both buttons. onClick stores the rated flag and
 * calls openStoreListing, which InstallProClickListener also uses.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

/**
 * Counts launches and, every LAUNCHES_UNTIL_PROMPT launches, asks to rate the app until the user
 * has rated it.
 */
final class AppRater implements DialogInterface.OnClickListener {
    static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String LAUNCH_COUNT_KEY = "rateLaunchCount";
    private static final String RATED_KEY = "rateDone";
    private MainActivity activity;

    AppRater(MainActivity activity) {
        this.activity = activity;
    }

    static void showRatePromptIfDue(MainActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Once rated, the counter is neither read nor written again.
        if (prefs.getBoolean(RATED_KEY, false)) {
            return;
        }
        // Example: a stored 4 becomes 5, reaches LAUNCHES_UNTIL_PROMPT, is stored as 0 and shows
        // the dialog; a stored 0 becomes 1 and shows nothing.
        int launches = prefs.getInt(LAUNCH_COUNT_KEY, 0) + 1;
        // Once due the count starts again, so "Later" asks again after as many launches.
        if (launches >= LAUNCHES_UNTIL_PROMPT) {
            launches = 0;
        }
        prefs.edit().putInt(LAUNCH_COUNT_KEY, launches).apply();
        // The count is zero here only after the reset above, because this method stores only
        // values from 0 to 4.
        if (launches == 0) {
            AppRater rater = new AppRater(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Rate " + activity.getString(R.string.app_name));
            builder.setMessage("If you enjoy this app, please take a moment to rate it.");
            builder.setPositiveButton("Rate", rater);
            builder.setNegativeButton("Later", rater);
            builder.create().show();
        }
    }

    static void openStoreListing(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Later stores nothing, so the counter keeps running and the prompt returns five launches
        // on.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(RATED_KEY, true).apply();
            openStoreListing(activity);
        }
    }
}
