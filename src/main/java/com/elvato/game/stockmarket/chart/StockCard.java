package com.elvato.game.stockmarket.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.messages3.AdvanceUpdate;
import com.elvato.game.stockmarket.messages3.BuySellUpdate;
import com.elvato.game.stockmarket.messages3.TransactionUpdate;
import com.elvato.game.stockmarket.messages3.TransferUpdate;
import com.elvato.game.stockmarket.messages3.UpdateMessage;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.widgets.Slidable;
import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.view.ElementView;

/**
 *  StockCard renders a summary card with title, value, progress, count and volume fields,
 *  filled from the different update messages.
 */
public class StockCard extends BitmapElement
{
	/**
	 * Top-to-bottom gradient fill of the progress bar.
	 */
	private static final int[] gradientColors = {0xFF0080FF, 0xFF0060C0};
	
	private Typeface boldFace;
	private Typeface lightFace;
	private SummaryBar card;
	private PriceLabel titleText;
	private PriceLabel valueText;
	private EllipsizedLabel countText;
	private EllipsizedLabel volumeText;
	private boolean pressed = false;
	private long price = 0;
	private int count = 0;
	private long volume = 0;
	/**
	 * Holds the card's small text size, used as the title and value text size.
	 */
	private int textSize; 
	private int selection;
	private Slidable listener;

	public StockCard(ElementView host, Widget parent)
	{
		super(host, parent);

		boldFace = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");
		lightFace = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Semibold.ttf");
	
		card = new SummaryBar(host, this);
		titleText = new PriceLabel(host, this);
		titleText.setPadding(5, 	0);
		titleText.setTypeface(lightFace);
		titleText.setAlign(Paint.Align.CENTER);
		titleText.setColor(0xffeeeeee);
		
		valueText = new PriceLabel(host, this);
		valueText.setPadding(0, 	0);
		valueText.setWrap(false);
		valueText.setTypeface(lightFace);
		valueText.setAlign(Paint.Align.CENTER);
		valueText.setColor(0xffeeeeee);

		countText = new EllipsizedLabel(host, this);
		countText.setPadding(0, 	0);
		countText.setWrap(true);
		countText.setTypeface(boldFace);
		countText.setAlign(Paint.Align.RIGHT);
		countText.setColor(0xffeeeeee);
		
		volumeText = new EllipsizedLabel(host, this);
		volumeText.setPadding(0, 	0);
		volumeText.setWrap(false);
		volumeText.setTypeface(boldFace);
		volumeText.setAlign(Paint.Align.RIGHT);
		volumeText.setColor(0xffeeeeee);
	}

	public int getTextSize()
	{
		return textSize;
	}

	public void setSelection(int value)
	{
		selection = value;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		// Captured before super.setBounds so a change in size can be detected; a move alone skips
		// the text relayout.
		int width = getContentWidth();
		int height = getContentHeight();

		super.setBounds(left, top, right, bottom);
		// The scroll offset is applied before the card lays out its boxes.
		card.setScrollOffset(selection);
		card.setBounds(left, top, right, bottom);

		if (width != getContentWidth() || height != getContentHeight())
		{
			// All text boxes below are laid out from the card's rects, so the card must be bounded
			// first.
			textSize = card.getSmallTextSize();
		
			Rect clip = card.getCashBoxRect();
			titleText.setTextSize(textSize);
			// Centers the text vertically; a 40 px box with 20 px text gives a top padding of 12.
			int textTop = (clip.height() - textSize) / 2 + 2;
			titleText.setPadding(card.getCornerRadiusPx() * 2, 	textTop);
			titleText.setBounds(clip.left, clip.top, clip.right, clip.bottom);
			titleText.refreshBitmap();

			clip = card.getProfitBoxRect();
			valueText.setTextSize(textSize);
			textTop = (clip.height() - textSize) / 2 + 2;
			valueText.setPadding(card.getCornerRadiusPx() * 2, 	textTop);
			valueText.setBounds(clip.left, clip.top, clip.right, clip.bottom);
			valueText.refreshBitmap();

			clip = card.getDivider1Rect();
			countText.setTextSize(card.getButtonHeight());
			// Centers on three quarters of the button height; with a 24 px button and a 40 px box
			// the padding is (40 - 18) / 2 + 1 = 12.
			textTop = (clip.height() - card.getButtonHeight() * 3 / 4) / 2 + 1;
			countText.setPadding(card.getCornerRadiusPx(), 	textTop);
			countText.setBounds(clip.left, clip.top, clip.right, clip.bottom);
			countText.refreshBitmap();
	
			clip = card.getDivider2Rect();
			volumeText.setTextSize(card.getButtonHeight());
			textTop = (clip.height() - card.getButtonHeight() * 3 / 4) / 2 + 1;
			volumeText.setPadding(card.getCornerRadiusPx(), 	textTop);
			volumeText.setBounds(clip.left, clip.top, clip.right, clip.bottom);
			volumeText.refreshBitmap();
	
			refreshBitmap();
		}
	}

	/**
	 * Set information necessary to rendering an advance message.
	 * @param message Title, price, count and volume specific to message.
	 */
	public void bindAsset(AdvanceUpdate message)
	{
		// A null message leaves the card unchanged.
		if (message != null)
		{
			count = message.getTurn();
			volume = message.getTimestamp();
			
			Tag tag = message.getAccount();
			titleText.setValueCents(tag.getPayload().getOpen());
			titleText.refreshBitmap();
	
			price = tag.getPayload().getCurrentValue();
			valueText.setValueCents(price);
			valueText.refreshBitmap();
		
			// Only the displayed text is capped at 99 and 999; count and volume keep the uncapped
			// values.
			if (count <= 99)
			{
				countText.setText(String.format("%d", count));
			}
			else
			{
				countText.setText(String.format("%d", 99));
			}
			countText.refreshBitmap();
				
			if (volume <= 999)
			{
				volumeText.setText(String.format("%d", volume));
			}
			else
			{
				volumeText.setText(String.format("%d", 999));
			}
			volumeText.refreshBitmap();
	
			refreshBitmap();
		}
	}

	/**
	 * Set information specific to card rendering, related to buy or sell message.
	 * 
	 * @param message Title, count and volume for the message.
	 */
	public void bindOption(BuySellUpdate message)
	{
		if (message != null)
		{
			// Price and value text are not touched, so they keep the last value set by another
			// bind call.
			titleText.setValueCents(message.getPrice());
			titleText.refreshBitmap();
			
			count = message.getTurn();
			volume = message.getTimestamp();

			if (count <= 99)
			{
				countText.setText(String.format("%d", count));
			}
			else
			{
				countText.setText(String.format("%d", 99));
			}
			countText.refreshBitmap();
			
			if (volume <= 999)
			{
				volumeText.setText(String.format("%d", volume));
			}
			else
			{
				volumeText.setText(String.format("%d", 999));
			}
			volumeText.refreshBitmap();
				
			refreshBitmap();
		}
	}

	/**
	 * Set information specific to card rendering, related to transaction message.
	 * 
	 * @param message Count and volume for the message.
	 */
	public void bindFund(TransactionUpdate message)
	{
		if (message != null)
		{
			// Title and value text keep their previous content.
			count = message.getTurn();
			volume = message.getTimestamp();

			if (count <= 99)
			{
				countText.setText(String.format("%d", count));
			}
			else
			{
				countText.setText(String.format("%d", 99));
			}
			countText.refreshBitmap();
			
			if (volume <= 999)
			{
				volumeText.setText(String.format("%d", volume));
			}
			else
			{
				volumeText.setText(String.format("%d", 999));
			}
			volumeText.refreshBitmap();
				
			refreshBitmap();
		}
	}

	/**
	 * Set information specific to card rendering, related to transfer message.
	 * 
	 * @param message Count and volume for the message.
	 */
	public void bindBond(TransferUpdate message)
	{
		if (message != null)
		{
			count = message.getTurn();
			volume = message.getTimestamp();
		
			if (count <= 99)
			{
				countText.setText(String.format("%d", count));
			}
			else
			{
				countText.setText(String.format("%d", 99));
			}
			countText.refreshBitmap();
			
			if (volume <= 999)
			{
				volumeText.setText(String.format("%d", volume));
			}
			else
			{
				volumeText.setText(String.format("%d", 999));
			}
			volumeText.refreshBitmap();
				
			refreshBitmap();
		}
	}

	/**
	 * Set information specific to card rendering, related to update message.
	 * 
	 * @param message Title, price, count and volume for update message.
	 */
	public void bindTrade(UpdateMessage message)
	{
		if (message != null)
		{
			count = message.getTurn();
			volume = message.getTimestamp();

			Tag tag = message.getAccount();
			titleText.setValueCents(tag.getPayload().getOpen());
			titleText.refreshBitmap();

			price = tag.getPayload().getCurrentValue();
			valueText.setValueCents(price);
			valueText.refreshBitmap();
		
			if (count <= 99)
			{
				countText.setText(String.format("%d", count));
			}
			else
			{
				countText.setText(String.format("%d", 99));
			}
			countText.refreshBitmap();
				
			if (volume <= 999)
			{
				volumeText.setText(String.format("%d", volume));
			}
			else
			{
				volumeText.setText(String.format("%d", 999));
			}
			volumeText.refreshBitmap();
	
			refreshBitmap();
		}
	}

	/**
	 * Registers a single listener for toggle events. Pressing on the card causes the
	 * listener to be notified.
	 * 
	 * @param value Toggle events are sent to the single receiver implementing interface.
	 */
	public void setListener(Slidable value)
	{
		listener = value;
	}

	/**
	 * Marks the card pressed if the touch is inside the transactions box.
	 */
	@Override
	public boolean hitTest(int x, int y)
	{
		boolean retval = false;

		// A touch outside the box clears a press left from an earlier touch.
		if (card.getTransactionsBoxRect().contains(x, y))
		{
			pressed = true;
			retval = true;			
		}
		else
		{
			pressed = false;
		}	

		return retval;
	}

	/**
	 * Clear references to sub components.
	 */
	@Override
	public void release()
	{
		boldFace = null;
		lightFace = null;
		listener = null;
		if (card != null)
		{
			card.release();
			card = null;
		}
		 
		if (titleText != null)
		{
			titleText.release();
			titleText = null;
		}

		if (valueText != null)
		{
			valueText.release();
			valueText = null;
		}

		if (countText != null)
		{
			countText.release();
			countText = null;
		}

		if (volumeText != null)
		{
			volumeText.release();
			volumeText = null;
		}

		super.release();
	}

	/**
	 * Rendering is a combination of background, progress and text.
	 */
	@Override
	public void drawContent(Canvas gc)
	{		
		card.drawContent(gc);
		drawProgress(gc);
		titleText.draw(gc);
		valueText.draw(gc);
		countText.draw(gc);
		volumeText.draw(gc);

	}
	
	private void drawProgress(Canvas gc)
	{
		// Fraction of the level's maximum; price 500 of 1000 fills half the profit box.
		float value = (float) price / LevelTable.levelConfigs[Toggles.levelIndex].goal;
		RectF region = new RectF(card.getProfitBoxRect());

		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
	
		// Zero or negative fractions draw only the outline; fractions above 1 fill the whole box.
		if (value > 0.0f)
		{
			if (value > 1.0f)
			{
				value = 1.0f;
			}
		
			Rect box = new Rect(card.getProfitBoxRect()); 
			// Rounded to the nearest pixel: 0.5 of a 201 px box gives 101 px.
			box.right = box.left + (int) (value * (float) box.width() + 0.5f);
			if (box.right > box.left)
			{
				GradientDrawable grad = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, 
                    gradientColors);
			
				grad.setBounds(box);
				grad.setDither(true);
				grad.setCornerRadius(card.getCornerRadiusPx());
				grad.draw(gc);
	
				p.setColor(0xff30a0ff);
				gc.drawRoundRect(new RectF(box), card.getCornerRadiusPx(), card.getCornerRadiusPx(), p);
			}
		}
	
		// The outline is drawn last so it stays on top of the fill.
		p.setColor(0xff000000);
		gc.drawRoundRect(region, card.getCornerRadiusPx(), card.getCornerRadiusPx(), p);
	}

	/**
	 * Release terminates input. If the press started and ended in the transactions box,
	 * the listener is toggled and the parent swipe panel closes.
	 */
	@Override
	public Object onTouchUp(int x, int y)
	{
		Object retval = null;
		
		// The toggle fires only when the press began and ended inside the transactions box; the
		// method always returns null.
		if (pressed && card.getTransactionsBoxRect().contains(x, y))
		{
			if (listener != null)
			{
				listener.toggle();
				// The parent panel is closed only when a listener was toggled.
				if (getParent() instanceof StockChartPanel)
				{
					((StockChartPanel) getParent()).snapClosed();
				}
			}
		}
		
		pressed = false;

		return retval;
	}

	/**
	 * @return The left side of the cash box
	 */
	public int getCardLeft()
	{
		return card.getCashBoxRect().left;
	}
	
	/**
	 * @return The right side of the cash box
	 */
	public int getCardRight()
	{
		return card.getCashBoxRect().right;
	}
	
	/**
	 * @return The left side of the value and progress box
	 */
	public int getValueLeft()
	{
		return card.getProfitBoxRect().left;
	}
	
	/**
	 * @return The right side of the value and progress box
	 */
	public int getValueRight()
	{
		return card.getProfitBoxRect().right;
	}
	
	/**
	 * @return The left side of the transactions box
	 */
	public int getTitleLeft()
	{
		return card.getTransactionsBoxRect().left;
	}
	
	/**
	 * @return The center of the region spanning both count and volume fields
	 */
	public int getCountCenter()
	{
		Rect right = card.getDivider2Rect();
		Rect left = card.getDivider1Rect();
		// Midpoint from the count box's left edge to the volume box's right edge; 100 and 300 give
		// 200.
		return left.left + (right.right - left.left)/2;
	}
	
	/**
	 * @return The center of the transactions box
	 */
	public int getTitleCenter()
	{
		Rect box = card.getTransactionsBoxRect();
		return box.left + box.width()/2;
	}
	
	/**
	 * @return The left side of the add-more region
	 */
	public int getAddMoreLeft()
	{
		return card.getAddMoreRect().left;
	}
}
