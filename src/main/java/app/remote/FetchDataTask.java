/*
 * Runs a background GET for remote configuration over HTTPS, parses the JSON reply into a
 * ServerData, and on the main thread saves each field into CollagePrefs before handing the result
 * to the listener. doInBackground builds the URL and calls fetchUrl only when the network is
 * available, and fetchUrl reads the body through readStream. Any failure, whether offline, a
 * connection error, a non-200 reply or bad JSON, ends as a null result, which skips the save but
 * still reaches the listener.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.net.security.ssl.hostname.AppHostnameVerifier;
import app.storage.prefs.CollagePrefs;

import com.km.aicut.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Fetches configuration data from the server and stores it in the preferences.
 */

public class FetchDataTask extends AsyncTask<String, Void, ServerData> {

    public interface ResultListener {
        /**
         * called when the Fetch Data AsyncTask has completed
         *
         * @param data The data returned by the server and parsed, or null
         */
        void onResult(ServerData data);
    }

    /**
     * Called unconditionally in onPostExecute, so it must not be null.
     */
    private ResultListener listener;
    /**
     * Needed by the network check and the preference writes.
     */
    private Context context;


    public FetchDataTask(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the response body, on a non-200 status a message string in place of the body (which
     * does not parse), and null on any exception.
     */
    private String fetchUrl(String urlStr) {

        URL url;
        HttpsURLConnection urlConnection = null;
        InputStream in = null;
        try {

            url = new URL(urlStr);
            // The cast fails for a non-https URL; the exception is caught and null returned.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Both timeouts are 95000 ms, that is 95 seconds, so a stalled server can hold the
            // background thread that long for each phase.
            urlConnection.setReadTimeout(95000);
            urlConnection.setConnectTimeout(95000);

            urlConnection.setDoInput(true);

            urlConnection.setRequestProperty("Accept",
                    "application/json");

            urlConnection.setRequestProperty("X-Environment", "android");
            urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));

            // Host names are checked by AppHostnameVerifier rather than the platform default,
            // while the socket factory is the default one.
            urlConnection.setHostnameVerifier(new AppHostnameVerifier());
            urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            urlConnection.connect();

            // 200 represents HTTP OK
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Server returned HTTP " + urlConnection.getResponseCode() + " "
                        + urlConnection.getResponseMessage();
            }

            in = new BufferedInputStream(urlConnection.getInputStream());
            return readStream(in);

        } catch (Exception ex) {
            return null;
        } finally {
            // The stream is closed first, and the nested finally makes disconnect run even if
            // close throws.
            try {
                if (in != null)
                    in.close();

            } catch (IOException ex) {
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
    }

    // Converting InputStream to String
    private String readStream(InputStream is) {
        // Decodes with the platform default charset and ends every line with a newline, so a body
        // of a, CRLF, b comes back as a, newline, b, newline.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error is only logged; the lines read so far are still returned.
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream too; fetchUrl closes it again in its finally.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }


    @Override
    protected ServerData doInBackground(String... params) {
        Log.e("KM", "doInBackground");
        // The version sent is a fixed 34, not read from the package.
        int versionCode = 34;
        String urlStr = params[0] + "?appversion=" + versionCode + "&xcountry=US";
        String res = null;

        // res stays null when offline or when the fetch fails, which makes the result null.
        if (NetworkUtils.isNetworkAvailable(context))
            res = fetchUrl(urlStr);

        Log.e("KM", "Data: " + res);

        ServerData data = null;
        // An error string from fetchUrl is not valid JSON, so parsing throws and null is returned.
        if (res != null) {
            try {
                // The object is made before parsing so keys can fill it one by one; the catch
                // resets it so a partly filled object is never returned.
                data = new ServerData();
                JSONObject json = new JSONObject(res);
                // An absent key leaves that field at its default, null for strings and false for
                // booleans; a value of the wrong type throws JSONException and discards the whole
                // result.
                if (json.has("tier"))
                    data.setTier(json.getString("tier"));

                if (json.has("country"))
                    data.setCountry(json.getString("country"));

                if (json.has("proavailable"))
                    data.setProAvailable(json.getBoolean("proavailable"));

                if (json.has("resultnative"))
                    data.setResultNative(json.getBoolean("resultnative"));

                if (json.has("searchnative"))
                    data.setSearchNative(json.getBoolean("searchnative"));

                if (json.has("endscreen"))
                    data.setEndScreen(json.getBoolean("endscreen"));

                if (json.has("apppopup"))
                    data.setAppPopup(json.getBoolean("apppopup"));

                if (json.has("upgradesku"))
                    data.setUpgradeSku(json.getString("upgradesku"));

                if (json.has("AB"))
                    data.setAb(json.getString("AB"));
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }
        }

        return data;
    }

    @Override
    protected void onPostExecute(ServerData result) {
        // Every field is written, including nulls and false defaults for keys the server left out.
        if (context != null && result != null) {
            CollagePrefs.setTier(context, result.getTier());
            CollagePrefs.setCountry(context, result.getCountry());
            CollagePrefs.setProAvailable(context, result.isProAvailable());
            CollagePrefs.setUpgradeSku(context, result.getUpgradeSku());
            CollagePrefs.setAb(context, result.getAb());
            CollagePrefs.setSearchNative(context, result.isSearchNative());
            CollagePrefs.setResultNative(context, result.isResultNative());
            CollagePrefs.setEndScreen(context, result.isEndScreen());
            CollagePrefs.setAppPopup(context, result.isAppPopup());
            if (result.getAb() != null) {
                new Bundle();
            }
        }

        listener.onResult(result);
    }
}
