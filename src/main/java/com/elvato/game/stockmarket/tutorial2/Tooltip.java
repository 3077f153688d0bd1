/*
 * Shows a list of Marker notices one at a time, each as a bubble placed inside a Frame according
 * to the notice's anchor. Each advance call counts one tick. When a notice's duration runs out,
 * advance moves to the next notice, builds a WrappedText caption sized from its name and wraps it
 * in a TooltipFrame. draw fades the bubble in at the start of each notice and out at its end, over
 * fadeFrames ticks. resize rescales text, padding, width cap, margin, border and corners from the
 * screen size, and TooltipFrame reads borderWidth and cornerRadius directly.
 */
package com.elvato.game.stockmarket.tutorial2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.layout.WrappedText;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.model.text.Anchor;
import com.elvato.game.stockmarket.model.text.Marker;

public class Tooltip {
	/**
	 * resize indexes each array with DeviceInfo.largeScreen. The text, padding, offset and corner
	 * ratios multiply the scaled height, and the width ratio multiplies the scaled width.
	 */
	private static final float[] textSizeRatios = { 0.06f, 0.04f },
			paddingRatios = { 0.035f, 0.028f }, widthRatios = { 0.45f, 50f / 128f },
			offsetRatios = { 0.01f, 0.006f }, cornerRatios = { 0.02f, 0.011f };
	
	private Marker[] notices;
	private int noticeIndex;
	/**
	 * duration and elapsed count ticks within the current notice, and fadeFrames is the tick
	 * length of each fade.
	 */
	private int duration, elapsed, fadeFrames;
	
	private Frame frame;
	private TooltipFrame bubble;
	private Widget host;
	
	private int textSize, paddingX, paddingY, maxWidth, margin;
	
	/**
	 * Package-private, like cornerRadius, so TooltipFrame can read them when stroking the border
	 * and rounding the corners.
	 */
	int borderWidth;
	
	float cornerRadius;
	
	private Typeface typeface;
	
	public Tooltip(Marker[] notices, Frame frame, Widget host) {
		// With noticeIndex at -1 and duration 0, the first advance moves straight to notice 0.
		noticeIndex = -1;
		duration = 0;
		elapsed = 0;
		textSize = 30;
		paddingY = paddingX = 20;
		borderWidth = 4;
		cornerRadius = 8f;
		maxWidth = 500;
		margin = 10;
		// notices may be null, in which case advance returns false and no bubble is ever built.
		this.notices = notices;
		this.frame = frame;
		this.host = host;
		bubble = null;
		typeface = Typeface.createFromAsset(host.getHost().getContext()
				.getAssets(), "OpenSans-Semibold.ttf");
		// a quarter second of fading in and out
		fadeFrames = (int) (((float)CacheScheduler.getTicksPerSecond())
				* 0.25f + 0.5f);
	}
	
	/**
	 * Place the bubble inside the frame according to the current notice's anchor
	 * 
	 * @param text
	 *            the component to align and place
	 */
	private void placeBubble(WrappedText text) {
		int bubbleX, bubbleY, bubbleWidth, bubbleHeight;
		
		if (text != null) {
			bubble = new TooltipFrame(this, text, host.getHost(), host);
			
			// Reads notices[noticeIndex], so noticeIndex must already be in range. Any anchor not listed is
			// centred in the frame.
			if (notices[noticeIndex].getAnchor() == Anchor.TOP_LEFT) {
				bubbleX = frame.getLeft() + margin;
				bubbleY = frame.getTop() + margin;
			} else if (notices[noticeIndex].getAnchor() == Anchor.TOP_CENTER) {
				// Centring example: a frame at left 50 that is 400 wide, holding text 200 wide,
				// gives bubbleX = 50 + (400 - 200) / 2 = 150.
				bubbleX = frame.getLeft() + (frame.getContentWidth() - text.getContentWidth()) / 2;
				bubbleY = frame.getTop() + margin;
			} else if (notices[noticeIndex].getAnchor() == Anchor.TOP_RIGHT) {
				bubbleX = frame.getRight() - text.getContentWidth() - margin;
				bubbleY = frame.getTop() + margin;
			} else if (notices[noticeIndex].getAnchor() == Anchor.RIGHT_CENTER) {
				bubbleX = frame.getRight() - text.getContentWidth() - margin;
				bubbleY = frame.getTop() + (frame.getContentHeight() - text.getContentHeight()) / 2;
			} else if (notices[noticeIndex].getAnchor() == Anchor.BOTTOM_RIGHT) {
				bubbleX = frame.getRight() - text.getContentWidth() - margin;
				bubbleY = frame.getBottom() - text.getContentHeight() - margin;
			} else if (notices[noticeIndex].getAnchor() == Anchor.BOTTOM_CENTER) {
				bubbleX = frame.getLeft() + (frame.getContentWidth() - text.getContentWidth()) / 2;
				bubbleY = frame.getBottom() - text.getContentHeight() - margin;
			} else if (notices[noticeIndex].getAnchor() == Anchor.BOTTOM_LEFT) {
				bubbleX = frame.getLeft() + margin;
				bubbleY = frame.getBottom() - text.getContentHeight() - margin;
			} else if (notices[noticeIndex].getAnchor() == Anchor.LEFT_CENTER) {
				bubbleX = frame.getLeft() + margin;
				bubbleY = frame.getTop() + (frame.getContentHeight() - text.getContentHeight()) / 2;
			} else {
				bubbleX = frame.getLeft() + (frame.getContentWidth() - text.getContentWidth()) / 2;
				bubbleY = frame.getTop() + (frame.getContentHeight() - text.getContentHeight()) / 2;
			}
			
			// These hold the far edges of the bubble, its position plus the content size. For
			// example, x 150 plus width 200 gives 350.
			bubbleWidth = text.getContentWidth() + bubbleX;
			bubbleHeight = text.getContentHeight() + bubbleY;
			
			bubble.setBounds(bubbleX, bubbleY, bubbleWidth, bubbleHeight);
		}
	}
	
	private void showNotice() {
		WrappedText captionBubble;
		hideBubble();
		
		// The bound check keeps placeBubble's read of notices[noticeIndex] in range. A notice with
		// a null name shows no bubble for its whole duration, since hideBubble has already run.
		if (noticeIndex < notices.length) {
			if (notices[noticeIndex].getName() != null) {
				captionBubble = new WrappedText(host.getHost(),
						host, true);
				captionBubble.setColor(Color.BLACK);
				captionBubble.setPadding(paddingX, paddingY);
				captionBubble.setText(notices[noticeIndex].getName());
				captionBubble.setAlign(Paint.Align.LEFT);
				captionBubble.setTextSize(textSize);
				captionBubble.setTypeface(typeface);
				Paint bubblePaint = new Paint();
				bubblePaint.setTextSize(textSize);
				bubblePaint.setTypeface(typeface);
				// The width is the measured single-line text rounded to the nearest pixel, plus
				// padding on both sides, and is capped at maxWidth. For example, 300 measured with
				// padding 20 gives 340.
				int captionBubbleWidth = (int) (bubblePaint
						.measureText(notices[noticeIndex].getName()) + 0.5f);
				captionBubbleWidth += paddingX * 2;
				
				if (captionBubbleWidth > maxWidth)
					captionBubble.setBounds(0, 0, maxWidth, textSize);
				else
					captionBubble.setBounds(0, 0, captionBubbleWidth, textSize);
				placeBubble(captionBubble);
				// The caption is released only after placeBubble has handed it to the new
				// TooltipFrame.
				captionBubble.release();
				
			}
		}
	}
	
	private void hideBubble() {
		if (bubble != null) {
			bubble.release();
			bubble = null;
		}
	}
	
	public void resize(int scaledWidth, int scaledHeight) {
		// The casts truncate toward zero, and the corner radius is truncated to a whole number
		// before being stored as a float.
		textSize = (int) (textSizeRatios[DeviceInfo.largeScreen] * ((float) scaledHeight));
		paddingY = paddingX = (int) (paddingRatios[DeviceInfo.largeScreen] * ((float) scaledHeight));
		maxWidth  = (int) (widthRatios[DeviceInfo.largeScreen] * ((float) scaledWidth));
		margin = (int) (0.015f * (float) scaledHeight);
		
		borderWidth = (int) (offsetRatios[DeviceInfo.largeScreen] * ((float) scaledHeight));
		
		cornerRadius = (float) ((int) (cornerRatios[DeviceInfo.largeScreen] * ((float) scaledHeight)));
	}
	
	public void draw(Canvas canvas) {
		if (bubble != null) {
			// Fading in uses elapsed / fadeFrames and fading out uses the ticks left. With
			// fadeFrames 15 and duration 90, elapsed 5 draws at 5/15 and elapsed 80 at (90 - 80 -
			// 1) / 15 = 9/15.
			if (elapsed < fadeFrames) {
				bubble.drawFaded(canvas, ((float) elapsed)
						/ ((float) fadeFrames));
			} else if (duration - elapsed - 1 < fadeFrames) {
				bubble.drawFaded(canvas, ((float) (duration - elapsed - 1))
						/ ((float) fadeFrames));
			} else {
				bubble.draw(canvas);
			}
		}
	}
	
	/**
	 * Returns false when there are no notices or after the last one. Once elapsed reaches
	 * duration, the next notice gets weight seconds in ticks, rounded: 30 ticks per second and
	 * weight 2.5 give 75.
	 */
	public boolean advance() {
		if (notices == null) {
			return false;
		} else if (noticeIndex >= notices.length) {
			hideBubble();
			return false;
		} else {
			elapsed++;
			if (elapsed >= duration) {
				noticeIndex++;
				elapsed = 0;
				// Returning here skips showNotice, so the last bubble stays until the next advance
				// call reaches the branch that hides it.
				if (noticeIndex >= notices.length)
					return false;
				showNotice();
				duration = (int) (((float)CacheScheduler.getTicksPerSecond())
							* notices[noticeIndex]
								.getWeight() + 0.5f);
			}
		}
		
		return true;
	}
	
	public void release() {
		hideBubble();
	}
}
