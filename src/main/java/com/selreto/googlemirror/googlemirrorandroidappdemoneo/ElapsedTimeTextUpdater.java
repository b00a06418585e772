/*
 * Sets a stream's status text to its label plus the given elapsed-time text in brackets, with two
 * spaces before the bracket.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

final class ElapsedTimeTextUpdater implements Runnable
{
    private ClockTimerTask timer;
    private MirrorStream item;
    private String text;

    ElapsedTimeTextUpdater(ClockTimerTask timer, MirrorStream item, String text)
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
