/*
 * Sets a stream's status text to its label plus the given clock text in brackets. For example,
 * label "Cam" and "10:00:00" give "Cam  [10:00:00]".
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

final class ClockTextUpdater implements Runnable
{
    private ClockTimerTask timer;
    private MirrorStream item;
    private String text;

    ClockTextUpdater(ClockTimerTask timer, MirrorStream item, String text)
    {
        this.timer = timer;
        this.item = item;
        this.text = text;
    }

    @Override
    public final void run()
    {
        String txt = item.label + "  [" + text + "]";
        item.statusText.setText(txt);
    }
}
