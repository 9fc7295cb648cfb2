/*
 * A single method builds a UTF-8 form string from the pairs and chooses by method whether it goes
 * in the body or the URL. It then reads the whole response into memory and decodes it as UTF-8.
 */
package tools;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends form-encoded parameters, in the body for POST and in the query otherwise, and returns
 * the response body, or null when the request fails.
 */
public class HttpRequester {
    /**
     * A null params list throws inside the try, so it also returns null.
     */
    public String request(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                // Example: the pairs (q, "a b") and (n, "1") give q=a+b&n=1, since URLEncoder
                // turns spaces into plus signs.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            boolean post = "POST".equals(method);
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    post || form.length() == 0 ? url : url + "?" + form).openConnection();
            connection.setRequestMethod(method);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for error status codes, so those responses land in the catch
            // and return null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null for every kind of failure, from a malformed URL to a dropped
            // connection, with nothing to tell them apart.
            return null;
        }
    }
}
