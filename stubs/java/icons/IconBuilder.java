// Stand-in for the icon-font library: a plain placeholder square instead of the glyph of a string resource.
package icons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class IconBuilder {
    private final Context context;

    public IconBuilder(Context context, int stringResId) {
        this.context = context;
    }

    /** A white 24dp square. */
    public Drawable build() {
        ShapeDrawable d = new ShapeDrawable(new RectShape());
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        d.setIntrinsicWidth(size);
        d.setIntrinsicHeight(size);
        d.getPaint().setColor(Color.WHITE);
        return d;
    }
}
