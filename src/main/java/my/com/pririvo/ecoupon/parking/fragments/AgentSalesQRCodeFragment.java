/*
 * Shows a reload id as text and as a QR code. onCreateView reads "reloadId" from the arguments
 * AgentSalesFragment supplies and inflates a fixed layout. onActivityCreated locks portrait
 * orientation, fills the label and sets the bitmap from encodeAsBitmap. encodeAsBitmap asks ZXing
 * for a 400 by 400 bit matrix and paints each cell black or white.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import my.com.pririvo.ecoupon.parking.R;

public class AgentSalesQRCodeFragment extends BaseFragment {

    /**
     * Opaque ARGB colours for set and unset cells.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    public static final int WIDTH = 400;
    public static final int HEIGHT = 400;
    public static int MARGIN_AUTOMATIC = -1;
    public static int MARGIN_NONE = 0;

    public static final String FRAGMENT_NAME = "AgentSalesQRCodeFragment";

    private Spinner spr_council;
    private String reloadId;

    final int colorQR = BLACK;
    final int colorBackQR = WHITE;
    final int width = WIDTH;
    final int height = HEIGHT;

    public static Fragment create(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);
        Fragment fragment = new AgentSalesQRCodeFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        // onCreateView runs before onActivityCreated, so the id is ready when the label and code
        // are drawn; the layout id argument is not read here.
        reloadId = getArguments().getString("reloadId");
        return inflater.inflate(R.layout.fragment_agent_sales_qrcode, container, false);
    }

    /**
     * Returns null when ZXing rejects the input with IllegalArgumentException, and setImageBitmap
     * then leaves the image view empty.
     */
    Bitmap encodeAsBitmap(String contents) throws WriterException {
        BitMatrix result;

        try {
            result = new MultiFormatWriter().encode(contents,
                BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        // Uses the matrix's own size rather than WIDTH and HEIGHT, so the pixel array matches
        // whatever the writer returns.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            // Pixels are row-major: with w 400, the point x 3, y 2 lands at 2*400+3 = 803.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        // ARGB_8888 takes the packed colour ints as they are, and setPixels uses w as the stride
        // because the rows are contiguous.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LinearLayout agent_lin_layout = activity.findViewById(R.id.agent_lin_layout);
        TextView reloadTextView = activity.findViewById(R.id.lbl_reload_id);
        reloadTextView.setText(this.reloadId);

        activity.applyContentPadding(agent_lin_layout);

        try {
            Bitmap bitmap = encodeAsBitmap(this.reloadId);
            ImageView imageView = activity.findViewById(R.id.iv_qrcode);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Integer getFabIcon() {
        return -1;
    }

    @Override
    public String getTitle() {
        return "eCoupon Result";
    }
}
