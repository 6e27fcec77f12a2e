/*
 * Holds process-wide settings as static fields. Fixed file paths sit under an "AIMS" folder on
 * external storage. Fixed service paths, database settings and location-update limits are
 * constants. Mutable fields hold handheld, server, FTP, inspector and sequence values, and
 * resetConfig clears them in one step.
 */
package my.com.pririvo.ecoupon.parking.constants;

import android.os.Environment;

import java.io.File;

public class AppInfo {
    /**
     * Read once when the class loads; every File below is built from it.
     */
    private static final String ABSOLUTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * This resolves to "<external storage>/AIMS/Config.txt".
     */
    public static final File CONFIG_FILE = getFile("Config.txt");
    public static final File BACKUP_DIR = getFile("BACKUP");
    public static final File IMAGES_PATH = getFile("IMAGES");

    public static final String APP_TITLE = "AIMS";

    public static final String DB_ENCRYPTION_PASSWORD = "DB_ENCRYPTION_PASSWORD_PLACEHOLDER";

    public static final String WS_PATH = "/ecmdtmserver/services";
    public static final String UPLOAD_WS_METHOD = WS_PATH + "/upload/inspection";

    public static final String FTP_IMAGE_DIR = "Images";

    public static File getFile(String fileName) {
        return new File(ABSOLUTE_PATH + "/AIMS/" + fileName);
    }

    public static File getAppDir() {
        return new File(ABSOLUTE_PATH + "/AIMS");
    }

    public static String DATABASE_NAME = "AIMS.db";
    public static int DATABASE_VERSION = 5;

    public static String COUNCIL_ID = "MDTM";

    public static String HH_ID;         // the handheld id

    public static int SEQUENCE;         // Sequence for inspection
    public static int GPS_SEQUENCE;     // Sequence for GPS inspection

    public static String WS_SERVER;
    public static Integer WS_SERVER_PORT;

    public static String FTP_SERVER;
    public static Integer FTP_SERVER_PORT;
    public static String FTP_USER;
    public static String FTP_PASSWORD;

    public static int questionCount;

    public static class Inspector {
        public static String NOIC;
        public static String NAME;
        public static String ID;

        /**
         * This also nulls the outer COUNCIL_ID, which starts as "MDTM". Nothing in this class
         * assigns it again.
         */
        public static void reset() {
            NOIC = null;
            COUNCIL_ID = null;
            NAME = null;
            ID = null;
        }
    }

    /**
     * The database name, database version and questionCount are left untouched.
     */
    public static void resetConfig() {
        AppInfo.Inspector.reset();

        HH_ID = null;

        SEQUENCE = 0;
        GPS_SEQUENCE = 0;

        WS_SERVER = null;
        WS_SERVER_PORT = null;

        FTP_SERVER = null;
        FTP_SERVER_PORT = null;
        FTP_USER = null;
        FTP_PASSWORD = null;
    }

    /**
     * 1000 * 60 * 1 is 60000 ms, one minute.
     */
    public static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000 * 60 * 1; // In milliseconds
    public static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 50; // In meters
    public static final long MIN_LONG_TAP_DURATION = 300;   // In milliseconds
}
