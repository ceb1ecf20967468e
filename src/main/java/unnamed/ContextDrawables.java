/*
 * Resolves a drawable resource id through the given context's getDrawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextDrawables {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
