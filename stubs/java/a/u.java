/*
 * Stand-in for the HTTP client, handing on to the platform's HttpURLConnection. a(request)
 * makes a call; the call's a() sends it and returns the answer's body.
 */
package a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class u {
    public a_2 a(x request) {
        return new a_2(request);
    }

    public static class a_2 {
        final x request;

        a_2(x request) {
            this.request = request;
        }

        public String a() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (request.body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(request.body.encoded.getBytes("utf-8"));
                out.close();
            }
            if (conn.getResponseCode() >= 400)
                throw new IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0)
                buf.write(chunk, 0, n);
            in.close();
            return buf.toString("utf-8");
        }
    }
}
