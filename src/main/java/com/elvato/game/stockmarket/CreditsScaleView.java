/*
 * Widget that fills its bounds with the credits activity's background bitmap without distorting
 * it, cropping the image around its centre. setBounds works out the crop and stores it in the
 * activity's screenRect, and draw scales that source rectangle into the widget's bounds with
 * bitmap filtering, clipped to those bounds.
 */
package com.elvato.game.stockmarket;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class CreditsScaleView extends Widget
{
	final CreditsActivity activity;
	
	public CreditsScaleView(CreditsActivity activity, ElementView elementView, Widget parent)
	{
		super(elementView, parent);
		
		this.activity = activity;
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		super.setBounds(left, top, right, bottom);
		
		if (activity.background != null
			&& activity.screenRect != null)
		{
			// Determine screen ratio.
			float ratioScreen = ((float) getWidth())
				/ ((float) getHeight());
			
			float ratioImage = ((float) activity.background.getWidth())
				/ ((float) activity.background.getHeight());
			
			// A zero width gives a zero ratio, and the crop is then left as it was.
			if (ratioScreen != 0 && ratioImage != 0)
			{
				// Determine the required source rectangle size.
				int widthRect = 0;
				int heightRect = 0;
			
				// Example: a 1000x500 image (ratio 2) in a 400x100 widget (ratio 4); the widget is
				// wider, so the crop keeps all 1000 columns and 1000/4 = 250 rows, centred at row
				// 250 to span rows 125 to 375.
				if (ratioScreen > ratioImage)
				{
					// Use full width.
					widthRect = activity.background.getWidth();
					heightRect = (int) ((float) activity.background.getWidth() / ratioScreen);
				}
				else
				{
					// Use full height.
					heightRect = activity.background.getHeight();
					widthRect = (int) ((float) activity.background.getHeight() * ratioScreen);
				}
				
				int imageX = activity.background.getWidth() / 2;
				int imageY = activity.background.getHeight() / 2;
				activity.screenRect.set(imageX - widthRect / 2, imageY - heightRect / 2,
					imageX + widthRect / 2, imageY + heightRect / 2);
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.clipRect(getBounds());
		
		if (activity.background != null)
		{
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			// A null screenRect makes drawBitmap use the whole image as its source.
			canvas.drawBitmap(activity.background, activity.screenRect, getBounds(), paint);
		}
		
		canvas.restore();
	}
}
