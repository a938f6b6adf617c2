/*
 * Sends one JSON POST request and parses the reply as a JSON object, all in a single static method
 * with no shared state. The body is the params map serialised by JSONObject. The caller's headers
 * are set after the fixed Content-Type, so a Content-Type entry in the map replaces it.
 */
package a.a.a.a.c;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Dorberio's HTTP client.
 */
public class a_2 {

    /**
     * POSTs params as a JSON body (nested maps become JSON objects) with the given headers and
     * gives the answer. A status of 400 or more throws.
     */
    public static JSONObject a(String url, Map<String, Object> params, Map<String, String> headers)
            throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Bytes are only collected here and decoded as UTF-8 once the stream ends, so a
                // multibyte character split between two reads stays whole.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                return new JSONObject(text.toString("UTF-8"));
            }
        } finally {
            // Runs after a normal return and after any throw from writing, status or parsing.
            connection.disconnect();
        }
    }
}
