package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import skin.support.utils.SkinPreference;

/**
 * Stand-in for skin-support's SkinCompatResources:
 * with a skin "x" loaded, a resource resolves to the app's resource "<name>_x" of the same type
 * when one exists, otherwise to itself.
 */
public class SkinCompatResources {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, skinId(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, skinId(context, resId));
    }

    private static int skinId(Context context, int resId) {
        String skinName = SkinPreference.getInstance().getSkinName();
        if (skinName.isEmpty()) {
            return resId;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skinName,
                res.getResourceTypeName(resId), context.getPackageName());
        return id != 0 ? id : resId;
    }
}
