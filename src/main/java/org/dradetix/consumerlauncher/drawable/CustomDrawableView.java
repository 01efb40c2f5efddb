/*
 * Draws one filled green oval. The constructor fixes its box at (10,10) to (310,60), which is 300
 * by 50 pixels, and onDraw paints it there on every redraw whatever size the view has.
 */
package org.dradetix.consumerlauncher.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

public class CustomDrawableView extends View {

    private ShapeDrawable mDrawable;

    public CustomDrawableView(Context context) {
        super(context);
        mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.getPaint().setColor(0xff74AC23);
        mDrawable.setBounds(10, 10, 310, 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawable.draw(canvas);
    }
}
