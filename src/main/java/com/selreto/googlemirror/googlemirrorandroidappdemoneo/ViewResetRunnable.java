/*
 * Run on the UI thread after the decoder sees a new output format. It drops the stream's render
 * target to z 0, or on older platforms only requests a redraw, hides the target and sets its type
 * to 1.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.os.Build;
import android.view.View;

final class ViewResetRunnable implements Runnable
{
    private VideoDecoderThread decoder;
    private MirrorStream item;

    ViewResetRunnable(VideoDecoderThread decoder, MirrorStream item)
    {
        this.decoder = decoder;
        this.item = item;
    }

    @Override
    public final void run()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            item.renderTarget.setZ(0.0f);
        }
        else
        {
            // Before API 21 there is no setZ. invalidate only schedules a redraw and does not
            // change the child order set by bringToFront.
            item.renderTarget.invalidate();
        }
        item.renderTarget.setVisibility(View.INVISIBLE);
        item.renderTarget.type = 1;
    }
}
