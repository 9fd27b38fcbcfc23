/*
 * Posts text to a URL and turns JSON fields into a form body; every report and account request
 * goes through sendPostData, which never throws and gives "" on any failure.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class AnalyticsHttpClient {

    /**
     * In ms, used for both connecting and reading, so an unreachable server holds the calling
     * thread about 10 s at each stage.
     */
    private static final int TIMEOUT = 10000;

    /** Posts data to url; the answer's text, or "" when the server can't be reached. */
    public static String sendPostData(String data, String url, Context ctx) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Writing a body makes HttpURLConnection send a POST.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            // Throws on an HTTP error status, which ends in the catch and gives "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0;) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // The answer is read as UTF-8 whatever content type the server names.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            AnalyticsUtility.log("sendPostData " + url + ": " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The fields of params as a form: name=value&... */
    public static String toForm(JSONObject params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Iterator<String> keys = params.keys(); keys.hasNext();) {
            String key = keys.next();
            // No "&" before the first field; {"a":"1","b":"x y"} gives "a=1&b=x+y", in the order
            // keys() gives; a null value is sent as "".
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(params.optString(key), "UTF-8"));
        }
        return form.toString();
    }
}
