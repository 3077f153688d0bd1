/*
 * Shows the details of a single level: a heading, the level number, a tier title, two labeled
 * figures taken from a Quote, a level image and a Play button. Every child's position and text
 * size is a fixed fraction of the panel's content size and is recomputed in setBounds, so
 * setBounds should run before drawing. bindLevel then fills in the texts and picks the image. The
 * Play button is drawn and tappable only when the level has a quote or is the current level. A
 * press that hits it stores it as hitTarget, and onTouchUp forwards the release to it, which the
 * button answers with a LevelKey when the release lies inside it.
 */
package com.elvato.game.stockmarket.levelpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvato.game.stockmarket.chart.PriceLabel;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.PlayerTitles;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.records.Quote;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Display info for one level.
 */
public class LevelInfoPanel extends Widget {

	/**
	 * Index into LevelTable.levelConfigs of the bound level; it is compared with currentLevel to
	 * decide whether the Play button is shown.
	 */
	protected int levelIndex;
	/**
	 * Quote of the bound level, or null; null clears the value labels and selects defaultImage.
	 */
	protected Quote stock;
	protected int currentLevel;
	/**
	 * Bitmap drawn into imageBounds; chosen in bindLevel and skipped when null.
	 */
	protected Bitmap image;

	private String levelPrefix = "Level";
	private String extraProfitPrefix = "Extra Profit: ";
	private String averageReturnPrefix = "Average Return: ";

	private Bitmap[] levelImages;
	private Bitmap defaultImage;
	
	protected Typeface semiboldFont;
	protected Typeface boldFont;
	protected Typeface extraBoldFont;

	protected EllipsizedLabel title;
	protected EllipsizedLabel number;
	protected EllipsizedLabel name;
	protected EllipsizedLabel extraProfitName;
	protected PriceLabel extraProfitValue;
	protected EllipsizedLabel averageReturnName;
	protected EllipsizedLabel averageReturnValue;
	protected Rect imageBounds;
	protected Paint imagePaint;
	protected PlayButton button;
	
	/**
	 * Each pair is {x, y} as a fraction of content width and height, added to the panel's left and
	 * top.
	 */
	private static final float[] titleOffsets = new float[] {0.013871f, 0.033860f};
	private static final float[] numberOffsets = new float[] {0.040951100f, 0.079006800f};
	private static final float[] nameOffsets = new float[] {0.468290000f, 0.072235000f};
	private static final float[] extraProfitOffsets = new float[] {0.501320988f, 0.2799097f};
	private static final float[] averageReturnOffsets = new float[] {0.526420000f, 0.446952580f};
	
	/**
	 * Child that accepted the last successful hitTest, which onTouchUp forwards to; it is set only
	 * by a successful hitTest and is kept afterwards.
	 */
	private Widget hitTarget = null;
	/**
	 * Stored so they can be forwarded to the button; the setters ignore negative values.
	 */
	private float strokeWidth, cornerRadius;
	
	public LevelInfoPanel(Bitmap[] levelImages, Bitmap defaultImage, ElementView ev, Widget host) {
		super(ev, host);
		this.levelImages = levelImages;
		this.defaultImage = defaultImage;
		
		// Typefaces are loaded from the application assets: extra-bold for the title, number and
		// name; semibold for the captions; bold for the values and the button.
		semiboldFont = Typeface.createFromAsset(ev.getContext().getAssets(), "OpenSans-Semibold.ttf");
		boldFont = Typeface.createFromAsset(ev.getContext().getAssets(), "OpenSans-Bold.ttf");
		extraBoldFont = Typeface.createFromAsset(ev.getContext().getAssets(), "OpenSans-ExtraBold.ttf");

		imageBounds = new Rect();
		imagePaint = new Paint();
		imagePaint.setFilterBitmap(true);
		
		// Every label uses a fixed text size (auto size off) and zero padding, because setBounds
		// sizes and places each one itself.
		title = new EllipsizedLabel(ev, this);
		title.setAlign(Align.LEFT);
		title.setAutoSize(false);
		title.setColor(0xE6B0B0B0);
		title.setPadding(0, 0);
		title.setText(levelPrefix);
		title.setWrap(false);
		title.setTypeface(extraBoldFont);
		
		number = new EllipsizedLabel(ev, this);
		number.setAlign(Align.LEFT);
		number.setAutoSize(false);
		number.setColor(0xC0808080);
		number.setPadding(0, 0);
		number.setText("");
		number.setWrap(false);
		number.setTypeface(extraBoldFont);

		name = new EllipsizedLabel(ev, this);
		name.setAlign(Align.LEFT);
		name.setAutoSize(false);
		name.setColor(0xFF202020);
		name.setPadding(0, 0);
		name.setText("");
		name.setWrap(true);
		name.setTypeface(extraBoldFont);
		
		extraProfitName = new EllipsizedLabel(ev, this);
		extraProfitName.setAlign(Align.LEFT);
		extraProfitName.setAutoSize(false);
		extraProfitName.setColor(0xffd0d0d0);
		extraProfitName.setPadding(0, 0);
		extraProfitName.setText(extraProfitPrefix);
		extraProfitName.setWrap(true);
		extraProfitName.setTypeface(semiboldFont);
		
		extraProfitValue = new PriceLabel(ev, this);
		extraProfitValue.setAlign(Align.LEFT);
		extraProfitValue.setAutoSize(false);
		extraProfitValue.setColor(0xffEFEFEF);
		extraProfitValue.setPadding(0, 0);
		extraProfitValue.setText("");
		extraProfitValue.setShowSign(false);
		extraProfitValue.setWrap(true);
		extraProfitValue.setTypeface(boldFont);
		
		averageReturnName = new EllipsizedLabel(ev, this);
		averageReturnName.setAlign(Align.LEFT);
		averageReturnName.setAutoSize(false);
		averageReturnName.setColor(0xffd0d0d0);
		averageReturnName.setPadding(0, 0);
		averageReturnName.setText(averageReturnPrefix);
		averageReturnName.setWrap(true);
		averageReturnName.setTypeface(semiboldFont);
	
		averageReturnValue = new EllipsizedLabel(ev, this);
		averageReturnValue.setAlign(Align.LEFT);
		averageReturnValue.setAutoSize(false);
		averageReturnValue.setColor(0xffEFEFEF);
		averageReturnValue.setPadding(0, 0);
		averageReturnValue.setText("");
		averageReturnValue.setWrap(true);
		averageReturnValue.setTypeface(boldFont);

		// The stroke width and corner radius reach the button later through this panel's setters.
		button = new PlayButton(ev, this);
		button.setFont(boldFont);
		
	}

	/**
	 * A negative width is ignored, and the last accepted value is still forwarded to the button.
	 * The button is needed here, so this must be called before release.
	 */
	public void setStrokeWidth(float strokeWidth) {
		if (strokeWidth >= 0) this.strokeWidth = strokeWidth;
		button.setStrokeWidth(this.strokeWidth);
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);

		// Text sizes are fractions of content height rounded to the nearest pixel. With height
		// 200, 200*0.1084+0.5 = 22.18, so the title text is 22 px.
		int textSize = (int)(getContentHeight() * 0.108400f + 0.5f);
		title.setTextSize(textSize);
		int xpos = getLeft() + (int)(getContentWidth() * titleOffsets[0]);
		int ypos = getTop() + (int)(getContentHeight() * titleOffsets[1]);
		// The title box is five text heights wide and one tall, so 22 px text gives a 110x22 box.
		title.setBounds(	xpos, 
											ypos, 
											xpos + (textSize * 5), 
											ypos + textSize);		
		title.refreshBitmap();
		
		textSize = (int)(getContentHeight() * 0.391272f + 0.5f);
		number.setTextSize(textSize);
		xpos = getLeft() + (int)(getContentWidth() * numberOffsets[0]);
		ypos = getTop() + (int)(getContentHeight() * numberOffsets[1]);
		// The number box is two text heights wide and one tall.
		number.setBounds(	xpos, 
											ypos, 
											xpos + (textSize * 2), 
											ypos + textSize);		
		number.refreshBitmap();

		textSize = (int)(getContentHeight() * 0.13844997f + 0.5f);
		name.setTextSize(textSize);
		xpos = getLeft() + (int)(getContentWidth() * nameOffsets[0]);
		ypos = getTop() + (int)(getContentHeight() * nameOffsets[1]);
		// The name and the rows below it extend to the panel's right edge, and the name wraps
		// within that width.
		int xpos2 = getRight();
		name.setBounds(	xpos, 
											ypos, 
											xpos2, 
											ypos + textSize);		
		name.refreshBitmap();

		
		textSize = (int)(getContentHeight() * 0.108352f + 0.5f);
		extraProfitName.setTextSize(textSize);
		xpos = getLeft() + (int)(getContentWidth() * extraProfitOffsets[0]);
		ypos = getTop() + (int)(getContentHeight() * extraProfitOffsets[1]);
		xpos2 = getRight();
		extraProfitName.setBounds(	xpos, 
											ypos, 
											xpos2, 
											ypos + textSize);		
		extraProfitName.refreshBitmap();
		
		// The value starts right after the measured label text.
		Paint p = new Paint();
		p.setTextSize(extraProfitName.getTextSize());
		p.setTypeface(extraProfitName.getTypeface());
		int nameWidth = (int)(p.measureText(extraProfitPrefix) + 0.5f);

		textSize = (int)(getContentHeight() * 0.16854778f + 0.5f);
		extraProfitValue.setTextSize(textSize);
		xpos = nameWidth + extraProfitName.getLeft();
		// The value's top sits above its caption's top (0.2370 against 0.2799 of height) because
		// its text is taller. With height 200, the value spans top+47 to top+81 and the caption
		// spans top+55 to top+77.
		ypos = getTop() + (int)(getContentHeight() * 0.2370203f);
		xpos2 = getRight();
		extraProfitValue.setBounds(	xpos, 
											ypos, 
											xpos2, 
											ypos + textSize);		
		extraProfitValue.refreshBitmap();

		textSize = (int)(getContentHeight() * 0.09330324f + 0.5f);
		averageReturnName.setTextSize(textSize);
		xpos = getLeft() + (int)(getContentWidth() * averageReturnOffsets[0]);
		ypos = getTop() + (int)(getContentHeight() * averageReturnOffsets[1]);
		xpos2 = getRight();
		averageReturnName.setBounds(	xpos, 
											ypos, 
											xpos2, 
											ypos + textSize);		
		averageReturnName.refreshBitmap();
		
		p = new Paint();
		p.setTextSize(averageReturnName.getTextSize());
		p.setTypeface(averageReturnName.getTypeface());
		// Same measurement as for the extra-profit row, here taken from the label's current text.
		nameWidth = (int)(p.measureText(averageReturnName.getText()) + 0.5f);
		
		textSize = (int)(getContentHeight() * 0.1324304f + 0.5f);
		averageReturnValue.setTextSize(textSize);
		xpos = nameWidth + averageReturnName.getLeft();
		ypos = getTop() + (int)(getContentHeight() * 0.415350f);
		xpos2 = getRight();
		averageReturnValue.setBounds(	xpos, 
											ypos, 
											xpos2, 
											ypos + textSize);		
		averageReturnValue.refreshBitmap();

		// The button is inset from the bottom-right corner by a margin of 0.5945% of content width
		// on both axes. Its height is a fraction of content height, and its width is 2.387 times
		// that height. With 400x200 content, the margin is 2, the height 41 and the width 97.
		int buttonMargin = (int)(getContentWidth() * 0.005945f);
		int xpos3 = getRight() - buttonMargin;
		int ypos3 = getBottom() - buttonMargin;
		int buttonHeight = (int)(getContentHeight() * 0.2099323f);
		
		button.setBounds(xpos3 - (int)(buttonHeight * 2.387097f),
				ypos3 - buttonHeight,
				xpos3,
				ypos3
		);
		
		// The image starts at 17.37% of the width, is 33.82% of the width wide, and is centered
		// vertically on 51.02% of the height. Its height keeps defaultImage's aspect ratio, so
		// every level image is drawn with that ratio; without a defaultImage the height is 0 and
		// the rect is empty.
		xpos = getLeft() + (int)(getContentWidth() * 0.173712f);
		ypos = getTop() + (int)(getContentHeight() * 0.510158f);
		int width = (int)(getContentWidth() * 0.338177f);
		int height = 0;
	
		if (defaultImage != null) {
			height = (int)((float)defaultImage.getHeight() / defaultImage.getWidth() * width);
		}
		ypos = ypos - height / 2;
		imageBounds.set(xpos, ypos, xpos + width, ypos + height);
	}

	/**
	 * Bind a level to the panel.
	 */
	public void bindLevel(int levelIndex, Quote stock, int currentLevel) {
		this.levelIndex = levelIndex;
		this.stock = stock;
		this.currentLevel = currentLevel;
		
		// The fields are stored before this range check, so an out-of-range index still affects
		// draw and hitTest but leaves the labels and image unchanged and skips invalidate.
		if (levelIndex < 0 || levelIndex >= LevelTable.levelConfigs.length) return;
		
		number.setText(Integer.toString(LevelTable.levelConfigs[levelIndex].number));
		number.refreshBitmap();
		
		name.setText(PlayerTitles.getTitle(LevelTable.levelConfigs[levelIndex].tier));
		name.refreshBitmap();
		
		if (this.stock != null) {
			// The quote's flags value picks the image from levelImages.
			image = levelImages[stock.getFlags()];
			// Extra profit shows the quote's timestamp as cents. Average return shows its price
			// with two decimals and a percent sign, so 3.5 becomes "3.50%" in the default locale.
			extraProfitValue.setValueCents(stock.getTimestamp());
			extraProfitValue.refreshBitmap();
			
			averageReturnValue.setText(String.format("%.02f%%", this.stock.getPrice()));
			averageReturnValue.refreshBitmap();
			
		} else {
			image = defaultImage;
			extraProfitValue.setText("");
			extraProfitValue.refreshBitmap();

			averageReturnValue.setText("");
			averageReturnValue.refreshBitmap();
		}
		
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// Clipping to the panel bounds keeps anything that extends past the panel from being
		// drawn.
		canvas.save();
		canvas.clipRect(getBounds());
		number.draw(canvas);
		title.draw(canvas);
		if (image != null) canvas.drawBitmap(image, null, imageBounds, imagePaint);
		name.draw(canvas);
		extraProfitName.draw(canvas);
		extraProfitValue.draw(canvas);
		averageReturnName.draw(canvas);
		averageReturnValue.draw(canvas);
		// Uses the same condition as hitTest, so the button can only be tapped while it is
		// visible.
		if (stock != null || currentLevel == levelIndex) {
			button.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public boolean hitTest(int xpos, int ypos) {
		boolean rt = false;
		// A hit tells the button which level it belongs to, so its onTouchUp reports that level.
		if ((stock != null || currentLevel == levelIndex) && button.hitTest(xpos, ypos)) {
			button.setLevelIndex(levelIndex);
			hitTarget = button;
			rt = true;
		}
		return(rt);
	}
	
	@Override
	public void release() {
		if (title != null) title.release();
		if (number != null) number.release();
		if (name != null) name.release();
		if (extraProfitName != null) extraProfitName.release();
		if (extraProfitValue != null) extraProfitValue.release();
		if (averageReturnName != null) averageReturnName.release();
		if (averageReturnValue != null) averageReturnValue.release();
		if (button != null) button.release();
		
		// The fields are nulled after release, so the panel must not be laid out, bound or drawn
		// again afterwards.
		title = null;
		number = null;
		name = null;
		extraProfitName = null;
		extraProfitValue = null;
		averageReturnName = null;
		averageReturnValue = null;
		button = null;
		
		super.release();
	}

	/**
	 * Same rule as setStrokeWidth: negative radii are ignored and the kept value is forwarded to
	 * the button.
	 */
	public void setCornerRadius(float cornerRadius) {
		if (cornerRadius >= 0) this.cornerRadius = cornerRadius;
		button.setCornerRadius(this.cornerRadius);
	}
	
	@Override
	public Object onTouchUp(int xpos, int ypos) {
		// Returns whatever the last hit child returns, such as a LevelKey from the button, or null
		// when nothing was ever hit.
		return (hitTarget != null) ? hitTarget.onTouchUp(xpos, ypos) : null;
	}
}
