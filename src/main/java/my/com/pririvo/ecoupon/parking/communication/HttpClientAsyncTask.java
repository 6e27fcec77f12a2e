/*
 * Runs one module request off the UI thread. doInBackground executes only the first request given
 * and stores any exception it throws. onPostExecute then passes the result and the exception to
 * the request's response handler, unless the request reports the exception as handled at client
 * level.
 */
package my.com.pririvo.ecoupon.parking.communication;

import android.os.AsyncTask;

import my.com.pririvo.http.client.HttpClientWrapper;

public class HttpClientAsyncTask<R> extends
        AsyncTask<HttpClientWrapper.ModuleRequest<R>, Float, R> {

    private HttpClientWrapper.ModuleRequest<R> moduleRequest;
    private Exception exception;

    protected R doInBackground(
            HttpClientWrapper.ModuleRequest<R>... moduleRequests) {

        moduleRequest = moduleRequests[0];

        try {
            return moduleRequest.execute();
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    public void onProgressUpdate(Float... progress) {

    }

    @Override
    protected void onPostExecute(R moduleResponse) {
        if (exception == null || !moduleRequest.exceptionHandledOnClientLevel(exception))
            moduleRequest.getResponseHandler().handle(moduleResponse, exception);
    }
}
