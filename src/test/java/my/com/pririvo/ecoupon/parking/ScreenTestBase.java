package my.com.pririvo.ecoupon.parking;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import my.com.pririvo.ecoupon.parking.activity.MainActivity;


/**
 * Helpers for the screens opened from MainActivity's navigation drawer.
 */
public abstract class ScreenTestBase extends AppTestBase {

    protected static String drawerTitle(MainActivity main, int navigationItemId) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navigationItemId).getTitle()
                .toString();
    }

    /** Whether a toast (the app's own layout) has shown the text. */
    protected static boolean toasted(String text) {
        // Matches the whole text of the R.id.text view in the app's toast layout, so a partial
        // message never matches.
        for (Toast toast : shadowOf(app()).getShownToasts()) {
            if (text.equals(text(toast.getView(), R.id.text))) {
                return true;
            }
        }
        return false;
    }

    /** The row shown for the adapter position. */
    protected static View row(RecyclerView list, int position) {
        // Only laid-out rows have a view holder. For a row off screen the lookup gives null and
        // this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
