/*
 * Stand-in for the Wearable Support Library's preference icon helper (see
 * android.support.wearable.watchface.WatchFaceService): puts a preference's icon on a round
 * background, as settings rows on the watch show it.
 */
package android.support.wearable.preference;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.preference.Preference;

public class PreferenceIconHelper {

    public static void wrapIcon(Preference preference) {
        Drawable icon = preference.getIcon();
        if (icon == null) {
            return;
        }
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.DKGRAY);
        LayerDrawable wrapped = new LayerDrawable(new Drawable[]{circle, icon});
        int inset = Math.max(icon.getIntrinsicWidth(), 1) / 4;
        wrapped.setLayerInset(1, inset, inset, inset, inset);
        preference.setIcon(wrapped);
    }
}
