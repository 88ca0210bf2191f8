package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pelvedor.timetecandroid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from a url into an ImageView on a worker thread, keeping it in the memory and
 * disk caches. The progress view (a ProgressBar or an indicator, may be null) shows while it
 * loads; the picture shows once loaded. The user-photo forms first show the default picture for the gender and keep it when the
 * url is empty or fails. ImageLoader2, ImageLoader3, PlaceholderImageLoader, ProfileImageLoader and TouchImageLoader
 * are this class under the names the screens use.
 */
public class ImageLoader {

    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MemoryCache memoryCache = new MemoryCache();
    private final DiskCache diskCache;
    protected final Context context;

    public ImageLoader(Context context) {
        this.context = context;
        this.diskCache = new DiskCache(context);
    }

    /** The stand-in picture for a user without a photo: by gender, else the no-photo picture. */
    public static int defaultPhoto(String gender) {
        if (gender != null && gender.equalsIgnoreCase("female")) {
            return R.drawable.icn_ns_onlyme_female;
        } else if (gender != null && gender.equalsIgnoreCase("male")) {
            return R.drawable.icn_ns_onlyme;
        }
        return R.drawable.default_nophoto;
    }

    /** Loads the url; on failure the view keeps what it shows. */
    public void displayImage(String url, ImageView imageView, View progress) {
        load(url, imageView, progress, 0);
    }

    public void loadImage(String url, ImageView imageView, View progress) {
        displayImage(url, imageView, progress);
    }

    public void display(String url, ImageView imageView, View progress) {
        displayImage(url, imageView, progress);
    }

    /** Shows the gender's default picture, then the url's picture once it has loaded. */
    public void displayImageResetDefault(String url, ImageView imageView, View progress, String gender) {
        load(url, imageView, progress, defaultPhoto(gender));
    }

    public void load(String url, ImageView imageView, View progress, String gender) {
        displayImageResetDefault(url, imageView, progress, gender);
    }

    public void loadUserPhoto(String url, ImageView imageView, View progress, String gender) {
        displayImageResetDefault(url, imageView, progress, gender);
    }

    /**
     * The staff-photo form: gender (or a name, which falls back to the no-photo picture) picks the
     * default. The last argument tells which photo of the user is asked for (5 original, 6
     * resized, -1 the only one); the picture is loaded the same way for all.
     */
    public void display(String url, String gender, ImageView imageView, View progress, int photoType) {
        displayImageResetDefault(url, imageView, progress, gender);
    }

    public void loadPhoto(String url, String gender, ImageView imageView, View progress, int photoType) {
        display(url, gender, imageView, progress, photoType);
    }

    private void load(final String url, final ImageView imageView, final View progress, final int defaultRes) {
        if (defaultRes != 0) {
            imageView.setImageResource(defaultRes);
        }
        imageView.setTag(url);
        if (url == null || url.trim().isEmpty() || url.equalsIgnoreCase("null")) {
            if (progress != null) progress.setVisibility(View.GONE);
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            imageView.setVisibility(View.VISIBLE);
            if (progress != null) progress.setVisibility(View.GONE);
            return;
        }
        if (progress != null) progress.setVisibility(View.VISIBLE);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap != null) memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may meanwhile show another url; only the last one counts.
                        if (!url.equals(imageView.getTag())) return;
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE); // hidden by some screens while it loads
                        }
                        if (progress != null) progress.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private Bitmap fetch(String url) {
        File file = diskCache.getFile(url);
        if (file.exists() && file.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
