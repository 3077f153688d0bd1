/*
 * Shows a cent amount as a dollar string that fits the label's width on one unwrapped, unpadded
 * line. Each new value or size change reformats it, trying shorter forms in turn until one
 * measures within the width.
 */
package com.elvato.game.stockmarket.chart;

import android.graphics.Paint;

import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class PriceLabel extends EllipsizedLabel {
	private long valueCents;
	private boolean showSign;

	public PriceLabel(ElementView host, Widget parent) {
		super(host, parent);
		setWrap(false);
		setPadding(0, 0);
		showSign = false;
	}

	/**
	 * Tries forms longest first and keeps the first that measures within the width less both
	 * paddings. If the label has no size yet, text is left as it was. Negatives get "-", others
	 * "+" only when showSign is set.
	 */
	private void formatValue() {
		if (getContentWidth() != 0 && getContentHeight() != 0) {
			Paint p = new Paint();
			p.setTextSize(textSize);
			p.setTypeface(typeface);
			int width = getContentWidth() - 2 * paddingX;
			String sign = "";

			if (valueCents < 0L) {
				sign = "-";
			} else if (showSign) {
				sign = "+";
			}

			text = String.format("%s$%,d.%02d", sign, Math.abs(valueCents) / 100L, Math.abs(valueCents) % 100L);

			if (p.measureText(text) <= width) {
				return;
			}

			text = String.format("%s$%,d", sign, Math.abs(valueCents) / 100L);

			if (p.measureText(text) <= width) {
				return;
			}

			// From 100000 cents up, groupValue counts tenths of the suffix unit, and each step
			// divides it by 1000. Example: 123456789 cents gives 12345, "$1,234.5K"; if that is
			// too wide, 12 gives "$1.2M".
			if (valueCents >= 100000L) {
				long groupValue = valueCents / 10000L;
				text = String.format("%s$%,d.%01dK", sign, Math.abs(groupValue) / 10L, Math.abs(groupValue) % 10L);

				if (p.measureText(text) <= width) {
					return;
				} else if (groupValue < 10000L) {
					text = String.format("%s$%dK", sign, groupValue / 10L);
					return;
				}

				groupValue = groupValue / 1000L;
				text = String.format("%s$%,d.%01dM", sign, Math.abs(groupValue) / 10L, Math.abs(groupValue) % 10L);

				if (p.measureText(text) <= width) {
					return;
				} else if (groupValue < 10000L) {
					text = String.format("%s$%dM", sign, groupValue / 10L);
					return;
				}

				groupValue = groupValue / 1000L;
				text = String.format("%s$%,d.%01dB", sign, Math.abs(groupValue) / 10L, Math.abs(groupValue) % 10L);

				if (p.measureText(text) <= width) {
					return;
				} else if (groupValue < 10000L) {
					text = String.format("%s$%dB", sign, groupValue / 10L);
					return;
				}

				groupValue = groupValue / 1000L;
				text = String.format("%s$%,d.%01dT", sign, Math.abs(groupValue) / 10L, Math.abs(groupValue) % 10L);

				if (p.measureText(text) <= width) {
					return;
				} else if (groupValue < 10000L) {
					text = String.format("%s$%dT", sign, groupValue / 10L);
					return;
				}

				groupValue = groupValue / 1000L;
				text = String.format("%s$%,d.%01dQ", sign, Math.abs(groupValue) / 10L, Math.abs(groupValue) % 10L);

				if (p.measureText(text) <= width) {
					return;
				}

				// Q is the last unit, so this form is kept whatever its width.
				text = String.format("%s$%dQ", sign, groupValue / 10L);
			}
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		int oldWidth = getContentWidth();
		int oldHeight = getContentHeight();
		super.setBounds(left, top, right, bottom);

		// The chosen form depends on width, so text and bitmap are rebuilt only when the size
		// changes.
		if (oldWidth != getContentWidth() || oldHeight != getContentHeight()) {
			formatValue();
			refreshBitmap();
		}
	}

	public void setValueCents(long cents) {
		valueCents = cents;
		formatValue();
	}

	/**
	 * Read by formatValue, so it shows from the next value or size change.
	 */
	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}

	public long getValueCents() {
		return valueCents;
	}
}
