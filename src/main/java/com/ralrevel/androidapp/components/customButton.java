/*
 * A Button that takes its background from the shared theme's buttonColor. It reads
 * StyleLoader.instance.style on every draw, so a changed theme shows on the next redraw. A null or
 * empty colour leaves the background set by the layout.
 */
package com.ralrevel.androidapp.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralrevel.androidapp.Models.Theme;
import com.ralrevel.androidapp.StyleLoader;

public class customButton  extends Button {
    public customButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public customButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyBackgroundColor(){
        Theme theme = StyleLoader.instance.style;
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
        // malformed hex string.
        if(theme.buttonColor!=null&&!theme.buttonColor.isEmpty()) {
            setBackgroundColor(Color.parseColor(theme.buttonColor));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        applyBackgroundColor();
    }
}
