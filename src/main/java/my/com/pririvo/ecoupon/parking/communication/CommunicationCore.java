/*
 * Builds and holds the two HTTP clients behind the module proxies, one for the main service path
 * and one for the compound path. The execute method of each client calls CommHelper.init again,
 * which refreshes the stored context, then hands the request to an HttpClientAsyncTask and returns
 * null at once; results reach callers only through the request's response handler. On a 401 the
 * main client signs in again and repeats the request, and it shows a connection message when the
 * host cannot be reached. init must succeed before any proxy getter or execute is used.
 */
package my.com.pririvo.ecoupon.parking.communication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import my.com.pririvo.commons.AESBufferEncryption;
import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.ecoupon.parking.util.UIUtil.ToastType;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.http.client.HttpClientWrapper;
import my.com.pririvo.http.client.HttpClientWrapper.ModuleRequest;
import my.com.pririvo.http.client.ModuleResponseHandler;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class CommunicationCore {
    private static HttpClientWrapper httpClient;
    private static HttpClientWrapper httpClientCompound;

    private static boolean inited = false;

    /**
     * Last context passed to init, used for sign-in, toasts and connectivity checks; it may or may
     * not be an Activity.
     */
    private static Context context;

    static boolean init(Context context, boolean forceInit) {
        // Stored before the guard, so even a skipped init updates the context that later callbacks
        // use.
        CommunicationCore.context = context;
        if (inited && !forceInit)
            return false;

        String servicePath = context.getString(R.string.service_path);
        String compoundServicePath = context.getString(R.string.service_path_compound);

        return init(servicePath, compoundServicePath);
    }

    private static boolean init(String servicePath, String compoundServicePath) {
        // Second guard: once inited is set, this returns false even when forceInit was true.
        if (inited)
            return false;

        httpClientCompound = new HttpClientWrapper(compoundServicePath) {

            // Reports every compound-client exception as unhandled.
            @Override
            public <T> boolean handleResponseException(ModuleRequest<T> moduleRequest, Exception exception) {
                return false;
            }

            @Override
            public <T> T execute(ModuleRequest<T> moduleRequest) throws Exception {
                CommHelper.init(context, true);
                final HttpClientAsyncTask<T> task = new HttpClientAsyncTask<T>();
                task.execute(new ModuleRequest[]{moduleRequest});
                // The result goes later to the request's response handler; callers get null here.
                return null;
            }

            @Override
            public void onReqest(HttpRequestBase httpRequest) {

            }

            @Override
            public boolean useModuleNames() {
                // The compound client sets both request format flags the opposite way to the main
                // client.
                return false;
            }

            @Override
            public boolean useSingleJSONObject() {
                return true;
            }
        };

        httpClient = new HttpClientWrapper(servicePath, new AESBufferEncryption()) {

            @Override
            public <T> T execute(final ModuleRequest<T> moduleRequest) throws Exception {
                CommHelper.init(context, true);

                HttpClientAsyncTask<T> task = new HttpClientAsyncTask<T>();
                task.execute(new ModuleRequest[]{moduleRequest});
                return null;
            }

            @Override
            public <T> boolean handleResponseException(ModuleRequest<T> moduleRequest, Exception exception) {
                // A 401 starts a sign-in with the stored customer. If the sign-in result is "0",
                // the original request runs again on a new task; any other result or error shows a
                // toast. Returning true reports the exception as handled; false is returned if the
                // sign-in call cannot be started.
                if (exception instanceof HttpException) {
                    if (((HttpException) exception).getStatusCode() == 401) {
                        try {
                            Customer customer = DBHelper.getCustomer(context, true);// user id credentials, to be attached to http header
                            CommHelper.customerModule.signIn(new ModuleResponseHandler<String>() {

                                @Override
                                public void handle(String result, Exception ex) {
                                    if (ex == null) {
                                        try {
                                            if ("0".equals(result)) {
                                                execute(moduleRequest);
                                            } else
                                                toastSignInFailed();
                                        } catch (Exception ex2) {
                                            ex2.printStackTrace();
                                            toastSignInFailed();
                                        }
                                    } else
                                        toastSignInFailed();
                                }
                            }, customer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    } else
                        return false;
                } else {
                    // Matched by class name. The message comes from the first check that fails:
                    // not connected, then not connected or connecting, otherwise the server. If
                    // the context is not an Activity, the cast fails and the catch absorbs it. The
                    // method still returns false.
                    if (exception.getClass().getName().equals("org.apache.http.conn.HttpHostConnectException")) {
                        try {
                            String message;
                            if (!isNetworkAvailable())
                                message = "No connection available.";
                            else if (!isInternetAvailable())
                                message = "No internet connection. Please try again.";
                            else
                                message = "Unable to connect to server. Please try again later.";

                            UIUtil.toast((Activity) context, message, ToastType.ERROR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            }

            @Override
            public void onReqest(HttpRequestBase request) {
                // Each main-service request gets this header and a one-minute timeout.
                request.setHeader("X-Auth-Module", "true");
                setRequestTimeout(request);
            }

            @Override
            public boolean useModuleNames() {
                return true;
            }

            @Override
            public boolean useSingleJSONObject() {
                return false;
            }

        };

        inited = true;
        return true;
    }

    /**
     * Shown only where the context is a screen; the parking watch's context is its service.
     */
    private static void toastSignInFailed() {
        if (context instanceof Activity)
            UIUtil.toast((Activity) context, "Unable to sign-in. Please try again.", ToastType.ERROR);
    }

    public static void setRequestTimeout(HttpRequestBase requestBase) {
        // New params replace any the request had: 1 * 60 * 1000 = 60000 ms for both the connection
        // and the socket wait.
        HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, 1 * 60 * 1000);
        HttpConnectionParams.setSoTimeout(httpParameters, 1 * 60 * 1000);
        requestBase.setParams(httpParameters);
    }

    public static <T> T getServiceProxy(Class<T> moduleClass)
            throws InstantiationException, IllegalAccessException {
        // httpClient is null until init has succeeded.
        return httpClient.getModuleProxy(moduleClass);
    }

    public static <T> T getCompoundServiceProxy(Class<T> moduleClass)
            throws InstantiationException, IllegalAccessException {
        // httpClientCompound is null until init has succeeded.
        return httpClientCompound.getModuleProxy(moduleClass);
    }

    public static <T> T execute(ModuleRequest<T> moduleRequest)
            throws Exception {
        // Always null, because the main client runs the request asynchronously.
        return httpClient.execute(moduleRequest);
    }

    private static boolean isNetworkAvailable() {
        try {
            // The outer Throwable catch turns even errors into false.
            boolean available = false;
            try {
                ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    available = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return available;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Looser than isNetworkAvailable: a network that is still connecting counts here, so that case
     * gets the no-internet message.
     */
    private static boolean isInternetAvailable() {
        boolean available = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting())
                    available = true;
            }
        } catch (Exception e) {
        }
        return available;
    }

}
