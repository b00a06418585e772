/*
 * Dismisses the dialog on any button, then calls finishAffinity on the host's activity. This
 * finishes that activity and those below it in the task with the same affinity.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    private DemoLimitDialogRunnable host;

    ExitDialogClickListener(DemoLimitDialogRunnable host)
    {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dlgi, int i)
    {
        dlgi.dismiss();
        host.activity.finishAffinity();
    }
}
