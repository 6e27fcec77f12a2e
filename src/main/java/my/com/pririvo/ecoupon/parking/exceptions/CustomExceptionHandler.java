/*
 * Reports a crash to a server, then passes it on. uncaughtException renders the stack trace and
 * prefixes it with the configured info, DeviceUtil's device details and checkSignal's downstream
 * bandwidth. It posts the result as a form whose filename joins the device serial, the time and
 * the version id. Around the post it shows an ExceptionFragment through MainActivity's fragment
 * manager, then hands the crash to the handler that was default when this object was built. The
 * nested AsyncTask posts a caller-supplied trace and filename on a background thread, and
 * restartApp schedules a relaunch of the given activity before ending the process.
 */
package my.com.pririvo.ecoupon.parking.exceptions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.activity.GenericActivity;
import my.com.pririvo.ecoupon.parking.activity.MainActivity;
import my.com.pririvo.ecoupon.parking.fragments.ExceptionFragment;
import my.com.pririvo.ecoupon.parking.util.DeviceUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CustomExceptionHandler extends GenericActivity implements Thread.UncaughtExceptionHandler {
    /**
     * Used for the connectivity and alarm system services and as the source of the restart intent.
     */
    private Context context;
    /**
     * Holds whatever default handler existed when the constructor ran. If this object is later
     * made the default, this reference still points to the earlier handler, so forwarding at the
     * end of uncaughtException does not call back into this one.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Endpoint for both the synchronous post in uncaughtException and the AsyncTask post.
     */
    private String url;
    /**
     * Prefix placed before the device details and the trace in every report.
     */
    private String info;
    /**
     * Last part of the report filename, just before ".txt".
     */
    private String versionId;

    /**
     * The activity restartApp launches.
     */
    private Class<?> activityClass;

    public CustomExceptionHandler(Context context, Class<?> activityClass,String versionId, String info, String url) {
        this.context = context;
        this.activityClass = activityClass;
        this.info = info;
        this.url = url;
        this.versionId = versionId;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Returns the downstream bandwidth of the active network as text, so 5000 kbps becomes "5000
     * Kpbs". It returns the empty string below API 23, because the ternary yields null even inside
     * the API 21 branch. It also returns the empty string when no capabilities come back for the
     * active network.
     */
    private String checkSignal() {
        String speedType = "";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.getActiveNetworkInfo();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Build.VERSION_CODES.LOLLIPOP added at API21
            NetworkCapabilities networkCapabilities = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                connManager.getNetworkCapabilities(connManager.getActiveNetwork()) : null; // Build.VERSION_CODES.M added at API23
            if (networkCapabilities != null) {
                int downSpeed = networkCapabilities.getLinkDownstreamBandwidthKbps();
                speedType = downSpeed + " Kpbs";
            }
        }
        return speedType;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // Milliseconds keep one device's report filenames apart across crashes, unless two crashes
        // fall in the same millisecond.
        String time = String.valueOf(System.currentTimeMillis());
        StringWriter stackTrace = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackTrace);
        e.printStackTrace(printWriter);
        String result = stackTrace.toString();
        // The text was already copied out by toString, so closing here loses nothing.
        printWriter.close();

        // For example, serial X1, time 1000 and version 12 give "X1_1000_12.txt".
        final String filename = Build.SERIAL + "_" + time + "_" + versionId +".txt";

        try {
            // permitAll lifts the thread's StrictMode checks, so the blocking network post below
            // can run on whichever thread crashed, including the main thread, instead of being
            // rejected.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(this.url);
            String signalStrength = this.checkSignal();

            // Report layout: info, then device details, then a CRLF, then the trace.
            result = this.info + DeviceUtil.getDeviceSuperInfo(signalStrength) + "\r\n" + result;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("filename", filename));
            nameValuePairs.add(new BasicNameValuePair("stacktrace", result));

            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // The fragment is requested before the post and requested again after it succeeds;
                // failing to show it (no main activity, or a transaction refused) still lets the post run.
                showExceptionFragment();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            //Execute HTTP Post Request
            try {
                // The response is not read; the fragment is shown a second time only when execute
                // returns without throwing.
                httpclient.execute(httppost);
                showExceptionFragment();
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Runs after the report attempt whatever its outcome, so the earlier handler still
        // receives the original thread and throwable.
        defaultUEH.uncaughtException(t, e);
    }

    /**
     * Expects params[0] to be the stack trace and params[1] the filename. It builds the same
     * two-field form as uncaughtException but with an empty bandwidth string, and because
     * doInBackground runs off the main thread it needs no StrictMode change. Failures outside the
     * inner catches are kept in the exception field, and the result is always the empty string.
     */
    class sendErrorLogTask extends AsyncTask<String, Void, String> {
        private Exception exception;

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                String signalStrength = "";
                String result = info + DeviceUtil.getDeviceSuperInfo(signalStrength) + "\r\n" + params[0];

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("filename", params[1]));
                nameValuePairs.add(new BasicNameValuePair("stacktrace", result));

                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                //Execute HTTP Post Request
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    Log.d("Http Post Response:", response.toString());
                } catch (ClientProtocolException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch(Exception ex) {
                this.exception = ex;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String msg) {

        }
    }

    /**
     * Removes any fragment tagged "ExceptionFragment" in its own committed transaction, then
     * replaces the main placeholder with one under that tag. removeFragmentIfExist returns null
     * after a removal, so a new ExceptionFragment is normally created; the existing one is reused
     * only when removing it threw. Needs MainActivity.getInstance() to return a live activity.
     */
    public static void showExceptionFragment() {
        FragmentManager supportFragmentManager = MainActivity.getInstance().getSupportFragmentManager();
        Fragment fragment = removeFragmentIfExist(supportFragmentManager, supportFragmentManager.findFragmentByTag("ExceptionFragment"), R.layout.fragment_exception_);

        if(fragment == null) {
            fragment = ExceptionFragment.create(R.layout.fragment_exception_);
        }

        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_layout_placeholder, fragment, "ExceptionFragment");
        fragmentTransaction.commit();
    }

    /**
     * Returns null when there was nothing to remove or when the remove transaction committed. It
     * returns the fragment unchanged only if beginning or committing the transaction threw.
     */
    private static Fragment removeFragmentIfExist(FragmentManager fragmentManager, Fragment fragment, int layout_id) {
        try {
            if(fragment != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
                fragment = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * FLAG_CANCEL_CURRENT drops any matching pending intent so the new one carries this intent.
     * The RTC alarm fires 100 ms later, and System.exit ends the process so that launch starts it
     * afresh. An exception before the exit leaves the process running.
     */
    private void restartApp() {
        try {
            Intent intent = new Intent(context, activityClass);
            PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.getInstance(), 123456,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            System.exit(2);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void writeToFile(String fileName, String errorContent) {
    }
}
