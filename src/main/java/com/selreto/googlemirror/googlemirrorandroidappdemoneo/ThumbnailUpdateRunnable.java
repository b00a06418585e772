package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

/**
 * Places a thumbnail or animation over the stream's texture view, raised to z 120, and hides the
 * play icon.
 */
public final class ThumbnailUpdateRunnable implements Runnable
{
    private MainActivity activity;
    private int mode;
    private MirrorStream item;
    private Bitmap bitmap;

    public ThumbnailUpdateRunnable(MainActivity activity, int mode, MirrorStream item, Bitmap bitmap)
    {
        this.activity = activity;
        this.mode = mode;
        this.item = item;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        // Mode 3 loads the audio animation. Other modes first clear the cached animation.
        if (mode == 3)
        {
            item.renderTarget.loadGifAsset("loading_audio_play.gif");
            item.renderTarget.setMode(mode);
        }
        else
        {
            // drop the cached animation
            MirrorPreviewView target = item.renderTarget;
            // The field is cleared while holding the target's monitor, which other code
            // synchronized on the target also uses.
            synchronized (target)
            {
                target.gifMovie = null;
            }
        }
        // The overlay is aligned to the texture view's current position.
        item.renderTarget.setX(item.textureView.getX());
        item.renderTarget.setY(item.textureView.getY());
        MirrorPreviewView target = item.renderTarget;
        // type and bitmap are assigned together under the same monitor.
        synchronized (target)
        {
            target.type = mode;
            target.bitmap = bitmap;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            item.renderTarget.setZ(120.0f);
        }
        else
        {
            item.renderTarget.bringToFront();
        }
        FrameMeta meta = new FrameMeta();
        // The current tag must be a FrameMeta; its frameIndex carries into the new tag.
        meta.frameIndex = ((FrameMeta) item.renderTarget.getTag()).frameIndex;
        meta.z = 120.0f;
        item.renderTarget.setTag(meta);
        item.renderTarget.setVisibility(View.VISIBLE);
        item.playIcon.setVisibility(View.INVISIBLE);
        // For mode 3, setMode runs a second time here, after the visibility changes.
        item.renderTarget.setMode(mode);
    }
}
