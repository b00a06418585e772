/*
 * Builds and shows an alert saying the demo limit is reached, with an install button and an exit
 * button, each handled by a listener given this runnable. As a Runnable it can be posted to run on
 * the activity's thread.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.support.v7.app.AlertDialog;

public final class DemoLimitDialogRunnable implements Runnable {
    final MainActivity activity;

    public DemoLimitDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity);

        mDialogBuilder.setTitle("ChromeCast Mirror");
        mDialogBuilder.setMessage("Demo Limit Reached! Application Exiting!!");
        mDialogBuilder.setIcon(R.mipmap.ic_launcher);

        mDialogBuilder.setPositiveButton("Install Pro Version",
                new InstallProClickListener(this));

        mDialogBuilder.setNegativeButton("Exit",
                new ExitDialogClickListener(this));

        AlertDialog mDialog = mDialogBuilder.create();
        // Touches outside the dialog do not dismiss it, so the user has to pick one of the two
        // buttons.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
}
