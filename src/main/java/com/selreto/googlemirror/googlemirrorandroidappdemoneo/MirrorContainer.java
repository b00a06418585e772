package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Holds every slot view. textureViews and scales are indexed by each view's FrameMeta frameIndex;
 * a pinch on the container goes to textureCallback.
 */
final class MirrorContainer extends FrameLayout {
    private MainActivity activity;
    ArrayList textureViews = new ArrayList();
    ArrayList scales = new ArrayList();
    Matrix mMatrix = new Matrix();
    TextureCallback textureCallback;
    private ScaleGestureDetector scaleDetector;

    MirrorContainer(Context context, MainActivity activity) {
        super(context);
        this.activity = activity;
    }

    final void registerView(View view) {
        int index = ((FrameMeta) view.getTag()).frameIndex;
        while (textureViews.size() <= index) {
            textureViews.add(null);
            scales.add(1.0f);
        }
        textureViews.set(index, view);
        scales.set(index, 1.0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Made on the first touch, with the callback that the activity handed in last.
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), textureCallback);
        }
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
