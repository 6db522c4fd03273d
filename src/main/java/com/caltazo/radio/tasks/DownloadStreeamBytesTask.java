/*
 * Copies the bytes at a URL, one at a time, into the local file named by
 * LocalPlayback.FILE_DEVICE_URI on a background thread, stopping at the end of the stream or once
 * the task is cancelled. The constructor or set supplies the URL and player before the task runs.
 */
package com.caltazo.radio.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.caltazo.radio.playback.LocalPlayback;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadStreeamBytesTask extends AsyncTask {

    private static final String TAG = DownloadStreeamBytesTask.class.getCanonicalName();

    String url;
    ExoPlayer player;

    public DownloadStreeamBytesTask(String url, ExoPlayer player) {
        this.url = url;
        this.player = player;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Both streams are closed on every way out: the end of the stream, a cancel or an error.
        try (InputStream in = new URL(this.url).openStream();
             FileOutputStream out = new FileOutputStream(LocalPlayback.FILE_DEVICE_URI)) {
            int bytesRead = 0;
            int b;
            // Each pass reads a single byte; -1 marks the end of the stream, so the task returns
            // with the file complete.
            do {
                b = in.read();
                if (b == -1) {
                    return null;
                }
                // Cancellation is checked after every byte, so a cancelled task stops at once and
                // leaves the bytes written so far in the file.
                if (!isCancelled()) {
                    Log.d(TAG, "bytesRead=" + bytesRead + ", from :" + this.url);
                    out.write(b);
                    bytesRead++;
                } else {
                    return null;
                }
            } while (true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void set(String url, ExoPlayer player) {
        this.url = url;
        this.player = player;
    }

}
