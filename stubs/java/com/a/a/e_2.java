/*
 * Stand-in for the image loader: e_2.b(context).a(url).a(view) fetches the image with the
 * platform's HttpURLConnection off the main thread, decodes it with BitmapFactory and sets it on
 * the view, unless the view has been given another URL meanwhile.
 */
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class e_2 {
    static final ExecutorService workers = Executors.newFixedThreadPool(2);
    static final e_2 instance = new e_2();
    final Handler main = new Handler(Looper.getMainLooper());

    public static e_2 b(Context context) {
        return instance;
    }

    public Request a(String url) {
        return new Request(url);
    }

    public class Request {
        final String url;

        Request(String url) {
            this.url = url;
        }

        public void a(final ImageView view) {
            view.setTag(url);
            view.setImageDrawable(null);
            if (url == null || url.isEmpty())
                return;
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = fetch(url);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(view.getTag()))
                                view.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }
    }

    static Bitmap fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception ex) {
            return null;
        }
    }
}
