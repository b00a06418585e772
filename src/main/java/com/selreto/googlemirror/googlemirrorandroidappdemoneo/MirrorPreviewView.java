/*
 * Custom view that draws an animated GIF from the app's assets or a still bitmap, plus up to three
 * lines of white text. onDraw holds the view's lock, follows the position of an attached
 * TextureView, and moves the GIF on by elapsed time, calling invalidate again so the animation
 * keeps redrawing. type picks the bitmap layout: 2 fits it to the whole view, 3 fits it into half
 * the view's size over a gradient, and other values draw no bitmap. While the loading GIF is set,
 * each frame clears the bitmap and the text fields, so they only show when another GIF or none is
 * loaded.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public final class MirrorPreviewView extends View {
    Movie gifMovie = null;
    /**
     * Zero means the animation clock has not started. It is not reset when a new GIF is loaded, so
     * a new movie keeps the same clock.
     */
    private long	startTime = 0;
    Bitmap bitmap = null;
    public String	infoLine1 = null;
    public String	infoLine2 = null;
    public String	infoLine3 = null;
    String detailText = null;
    String titleText = null;

    /**
     * 2 and 3 select the bitmap layouts in onDraw; any other value draws no bitmap.
     */
    int	type = 0;
    private String assetName = null;


    /**
     * When set, onDraw moves this view to the texture view's position on every draw.
     */
    TextureView textureView;

    private Context context;

    public MirrorPreviewView(Context context) {
        super(context);
        setFocusable(true);
        this.context = context;

    }

    /**
     * Decodes again only when the name differs from the last one or no movie is held. Repeating
     * the same name keeps the current movie.
     */
    public final void loadGifAsset(String assetName) {
        if((gifMovie == null) || (this.assetName == null) || (this.assetName.compareTo(assetName) != 0)) {
            this.assetName = assetName;
            // Uses the same lock as onDraw, so decoding never overlaps a frame being drawn.
            synchronized (this) {
                InputStream instream = null;
                try {
                    instream = context.getAssets().open(assetName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                gifMovie = Movie.decodeStream(instream);
                try {
                    if(instream != null) instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only mode 2 asks for a redraw at once; other modes show on the next invalidate, which the
     * GIF loop keeps sending.
     */
    public final void setMode(int type) {
        this.type = type;
        if(this.type == 2) {
            invalidate();
        }
    }
    /**
     * Shrinks one side of the box so it takes the source's aspect ratio, and never enlarges either
     * side. Example: a 1920x1080 source in a 1000x1000 box gives ratio 1.78 > 1, so height becomes
     * 1000/1920*1080 = 562.5, truncated to 562, and width stays 1000.
     */
    public static void scaleToFit(int x, int y, Dimensions d)
    {
        // A square source in a square box already has the same ratio; other equal ratios fall
        // through both branches below and leave the box unchanged.
        if (x != y || d.width != d.height) {
            double boxWidth = d.width, boxHeight = d.height;
            double srcWidth = x, srcHeight = y;
            double boxRatio = boxWidth / boxHeight, srcRatio = srcWidth / srcHeight;
            // Shrink one side of the target box so it keeps the source aspect ratio
            if (srcRatio > boxRatio) {
                d.height = (int) (boxWidth / srcWidth * srcHeight);
            } else if (srcRatio < boxRatio)
            {
                d.width = (int) (boxHeight / srcHeight * srcWidth);
            }
        }
    }
    @Override
    protected final void onDraw(Canvas canvas) {
        synchronized (this) {
            if(textureView != null) {
                this.setX(textureView.getX());
                this.setY(textureView.getY());
            }
            if(gifMovie != null) {
                long now = SystemClock.uptimeMillis();
                if (startTime == 0) {
                    startTime = now;
                }
                int duration = gifMovie.duration();
                // A duration of 0 would make the modulo below divide by zero, so 1000 ms is used
                // instead.
                if (duration == 0) {
                    duration = 1000;
                }
                // Example: 2500 ms elapsed with a 1000 ms movie gives frame time 500.
                int relTime = (int) ((now - startTime) % duration);
                gifMovie.setTime(relTime);
                // Only the loading GIF is drawn, centred. Any other GIF is timed here but not
                // drawn.
                if(assetName.compareTo("loading_play.gif") == 0) {
                    int x = (canvas.getWidth() / 2) - (gifMovie.width() / 2);
                    int y = (canvas.getHeight() / 2) - (gifMovie.height() / 2);
                    gifMovie.draw(canvas, x, y);
                    bitmap = null;
                    infoLine1 = null;
                    infoLine2 = null;
                    infoLine3 = null;
                    titleText = null;
                    detailText = null;
                }
                // Schedules the next frame, so the animation runs for as long as a movie is held.
                invalidate();
            }
            Rect rect = new Rect();
            if (bitmap != null && type == 2) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                Dimensions dim = new Dimensions();
                dim.width = width;
                dim.height = height;
                scaleToFit(bitmap.getWidth(), bitmap.getHeight(), dim);
                int left = 0;
                int top = 0;
                // Centres the scaled box. Example: on a 1000x1000 canvas with a 1000x562 box, top
                // = 500 - 281 = 219 and left = 0.
                if (dim.width <= width && dim.height <= height) {
                    left = (width / 2) - (dim.width / 2);
                    top = (height / 2) - (dim.height / 2);
                }
                rect.left = left;
                rect.top = top;
                rect.right = left + dim.width;
                rect.bottom = top + dim.height;
                canvas.drawBitmap(bitmap, null, rect, null);
            } else if (bitmap != null && type == 3) {
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                Dimensions dim = new Dimensions();
                // Halves the canvas to form the box. Example: 1280x720 gives a 640x360 box, which
                // is then centred on the full canvas.
                dim.width = width >> 1;
                dim.height = height >> 1;
                scaleToFit(bitmap.getWidth(), bitmap.getHeight(), dim);
                int left = 0;
                int top = 0;
                if (dim.width <= width && dim.height <= height) {
                    left = (canvas.getWidth() / 2) - (dim.width / 2);
                    top = (canvas.getHeight() / 2) - (dim.height / 2);
                }
                rect.left = left;
                rect.top = top;
                rect.right = left + dim.width;
                rect.bottom = top + dim.height;
                // A vertical gradient from dark grey at the top to white at the bottom, drawn
                // inset by 4 px at the left, right and bottom, sits behind the bitmap.
                LinearGradient linearGradient = new LinearGradient(0, 0, 0, height, 0xFF444444, 0xFFFFFFFF, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(linearGradient);
                canvas.drawRect(new RectF(4, 0, width - 4, height - 4), paint);
                canvas.drawBitmap(bitmap, null, rect, null);
            }
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(30);
            // Baselines at 50, 80 and 110 px are 30 px apart, the same as the text size.
            if(infoLine1 != null) {
                canvas.drawText(infoLine1, 10, 50, paint);
            }
            if(infoLine2 != null) {
                canvas.drawText(infoLine2, 10, 80, paint);
            }
            if(infoLine3 != null) {
                canvas.drawText(infoLine3, 10, 110, paint);
            }
        }
    }
}
