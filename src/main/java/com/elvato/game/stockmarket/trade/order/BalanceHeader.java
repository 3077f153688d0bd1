/*
 * Draws a header bar on a left-to-right gradient with rounded top corners. It shows a title line
 * and, below it, the fund name of the account passed in. setBounds derives the height and all text
 * metrics from the given width, so it must run before drawContent uses them.
 */
package com.elvato.game.stockmarket.trade.order;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.headlines.FundNames;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * @class BalanceHeader
 * 
 * @desc
 * Header class, used to display the title and the fund name of the account.
 * 
 *
 */
public class BalanceHeader extends BitmapElement  
{
	private int titleSize;
	private int textX;
	private Typeface typeface;
	private float cornerRadius;
	private StrategyType account;
	private static String title = "Balance Options:";
	private int valueSize;
	
	private static final int[] gradientColors = new int[] { 0xf31b4fb9, 0xf30f2b64 };

	public BalanceHeader(StrategyType acct, ElementView host, Widget parent) 
	{
		super(host, parent);
		
		typeface = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
		account = acct;
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		// The bottom argument is ignored, and the height is an eighth of the width. For width 480
		// this gives height 60, cornerRadius 15, titleSize 26, valueSize 21 and textX 19.
		int height = (int)((right - left) * 0.125f);
		
		cornerRadius = height * 0.25f;
		titleSize = (int)(height * 0.4375f);
		valueSize = (int)(height * 0.354167f);
		textX = (int)(height * 0.3333f);
			
		super.setBounds(left, top, right, top + height);
	}
	
	@Override
	public void drawContent(Canvas canvas)
	{
	    // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the two top
	    // corners are rounded. The same array shapes both the fill and the border.
	    float[] radii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        
	    // Draw the gradient panel
        GradientDrawable panel = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        panel.setDither(true);
        panel.setBounds(0, 0, getContentWidth() - 1, getContentHeight());
        panel.setCornerRadii(radii);
        panel.draw(canvas);
        
        // Draw a border to frame the panel
        RectF border = new RectF(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);
        
        // The border rect stops one pixel short of the canvas width and height so the stroke stays
        // inside the bitmap.
        Path shape = new Path();
        shape.addRoundRect(border, radii, Path.Direction.CW);

        Paint panelPaint = new Paint();
        panelPaint.setColor(Color.BLACK);
        panelPaint.setStyle(Paint.Style.STROKE);
        panelPaint.setAntiAlias(true);
        canvas.drawPath(shape, panelPaint);

        panelPaint.setColor(0xffefefef);
        panelPaint.setStyle(Paint.Style.FILL);
        panelPaint.setTextSize(titleSize);
        panelPaint.setTypeface(typeface);
        panelPaint.setTextAlign(Paint.Align.LEFT);
        
        // The title baseline sits at about 46% of the height, 27 pixels for a 60-pixel header. The
        // fund name's baseline is at 52, indented 1.5 times textX.
        int baseLine = (int)(getContentHeight() * .45833f);
        canvas.drawText(title, textX, baseLine, panelPaint);
       
        panelPaint.setTextSize(valueSize);
        
        baseLine = (int)(getContentHeight() * .875000f);	// Bottom of the box
        canvas.drawText(FundNames.getFundName(account), textX * 1.5f, baseLine, panelPaint);		// Display which account this trade affects
	}
}
