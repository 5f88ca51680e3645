/*
 * Runs each request on a new Thread. Parameters are form-encoded on the caller's thread; send
 * opens an HttpURLConnection and returns the body as a String; parse turns that into responseClass
 * with Gson. The result, or an error message, is posted to a main-looper Handler for the
 * NetworkManagerInterface callback. A failed connection is tried again up to mRetryCount more
 * times, while a non-2xx reply or malformed JSON stops at once. The shared instance keeps the
 * timeout and retry count of the first getInstance call.
 */
package pitb.gov.pk.traffic.status.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import pitb.gov.pk.traffic.status.network.dto.RequestParams;
import pitb.gov.pk.traffic.status.network.interfaces.NetworkManagerInterface;
import pitb.gov.pk.traffic.status.network.utils.NetworkUtils;

/**
 * Sends HTTP requests on a worker thread and answers on the main thread, one shared instance for
 * the application.
 */
public class NetworkManager {

    /**
     * Connect and read timeout in milliseconds.
     */
    public static final int REQUEST_TIMEOUT = 30 * 1000;
    /**
     * How many times a request whose connection fails is sent again.
     */
    public static final int RETRY_COUNT = 1;

    private static NetworkManager mInstance;
    private final int mTimeout;
    private final int mRetryCount;
    /**
     * Bound to the main looper, so onSuccess and onFailure run on the UI thread whichever thread
     * started the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NetworkManager(int timeout, int retryCount) {
        mTimeout = timeout;
        mRetryCount = retryCount;
    }

    /**
     * Synchronized so that two threads cannot each create an instance. context is unused, and
     * timeout and retryCount take effect only on the first call.
     */
    public static synchronized NetworkManager getInstance(Context context, int timeout, int retryCount) {
        if (mInstance == null) {
            mInstance = new NetworkManager(timeout, retryCount);
        }
        return mInstance;
    }

    /**
     * Sends a request whose reply comes back as responseClass, or as a String when it is null.
     */
    public void networkSubmitRequest(NetworkManagerInterface mCallback, String url, String method, RequestParams mParams, Class<?> responseClass) throws IOException {
        // Puts the arguments in the other overload's order and sends no extra headers.
        networkSubmitRequest(mCallback, url, method, responseClass, mParams, null);
    }

    /**
     * mParams, when given, go form-encoded in the body; a GET carries its parameters in url.
     */
    public void networkSubmitRequest(final NetworkManagerInterface mCallback, final String url, final String method, final Class<?> responseClass, RequestParams mParams, final Map<String, String> mHeaders) throws IOException {
        // Encoding happens before the thread starts, so an UnsupportedEncodingException is thrown
        // to the caller rather than reported through the callback.
        final String mBody = mParams == null ? null : NetworkUtils.getEncodedParameters(mParams);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mError = null;
                // attempt runs from 0 to mRetryCount inclusive, so with RETRY_COUNT 1 a request is
                // sent at most twice. Each failed try overwrites mError, so the last failure is
                // the one reported.
                for (int attempt = 0; attempt <= mRetryCount; attempt++) {
                    try {
                        // Parsing runs on the worker thread, so the callback receives an object
                        // that is already built.
                        final Object mResponse = parse(send(url, method, mBody, mHeaders), responseClass);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onSuccess(mResponse);
                            }
                        });
                        // Returning skips the failure post below, so a request gets either
                        // onSuccess or onFailure, never both.
                        return;
                    } catch (HttpError | JsonParseException ex) {
                        // The server answered, so the request is not sent again.
                        mError = ex.getMessage();
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Other failures, such as a timeout or a refused connection, go straight
                        // to the next attempt with no delay between tries.
                        mError = String.valueOf(ex);
                    }
                }
                // Copied into a final local because the anonymous Runnable can capture only final
                // variables, and mError is reassigned in the loop.
                final String mFailure = mError;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onFailure(mFailure);
                    }
                });
            }
        }).start();
    }

    private String send(String url, String method, String mBody, Map<String, String> mHeaders) throws IOException {
        // openConnection does not connect yet; the timeouts, the method and the headers must all
        // be set before getOutputStream or getResponseCode opens the connection.
        HttpURLConnection mConnection = (HttpURLConnection) new URL(url).openConnection();
        try {
            mConnection.setConnectTimeout(mTimeout);
            mConnection.setReadTimeout(mTimeout);
            mConnection.setRequestMethod(method);
            if (mHeaders != null) {
                for (Map.Entry<String, String> mHeader : mHeaders.entrySet()) {
                    mConnection.setRequestProperty(mHeader.getKey(), mHeader.getValue());
                }
            }
            if (mBody != null) {
                // Output is turned on only when there is a body. Content-Type is set after the
                // custom headers, so it replaces any Content-Type passed in mHeaders.
                mConnection.setDoOutput(true);
                mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream mOut = mConnection.getOutputStream();
                mOut.write(mBody.getBytes("UTF-8"));
                mOut.close();
            }
            int mCode = mConnection.getResponseCode();
            // Any code outside 200–299 becomes an HttpError that carries the error body. For
            // example, a 404 with no error stream gives the message "HTTP 404: ".
            if (mCode < 200 || mCode > 299) {
                throw new HttpError("HTTP " + mCode + ": " + read(mConnection.getErrorStream()));
            }
            return read(mConnection.getInputStream());
        } finally {
            // Runs on success and on every exception, after the body has been fully read.
            mConnection.disconnect();
        }
    }

    /**
     * Returns "" for a null stream, which getErrorStream yields when there is no error body.
     * Otherwise it gathers 4096-byte chunks until -1 and decodes everything at once as UTF-8, so
     * multi-byte characters split across chunks stay intact.
     */
    private static String read(InputStream mIn) throws IOException {
        if (mIn == null) {
            return "";
        }
        ByteArrayOutputStream mOut = new ByteArrayOutputStream();
        byte[] mBuffer = new byte[4096];
        for (int n; (n = mIn.read(mBuffer)) != -1; ) {
            mOut.write(mBuffer, 0, n);
        }
        mIn.close();
        return mOut.toString("UTF-8");
    }

    private static Object parse(String mBody, Class<?> responseClass) {
        // With no responseClass the raw text is the result. Gson returns null for an empty body
        // and throws JsonParseException for malformed JSON, which the caller treats as final.
        return responseClass == null ? mBody : new Gson().fromJson(mBody, responseClass);
    }

    /**
     * A reply outside 2xx.
     */
    private static class HttpError extends IOException {
        /**
         * Being an IOException lets send declare it alongside its other failures, while its own
         * catch clause, placed before the general one, stops retries.
         */
        HttpError(String message) {
            super(message);
        }
    }
}
