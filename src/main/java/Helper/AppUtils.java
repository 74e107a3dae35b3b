package Helper;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes in pixels and dp conversion, used to size cards and dialogs.
 */
public class AppUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float convertDpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
