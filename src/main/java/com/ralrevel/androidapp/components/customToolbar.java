/*
 * A Toolbar that takes its background from the shared theme's toolbarColor. It reads
 * StyleLoader.instance.style on every draw, so a changed theme shows on the next redraw. A null or
 * empty colour leaves the background set by the layout.
 */
package com.ralrevel.androidapp.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.ralrevel.androidapp.Models.Theme;
import com.ralrevel.androidapp.StyleLoader;

public class customToolbar extends Toolbar {
    public customToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public customToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyBackgroundColor(){
        Theme theme = StyleLoader.instance.style;
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
        // malformed hex string.
        if(theme.toolbarColor!=null&&!theme.toolbarColor.isEmpty()) {
            setBackgroundColor(Color.parseColor(theme.toolbarColor));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        applyBackgroundColor();
    }
}
