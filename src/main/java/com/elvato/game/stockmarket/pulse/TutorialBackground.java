/*
 * Paints one image resource stretched across this element's canvas. The image is decoded at full,
 * half or quarter size depending on the device memory class (64 and up, 32 to 63, below 32), and
 * the bitmap is recycled right after drawing. Nothing is drawn when decoding returns null.
 */
package com.elvato.game.stockmarket.pulse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.R;
import com.elvato.game.stockmarket.layout.BitmapElement;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

class TutorialBackground extends BitmapElement {
  final TutorialOverlay owner;

  public TutorialBackground( TutorialOverlay owner, ElementView host,
                             Widget parent )
  {
    super( host, parent );
    this.owner = owner;
  }

  private void drawBackground( Canvas canvas )
  {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    Bitmap bitmap;
    Paint paint;

    if ( DeviceInfo.memoryClassMb >= 64 )
      opts.inSampleSize = 1;
    else if ( DeviceInfo.memoryClassMb >= 32 )
      opts.inSampleSize = 2;
    else
      opts.inSampleSize = 4;

    bitmap = BitmapFactory.decodeResource( getHost().getResources(),
                                           R.drawable.bckgnd_loadtut, opts );
    // The bitmap is needed only for this single draw into the element's canvas, so it is freed at
    // once.
    if ( null != bitmap )
    {
      paint = new Paint();
      paint.setFilterBitmap( true );
      canvas.drawBitmap( bitmap, null,
                         new Rect( 0, 0, canvas.getWidth(), canvas.getHeight() ),
                         paint );
      bitmap.recycle();
    }
  }

  @Override
  public void drawContent( Canvas canvas )
  {
    drawBackground( canvas );
  }
}
