/*
 * Draws a header strip with a top-to-bottom gradient, a one-pixel black frame and one label chosen
 * by the order side. BUY gets the buy label, any other side gets the sell label, and a null side
 * gets a fixed message. Its height comes from its width in setBounds.
 */
package com.elvato.game.stockmarket.trade.order;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.turnstate.OrderSide;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * @class BuyOrSellButton
 * 
 * @desc Button; either buy or sell, draws itself at the top of the `OrderListPanel`
 * 
 *
 */
public class BuyOrSellButton extends BitmapElement
{
	private int textSize;
	private int textInset;
	private Typeface typeface;

	private static final int[] gradientColors = new int[] { 0xf3202020, 0xf3404040 };
	
	private String buyLabel = "Buy Options";
	private String sellLabel = "Sell Options";
	
	private OrderSide side;
	
	public BuyOrSellButton(OrderSide effect, ElementView host, Widget parent)
	{
		super(host, parent);
		
		side = effect;
		typeface = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		// The bottom argument is ignored, and the height is an eighth of the width. Width 480
		// gives height 60, textSize 25 and textInset 15. OrderListPanel uses this content height
		// as its row height.
		int buttonHeight = (int)((right - left) * 0.125f);
				
		textSize = (int)(buttonHeight * 0.416667f);
		textInset = (int)(buttonHeight * 0.25f);
		
		super.setBounds(left, top, right, top + buttonHeight);
	}
	
	@Override
	public void drawContent(Canvas canvas)
	{
        // Draw the gradient panel
        GradientDrawable panel = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        panel.setDither(true);
        panel.setBounds(0, 0, getContentWidth(), getContentHeight());
        panel.draw(canvas);
 
        // Draw a border to frame the panel
        Paint panelPaint = new Paint();
        panelPaint.setColor(Color.BLACK);
        panelPaint.setStyle(Paint.Style.STROKE);
        panelPaint.setAntiAlias(true);
        // The frame stops one pixel short of the width and height so the stroke stays inside the
        // bitmap.
        canvas.drawRect(0, 0, getContentWidth() - 1, getContentHeight() - 1, panelPaint);
        
        panelPaint.setColor(0xffefefef);
        panelPaint.setStyle(Paint.Style.FILL);
        panelPaint.setTextSize(textSize);
        panelPaint.setTypeface(typeface);
        
        // Roughly centres the text vertically: height 60 and textSize 25 give 30 + 6 + 1 = 37.
        int baseLine = getContentHeight() / 2 + textSize / 4 + 1;
        
        // A null side shows the fixed message in place of either label.
        if ( side != null)
        {
        	if ( side == OrderSide.BUY)
        	{
        		canvas.drawText(buyLabel, textInset, baseLine, panelPaint);
        	}        	
        	else
        	{
        		canvas.drawText(sellLabel, textInset, baseLine, panelPaint);
        	}
        }
        else
        {
        	String cannotaffordLable = "Cannot be balanced in one move.";
        	canvas.drawText(cannotaffordLable, textInset, baseLine, panelPaint);
        }
	}
}
