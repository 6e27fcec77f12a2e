package my.com.pririvo.ecoupon.parking.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DimenUtil {

    /**
     * The width and height of the display in pixels.
     */
    public static Point getScreenSizePX(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // The size is in pixels of the default display, reported without regard to density.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Converts dp to whole pixels for the screen density; for example 30dp is 90px at density 3.
     */
    public static int pxFromDp(Context context, float dp) {
        // Math.round rounds halves up: 0.5dp at density 3 is 1.5, which gives 2px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
