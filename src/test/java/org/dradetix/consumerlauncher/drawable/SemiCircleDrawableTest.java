/*
 * Draws SemiCircleDrawable into a 100 by 100 bitmap with native graphics, so the pixels are really
 * rendered. It checks both the canvas state the drawable leaves behind and which pixels it fills.
 */
package org.dradetix.consumerlauncher.drawable;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SemiCircleDrawableTest {

    /**
     * The bounds cover the whole bitmap.
     */
    private static void draw(SemiCircleDrawable.Direction direction, Canvas canvas, Bitmap bitmap) {
        SemiCircleDrawable drawable = new SemiCircleDrawable(Color.RED, direction);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
    }

    @Test
    public void eachDirectionLeavesTheSharedCanvasAsItWas() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (SemiCircleDrawable.Direction direction : SemiCircleDrawable.Direction.values()) {
            draw(direction, canvas, bitmap);
            // A save count of 1 is a fresh canvas's, so each draw restored every save it made,
            // even with one canvas shared across all directions.
            assertEquals(direction.name(), 1, canvas.getSaveCount());
        }
    }

    @Test
    public void bottomHalfFillsItsBoundsFromTopToBottomEdge() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        draw(SemiCircleDrawable.Direction.BOTTOM, new Canvas(bitmap), bitmap);

        assertEquals(Color.RED, bitmap.getPixel(50, 2));
        assertEquals(Color.RED, bitmap.getPixel(50, 90));
        // The bottom-left corner lies outside the curve and stays transparent.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 97));
    }
}
