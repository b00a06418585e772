package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Outlines its bounds with an off-white 10 px stroke.
 */
public final class BorderView extends View 
{
	/**
	 * In pixels, read once in the constructor. Changing the field later does not update the paint.
	 */
	private int strokeWidth = 10;
	private Paint paint;
	
	public BorderView(final Context context)
	{
		super(context);
		
		paint = new Paint();

		// border color
		paint.setColor(getResources().getColor(R.color.offWhite));
		// border inside style
		paint.setStyle(Paint.Style.STROKE);
		// setting the border stroke width
		paint.setStrokeWidth(strokeWidth);
	}
	
	@Override
	public final void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		RectF borderRect = new RectF();
        borderRect.set(0.0f, 0.0f, getWidth(), getHeight());
		canvas.drawRect(borderRect, paint);
	}
}
