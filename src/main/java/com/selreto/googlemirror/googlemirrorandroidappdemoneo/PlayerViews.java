package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one of the four slots, and the session (streamId, frameOffset) that holds it; a
 * null streamId means the slot is free.
 */
final class PlayerViews {
    private MainActivity activity;
    TextureView textureView;
    TextView timeView;
    TextView statusView;
    ImageView playIcon;
    MirrorPreviewView renderTarget;
    BorderView borderView;
    String streamId;
    long frameOffset;

    PlayerViews(MainActivity activity) {
        this.activity = activity;
    }
}
