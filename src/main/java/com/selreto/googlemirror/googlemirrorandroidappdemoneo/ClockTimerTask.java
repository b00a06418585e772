/*
 * Timer task that formats a stream's time and posts it to the UI thread for its status text. When
 * timeOffset is positive it shows the elapsed position and a total length. Otherwise it shows
 * lastTime as a time of day from the shared Calendar.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import java.util.Calendar;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

final class ClockTimerTask extends TimerTask
{
    private MainActivity activity;
    private Calendar calendar;
    private MirrorStream item;

    ClockTimerTask(MainActivity activity, Calendar c, MirrorStream item)
    {
        this.activity = activity;
        this.calendar = c;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // The cast binds to lastTime before the multiply, so fractional seconds are dropped. For
        // example, 12.7 becomes 12000 ms.
        calendar.setTimeInMillis((long) item.lastTime * 1000);
        String dateStr;
        if (item.timeOffset > 0.0)
        {
            // lastTime is in seconds. For example, 3725.4 gives "01:02:05"; each field is floored,
            // so 59.5 seconds shows as 59.
            dateStr = String.format("%02.0f:%02.0f:%02.0f", Math.floor(item.lastTime / 3600.0), Math.floor((item.lastTime % 3600.0) / 60.0), Math.floor(item.lastTime % 60.0));
            // timeOffset is in seconds and is converted to milliseconds, then split into hours,
            // minutes mod 60 and seconds mod 60. For example, 3725.0 gives 3725000 ms and
            // "01:02:05".
            long total = (long) (item.timeOffset * 1000.0);
            String durStr = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(total), TimeUnit.MILLISECONDS.toMinutes(total) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(total) % TimeUnit.MINUTES.toSeconds(1));
            dateStr = dateStr + " - " + durStr;
            // The text is built on the timer thread, but views are only touched on the UI thread,
            // so the update is posted.
            activity.runOnUiThread(new ElapsedTimeTextUpdater(this, item, dateStr));
        }
        else
        {
            // The fields are read in the calendar's own time zone.
            dateStr = String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            activity.runOnUiThread(new ClockTextUpdater(this, item, dateStr));
        }
    }
}
