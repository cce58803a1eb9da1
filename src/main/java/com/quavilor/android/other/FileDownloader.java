/*
 * Downloads one URL on a background thread into a fixed file in the app's files folder,
 * overwriting any earlier copy. The caller runs execute(url): doInBackground streams the body to
 * disk and publishes percentages, which AsyncTask hands to onProgressUpdate on the main thread.
 * When it finishes, onPostExecute passes the stored name to the Listener.
 */
package com.quavilor.android.other;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the firmware package into the app's files folder and reports its file name there.
 */
public class FileDownloader extends AsyncTask<String, Integer, String> {
    // The DFU screen accepts a .zip package.
    private static final String FILE_NAME = "firmware.zip";

    public interface Listener {
        void onProgress(int percent);

        void onComplete(String fileName);
    }

    private final Context context;
    private final Listener listener;

    public FileDownloader(Context context, Listener listener) {
        // The application context is kept so that a running download does not hold on to the
        // screen that started it.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Returns null when the download fails.
     */
    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
                // Skipped when the length is unknown (-1) or zero, which also avoids dividing by
                // zero.
                if (length > 0) {
                    // total is a long, so total*100 cannot overflow on large files; e.g. 50000 of
                    // 200000 bytes gives 25.
                    publishProgress((int) (total * 100 / length));
                }
            }
            out.close();
            in.close();
            connection.disconnect();
            // Only the name is returned; the file sits under getFilesDir().
            return FILE_NAME;
        } catch (Exception e) {
            // Any failure, from a malformed URL to a read error, ends as null.
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    /**
     * A failed download is not reported; the listener has no failure call.
     */
    @Override
    protected void onPostExecute(String fileName) {
        if (fileName != null) {
            listener.onComplete(fileName);
        }
    }
}
