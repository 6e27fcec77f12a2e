/*
 * Shows photos in a swipeable pager, one page per file. With no parking id set, it gathers every
 * file under the app directory, newest first. Otherwise it lists that parking's directory in the
 * order listFiles returns. Both selectors are static fields set before the dialog is shown, and
 * the photo name is used once to open the pager at that photo.
 */
package my.com.pririvo.ecoupon.parking.fragments.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.util.DateUtil;
import my.com.pririvo.util.FileUtil;

public class GalleryDialogFragment extends BaseDialogFragment {

    public static final String FRAGMENT_NAME = "GalleryDialogFragment";

    /**
     * Static and cleared after each use, so it only affects the next opening of the gallery.
     */
    private static String photoFileName;

    /**
     * Static and not reset by this class, so it keeps choosing the directory for later galleries
     * until it is set again.
     */
    private static String parkingID;

    public static void setPhotoFileName(String photoFileName) {
        GalleryDialogFragment.photoFileName = photoFileName;
    }

    public static void setParkingID(String parkingID) {
        GalleryDialogFragment.parkingID = parkingID;
    }

    ViewPager viewPager;

    public GalleryDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_gallery, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();

        File[] files;

        // A null id selects the gallery of all app files instead of one parking's files.
        if (parkingID == null) {
            final List<File> fileList = new ArrayList<File>();

            try {
                // If traversal throws, the error is logged and the files collected up to that
                // point are still shown.
                my.com.pririvo.ecoupon.parking.util.FileUtil.traverseAppDirectory(new FileUtil.FileTask() {
                    @Override
                    public void perform(File file) {
                        fileList.add(file);
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Newest files first
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File file, File other) {
                    return Long.compare(other.lastModified(), file.lastModified());
                }
            });

            files = fileList.toArray(new File[fileList.size()]);
        } else {
            // listFiles() returns null if the directory is missing; the gallery is then empty.
            files = my.com.pririvo.ecoupon.parking.util.FileUtil.getParkingDirectory(parkingID).listFiles();
            if (files == null) files = new File[0];
        }

        // The child fragment manager makes the page fragments belong to this dialog rather than to
        // the activity.
        FragmentManager fragmentManager = getChildFragmentManager();

        ImagePagerAdapter adapter = new ImagePagerAdapter(fragmentManager, files);
        viewPager.setAdapter(adapter);

        if (photoFileName == null) return;

        // Scans every file and keeps the last name that matches. With files a, b, a and a wanted
        // name of a, the pager opens at index 2.
        int index = 0, selectedIndex = -1;
        for (File file : files) {
            if (file.getName().equals(photoFileName)) {
                selectedIndex = index;
            }
            index++;
        }
        // Cleared even when nothing matched, so a stale name cannot select a page the next time.
        photoFileName = null;

        if (selectedIndex == -1) {
            return;
        }

        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * Decodes the whole file at RGB_565, two bytes per pixel, with no downsampling, into a view
     * that fills its parent.
     */
    private ImageView getImageView(File file) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
        imageView.setImageBitmap(bmp);

        return imageView;
    }

    private void initUI() {
        // The pager is looked up on the activity's hierarchy rather than on the dialog's inflated
        // view.
        viewPager = getActivity().findViewById(R.id.gallery_view_pager);
    }

    /**
     * Creates one ImageDetailFragment per file on demand. FragmentStatePagerAdapter keeps only
     * saved state for pages that are off screen.
     */
    public static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        File[] fileArray;

        public ImagePagerAdapter(FragmentManager fm, File[] fileArray) {
            super(fm);
            this.fileArray = fileArray;
        }

        @Override
        public int getCount() {
            return fileArray.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The caption shows a 1-based position and the modification time on a second line;
            // position 0 of 5 files reads "1 / 5".
            int itemNumber = position + 1;
            File file = fileArray[position];

            return ImageDetailFragment.newInstance(file, itemNumber + " / " + fileArray.length
                    + "\r\n" + DateUtil.formatDateTime(new Date(file.lastModified())));
        }

    }
}
