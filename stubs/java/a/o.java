/*
 * Stand-in for the HTTP client: a form body (application/x-www-form-urlencoded), built by o.a_2.
 */
package a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class o {
    final String encoded;

    o(String encoded) {
        this.encoded = encoded;
    }

    public static class a_2 {
        final StringBuilder sb = new StringBuilder();

        public a_2 a(String name, String value) {
            try {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(name, "utf-8")).append('=').append(URLEncoder.encode(value, "utf-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
            return this;
        }

        public o a() {
            return new o(sb.toString());
        }
    }
}
