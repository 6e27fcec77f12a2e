/*
 * Robolectric tests that drive MainActivity's list of parking cards the way a user would: clicking
 * views, using the toolbar menu and pressing dialog buttons. Each test seeds council balances and
 * parkings through the base class, starts the activity signed in, and then polls with waitUntil
 * until the asynchronous list shows the expected state. Permission requests and activity results
 * are answered by hand through Robolectric shadows. The two receipt tests share savesTheReceipt,
 * one under the default graphics mode and one under native graphics.
 */
package my.com.pririvo.ecoupon.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.fragments.dialog.GalleryDialogFragment;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.util.FileUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The home list of active parkings and what each card offers. */
public class ParkingListTest extends ParkingTestBase {

    /** What a pull on the list does once it is far enough: the layout calls its listener. */
    private static void pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_refresher);
        // The private listener field is read by reflection, so calling onRefresh skips the drag
        // gesture; if the library renames the field, getDeclaredField throws NoSuchFieldException
        // and the test fails here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A filter's council from the toolbar's filter item; position 0 is all councils. */
    private static void filter(MainActivity main, int position) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_filter_parking);
        // A missing item would make performIdentifierAction do nothing, and the failure would only
        // show later as an absent dialog, so it is checked first.
        assertNotNull("the filter item is in the toolbar", item);
        toolbar.getMenu().performIdentifierAction(R.id.action_filter_parking, 0);
        ((Spinner) dialogWith(R.id.spr_council).findViewById(R.id.spr_council)).setSelection(position);
        pressDialogButton(Dialog.BUTTON_POSITIVE);
    }

    /**
     * The active parkings (not the ended) with the first council's balance; a pull brings a
     * parking made elsewhere; the filter shows one council's parkings and balance, and a balance
     * under RM 1 offers a reload.
     */
    @Test
    public void listsActiveParkingsRefreshesAndFiltersByCouncil() throws Exception {
        balance("MBJB", "10.00");
        balance("MPKU", "0.50");
        // The first two parkings are still running; ABC1's window ends at -60, so it is the one
        // the list must leave out.
        parked("MBJB", "JHB1234", -10, 20);
        parked("MPKU", "WXY5678", -20, 10);
        parked("MBJB", "ABC1", -90, -60);
        MainActivity main = startSignedIn();
        waitUntil("the cards", () -> cards(main).size() == 2);
        // Compared as sets because the test does not fix the card order.
        assertEquals(new HashSet<>(Arrays.asList("JHB1234", "WXY5678")), new HashSet<>(cards(main)));
        // The header shows the first council's balance, MBJB's 10.00, before any filter is
        // applied.
        assertEquals("RM 10.00", text(main, R.id.tv_bal_amt));
        // The pattern accepts any time left with hour 00 and minutes 10 to 29, so the check does
        // not depend on the exact seconds.
        assertTrue(text(card(main, 0), R.id.txt_parking_time_left).matches("00:[12]\\d:\\d\\d"));

        // This parking is added after the list is drawn, so only the pull can bring the count from
        // 2 to 3.
        parked("MBJB", "QAA77", -5, 25);
        pullToRefresh(main);
        waitUntil("the new card", () -> cardCount(main) == 3);
        // The refresh indicator must stop once the reload is done.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresher)).isRefreshing());

        filter(main, 2);
        waitUntil("MPKU's card", () -> cards(main).equals(Arrays.asList("WXY5678")));
        assertEquals("RM 0.50", text(main, R.id.tv_bal_amt));
        // MPKU's 0.50 is under RM 1, so filtering to it raises the low-balance prompt; MBJB's
        // 10.00 did not.
        assertNotNull(dialogSaying("Your balance is low. Reload now?"));
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        // Accepting the prompt opens the card reload dialog.
        assertNotNull("the reload by card", dialogWith(R.id.spr_topup));
    }

    /** Scrolled to its end, the list loads the next pages, each once, until it holds every parking. */
    @Test
    public void scrollingLoadsTheNextPages() throws Exception {
        balance("MBJB", "10.00");
        // There are 25 parkings with start offsets from -10 down to -34, more than one page.
        for (int i = 0; i < 25; i++) {
            parked("MBJB", "V" + i, -10 - i, 20);
        }
        MainActivity main = startSignedIn();
        waitUntil("the first page", () -> cardCount(main) >= 10);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Each poll scrolls 10000 pixels down, so after every page loads the list is at its end
        // again and asks for the next page.
        waitUntil("every parking", () -> {
            list.scrollBy(0, 10000);
            return cardCount(main) >= 25;
        });
        // After settling, exactly 25 cards must remain; a page loaded twice would leave more.
        settle();
        assertEquals(25, cardCount(main));
    }

    /**
     * A card's receipt and its PDF, its map, a photo taken for it and its photos: each asks for
     * its permission the first time, and the answer reaches the list through the activity.
     */
    @Test
    public void cardShowsReceiptMapAndPhotos() throws Exception {
        balance("MBJB", "10.00");
        ParkingBean parking = parked("MBJB", "JHB1234", -10, 20);
        MainActivity main = startSignedIn();
        waitUntil("the card", () -> cards(main).size() == 1);
        ShadowActivity shadow = shadowOf(main);

        savesTheReceipt(main, parking);

        // A map app shows where it was parked.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        // A fake map activity with a geo VIEW filter is registered so that an app resolves the map
        // intent.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, geo);
        card(main, 0).findViewById(R.id.btn_show_map).performClick();
        Intent map = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The query carries the council and plate, then the parking time, then the coordinates
        // after '@'.
        assertTrue(map.getData().toString(), map.getData().getQuery().startsWith("q=MBJB - JHB1234 parked on ")
                && map.getData().getQuery().endsWith("@1.4927,103.7414"));

        // A photo: the camera app writes it where the app's file provider points it.
        assertEquals(View.GONE, card(main, 0).findViewById(R.id.btn_show_photos).getVisibility());
        card(main, 0).findViewById(R.id.btn_take_photo).performClick();
        assertEquals(1001, shadow.getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The test grants the permission and delivers the result to the activity itself; 1001 is
        // the camera request code checked above.
        main.onRequestPermissionsResult(1001, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the part up to the last slash is compared, because the file name differs on each
        // run.
        assertEquals("content://my.com.pririvo.ecoupon.parking.provider/parking_photos/" + parking.getParkingid() + "/",
                output.toString().substring(0, output.toString().lastIndexOf('/') + 1));
        // The test stands in for the camera by writing a 40x30 JPEG into the parking's directory,
        // under the name the URI ends with.
        File photo = new File(FileUtil.getParkingDirectory(parking.getParkingid()), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK makes the card find the new photo and show its photos button.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitUntil("the photos button", () -> card(main, 0).findViewById(R.id.btn_show_photos).getVisibility() == View.VISIBLE);

        card(main, 0).findViewById(R.id.btn_show_photos).performClick();
        waitUntil("the gallery", () -> main.findViewById(R.id.parking_image_text) != null);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(GalleryDialogFragment.FRAGMENT_NAME));
        // The counter reads "1 / 1" for the single photo.
        assertTrue(text(main, R.id.parking_image_text).startsWith("1 / 1\r\n"));
        // A width of 40 shows that the gallery displays the bitmap written above.
        assertEquals(40, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.parking_image_view)).getDrawable())
                .getBitmap().getWidth());
    }

    /** A card's photos, gone from the device since the list was drawn: the gallery opens empty. */
    @Test
    public void photosGoneBeforeTheTapGiveAnEmptyGallery() throws Exception {
        ParkingBean parking = parked("MBJB", "JHB1234", -10, 20);
        // An empty file is enough for the card to show its photos button.
        File photo = FileUtil.getNewPhotoFile(parking.getParkingid());
        assertTrue(photo.createNewFile());
        MainActivity main = startSignedIn();
        waitUntil("the photos button", () -> cards(main).size() == 1
                && card(main, 0).findViewById(R.id.btn_show_photos).getVisibility() == View.VISIBLE);
        // Deleting a directory works only once it is empty, so both calls returning true means the
        // photo and its folder are gone.
        assertTrue(photo.delete() && photo.getParentFile().delete());
        card(main, 0).findViewById(R.id.btn_show_photos).performClick();
        waitUntil("the gallery", () -> main.getSupportFragmentManager()
                .findFragmentByTag(GalleryDialogFragment.FRAGMENT_NAME) != null);
        settle();
        // The gallery's pager holds no pages for the vanished photos.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.gallery_view_pager)).getAdapter().getCount());
    }

    /** The receipt saved under native graphics, as AppScreen draws screens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receiptIsSavedUnderNativeGraphics() throws Exception {
        balance("MBJB", "10.00");
        ParkingBean parking = parked("MBJB", "JHB1234", -10, 20);
        MainActivity main = startSignedIn();
        waitUntil("the card", () -> cards(main).size() == 1);
        savesTheReceipt(main, parking);
    }

    /** The card's receipt, after the permission asked the first time, and its SAVE: the PDF's text. */
    private static void savesTheReceipt(MainActivity main, ParkingBean parking) throws Exception {
        card(main, 0).findViewById(R.id.btn_receipt).performClick();
        // The first click only asks for storage permission, with code 1004; the second click,
        // after the grant, opens the receipt.
        assertEquals(1004, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        card(main, 0).findViewById(R.id.btn_receipt).performClick();
        Dialog receipt = dialogWith(R.id.txt_receipt_no);
        // The dialog shows the amount as RM0.40 with no space, while the PDF line below has RM
        // 0.40.
        assertEquals(parking.getParkingid() + " JHB1234 " + EMAIL + " RM0.40", text(receipt, R.id.txt_receipt_no) + " "
                + text(receipt, R.id.txt_vehicle_2) + " " + text(receipt, R.id.txt_acc_2) + " "
                + text(receipt, R.id.txt_amt_2));
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        // The PDF is named by the parking id, in a "Parking Receipt" folder under external
        // storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Parking Receipt/" + parking.getParkingid() + ".pdf");
        assertEquals("Receipt saved to " + pdf.getPath(), toast());
        // ISO-8859-1 maps every byte to one character, so the binary PDF can be searched as a
        // string without decoding errors.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF-"));
        // Each line is matched as written into the PDF, in parentheses and with its exact padding
        // spaces; changing the receipt layout's spacing breaks these checks.
        for (String line : new String[] {"(Receipt No.           :  " + parking.getParkingid() + ")",
                "(From Account      :   " + EMAIL + ")", "(Vehicle No.            :   JHB1234)",
                "(Parking Amount   :   RM 0.40)"}) {
            assertTrue(line, content.contains(line));
        }
    }
}
