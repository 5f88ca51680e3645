/*
 * Static helpers for requests: a connectivity check on the active network, and URL encoding of
 * RequestParams, either appended to a URL as its query or used by NetworkManager as a form body.
 */
package pitb.gov.pk.traffic.status.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pitb.gov.pk.traffic.status.network.dto.APIParameter;
import pitb.gov.pk.traffic.status.network.dto.RequestParams;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all, or when one exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The url with the parameters URL-encoded as its query.
     */
    public static String getGetURL(String url, RequestParams mParams) throws UnsupportedEncodingException {
        // The '?' is always added, so an empty RequestParams yields the url followed by a bare
        // '?'.
        return url + "?" + getEncodedParameters(mParams);
    }

    /**
     * name=value pairs joined by '&', both URL-encoded as UTF-8, as in a query or a form body.
     */
    public static String getEncodedParameters(RequestParams mParams) throws UnsupportedEncodingException {
        StringBuilder mEncoded = new StringBuilder();
        for (APIParameter mParameter : mParams.getmParameters()) {
            // The separator goes before every pair except the first. For example, a=1 and b="x y"
            // give "a=1&b=x+y", because URLEncoder writes a space as '+'.
            if (mEncoded.length() > 0) {
                mEncoded.append('&');
            }
            // A null name or value makes URLEncoder.encode throw a NullPointerException, which
            // ends the whole encoding.
            mEncoded.append(URLEncoder.encode(mParameter.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(mParameter.getValue(), "UTF-8"));
        }
        return mEncoded.toString();
    }
}
