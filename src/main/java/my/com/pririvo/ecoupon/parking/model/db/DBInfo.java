/*
 * Keeps statement arrays for creating, dropping and seeding tables, and can split a SQL asset file
 * into single statements.
 */
package my.com.pririvo.ecoupon.parking.model.db;

import android.content.Context;

import java.io.IOException;

import my.com.pririvo.ecoupon.parking.util.AssetUtil;

public class DBInfo {

    private static String[] CREATE;

    private static String[] DROP;

    private static String[] INITIAL_DATA;

    /**
     * Called from each SQLiteHelper constructor, which prints and ignores any IOException.
     */
    public static void init(Context context) throws IOException {
    }

    public static String[] getSqlStatements(Context context, String fileName) throws IOException {
        // Splits at every ';', including one inside a quoted literal.
        return AssetUtil.getAsUTF8Line(context, fileName).split(";");
    }

    public static String[] getCreateStatementArray() {
        return CREATE;
    }

    public static String[] getDropStatementArray() {
        return DROP;
    }

    public static String[] getinitialDataStatementArray() {
        return INITIAL_DATA;
    }

}
