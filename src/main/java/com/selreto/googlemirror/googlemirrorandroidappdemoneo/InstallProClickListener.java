package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.DialogInterface;

/**
 * Dismisses the demo-limit dialog, opens this app's store listing and exits like "Exit".
 */
final class InstallProClickListener implements DialogInterface.OnClickListener {
    private DemoLimitDialogRunnable host;

    InstallProClickListener(DemoLimitDialogRunnable host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dlgi, int i) {
        dlgi.dismiss();
        AppRater.openStoreListing(host.activity);
        host.activity.finishAffinity();
    }
}
