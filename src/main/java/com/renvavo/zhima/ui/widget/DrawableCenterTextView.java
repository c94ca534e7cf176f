/*
 * Draws a TextView whose left compound drawable and text are centred together as one block: before
 * normal drawing, the canvas is shifted right by half of the width left over.
 */
package com.renvavo.zhima.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                // Example: 100px of text, a 24px icon and 8px padding give 132, so a 200px-wide
                // view shifts by (200 - 132) / 2 = 34px.
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Shift the canvas so the left drawable and text are centered together
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        // The translation must happen before super.onDraw so that the drawable and the text are
        // both drawn at the shifted position; without a left drawable, drawing is unchanged.
        super.onDraw(canvas);
    }
}
