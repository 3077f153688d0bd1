/*
 * Card for a commodity quote that offers a "Short" order: the StockQuoteView card plus a button,
 * the share count and the order value. setBounds caches the button rectangle in parent coordinates
 * and hitTest checks it. onTouchUp emits a short BuyCommand for the quote's security only when the
 * press starts and ends inside the button and quotes is set, then clears the panel overlay.
 * drawContent redraws the button at the matching spot in canvas coordinates.
 */
package com.elvato.game.stockmarket.trade;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.command.BuyCommand;
import com.elvato.game.stockmarket.marketdata.CommodityQuote;
import com.elvato.game.stockmarket.portfolio.StrategyType;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.chart.TradeDetailPanel;
import com.elvato.game.stockmarket.view.ElementView;

public class ShortOrderView extends StockQuoteView {

    private int shares;
    private int sharePrice;

    private boolean pressed = false;
    private Rect buttonBounds = new Rect();

    public ShortOrderView(CommodityQuote q, int shares, int sharePrice, short quoteIndex, long startTime, ElementView host, Widget parent, int size, int itemIndex) {
        super(q, quoteIndex, startTime, 0, host, parent, size, itemIndex);

        this.shares = shares;
        this.sharePrice = sharePrice;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Computed from the fixed width and height, so the rect is ready before super.setBounds;
        // the right and bottom arguments are not used.
        int bleft = getWidth() + left - (int) (this.getSize() * SCALE_FACTORS[DeviceInfo.largeScreen]) + this.sideInset;
        int btop = getHeight() + top - this.buttonHeight - this.buttonBottomMargin;
        int bright = getWidth() + left - this.rightInset;
        int bbottom = getHeight() + top - this.buttonBottomMargin;

        this.buttonBounds.set(bleft, btop, bright, bbottom);

        super.setBounds(left, top, right, bottom);
    }

    @Override
    public boolean hitTest(int x, int y) {
        // pressed is overwritten on each test, so a later miss disarms the button.
        if (this.buttonBounds.contains(x, y))
            this.pressed = true;
        else
            this.pressed = false;

        return this.pressed;
    }

    @Override
    public void release() {
        super.release();
        this.buttonBounds = null;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Draw the rest of the card as normal
        super.drawContent(canvas);

        RectF rect = new RectF(this.buttonBounds);
        // offsetTo keeps the cached size but moves the rect into canvas-local coordinates, using
        // the same offsets as setBounds minus left and top.
        rect.offsetTo(canvas.getWidth() - (int) (this.getSize() * SCALE_FACTORS[DeviceInfo.largeScreen]) + this.sideInset,
                canvas.getHeight() - this.buttonHeight - this.buttonBottomMargin);

        Paint paint = new Paint();
        paint.setColor(0xFFB2B2B2);
        paint.setAntiAlias(true);
        // Filled grey first, then stroked black with the same shape to form the border.
        canvas.drawRoundRect(rect, this.buttonCornerRadius, this.buttonCornerRadius, paint);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, this.buttonCornerRadius, this.buttonCornerRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF202020);
        paint.setTypeface(extraBoldTypeface);
        paint.setTextSize(this.buttonTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Short", (int) rect.left + (int) rect.width() / 2,
                (int) rect.bottom - ((this.buttonHeight - this.buttonTextSize) / 2 + this.buttonTextSize / 4), paint);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFEFEFEF);

        textPaint.setTextSize(this.smallTextSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(this.semiboldTypeface);

        int textX = getSize() + this.textOffsetX;
        // This is the bottom text line; the share count is drawn smallTextSize + 2 px above it.
        int textY = canvas.getHeight() - this.topPadding - this.bottomPadding;

        long value = this.sharePrice * this.shares;

        // value is in cents: 250 shares at 1234 cents gives 308500, printed as "$3,085.00".
        canvas.drawText(String.format("$%,d.%02d", (value / 100), (value % 100)), textX, textY, textPaint);

        textY -= this.smallTextSize + 2;

        canvas.drawText(String.format("%,d Shares", this.shares), textX, textY, textPaint);
    }

    @Override
    public Object onTouchUp(int x, int y) {
        BuyCommand buyCommand = null;

        // quotes is the field provided by StockQuoteView; without it no command is built.
        if (this.pressed && this.buttonBounds.contains(x, y) && this.quotes != null) {
            buyCommand = new BuyCommand(this.quotes.getSecurity().toShort(), this.shares, StrategyType.SHORT);

            // Close this card now
            ((TradeDetailPanel) getParent()).setOverlay((TogglePanel) null);
        }

        return buyCommand;
    }
}
