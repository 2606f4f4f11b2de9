package com.norrenia.yscms.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round picture (the user's avatar): the image is cut to the circle that fits the view.
 */
public class CircleButton extends ImageView {

    private final Path mCircle = new Path();

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCircle.reset();
        mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
