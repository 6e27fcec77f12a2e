/*
 * Drives MainActivity on Robolectric against the test back end, whose in-memory Store the tests
 * both seed and read back to check what the app sent. Each test signs in and opens one drawer
 * entry. Where the result is asynchronous, a test waits with waitUntil before asserting. The
 * agents test also fakes a GPS fix, the location permission and a map app, and then reads the
 * GoogleMap and the started intents.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.math.BigDecimal;
import java.util.ArrayList;

import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.fragments.AgentSalesFragment;
import my.com.pririvo.ecoupon.parking.fragments.AreaFragment;
import my.com.pririvo.ecoupon.parking.fragments.AgentSalesQRCodeFragment;
import my.com.pririvo.ecoupon.parking.model.beans.Area;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;

import org.junit.Test;

/**
 * The agent's screens: selling an e-coupon, the areas and their search, the nearest agents.
 */
public class AgentScreensTest extends ScreenTestBase {

    /**
     * Reads the drawable's pixels row by row (stride = width) into ARGB ints, binarises them and
     * decodes them with ZXing's QR reader; it throws if no QR code is found, which fails the
     * calling test.
     */
    private static String decodeQRCode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void sellsAnECouponShownAsAQRCode() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_agent_sales);
        Spinner councils = main.findViewById(R.id.spr_council);
        // There are two councils from the back end, and index 1 is the one the dialog must name as
        // MPKU.
        assertEquals(2, councils.getCount());
        councils.setSelection(1);
        click(main, R.id.btn_20_coupon);
        String question = message(latestDialog());
        // The confirmation dialog must name the council and show the 20 as RM 20.00 before
        // anything is sold.
        assertTrue(question, question.contains(": MPKU") && question.contains("RM 20.00"));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        waitUntil("the QR code screen", () -> screen(main) instanceof AgentSalesQRCodeFragment);
        // The back end stores exactly one coupon, so its only key is the id the app must show.
        assertEquals(1, Store.get().coupons.size());
        String couponId = Store.get().coupons.keySet().iterator().next();
        Store.Coupon coupon = Store.get().coupons.get(couponId);
        assertEquals("MPKU", coupon.councilid);
        // compareTo is used instead of equals so that 20 and 20.00 count as equal, because
        // BigDecimal.equals also compares the scale.
        assertEquals(0, new BigDecimal("20").compareTo(coupon.amount));
        assertTrue(coupon.sold);
        assertEquals(couponId, text(main, R.id.lbl_reload_id));
        assertEquals(couponId, decodeQRCode(main.findViewById(R.id.iv_qrcode)));

        // A council the server no longer has: R0004, no coupon and no QR code.
        main.onBackPressed();
        waitUntil("back to the sales screen", () -> screen(main) instanceof AgentSalesFragment);
        // MBJB is removed from the back end only, after the app has loaded its councils, so the
        // sale at index 0 reaches a server that no longer knows that council.
        Store.get().councils.remove("MBJB");
        ((Spinner) main.findViewById(R.id.spr_council)).setSelection(0);
        click(main, R.id.btn_10_coupon);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> toasted(app().getString(R.string.err_invalid_coupon)));
        // The store still holds only the coupon from the first sale, and the app stays on the
        // sales screen.
        assertEquals(1, Store.get().coupons.size());
        assertTrue(screen(main) instanceof AgentSalesFragment);
    }

    /** With no council stored, an amount is refused instead of sold. */
    @Test
    public void sellsNothingWithoutACouncil() throws Exception {
        MainActivity main = startSignedIn();
        // Empties the locally stored councils so that the spinner has nothing to select.
        DBHelper.storeList(app(), Council.class, new ArrayList<Council>(), false);
        open(main, R.id.nav_agent_sales);
        click(main, R.id.btn_10_coupon);
        // This is checked without waiting because the refusal comes on the click itself, and the
        // empty coupon map shows that no coupon was created.
        assertTrue(toasted(app().getString(R.string.invalid_input)));
        assertTrue(Store.get().coupons.isEmpty());
    }

    /** With no connection the areas' progress dialog is closed. */
    @Test
    public void areasNotLoadedCloseTheProgress() throws Exception {
        MainActivity main = startSignedIn();
        // The back end is stopped before the screen opens, so the area request fails and the test
        // only checks that the fragment's progress dialog closes anyway.
        stopBackend();
        open(main, R.id.nav_area);
        waitUntil("the progress closed", () -> !((AreaFragment) screen(main))._progressDialog.isShowing());
    }

    @Test
    public void listsTheAreasSortedAndSearchesThem() throws Exception {
        // A fourth area in lower case is added to the back end before sign-in, so the list loads
        // four areas.
        Area added = new Area();
        added.setAreaID(4);
        added.setDescr("bangsar");
        Store.get().areas.add(added);
        MainActivity main = startSignedIn();
        open(main, R.id.nav_area);
        ListView list = main.findViewById(R.id.listView);
        waitUntil("the areas", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertFalse(((AreaFragment) screen(main))._progressDialog.isShowing());
        // Sorting ignores case: by char value 'C' (67) comes before 'b' (98), which would
        // otherwise put City Centre first.
        assertEquals("bangsar", ((Area) list.getAdapter().getItem(0)).getDescr());
        assertEquals("City Centre", ((Area) list.getAdapter().getItem(1)).getDescr());

        EditText search = main.findViewById(R.id.editText);
        // Upper case with a trailing space still matches only Lakeside Town, so the filter trims
        // and ignores case; it also runs at once, with no wait.
        search.setText("TOWN ");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lakeside Town", ((Area) list.getAdapter().getItem(0)).getDescr());
        search.setText("");
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void showsTheNearestAgentsOnTheListAndTheMap() throws Exception {
        // Grants location permission and sets a last GPS fix at 1.66, 103.60, so the map has a
        // position to centre on.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.66);
        here.setLongitude(103.60);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // A map app on the device, for the navigation.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
        // An implicit startActivity intent gets CATEGORY_DEFAULT, so the filter needs that
        // category for the geo: intent to resolve to this activity.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, geo);

        MainActivity main = startSignedIn();
        open(main, R.id.nav_agent_location);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitUntil("the agents", () -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals("Lakeside Stationers", text(row(list, 0), R.id.txt_agent_name));
        assertEquals("Riverton Central Kiosk", text(row(list, 1), R.id.txt_agent_name));
        assertEquals("Harbour Mart", text(row(list, 2), R.id.txt_agent_name));

        // A one-element array lets the callback lambda hand out the map, because captured locals
        // must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        waitUntil("the map", () -> map[0] != null);
        // The map is centred on the device's latitude 1.66 at zoom 15, with no marker until an
        // agent is picked.
        assertEquals(1.66, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, map[0].getCameraPosition().zoom, 0f);
        assertTrue(map[0].getMarkers().isEmpty());

        row(list, 2).performClick();
        // Picking the third row gives one marker, titled with the name, a CRLF and the address, at
        // that agent's latitude, and moves the camera to the agent's longitude.
        assertEquals(1, map[0].getMarkers().size());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Harbour Mart\r\n18 Quay Street, Riverton", marker.getTitle());
        assertEquals(1.4620, marker.getPosition().latitude, 1e-9);
        assertEquals(103.7640, map[0].getCameraPosition().target.longitude, 1e-9);

        row(list, 0).findViewById(R.id.txt_nav).performClick();
        Intent navigation = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        Uri uri = navigation.getData();
        assertEquals("geo", uri.getScheme());
        // The query is the first agent's address, followed by @ and its latitude and longitude
        // with four decimals, after a 0,0 position.
        assertEquals("0,0?q=5 Lake Avenue, Lakeside@1.6610,103.6030", uri.getSchemeSpecificPart());
        // The tap starts exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** With no location permission yet, the agents' map asks for it instead of failing. */
    @Test
    public void theAgentsMapAsksForTheLocationFirst() throws Exception {
        MainActivity main = startSignedIn();
        open(main, R.id.nav_agent_location);
        settle();
        // settle lets the screen run first, and the last permission request must then carry
        // request code 1000.
        assertEquals(1000, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
