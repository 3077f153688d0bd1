/*
 * Draws a rounded button with a dark vertical gradient, a black outline and a centered label. When
 * released inside its bounds, it reports the level it was last assigned as a LevelKey. Its owner
 * sets the font, stroke width, corner radius and level index, while the text size follows from the
 * height passed to setBounds.
 */
package com.elvato.game.stockmarket.levelpanel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class PlayButton extends BitmapElement {

	private String label = "Play";
	private float textSize = 0f;
	private int textColor = 0xffEFEFEF;
	private int strokeColor = 0xff000000;
	private int[] gradientColors = new int[] {
			0xff606060,
			0xff404040,
	};
	private int levelIndex;
	private Typeface font;
	private float strokeWidth, cornerRadius;
	
	public PlayButton(ElementView ev, Widget host) {
		super(ev, host);
	}

	
	public void setStrokeWidth(float strokeWidth) {
		if (strokeWidth >= 0) this.strokeWidth = strokeWidth;
	}

	
	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Text is 20/31 of the button height, so a 31 px tall button gets 20 px text.
		textSize = (bottom - top) * 0.645161290f;
		super.setBounds(left, top, right, bottom);
	}
	
	
	public void setFont(Typeface font) {
		this.font = font;
	}

	@Override
	public boolean hitTest(int xpos, int ypos) {
		return getBounds().contains(xpos, ypos);
	}
	
	public void setCornerRadius(float cornerRadius) {
		if (cornerRadius >= 0) this.cornerRadius = cornerRadius;
	}

	@Override
	public void drawContent(Canvas canvas) {
		// Clears the bitmap first so the pixels outside the rounded gradient stay transparent.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				gradientColors
		);
		gradient.setDither(true);
		gradient.setBounds(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1);
		gradient.setCornerRadius(cornerRadius);

		gradient.draw(canvas);
		
		Paint p = new Paint();
		p.setColor(strokeColor);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(strokeWidth);
		p.setAntiAlias(true);
		// Insets by half the stroke width, because the outline is centered on the path; this keeps
		// the whole outline inside the bitmap.
		float margin = strokeWidth / 2;
		canvas.drawRoundRect(
				new RectF(margin, margin, canvas.getWidth() - margin, canvas.getHeight() - margin),
				cornerRadius,
				cornerRadius,
				p
		);
		
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(font);
		p.setTextSize(textSize);
		p.setColor(textColor);
		p.setTextAlign(Align.CENTER);
		// The label is centered horizontally, and a quarter of the text size is added to the
		// middle to move the baseline down. For 20 px text in a 31 px button, the baseline is at
		// 15 + 5 = 20.
		canvas.drawText(
				label, 
				canvas.getWidth() / 2, 
				(canvas.getHeight() / 2) + (textSize / 4), 
				p
		);
	}

	@Override
	public Object onTouchUp(int xpos, int ypos) {
		// The level index is whatever setLevelIndex last stored, which LevelInfoPanel sets on each
		// hit.
		return getBounds().contains(xpos, ypos) ? new LevelKey(levelIndex) : null; 
	}
}
