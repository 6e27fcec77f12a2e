/*
 * Places parking photos in per-parking folders under a "Smart Parking" folder in the shared
 * Pictures directory, and names new photos by the current time. getAppDirectory creates the top
 * folder if needed, and getNewPhotoFile creates the parking folder. The photo file itself is only
 * named here, not created.
 */
package my.com.pririvo.ecoupon.parking.util;

import android.os.Environment;

import java.io.File;
import java.util.Date;

public class FileUtil extends my.com.pririvo.util.FileUtil {
    /**
     * Get a new photo file with .jpg in the given parking directory.
     */
    public static File getNewPhotoFile(final String parkingID) {
        File parkingDir = getParkingDirectory(parkingID);

        // Create parking directory.
        if (!parkingDir.exists()) parkingDir.mkdirs();

        // The name has one-second resolution, so two calls in the same second return the same
        // path.
        return new File(parkingDir, DateUtil.formatPictureFileDateTime(new Date()) + ".jpg");
    }

    public static int parkingDirectoryFileCount(final String parkingID) {
        int length = 0;
        File parkingDir = getParkingDirectory(parkingID);
        File[] files;
        if (!parkingDir.exists()) {
            return length;
        }

        files = parkingDir.listFiles();
        if (files == null) {
            return length;
        }

        return parkingDir.listFiles().length;
    }

    public static File getParkingDirectory(final String parkingID) {
        File dirApp = getAppDirectory();
        return new File(dirApp, parkingID);
    }

    public static File getAppDirectory() {
        File dirAllPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdir below creates only this last level, so it depends on the Pictures directory
        // already existing.
        File dirApp = new File(dirAllPictures, "Smart Parking");

        // Create app picture directory.
        if (!dirApp.exists()) dirApp.mkdir();
        return dirApp;
    }

    public static void traverseAppDirectory(FileTask fileTask) throws Exception {
        traverseFileTree(fileTask, getAppDirectory());
    }
}
