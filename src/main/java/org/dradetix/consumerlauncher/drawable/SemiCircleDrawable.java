/*
 * Fills half of an oval in one of four directions and stretches that half to cover the drawable's
 * area. draw() saves the canvas, then scales and translates it for LEFT, RIGHT and BOTTOM so the
 * chosen half lands on the bounds, draws a 180-degree filled arc, and restores the canvas. TOP
 * does not scale; it builds its own oval from the canvas size. The paint is set up once in the
 * constructor and shared by every draw; setColor updates it.
 */
package org.dradetix.consumerlauncher.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class SemiCircleDrawable extends Drawable{
    private int color;
    private RectF rectF;
    private Paint paint;
    private Direction direction;

    public enum Direction{
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
    };

    /**
     * With no arguments it uses a fixed blue and TOP.
     */
    public SemiCircleDrawable() {
        this(Color.parseColor("#0066cc"), Direction.TOP);
    }

    public SemiCircleDrawable(int color, Direction direction){
        super();
        this.color = color;
        this.direction = direction;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        rectF = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        Log.i(this.getClass().toString(), "canvas.height: " + canvas.getHeight() + ", width: " + canvas.getWidth());
        Rect bounds = getBounds();
        if(direction == Direction.LEFT || direction == Direction.RIGHT) {
            // Doubling x makes the left half of the bounds oval, which spans 0 to W/2, cover 0 to
            // W; LEFT needs nothing more.
            canvas.scale(2, 1);
            if(direction == Direction.RIGHT) {
                // The translate is in scaled units, so -right/2 moves by -right on screen. With
                // right = 200, the right half spans 200 to 400 after scaling and 0 to 200 after
                // the shift.
                canvas.translate(-bounds.right/2,0);
            }
        } else {
            canvas.scale(1, 1);
            if(direction == Direction.BOTTOM) {
                // As RIGHT does with the width, the bottom half is stretched to twice the height.
                canvas.scale(1, 2);
                canvas.translate(0,-bounds.bottom/2);
            }
        }
        rectF.set(bounds);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int diff  =  height/10;
        int newWidth = width + height - diff;
        if(direction == Direction.LEFT) {
            canvas.drawArc(rectF,90,180, true, paint);
        }
        else if(direction ==Direction.TOP) {
            Log.i(this.getClass().toString(), "rectF: " + rectF.toString());
            // The oval is derived from the canvas, not the bounds. For a 200 by 100 canvas, diff =
            // 10 and newWidth = 290, giving (-90,10,290,290), and the arc from -180 sweeping 180
            // fills its upper half.
            rectF = new RectF(-height + diff,diff,newWidth,newWidth);
            canvas.drawArc(rectF, -180, 180, true, paint);
        }
        else if(direction ==Direction.RIGHT) {
            canvas.drawArc(rectF,270,180, true, paint);
        }
        else if(direction ==Direction.BOTTOM) {
            canvas.drawArc(rectF,0,180, true, paint);
        }
        // Undoes the scale and translate, so later drawing on a shared canvas is not distorted.
        canvas.restore();
    }

    public void setColor(int color){
        this.color = color;
        paint.setColor(color);
    }

    public int getColor(){
        return color;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // Only half of an oval is filled; the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
