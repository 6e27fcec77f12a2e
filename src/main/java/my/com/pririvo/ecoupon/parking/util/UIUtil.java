/*
 * Static helpers for the parking app's screens: image scaling by screen density, rounded
 * thumbnails, toasts tinted by type, tab and pager syncing, spinner helpers, notifications and
 * many alert dialogs. Most form dialogs go through build, which creates the dialog from
 * getBuilder, runs a DialogStateListener's onCreate, shows the dialog, then runs onShown to fill
 * the spinners and fields of the inflated layout. When a DialogFormValidator is given, the
 * positive button is rewired on show, so the dialog stays open until validate returns true; only
 * then is the caller's OnClickListener told POSITIVE. Validation failures are reported with toast,
 * which needs an Activity, and several helpers cast their Context to Activity or MainActivity, so
 * callers must pass one.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.components.adapters.SingleLineArrayAdapter;
import my.com.pririvo.ecoupon.parking.components.adapters.TwoLineArrayAdapter;
import my.com.pririvo.ecoupon.parking.constants.ActivityRequestCode;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.Parking;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingHistoryBean;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Color;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Combo;
import my.com.pririvo.ecoupon.parking.model.beans.combo.VehicleMaker;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.util.ValidationUtil;

/**
 * Holds only static members; no state is kept between calls apart from what the dialogs, views and
 * listeners it wires keep themselves.
 */
public class UIUtil {
    /**
     * Passes DPI_MAX as the nominal density, so the scale factor is the device densityDpi divided
     * by 750.
     */
    public static byte[] scaleForDevice(Context context, byte[] imgByte) {
        // Scale all images to roughly the same nominal size regardless of device density.
        return scaleForDevice(context, imgByte, DPI_MAX);
    }

    /**
     * Decodes imgByte, scales it by densityDpi / nominalImgDPI through the Bitmap overload, and
     * re-encodes the result as PNG. imgByte must hold a decodable image, because decodeByteArray
     * returns null otherwise and the scaling step dereferences that bitmap.
     */
    public static byte[] scaleForDevice(Context context, byte[] imgByte, float nominalImgDPI) {
        Bitmap bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
        bmp = scaleForDevice(context, imgByte, bmp, nominalImgDPI);

        //Bitmap to byte[]
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the bytes, and any
        // transparency in the scaled bitmap is kept.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // The array is taken before the finally block runs, so closing the stream afterwards
        // cannot alter the returned bytes; close failures are only printed.
        try {
            return byteArray;
        } finally {
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The target size is the bitmap size times densityDpi / nominalImgDPI, truncated to int.
     * Example with nominal 750: on a 480 dpi screen the factor is 0.64, so a 1000 x 500 bitmap
     * aims for 640 x 320. A factor that truncates a side to 0 makes scaleBitmap fail, since
     * Bitmap.createBitmap rejects zero sizes.
     */
    public static Bitmap scaleForDevice(Context context, byte[] imgByte, Bitmap bmp, float nominalImgDPI) {
        // formula widthInPixel = width_ORG(in pixel) * (dpiNative / dpiImage)
        float dpiScaler = context.getResources().getDisplayMetrics().densityDpi / nominalImgDPI;
        int adjustedWidth = (int) (bmp.getWidth() * dpiScaler);
        int adjustedHeight = (int) (bmp.getHeight() * dpiScaler);
        // Scales with filtering in increments of 80 pixels rather than in one jump. The step
        // travels as a byte, so it can be at most 127, and 80 fits.
        bmp = scaleBitmapStepWise(bmp, adjustedWidth, adjustedHeight, (byte) 80, true);
        return bmp;
    }

    /**
     * Moves the bitmap toward the target by at most step pixels per side per pass, re-rendering
     * the previous result each time, and returns once both sides equal the target. An input
     * already at the target size comes back as the same object. Example with step 80, from 1000 x
     * 500 to 640 x 320: widths go 920, 840, 760, 680, then 640 (clamped) with height held at 500,
     * then heights go 420, 340, 320. The step must be positive, or a differing target is never
     * reached.
     */
    public static Bitmap scaleBitmapStepWise(Bitmap bitmap, final int targetWidth, final int targetHeight, final byte step, boolean highQuality) {
        int afterScaleWidth = bitmap.getWidth();
        int afterScaleHeight = bitmap.getHeight();

        // Width is stepped first; height only starts moving once width has reached its target
        int heightDiff = 0;
        while (true) {
            int widthDiff = targetWidth - afterScaleWidth;
            // Once the width matches, heightDiff is recomputed on every pass, and both sides
            // matching is the only way out of the loop.
            if (widthDiff == 0) {
                heightDiff = targetHeight - afterScaleHeight;
                if (heightDiff == 0) return bitmap;
            }

            if (widthDiff > 0) {
                afterScaleWidth += step;
                // Clamping makes the last step land exactly on the target. Without it, a gap
                // smaller than step would overshoot, and the loop would swing back and forth
                // around the target.
                if (afterScaleWidth > targetWidth) afterScaleWidth = targetWidth;
            } else if (widthDiff < 0) {
                afterScaleWidth -= step;
                if (afterScaleWidth < targetWidth) afterScaleWidth = targetWidth;
            }

            if (heightDiff > 0) {
                afterScaleHeight += step;
                if (afterScaleHeight > targetHeight) afterScaleHeight = targetHeight;
            } else if (heightDiff < 0) {
                afterScaleHeight -= step;
                if (afterScaleHeight < targetHeight) afterScaleHeight = targetHeight;
            }

            // Each pass resamples the previous pass's output, not the original, so filtering is
            // applied repeatedly in small increments.
            bitmap = scaleBitmap(bitmap, afterScaleWidth, afterScaleHeight, highQuality);
        }
    }

    /**
     * Renders bm into a new ARGB_8888 bitmap of exactly newWidth x newHeight by drawing through a
     * scale matrix anchored at the top-left corner. The source bitmap itself is not modified, and
     * a new bitmap is returned on every call.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight, boolean highQuality) {
        Bitmap bmResized = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // The factors are computed per axis, so the aspect ratio can change. Example: 1000 to 920
        // wide gives 0.92 while 500 to 500 high gives 1.0.
        float scaleX = (float) newWidth / bm.getWidth();
        float scaleY = (float) newHeight / bm.getHeight();

        Matrix scaleBitmapByMatrix = new Matrix();
        scaleBitmapByMatrix.setScale(scaleX, scaleY, 0, 0);
        // With highQuality the paint turns on anti-aliasing and bitmap filtering; a null paint
        // draws with default settings and no filtering, so edges come out harder.
        Paint paint = highQuality ? new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) : null;

        Canvas canvas = new Canvas(bmResized);
        canvas.setMatrix(scaleBitmapByMatrix);
        canvas.drawBitmap(bm, 0, 0, paint);

        return bmResized;
    }

    /**
     * Toast background tints as opaque ARGB ints.
     */
    public enum ToastType {
        ERROR(0xffb71c1c),
        INFO(0xff1e88e5),
        SUCCESS(0xff43a047),
        WARNING(0xffef6c00);

        /**
         * Applied by toast as a MULTIPLY color filter on the layout's background, so it tints the
         * background drawable rather than replacing it.
         */
        private final int color;

        ToastType(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Chooses top or bottom gravity in toast, where a null position falls back to BOTTOM.
     */
    public enum ToastPosition {
        TOP,
        BOTTOM
    }

    /**
     * Keeps a TabLayout and a ViewPager in step both ways: the tabs are rebuilt from the adapter's
     * page titles, choosing a tab moves the pager, and a page change selects the matching tab. The
     * pager's adapter must be set first, because its count and titles are read directly. Calling
     * it again after the pages change rebuilds the tabs from scratch.
     */
    public static void bind(final ViewPager viewPager, final TabLayout tabLayout) {
        // Clearing first keeps repeated calls from appending duplicate tabs.
        tabLayout.removeAllTabs();

        // Populate the tab
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(viewPager.getAdapter().getPageTitle(i)));
        }

        // When the tab selected, adjust the page
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions equal page indexes because the tabs were added in adapter order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // When the page is changed, select the tab
        viewPager.clearOnPageChangeListeners();
        // The clear just before this drops every page-change listener on the pager, including ones
        // added elsewhere, so only this one remains and repeated bind calls don't stack listeners.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                // getTabAt returns null for a position that has no tab, for example pages added
                // after bind, and such pages leave the tab selection alone.
                if (tab != null)
                    tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Callback for the dialogs here, receiving the dialog and the button pressed. The button type
     * is null when getButtonType gets a value other than the three AlertDialog button constants.
     */
    public interface OnClickListener {
        void onClick(AlertDialog dialog, ButtonType buttonType);
    }

    public enum ButtonType {
        POSITIVE, NEGATIVE, NEUTRAL
    }

    /**
     * Two-button dialog with the caller's label on the positive button and the cancel string on
     * the negative. Both buttons report to listener as POSITIVE or NEGATIVE, and the dialog then
     * closes by itself. context is cast to Activity, so a non-Activity context throws
     * ClassCastException.
     */
    public static void confirm(final OnClickListener listener,
                               Context context,
                               String title,
                               String message,
                               String positiveButtonText) {
        // Nothing is shown while the activity is finishing, so no dialog window is attached to an
        // activity that is going away.
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alertDialog = ((AlertDialog) dialog);
                            listener.onClick(alertDialog, getButtonType(which));
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alertDialog = ((AlertDialog) dialog);
                            listener.onClick(alertDialog, getButtonType(which));
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Same as confirm, except that message is parsed with Html.fromHtml, so markup such as bold
     * tags shows as formatting.
     */
    public static void confirmHTML(final OnClickListener listener,
                                   Context context,
                                   String title,
                                   String message,
                                   String positiveButtonText) {
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alertDialog = ((AlertDialog) dialog);
                            listener.onClick(alertDialog, getButtonType(which));
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alertDialog = ((AlertDialog) dialog);
                            listener.onClick(alertDialog, getButtonType(which));
                        }
                    })
                    .create().show();
        }
    }

    /**
     * One-button dialog with a plain title and message. Only the positive button reports to
     * listener, so cancelling it, for example with back, gives no callback.
     */
    public static void dialogOneButtonMsgRed(final OnClickListener listener,
                                             Context context,
                                             String title,
                                             String message,
                                             String positiveButtonText) {
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alertDialog = ((AlertDialog) dialog);
                            listener.onClick(alertDialog, getButtonType(which));
                        }
                    })
                    .create().show();
        }
    }

    /**
     * One-button dialog whose title and message are both parsed as HTML. Cancelling it instead of
     * pressing the button reports nothing to listener.
     */
    public static void dialogOneButton(final OnClickListener listener,
                                       Context context,
                                       String title,
                                       String message,
                                       String positiveButtonText) {
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(Html.fromHtml(title))
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alertDialog = ((AlertDialog) dialog);
                            listener.onClick(alertDialog, getButtonType(which));
                        }
                    })
                    .create().show();
        }
    }

    /**
     * setCancelable(false) blocks back and outside taps, so the positive button is the only way
     * the user can close it, and listener hears about each such close.
     */
    public static void dialogOneButtonWithoutCancel(final OnClickListener listener,
                                                    Context context,
                                                    String title,
                                                    String message,
                                                    String positiveButtonText) {
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog alertDialog = ((AlertDialog) dialog);
                            listener.onClick(alertDialog, getButtonType(which));
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Change-password form on dialog_change_password, built through build. onShown makes the IME
     * Done action on the repeat field click the positive button. The validator needs all three
     * fields non-empty and the two new passwords equal; on failure it shows a toast and keeps the
     * dialog open. The values are not passed on, so listener reads them from the dialog it
     * receives with POSITIVE.
     */
    public static AlertDialog changePasswordDialog(final OnClickListener listener,
                                                   final Activity context) {
        return build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(final AlertDialog alertDialog) {
                        EditText txtNewPassword2 = ((EditText) alertDialog.findViewById(R.id.txt_new_password_2));

                        txtNewPassword2.setOnEditorActionListener(
                                new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                        boolean handled = false;
                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                            // performClick goes through the click listener that
                                            // build put on the button, so Done cannot close the
                                            // dialog while the input is invalid.
                                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                            handled = true;
                                        }
                                        return handled;
                                    }
                                });
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        EditText txtCurrPassword = ((EditText) alertDialog.findViewById(R.id.txt_curr_password));
                        EditText txtNewPassword = ((EditText) alertDialog.findViewById(R.id.txt_new_password));
                        EditText txtNewPassword2 = ((EditText) alertDialog.findViewById(R.id.txt_new_password_2));

                        String currPassword = txtCurrPassword.getText().toString();
                        String newPassword = txtNewPassword.getText().toString();
                        String newPassword2 = txtNewPassword2.getText().toString();

                        // The empty check comes first, so an empty repeat field shows the
                        // empty-field message rather than a mismatch.
                        if (ValidationUtil.anyNullOrEmpty(currPassword, newPassword, newPassword2)) {
                            toast(context, context.getString(R.string.err_field_cant_empty), UIUtil.ToastType.WARNING, ToastPosition.TOP);
                            return false;
                        } else if (!newPassword.equals(newPassword2)) {
                            toast(context, context.getString(R.string.err_password_not_match), UIUtil.ToastType.ERROR, ToastPosition.TOP);
                            return false;
                        } else {
                            return true;
                        }
                    }
                },
                context,
                context.getString(R.string.title_change_password),
                null,
                R.layout.dialog_change_password,
                R.string.ok);
    }

    /**
     * Forgot-password dialog whose validator only rejects an empty email field, with a warning
     * toast; the address format is not checked here.
     */
    public static AlertDialog forgotPasswordDialog(final OnClickListener listener, final Activity context) {
        return build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        EditText txtEmail = (EditText) alertDialog.findViewById(R.id.txt_email);
                        String email = txtEmail.getText().toString();
                        if (ValidationUtil.anyNullOrEmpty(email)) {
                            toast(context, context.getString(R.string.err_email_cant_left_empty), ToastType.WARNING, ToastPosition.TOP);
                            return false;
                        }
                        return true;
                    }
                },
                context,
                context.getString(R.string.title_forgot_password),
                null,
                R.layout.dialog_forgot_password,
                R.string.send);
    }

    /**
     * Filter dialog for parking. onShown loads councils through DBHelper, puts a synthetic
     * all-councils entry first, and selects the council whose id matches the council id in
     * criteria. With no match, the first item, the all entry, stays selected. criteria and its id
     * must be non-null, because they are read for each spinner item. Every input passes
     * validation.
     */
    public static AlertDialog parkingFilterDialog(final OnClickListener listener,
                                                  final Activity context,
                                                  final Parking criteria) {
        return build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {
                        Spinner sprCouncil = (Spinner) alertDialog.findViewById(R.id.spr_council);

                        // Filter adds all council
                        Council allTitle = new Council();
                        // Only the name is set on this entry, and the brackets set it apart from
                        // real council names in the list.
                        allTitle.setCouncilname("[ " + context.getString(R.string.all_council) + " ]");

                        List<Council> councils = DBHelper.getCouncilList(context, false);
                        // Inserting at index 0 makes it the spinner's default selection.
                        councils.add(0, allTitle);

                        sprCouncil.setAdapter(new TwoLineArrayAdapter<Council>(context, councils));

                        selectSpinner(new ValueCompare<Council>() {
                            @Override
                            public boolean itemEquals(Council council) {
                                return StringUtil.areEqual(council.getCouncilid(), criteria.getId().getCouncilid());
                            }
                        }, sprCouncil);
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        return true;
                    }
                },
                context,
                context.getString(R.string.title_filter_parking),
                null,
                R.layout.dialog_parking_filter,
                R.string.ok);
    }

    public static AlertDialog parkingCheckingDialog(final OnClickListener listener, final Activity context, final Parking criteria) {
        return build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        return true;
                    }
                },
                context,
                context.getString(R.string.title_search),
                null,
                R.layout.dialog_parking_checking,
                R.string.ok);
    }

    /**
     * Coupon reload dialog. The coupon field is bound for barcode input through
     * MainActivity.barcodeInputBind, the council spinner is filled through DBHelper, and tapping
     * the barcode image starts a ZXing scan once camera permission is held. The validator demands
     * exactly 16 characters. context must be a MainActivity, since it is cast in both onCreate and
     * onShown.
     */
    public static AlertDialog reloadDialog(final OnClickListener listener, final Activity context) {
        AlertDialog alertDialog = build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                        EditText txtCoupon = (EditText) alertDialog.findViewById(R.id.txt_coupon);
                        ((MainActivity) context).barcodeInputBind(txtCoupon);
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {
                        Spinner sprCouncil = (Spinner) alertDialog.findViewById(R.id.spr_council);
                        List<Council> councils = DBHelper.getCouncilList(context, false);
                        sprCouncil.setAdapter(new TwoLineArrayAdapter<>(context, councils));


                        ImageView imgBarcode = (ImageView) alertDialog.findViewById(R.id.img_barcode);
                        final EditText txtCoupon = (EditText) alertDialog.findViewById(R.id.txt_coupon);
                        final MainActivity mainActivity = (MainActivity) context;

                        imgBarcode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runtime permissions exist from API 23 (M); on earlier versions
                                // the camera permission comes with installation, so the scan
                                // starts straight away.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        // When no rationale is due, as the first time, the
                                        // permission is requested with the camera request code. After
                                        // a refusal the user is offered the app's system
                                        // settings page, where the permission can be granted by
                                        // hand.
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, ActivityRequestCode.CAMERA);
                                        } else if (context.checkCallingPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                            alert(context, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                            // The package URI makes
                                                            // ACTION_APPLICATION_DETAILS_SETTINGS open this
                                                            // app's own settings page.
                                                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                                            startActivity(context, intent);
                                                        }
                                                    },
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    },
                                                    context.getString(R.string.title_permission),
                                                    context.getString(R.string.permission_cam) + "\n" + context.getString(R.string.question_enable));
                                        }
                                    } else {
                                        // IntentIntegrator launches the scanner with mainActivity
                                        // as the caller, so the scan result comes back through
                                        // that activity's onActivityResult.
                                        new IntentIntegrator(mainActivity).initiateScan();
                                    }
                                } else {
                                    new IntentIntegrator(mainActivity).initiateScan();
                                }
                            }
                        });
                        mainActivity.barcodeInputBind(txtCoupon);
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        EditText txtCoupon = (EditText) alertDialog.findViewById(R.id.txt_coupon);
                        String coupon = txtCoupon.getText().toString();
                        // Only the length is checked, and it must be exactly 16. For example, 15
                        // or 17 characters fail with a long warning toast and focus returns to the
                        // field; the characters themselves are not checked.
                        if (coupon.length() != 16) {
                            txtCoupon.requestFocus();
                            toast(context, context.getString(R.string.err_invalid_ecoupon), ToastType.WARNING, ToastPosition.TOP, Toast.LENGTH_LONG);
                            return false;
                        }
                        return true;
                    }
                },
                context,
                context.getString(R.string.reload),
                null,
                R.layout.dialog_reload,
                R.string.ok);
        // build has already shown the dialog at this point, so the new size applies to the visible
        // window.
        doKeepDialog(alertDialog);
        return alertDialog;
    }

    /**
     * Copies the current window attributes and changes only width and height to WRAP_CONTENT, so
     * gravity, flags and the soft input mode set earlier are kept.
     */
    private static void doKeepDialog(AlertDialog dialog) {

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Choice dialog on dialog_parking_options with no setup and a validator that accepts
     * everything. No values are passed on, so whatever the layout offers has to be read from the
     * dialog given to listener.
     */
    public static AlertDialog parkingOptionsDialog(final OnClickListener listener, final Activity context) {
        return build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        return true;
                    }
                },
                context,
                context.getString(R.string.title_parking_by),
                null,
                R.layout.dialog_parking_options,
                R.string.ok);
    }

    /**
     * Same shape as parkingOptionsDialog, built on dialog_reload_options with the reload title.
     */
    public static AlertDialog reloadOptionsDialog(final OnClickListener listener, final Activity context) {
        return build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        return true;
                    }
                },
                context,
                context.getString(R.string.title_reload_by),
                null,
                R.layout.dialog_reload_options,
                R.string.ok);
    }

    /**
     * Credit card form. onShown fills three spinners with text/value pairs held in VehicleMaker
     * objects: months 01 to 12, years from the current year through twenty years on (21 entries),
     * and the card types VISA and MASTER. In each entry the text and the value are the same
     * string. The validator accepts everything.
     */
    public static AlertDialog reloadCreditCardDialog(final OnClickListener listener, final Activity context) {
        return build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {
                        final Spinner sprMonth = (Spinner) alertDialog.findViewById(R.id.spr_month);
                        Spinner sprYear = (Spinner) alertDialog.findViewById(R.id.spr_year);
                        Spinner sprCardType = (Spinner) alertDialog.findViewById(R.id.spr_card_type);

                        List<VehicleMaker> months = new ArrayList<>();
                        for (int m = 1; m <= 12; m++) {
                            VehicleMaker v = new VehicleMaker();
                            // %02d pads single digits, so month 3 becomes "03", giving two-digit
                            // expiry months.
                            v.setText(String.format("%02d", m));
                            v.setValue(String.format("%02d", m));
                            months.add(v);
                        }
                        sprMonth.setAdapter(new SingleLineArrayAdapter<>(context, months));

                        List<VehicleMaker> years = new ArrayList<>();
                        int currentYear = DateUtil.getYear(DateUtil.getDate());
                        // The bound is inclusive, so for a current year Y the list runs Y, Y+1, up
                        // to Y+20.
                        for (int year = currentYear; year <= currentYear + 20; year++) {
                            VehicleMaker v = new VehicleMaker();
                            v.setText(String.valueOf(year));
                            v.setValue(String.valueOf(year));
                            years.add(v);
                        }
                        sprYear.setAdapter(new SingleLineArrayAdapter<>(context, years));

                        List<VehicleMaker> cardTypes = new ArrayList<>();
                        VehicleMaker v = new VehicleMaker();
                        v.setText("VISA");
                        v.setValue("VISA");
                        cardTypes.add(v);

                        v = new VehicleMaker();
                        v.setText("MASTER");
                        v.setValue("MASTER");
                        cardTypes.add(v);

                        sprCardType.setAdapter(new SingleLineArrayAdapter<>(context, cardTypes));
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        return true;
                    }
                },
                context,
                context.getString(R.string.title_credit_card_reload),
                null,
                R.layout.dialog_credit_card,
                R.string.ok);
    }

    /**
     * Builds an 18-character id: the prefix, with null counting as empty, followed by random
     * decimal digits up to length 18. Example: prefix "TX" gives "TX" plus 16 digits. A prefix of
     * 18 or more characters is returned unchanged with no digits added. The digits come from
     * java.util.Random, so uniqueness is not guaranteed.
     */
    public static String getTxnUID(String prefix) {
        String uid = new String();
        if (prefix != null) uid += prefix;

        int len = uid.length();

        Random random = new Random();
        // len is fixed before the loop, so the digits appended inside it don't change the count
        // still to add.
        for (int i = 0; i < 18 - len; i++) {
            // The remainder of a negative int lies in -9..0, so Math.abs maps every value to a
            // single digit from 0 to 9.
            uid += String.valueOf(Math.abs(random.nextInt() % 10));
        }

        return uid;
    }

    /**
     * Payment form on dialog_ghl. onShown fills a top-up spinner with four fixed RM amounts and
     * the council spinner through DBHelper, and prefills name, email and phone from the stored
     * Customer. DBHelper.getCustomer must return a customer, because its fields are read directly.
     * The validator accepts everything.
     */
    public static AlertDialog paymentDialog(final OnClickListener listener, final Activity context) {
        return build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {
                        final MainActivity mainActivity = (MainActivity) context;

                        Spinner sprTopup = (Spinner) alertDialog.findViewById(R.id.spr_topup);

                        List<Combo> topup = new ArrayList<>();
                        // Each Combo holds the bare amount together with the same amount labelled
                        // RM.
                        topup.add(new Combo("20.00", "RM20.00"));
                        topup.add(new Combo("30.00", "RM30.00"));
                        topup.add(new Combo("40.00", "RM40.00"));
                        topup.add(new Combo("50.00", "RM50.00"));
                        sprTopup.setAdapter(new SingleLineArrayAdapter<>(context, topup));

                        Spinner sprCouncil = (Spinner) alertDialog.findViewById(R.id.spr_council);
                        List<Council> councils = DBHelper.getCouncilList(context, false);
                        sprCouncil.setAdapter(new TwoLineArrayAdapter<>(context, councils));

                        Customer customer = DBHelper.getCustomer(context, false);

                        EditText txtName = (EditText) alertDialog.findViewById(R.id.txt_customer_name);
                        EditText txtEmail = (EditText) alertDialog.findViewById(R.id.txt_email);
                        EditText txtPhone = (EditText) alertDialog.findViewById(R.id.txt_phone);

                        txtName.setText(customer.getCustname());
                        txtEmail.setText(customer.getEmail());
                        txtPhone.setText(customer.getMobilenum());

                        // Replaces the SOFT_INPUT_STATE_VISIBLE mode that build set before
                        // showing, so the form opens without the keyboard.
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        return true;
                    }
                },
                context,
                context.getString(R.string.title_credit_card_reload),
                null,
                R.layout.dialog_ghl,
                R.string.make_payment);
    }

    /**
     * Add or edit a vehicle. onShown fills the maker and color spinners through DBHelper and makes
     * Done on the remark field press the positive button. When vehicle is given, the form is
     * prefilled, the plate field is disabled so the id can't change, the matching maker and color
     * are selected, and the keyboard is kept hidden.
     */
    public static AlertDialog vehicleDialog(final OnClickListener listener,
                                            final Activity context,
                                            final Vehicle vehicle) {
        AlertDialog alertDialog = build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(final AlertDialog alertDialog) {
                        EditText txtVehicle = (EditText) alertDialog.findViewById(R.id.txt_vehicle);
                        EditText txtModel = (EditText) alertDialog.findViewById(R.id.txt_model);
                        EditText txtRemark = (EditText) alertDialog.findViewById(R.id.txt_remark);

                        Spinner sprMaker = (Spinner) alertDialog.findViewById(R.id.spr_maker);
                        Spinner sprColor = (Spinner) alertDialog.findViewById(R.id.spr_color);

                        //Vehicle Maker
                        List<Color> colors = DBHelper.getColorList(context, false);
                        List<VehicleMaker> vehicleMakers = DBHelper.getVehicleMakerList(context, false);
                        sprMaker.setAdapter(new SingleLineArrayAdapter<>(context, vehicleMakers));
                        //Vehicle Color
                        sprColor.setAdapter(new SingleLineArrayAdapter<>(context, colors));

                        txtRemark.setOnEditorActionListener(
                            new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    boolean handled = false;
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                        handled = true;
                                    }
                                    return handled;
                                }
                            });

                        if (vehicle != null) {
                            txtVehicle.setText(vehicle.getId().getVehicleid());
                            txtRemark.setText(vehicle.getRemark());
                            txtModel.setText(vehicle.getModel());

                            txtVehicle.setEnabled(false);
                            txtVehicle.setClickable(false);

                            selectSpinner(new ValueCompare<Color>() {
                                @Override
                                public boolean itemEquals(Color color) {
                                    // A color or maker id with no matching item leaves that
                                    // spinner on its first entry, because selectSpinner only moves
                                    // the selection on a match.
                                    return color.getValue().equals(vehicle.getColorid());
                                }
                            }, sprColor);

                            selectSpinner(new ValueCompare<VehicleMaker>() {
                                @Override
                                public boolean itemEquals(VehicleMaker maker) {
                                    return maker.getValue().equals(vehicle.getMakerid());
                                }
                            }, sprMaker);
                        }
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        EditText txtVehicle = (EditText) alertDialog.findViewById(R.id.txt_vehicle);
                        // Upper-casing before the checks lets lower-case plates pass the A-Z
                        // pattern; the text shown in the field is not changed.
                        String vehicleNo = txtVehicle.getText().toString().toUpperCase();
                        // The checks run in order and stop at the first failure, each one
                        // refocusing the field with a warning toast: length 2 to 20, no spaces,
                        // dash placement, then letters and digits. Example: "AB-12" passes the
                        // dash check, with the dash at index 2 of 5, and skips the alphanumeric
                        // rule; "ABC" fails the last rule because it has no digit.
                        if (vehicleNo.length() < 2 || vehicleNo.length() > 20) {
                            txtVehicle.requestFocus();
                            toast(context, context.getString(R.string.err_invalid_vehicle_length), ToastType.WARNING, ToastPosition.TOP);
                            return false;
                        } else if (vehicleNo.contains(" ")) {
                            txtVehicle.requestFocus();
                            toast(context, context.getString(R.string.err_space_not_allowed), ToastType.WARNING, ToastPosition.TOP);
                            return false;
                        } else if (!isValidDashVehicleNo(vehicleNo)) {
                            txtVehicle.requestFocus();
                            toast(context, context.getString(R.string.err_wrong_vehicle_format), ToastType.WARNING, ToastPosition.TOP);
                            return false;
                        } else if (!isValidVehicleNo(vehicleNo)) {
                            // Alphanumeric
                            txtVehicle.requestFocus();
                            toast(context, context.getString(R.string.err_wrong_vehicle_format), ToastType.WARNING, ToastPosition.TOP);
                            return false;
                        }

                        return true;
                    }
                },
                context,
                context.getString(R.string.vehicles),
                null,
                R.layout.dialog_vehicle,
                R.string.ok);

        // Only editing hides the keyboard; a new vehicle keeps the visible mode from build so
        // typing can start at once.
        if (vehicle != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        return alertDialog;
    }

    /**
     * A plate containing a dash is accepted here without further checks. Otherwise the whole
     * string must be upper-case letters and digits with at least one of each, which the two
     * lookaheads enforce. Example: "WXY1234" passes, while "1234" and "ABCD" fail. The input must
     * already be upper-cased, as vehicleDialog does.
     */
    public static boolean isValidVehicleNo(String number) {
        if (number.contains("-"))
            return true;
        else
            return number.matches("^(?=.*[A-Z])(?=.*[0-9])[A-Z0-9]+$");
    }

    /**
     * A dash must not be the first or last character, and only the position of the first dash is
     * checked. A string without a dash always passes.
     */
    public static boolean isValidDashVehicleNo(String number) {
        if (number.contains("-"))
            return number.indexOf("-") > 0 && number.indexOf("-") < number.length() - 1;
        else
            return true;
    }

    /**
     * Creates, shows and returns a dialog in this order: create from getBuilder,
     * stateListener.onCreate, soft input set visible, OnShowListener installed, show, then
     * stateListener.onShown. The OnShowListener must be set before show, because it is what
     * replaces the positive button's click handling. stateListener and validator may be null;
     * without a validator the positive button keeps getBuilder's handling and closes on every
     * press. positiveButtonText is a string resource id and is unboxed, so it must not be null.
     */
    public static AlertDialog build(final OnClickListener listener,
                                    DialogStateListener stateListener,
                                    final DialogFormValidator validator,
                                    final Context context,
                                    String title,
                                    String message,
                                    Integer layoutId,
                                    Integer positiveButtonText) {
        AlertDialog alertDialog = getBuilder(listener, context, title, message, layoutId, positiveButtonText).create();
        if (stateListener != null) stateListener.onCreate(alertDialog);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        if (validator != null) {
            // AlertDialog creates its buttons only when shown, which is why getButton is called
            // inside onShow and not right after create.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final AlertDialog alertDialog = (AlertDialog) dialog;
                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Replacing the click listener bypasses the dialog's automatic dismiss, so an
                    // invalid form stays open. The dismiss below runs only after listener has
                    // handled POSITIVE.
                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            boolean valid = validator.validate(alertDialog);
                            if (valid) {
                                listener.onClick(alertDialog, ButtonType.POSITIVE);
                                alertDialog.dismiss();
                            }
                        }
                    });
                }
            });
        }
        alertDialog.show();
        // Runs after show, so the spinners and fields of the inflated layout can be looked up and
        // filled.
        if (stateListener != null) stateListener.onShown(alertDialog);
        return alertDialog;
    }

    /**
     * Prepares a builder with the title, an optional message and an optional view inflated from
     * layoutId. Both buttons forward to listener with the type from getButtonType, and the
     * negative label always comes from R.string.cancel. Nothing is created or shown here.
     */
    public static AlertDialog.Builder getBuilder(final OnClickListener listener,
                                                 Context context,
                                                 String title,
                                                 String message,
                                                 Integer layoutId,
                                                 Integer positiveButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        if (layoutId != null)
            builder.setView(LayoutInflater.from(context).inflate(layoutId, null));

        return builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertDialog = ((AlertDialog) dialog);
                listener.onClick(alertDialog, getButtonType(which));
            }

        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog alertDialog = ((AlertDialog) dialog);
                listener.onClick(alertDialog, getButtonType(which));
            }
        });
    }

    /**
     * Alert with an "Ok" button, plus a cancel button when negativeListener is non-null. With
     * isHtml true, the message is parsed as HTML using FROM_HTML_MODE_LEGACY on API 24 and later,
     * or the single-argument fromHtml on earlier versions. isHtml is unboxed, so null throws
     * NullPointerException. Unlike the five-argument overload, this one does not check whether the
     * activity is finishing.
     */
    public static void alert(Context context,
                             DialogInterface.OnClickListener positiveListener,
                             DialogInterface.OnClickListener negativeListener,
                             String title, String message, Boolean isHtml) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        if (isHtml) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                alert.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                alert.setMessage(Html.fromHtml(message));
            }
        } else {
            alert.setMessage(message);
        }
        // show builds a new dialog from the builder's current settings, so the buttons added after
        // this create call still appear.
        alert.create();

        // A null positiveListener still gives an Ok button, which just closes the dialog.
        alert.setPositiveButton("Ok", positiveListener);
        if (negativeListener != null)
            alert.setNegativeButton(R.string.cancel, negativeListener);

        alert.show();
    }

    /**
     * Plain-text alert that is skipped while the activity is finishing; context is cast to
     * Activity. The negative label here is the literal "Cancel" rather than the string resource
     * used by the HTML overload.
     */
    public static void alert(Context context, DialogInterface.OnClickListener positiveListener,
                             DialogInterface.OnClickListener negativeListener, String title, String message) {
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.create();

            alert.setPositiveButton("Ok", positiveListener);
            if (negativeListener != null)
                alert.setNegativeButton("Cancel", negativeListener);

            alert.show();
        }
    }

    /**
     * Information alert with a single Ok button that only closes it.
     */
    public static void alert(Context context, String title, String message) {
        alert(context, null, null, title, message);
    }

    /**
     * Maps DialogInterface button constants to ButtonType; any other value, such as a list item
     * index, yields null.
     */
    private static ButtonType getButtonType(int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                return ButtonType.POSITIVE;
            case AlertDialog.BUTTON_NEGATIVE:
                return ButtonType.NEGATIVE;
            case AlertDialog.BUTTON_NEUTRAL:
                return ButtonType.NEUTRAL;
            default:
                return null;
        }
    }

    /**
     * Returning true lets build report POSITIVE and dismiss the dialog; false keeps it open, so
     * the implementation has to show its own error.
     */
    public static interface DialogFormValidator {
        boolean validate(AlertDialog alertDialog);
    }

    /**
     * build calls onCreate after create and before show, and onShown right after show, when the
     * layout's views can be filled.
     */
    public static interface DialogStateListener {
        void onCreate(AlertDialog alertDialog);

        void onShown(AlertDialog alertDialog);
    }

    /**
     * Short-duration toast with the given type and position.
     */
    public static Toast toast(Activity activity, String message, ToastType type, ToastPosition position) {
        return toast(activity, message, type, position, Toast.LENGTH_SHORT);
    }

    /**
     * Passes a null position, which the full overload turns into BOTTOM.
     */
    public static Toast toast(Activity activity, String message, ToastType type) {
        return toast(activity, message, type, null);
    }

    /**
     * Passes a null type, which becomes INFO, and position falls through to BOTTOM.
     */
    public static Toast toast(Activity activity, String message) {
        return toast(activity, message, null);
    }

    /**
     * Inflates toast_layout, sets the text, tints its background with the type's color and places
     * the toast 100 pixels from the top or bottom edge. The defaults are INFO and BOTTOM. The
     * layout's root must have a background drawable, because getBackground is tinted directly.
     */
    public static Toast toast(Activity activity, String message, ToastType type, ToastPosition position, int duration) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) activity.findViewById(R.id.toast_layout_root));

        // set a message
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        // Toast...
        Toast toast = new Toast(activity);

        if (type == null) type = ToastType.INFO;
        if (position == null) position = ToastPosition.BOTTOM;

        // MULTIPLY combines the color with the background's own pixels, so a white background
        // shows the exact type color and darker areas stay darker.
        layout.getBackground().setColorFilter(type.getColor(), PorterDuff.Mode.MULTIPLY);
        // OR-ing CENTER_HORIZONTAL centres the toast across the width, and the y offset of 100
        // pushes it away from whichever edge was chosen.
        int gravity = (position == ToastPosition.TOP ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        toast.setGravity(gravity, 0, 100);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
        return toast;
    }

    /**
     * Starts the activity without extras and returns the intent that was used.
     */
    public static Intent startActivity(Context currentActivity, Class<?> nextActivityClass) {
        return startActivity(currentActivity, nextActivityClass, null);
    }

    /**
     * Copies extras into the intent only when they are given. A non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK, which this method does not set.
     */
    public static Intent startActivity(Context currentActivity, Class<?> nextActivityClass, Bundle extras) {
        Intent intent = new Intent(currentActivity, nextActivityClass);
        if (extras != null) intent.putExtras(extras);
        currentActivity.startActivity(intent);
        return intent;
    }

    /**
     * Match test used by selectSpinner; T is not checked there, because selectSpinner passes raw
     * spinner items.
     */
    public interface ValueCompare<T> {
        boolean itemEquals(T item);
    }

    /**
     * Attaches an empty ArrayAdapter with the platform's simple spinner layouts to the view
     * spinnerID and sets its selection listener; items are added later, for example through
     * fillAdapter. The view must be an AdapterView present in the activity's layout.
     */
    public static <T> ArrayAdapter<T> getSpinnerAdapter(Activity activity, Class<T> type, int spinnerID, AdapterView.OnItemSelectedListener itemSelectedListener) {
        AdapterView spinner = (AdapterView) activity.findViewById(spinnerID);
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        return adapter;
    }

    /**
     * Same pattern for an AutoCompleteTextView: dropdown rows use the single-choice list layout,
     * and item clicks go to itemClicked. Suggestions come from ArrayAdapter's built-in filter over
     * each item's toString.
     */
    public static <T> ArrayAdapter<T> getAutoCompleteAdapter(Activity activity, Class<T> type, int autoCompleteID, AdapterView.OnItemClickListener itemClicked) {
        final AutoCompleteTextView autoComplete = (AutoCompleteTextView) activity.findViewById(autoCompleteID);
        final ArrayAdapter<T> adapter = new ArrayAdapter<T>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        autoComplete.setAdapter(adapter);
        autoComplete.setOnItemClickListener(itemClicked);
        return adapter;
    }

    /**
     * Replaces the adapter's contents with source in order, so an empty source leaves it empty.
     * Each add notifies the attached views unless notifyOnChange has been turned off.
     */
    public static <T> void fillAdapter(ArrayAdapter<T> adapter, List<T> source) {
        adapter.clear();
        for (T t : source) {
            adapter.add(t);
        }
    }


    /**
     * Starts the intent exactly as given, with no flags or extras added.
     */
    public static void startActivity(Context context, final Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Selects the first item for which isEqual returns true and stops there; with no match the
     * current selection is kept. Through the raw ValueCompare, items are passed unchecked, so a
     * comparator of the wrong type fails with ClassCastException when called.
     */
    public static void selectSpinner(ValueCompare isEqual, Spinner spinner) {
        int noOfItems = spinner.getCount();
        for (int idx = 0; idx < noOfItems; idx++) {
            Object item = spinner.getItemAtPosition(idx);
            if (isEqual.itemEquals(item)) {
                spinner.setSelection(idx);
                break;
            }
        }
    }

    /**
     * Creates a progress dialog that can't be cancelled, without showing it. The caller must call
     * show and later dismiss, since back can't close it.
     */
    public static ProgressDialog progress(Context context, String title, String message) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle(title);
        progress.setMessage(message);
        progress.setCancelable(false);
        return progress;
    }

    /**
     * Nominal density for scaleForDevice: images are treated as drawn for 750 dpi, so screens
     * below that shrink them and screens above enlarge them.
     */
    private static final float DPI_MAX = 750.0f;

    /**
     * Decodes the file, centre-crops it to a newsize square through extractThumbnail, then masks
     * it to a circle. A null thumbnail gives null instead of a rounded bitmap.
     */
    public static Bitmap getRoundedThumbnail(String pathName, int newsize) {
        Bitmap img = BitmapFactory.decodeFile(pathName);
        img = ThumbnailUtils.extractThumbnail(img, newsize, newsize);
        return img == null ? null : getRoundedBitmap(img, newsize);
    }

    /**
     * Draws a filled circle of diameter size into a transparent bitmap, then draws the image with
     * SRC_IN, so its pixels are kept only where the circle is opaque and the corners stay
     * transparent. The paint color only supplies the mask's alpha, since SRC_IN takes the color
     * from the image. Example: size 96 gives centre (48, 48) and radius 48.
     */
    public static Bitmap getRoundedBitmap(Bitmap img, int size) {

        if (img.getWidth() != size || img.getHeight() != size) {
            // An input that isn't exactly size x size is scaled without filtering, and a
            // non-square input is stretched rather than cropped.
            img = Bitmap.createScaledBitmap(img, size, size, false);
        }

        Bitmap circleImage = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(circleImage);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, img.getWidth(), img.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Clears to full transparency, so everything outside the circle ends up with zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(android.graphics.Color.parseColor("#BAB399"));
        canvas.drawCircle(img.getWidth() / 2 + 0.0f, img.getHeight() / 2 + 0.0f, img.getWidth() / 2 + 0.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(img, rect, rect, paint);

        return circleImage;
    }

    /**
     * Builds a high-priority notification that opens MainActivity when tapped. Unless silent, it
     * adds the lights flag with a 1000 ms on and 4000 ms off pattern, the default sound and
     * vibration when allowed, and the current time as when. On Android 8 and later, the settings
     * of the channelId channel govern sound, vibration and lights instead of these fields.
     */
    public static Notification getNotification(Context context,
                                               String title,
                                               String content,
                                               int icon,
                                               boolean silent,
                                               boolean allowSound,
                                               boolean allowVibration,
                                               String channelId) {
        // Request code 0 with a plain MainActivity intent, so every notification built here shares
        // the same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = builder.build();

        // A silent notification skips lights, sound, vibration and the when timestamp, and keeps
        // what the builder produced.
        if (!silent) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0xffa611ff;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 4000;

            if (allowSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (allowVibration) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.when = System.currentTimeMillis();
        }

        return notification;
    }

    /**
     * Read-only receipt for a parking history record on dialog_detail_parking with no title. It
     * shows the receipt number, date, time range, account email, vehicle and RM amount, and keeps
     * the keyboard hidden when a record is given. customer must be non-null whenever parking is,
     * because its email is read. The button uses R.string.save, and the validator always passes.
     */
    public static AlertDialog parkingHistoryDialog(final OnClickListener listener, final Activity activity, final ParkingHistoryBean parking, final Customer customer) {
        AlertDialog alertDialog = build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {

                        TextView txtDate = (TextView) alertDialog.findViewById(R.id.txt_parking_date_2);
                        TextView txtTime = (TextView) alertDialog.findViewById(R.id.txt_parking_time_2);
                        TextView txtAcc = (TextView) alertDialog.findViewById(R.id.txt_acc_2);
                        TextView txtVehicle = (TextView) alertDialog.findViewById(R.id.txt_vehicle_2);
                        TextView txtAmt = (TextView) alertDialog.findViewById(R.id.txt_amt_2);
                        TextView txtUID = (TextView) alertDialog.findViewById(R.id.txt_receipt_no);

                        if (parking != null) {
                            txtUID.setText(parking.getParkingid());
                            txtDate.setText(DateUtil.formatDate(parking.getStarttime()));
                            txtTime.setText(DateUtil.formatRangeTimeOnly(parking.getStarttime(), parking.getEndtime()));

                            txtAcc.setText(customer.getEmail());
                            txtVehicle.setText(parking.getVehicleid());
                            // Plain string concatenation, so the amount appears in its own
                            // toString form after RM, with no formatting applied here.
                            txtAmt.setText("RM" + parking.getAmt());
                        }
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        return true;
                    }
                },
                activity,
                null,
                null,
                R.layout.dialog_detail_parking,
                R.string.save);

        if (parking != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        return alertDialog;
    }

    /**
     * Same receipt layout and flow as parkingHistoryDialog, filled from a ParkingBean, whose
     * amount comes from getAmount instead of getAmt.
     */
    public static AlertDialog parkingDialog(final OnClickListener listener, final Activity activity, final ParkingBean parking, final Customer customer) {
        AlertDialog alertDialog = build(listener,
                new DialogStateListener() {
                    @Override
                    public void onCreate(AlertDialog alertDialog) {
                    }

                    @Override
                    public void onShown(AlertDialog alertDialog) {

                        TextView txtDate = (TextView) alertDialog.findViewById(R.id.txt_parking_date_2);
                        TextView txtTime = (TextView) alertDialog.findViewById(R.id.txt_parking_time_2);
                        TextView txtAcc = (TextView) alertDialog.findViewById(R.id.txt_acc_2);
                        TextView txtVehicle = (TextView) alertDialog.findViewById(R.id.txt_vehicle_2);
                        TextView txtAmt = (TextView) alertDialog.findViewById(R.id.txt_amt_2);
                        TextView txtUID = (TextView) alertDialog.findViewById(R.id.txt_receipt_no);

                        if (parking != null) {
                            txtUID.setText(parking.getParkingid());
                            txtDate.setText(DateUtil.formatDate(parking.getStarttime()));
                            txtTime.setText(DateUtil.formatRangeTimeOnly(parking.getStarttime(), parking.getEndtime()));

                            txtAcc.setText(customer.getEmail());
                            txtVehicle.setText(parking.getVehicleid());
                            txtAmt.setText("RM" + parking.getAmount());
                        }
                    }
                },
                new DialogFormValidator() {
                    @Override
                    public boolean validate(AlertDialog alertDialog) {
                        return true;
                    }
                },
                activity,
                null,
                null,
                R.layout.dialog_detail_parking,
                R.string.save);

        if (parking != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        return alertDialog;
    }
}
