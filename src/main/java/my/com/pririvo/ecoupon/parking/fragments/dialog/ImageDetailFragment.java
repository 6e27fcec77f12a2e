/*
 * Displays one image with a caption. newInstance stores the path and label as arguments, onCreate
 * reads them back, and onCreateView finds the image and text views. onActivityCreated then fills
 * both, decoding the image downsampled and turned to match its EXIF orientation.
 */
package my.com.pririvo.ecoupon.parking.fragments.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

import my.com.pririvo.ecoupon.parking.R;

public class ImageDetailFragment extends Fragment {

    private static final String EXTRA_IMAGE_LABEL = "EXTRA_IMAGE_LABEL";
    private static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    private ImageView mImageView;
    private String imagePath;
    private String imageLabel;
    private TextView mTextView;

    /**
     * Delegates with the file's absolute path, so only strings are kept in the arguments.
     */
    static ImageDetailFragment newInstance(File file, String label) {
        return newInstance(file.getAbsolutePath(), label);
    }

    static ImageDetailFragment newInstance(String imagePath, String label) {
        final ImageDetailFragment fragment = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_PATH, imagePath);
        args.putString(EXTRA_IMAGE_LABEL, label);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and getBitmap then throws NullPointerException,
        // because new File(null) does.
        if (args != null) {
            imagePath = args.getString(EXTRA_IMAGE_PATH);
            imageLabel = args.getString(EXTRA_IMAGE_LABEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);

        mImageView = v.findViewById(R.id.parking_image_view);
        mTextView = v.findViewById(R.id.parking_image_text);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTextView.setText(imageLabel);

        Bitmap bmp = getBitmap(imagePath);
        mImageView.setImageBitmap(bmp);
    }

    private Bitmap getBitmap(String filePath) {
        return getBitmap(new File(filePath));
    }

    /**
     * Decodes in two passes. The first sets inJustDecodeBounds so only outWidth and outHeight are
     * read and no pixels are allocated. The second decodes at RGB_565 with the computed sample
     * size, and the result is then turned to match its EXIF orientation.
     */
    private Bitmap getBitmap(File file) {
        //Get bitmap size
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapFactoryOptions);
        bitmapFactoryOptions.inSampleSize = calculateInSampleSize(bitmapFactoryOptions);
        bitmapFactoryOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapFactoryOptions);
        return modifyOrientation(file.getAbsolutePath(), bitmap);
    }

    /**
     * Returns a power of two by which both sides are divided when decoding. For 4000×3000 the
     * halves are 2000 and 1500: the first check passes, giving 2, and at 2 the height gives 750,
     * so 2 is returned and the decode is 2000×1500. A 1200×800 image exceeds the limit, but its
     * halves, 600 and 400, stop the loop at once, so it returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        int MAX_HEIGHT = 1000;
        int MAX_WIDTH = 1000;

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > MAX_HEIGHT || width > MAX_WIDTH) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double the sample size while both halved dimensions still reach the maximum
            while ((halfHeight / inSampleSize) >= MAX_HEIGHT && (halfWidth / inSampleSize) >= MAX_WIDTH) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Reads the EXIF orientation from the file and returns a new, rotated or mirrored bitmap for
     * the handled cases. If the EXIF data cannot be read, the input bitmap is returned unchanged.
     */
    public static Bitmap modifyOrientation(String image_absolute_path, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(image_absolute_path);
            // The default of normal orientation returns the bitmap unchanged.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    return flip(bitmap, true, false);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotate(bitmap, 180);
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return flip(bitmap, false, true);
                case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transposed orientations are left unhandled, so those images are returned as
                // they are.
                case ExifInterface.ORIENTATION_TRANSVERSE:
                default:
                    return bitmap;
                // Every case returns, so the placement of these cases after default does not
                // change which one is taken.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotate(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotate(bitmap, 270);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Builds a new bitmap through the rotation matrix, with filtering on. For 90 and 270 degrees
     * the result's width and height are swapped.
     */
    private static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors across that axis; createBitmap places the mirrored result back at
        // the origin, so no translation is needed.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
