/*
 * Draws one grid cell for a level: its number near the top left, a border line down each side, and
 * the level image inset below. The width is fixed at construction and overrides both the width
 * given to setBounds and the reported content width. The image rect is computed once from that
 * width. A release inside the tile yields a LevelSelection carrying its index and quote.
 */
package com.elvato.game.stockmarket.levelpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.records.Quote;
import com.elvato.game.stockmarket.view.ElementView;

public class LevelTile extends BitmapElement {

	private static final float[] numberPosition = 
		new float[] {0.076640000f, 0.295620439f};

	/**
	 * Left, top, right and bottom of the image as fractions of size; size 100 gives the rect (4,
	 * 23, 98, 97).
	 */
	private static final float[] imageInsets = 
		new float[] { 0.047445f, 0.233580f,
									0.9854015f, 0.970800f };

	private static int borderColor = 0xFF202020;			
	
	private Bitmap[] images;
	private Bitmap defaultImage;
	private Typeface numberFont;
	private int levelIndex;
	private Paint imagePaint;
	private Rect imageRect;
	/**
	 * Tile width in pixels, and the base for the text size and the image insets.
	 */
	private int size;
	private Quote stock;

	public LevelTile(int size, int levelIndex, Quote q, Bitmap[] images, Bitmap defaultImage, ElementView ev, Widget host) {
		super(ev, host);
		this.size = size;
		this.levelIndex = levelIndex;
		this.stock = q;
		this.images = images;
		this.defaultImage = defaultImage;
		imageRect = new Rect(
				(int) (imageInsets[0] * size),
				(int) (imageInsets[1] * size),
				(int) (imageInsets[2] * size),
				(int) (imageInsets[3] * size)
			);
		imagePaint = new Paint();
		imagePaint.setFilterBitmap(true);
		numberFont = Typeface.createFromAsset(ev.getContext().getAssets(), "OpenSans-ExtraBold.ttf");
	}

	private void drawNumber(Canvas canvas) {
		Paint p = new Paint();
		
		p.setColor(0xC0808080);
		// Text size is about a third of size. The baseline's x and y are fractions of the content
		// width and height.
		p.setTextSize(size * 0.3309002519f);
		p.setTypeface(numberFont);
		p.setAntiAlias(true);
		canvas.drawText(	Integer.toString(LevelTable.levelConfigs[levelIndex].number), 
											getContentWidth() * numberPosition[0],
											getContentHeight() * numberPosition[1],
											p);
		
		p.setColor(borderColor);
		// Draws a one-pixel line at the left and right edges with the border color.
		canvas.drawLine(0, 0, 0, getContentHeight() - 1, p);
		canvas.drawLine(getContentWidth() - 1, 0, getContentWidth() - 1, getContentHeight() - 1, p);
		
	}
	
	private void drawImage(Canvas canvas) {
		// A null quote shows defaultImage. Otherwise the quote's flags value indexes images, and a
		// flags value at or past the array length draws no image.
		if (stock == null) {
			canvas.drawBitmap(defaultImage, null, imageRect, imagePaint);
		} else {
			byte flags = stock.getFlags();
			if (flags < images.length) {
				canvas.drawBitmap(images[flags], null, imageRect, imagePaint);
			}
		}
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Width is forced to size whatever right is passed; only the height follows the caller.
		super.setBounds(left, top, left + size, bottom);
	}
	
	@Override
	public boolean hitTest(int xpos, int ypos) {
		return getBounds().contains(xpos, ypos);
	}

	
	@Override
	public void drawContent(Canvas canvas) {
		drawNumber(canvas);
		drawImage(canvas);
	}

	@Override
	public int getContentWidth() {
		return(size);
	}
	
	@Override
	public Object onTouchUp(int xpos, int ypos) {
		// Only a release inside the tile's bounds selects it; elsewhere null is returned.
		return getBounds().contains(xpos, ypos) ? new LevelSelection(levelIndex, stock) : null; 
	}
}
