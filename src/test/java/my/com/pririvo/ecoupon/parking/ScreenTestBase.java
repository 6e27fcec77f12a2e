package my.com.pririvo.ecoupon.parking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import my.com.pririvo.ecoupon.parking.activity.MainActivity;


/**
 * Helpers for the screens opened from MainActivity's navigation drawer.
 */
public abstract class ScreenTestBase extends AppTestBase {

    /** Opens the drawer and picks the item, as the user does. */
    protected static void open(MainActivity main, int navigationItemId) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navigationItemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_layout_placeholder);
    }

    protected static String drawerTitle(MainActivity main, int navigationItemId) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navigationItemId).getTitle()
                .toString();
    }

    /** Whether a toast (the app's own layout) has shown the text. */
    protected static boolean toasted(String text) {
        for (Toast toast : shadowOf(app()).getShownToasts()) {
            if (text.equals(((TextView) toast.getView().findViewById(R.id.text)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The row shown for the adapter position. */
    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
