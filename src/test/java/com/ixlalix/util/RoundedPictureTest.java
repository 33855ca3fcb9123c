/*
 * Uses native graphics to check that RoundedPicture crops a 40 by 20 red bitmap to a 20 by 20
 * square. The centre must stay red and the corners, outside the circle, must be fully transparent.
 */
package com.ixlalix.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedPictureTest {

  @Test
  public void pictureIsCroppedToTheCircleInItsMiddle() {
    Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    source.eraseColor(Color.RED);
    Bitmap rounded = new RoundedPicture().transform(source);
    // The square's side is the shorter side of the source, here 20.
    assertEquals(20, rounded.getWidth());
    assertEquals(20, rounded.getHeight());
    assertEquals(Color.RED, rounded.getPixel(10, 10));
    // Pixels (0,0) and (19,19) are corners outside the circle, so their alpha is 0.
    assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
    assertEquals(0, Color.alpha(rounded.getPixel(19, 19)));
  }

}
