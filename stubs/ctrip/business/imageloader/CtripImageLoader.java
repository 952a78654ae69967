package ctrip.business.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Stand-in for the host app's image loader: loads off the main thread, no caching. */
public class CtripImageLoader {
    private static final String TAG = "CtripImageLoader";
    private static final CtripImageLoader INSTANCE = new CtripImageLoader();

    public static CtripImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(final String url, final ImageView imageView, final DisplayImageOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = load(url, options);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "failed to load " + url, e);
                }
            }
        }, TAG).start();
    }

    private static Bitmap load(String url, DisplayImageOptions options) throws IOException {
        URL u = new URL(url);
        String protocol = u.getProtocol();
        if (!"http".equals(protocol) && !"https".equals(protocol) && !"file".equals(protocol)) {
            throw new IOException("unsupported URL " + url);
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (options != null) {
            decodeOptions.inPreferredConfig = options.bitmapConfig;
        }
        InputStream in = u.openStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
