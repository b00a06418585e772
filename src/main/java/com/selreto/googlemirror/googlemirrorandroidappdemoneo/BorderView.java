package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A view holding an off-white paint with STROKE style and a 10 px width, so it would paint
 * outlines only.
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

		// only the border bounds are computed; nothing is drawn
		RectF borderRect = new RectF();
        borderRect.set(0.0f, 0.0f, getWidth(), getHeight());
	}
}
