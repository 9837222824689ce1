// Small working replacement for the BitmapUtils image loader library: display() downloads the
// image on a background thread and shows it in the view on the UI thread.
package com.lidroid.turbo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
    }

    /**
     * Downloads every time with no cache, unlike the xUtils BitmapUtils, which keeps memory and
     * disk caches.
     */
    public void display(final ImageView view, final String url) {
        view.setTag(url);
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
