/*
 * Switches the stream's render target to the loading animation. It replaces the target's tag with
 * one that keeps the old frame index and records z 120, and raises the target by the method the
 * platform level supports.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.os.Build;
import android.view.View;

/**
 * Shows the loading animation raised above the stream and hides its play icon.
 */
public final class ShowLoadingGifRunnable implements Runnable
{
    private MainActivity activity;
    private MirrorStream item;

    public ShowLoadingGifRunnable(MainActivity activity, MirrorStream item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        item.renderTarget.loadGifAsset("loading_play.gif");
        // The existing tag must already be a FrameMeta, or the cast throws before anything is
        // shown.
        FrameMeta meta = new FrameMeta();
        meta.frameIndex = ((FrameMeta) item.renderTarget.getTag()).frameIndex;
        meta.z = 120.0f;
        // setZ exists from API 21. Older levels only reorder the target within its parent with
        // bringToFront.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            item.renderTarget.setZ(120.0f);
        }
        else
        {
            item.renderTarget.bringToFront();
        }
        item.renderTarget.setTag(meta);
        item.renderTarget.setVisibility(View.VISIBLE);
        item.playIcon.setVisibility(View.INVISIBLE);
    }
}
