/*
 * Paints the static background of the level screen: a center-cropped image filling the canvas, a
 * gradient rounded frame around the cash area, a cleared and outlined rounded frame around the
 * level area, and the levels label. Area fractions, gradient colors, font and label come from the
 * owning LevelPanel, so the frames and text line up with where LevelPanel places CashView and
 * LevelGrid.
 */
package com.elvato.game.stockmarket.levelpanel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.R;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class RecordsView extends BitmapElement {
        final LevelPanel levelPanel;

        public RecordsView(LevelPanel levelPanel, ElementView host, Widget parent) {
            super(host, parent);

            this.levelPanel = levelPanel;
        }

        private void drawRecords(Canvas canvas) {
            // Same memory-based sample size as LevelPanel; the image is decoded on every call of
            // this method.
            BitmapFactory.Options loadOptions = new BitmapFactory.Options();
            if (DeviceInfo.memoryClassMb >= 64) {
                loadOptions.inSampleSize = 1;
            }
            else if (DeviceInfo.memoryClassMb >= 32) {
                loadOptions.inSampleSize = 2;
            }
            else {
                loadOptions.inSampleSize = 4;
            }

            // Draw image asset pan and zoomed to clip to fill
             Bitmap image = BitmapFactory.decodeResource(getHost().getResources(), R.drawable.bckgnd_records, loadOptions);
             Rect dstRect = new Rect();
             if (image != null && dstRect != null) {
                 // The crop keeps the image's center and the canvas's aspect ratio. For a 1000x500
                 // image on an 800x600 area, dstAspect 1.333 is below 2, so the height stays 500
                 // and the width is (int)(500 * 1.333) = 666, giving the rectangle (167, 0, 833,
                 // 500).
                 float dstAspect = (float)getContentWidth() / (float)getContentHeight();
                 float srcAspect = (float)image.getWidth() / (float)image.getHeight();
                 int dstWidth;
                 int dstHeight;
                 // A zero content width makes dstAspect 0 and skips drawing.
                 if (dstAspect != 0 && srcAspect != 0) {
                     if (dstAspect > srcAspect) {
                         // Destination view is wider than image is wide, so clip the height...
                         dstWidth = image.getWidth();
                         dstHeight = (int)(image.getWidth() / dstAspect);
                     }
                     else {
                         // Destination view is taller than image is tall, so clip the width...
                         dstHeight = image.getHeight();
                         dstWidth = (int)(image.getHeight() * dstAspect);
                     }

                     int cx = image.getWidth() / 2;
                     int cy = image.getHeight() / 2;

                     dstRect.set(cx - dstWidth / 2, cy - dstHeight / 2, cx + dstWidth / 2, cy + dstHeight / 2);

                     Paint bitmapPaint = new Paint();
                     bitmapPaint.setFilterBitmap(true);
                     // dstRect is passed as the source rectangle and stretched, with filtering,
                     // over the whole canvas.
                     canvas.drawBitmap(image, dstRect, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), bitmapPaint);
                 }
             }
        }

        private void drawPanelFrame(Canvas canvas) {
            // Cash panel frame
            float radiusY = (int)(0.0148148f * getContentHeight());
            float widthY = 0.003704f * getContentHeight();
            // The rectangle grows by half the stroke on every side, so the stroke lies just
            // outside the cash area; 1080 px tall gives a stroke of about 4 px and about 2 px of
            // growth per side.
            RectF rect = new RectF(getContentWidth() * LevelPanel.cashBounds[0] - widthY / 2, getContentHeight() * LevelPanel.cashBounds[1] - widthY / 2, getContentWidth() * LevelPanel.cashBounds[2] + widthY / 2, getContentHeight() * LevelPanel.cashBounds[3] + widthY / 2);

            GradientDrawable cashDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    levelPanel.recordsGradientColors);
            cashDrawable.setDither(true);
            cashDrawable.setBounds((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
            cashDrawable.setCornerRadius(radiusY);
            cashDrawable.draw(canvas);

            Paint redPaint = new Paint();
             redPaint.setColor(0xFF000000);
             redPaint.setStyle(Paint.Style.STROKE);
             redPaint.setStrokeWidth(widthY);
             redPaint.setAntiAlias(true);
             canvas.drawRoundRect(rect, radiusY, radiusY, redPaint);

            // Level panel frame: clear the area, then outline it
            rect.set(getContentWidth() * LevelPanel.levelBounds[0] - widthY / 2, getContentHeight() * LevelPanel.levelBounds[1] - widthY / 2, getContentWidth() * LevelPanel.levelBounds[2] + widthY / 2, getContentHeight() * LevelPanel.levelBounds[3] + widthY / 2);
            // A CLEAR fill erases everything under the rounded level area, with antialiasing off
            // so the edges clear fully. The radius grows by half the stroke to follow the enlarged
            // rectangle.
            redPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            redPaint.setStyle(Paint.Style.FILL);
            redPaint.setAntiAlias(false);
            canvas.drawRoundRect(rect, radiusY + widthY / 2, radiusY + widthY / 2, redPaint);
            // The xfermode is reset before the outline, so the stroke paints black instead of
            // erasing.
            redPaint.setXfermode(null);
            redPaint.setStyle(Paint.Style.STROKE);
            redPaint.setAntiAlias(true);
            canvas.drawRoundRect(rect, radiusY + widthY / 2, radiusY + widthY / 2, redPaint);
        }

        private void drawLevelText(Canvas canvas) {
            // Write out text for the level graph
            float levelsX = 0.083333336f * getContentWidth();
            // levelsY is the text baseline, just above the level area's top at 0.6398 of the
            // height; 1080 px tall gives a baseline near 689 and 64 px text.
            float levelsY = 0.63796294f * getContentHeight();
            float levelsSize = 0.05925926f * getContentHeight();

            Paint levelsPaint = new Paint();
            levelsPaint.setColor(0xFFFFFFFF);
            levelsPaint.setAntiAlias(true);
            levelsPaint.setTypeface(levelPanel.font);
            levelsPaint.setTextSize(levelsSize);
            canvas.drawText(levelPanel.levelLabel, levelsX, levelsY, levelsPaint);
        }

        @Override
        public void drawContent(Canvas canvas) {
            // Draw each of the elements...
            drawRecords(canvas);
            // The frames paint over the background image drawn just before, and the label goes
            // last, on top.
            drawPanelFrame(canvas);
            drawLevelText(canvas);
        }
    }
