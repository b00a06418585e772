package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * Scales its texture view by a pinch: the scale is kept in the container's scales and applied
 * through mMatrix, as ClearPreviewRunnable undoes it.
 */
final class TextureCallback extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private MainActivity activity;
    private TextureView textureView;

    TextureCallback(MainActivity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        MirrorContainer container = activity.mirrorContainer;
        int index = ((FrameMeta) textureView.getTag()).frameIndex;
        float scale = (Float) container.scales.get(index) * detector.getScaleFactor();
        container.scales.set(index, scale);
        container.mMatrix.reset();
        container.mMatrix.postScale(scale, scale, textureView.getWidth() / 2.0f, textureView.getHeight() / 2.0f);
        textureView.setTransform(container.mMatrix);
        textureView.invalidate();
        return true;
    }
}
