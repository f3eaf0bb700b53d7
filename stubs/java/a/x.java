/*
 * Stand-in for the HTTP client: a request, built by x.a_2. With a body it is a POST.
 */
package a;

public class x {
    final String url;
    final o body;

    x(String url, o body) {
        this.url = url;
        this.body = body;
    }

    public static class a_2 {
        String url = "";
        o body = null;

        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        public a_2 a(o body) {
            this.body = body;
            return this;
        }

        public x a() {
            return new x(url, body);
        }
    }
}
