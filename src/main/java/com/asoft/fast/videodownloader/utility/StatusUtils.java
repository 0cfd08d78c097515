package com.asoft.fast.videodownloader.utility;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.asoft.fast.videodownloader.app.App;

import downloader.video.videodownloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves statuses into the app's save folder. Both share buttons save first and then send the
 * saved copy, through the FileProvider, instead of the status file itself.
 */
public class StatusUtils {
    private static final String TAG = StatusUtils.class.getSimpleName();

    /**
     * Goes by name only; the contents are not compared.
     */
    public static boolean isSaved(String fileName, File saveFolder) {
        return new File(saveFolder, fileName).exists();
    }

    /**
     * Copies the status into saveFolder under its own name, then by tag: "d" says it is saved, "s"
     * shares the copy and "w" sends it to WhatsApp. A path starting with "content" is read through
     * the ContentResolver.
     */
    public static void saveStatus(String filePath, File saveFolder, String tag, Activity activity) {
        // Only these two escapes are undone, so the last segment of an encoded content URI names
        // the copy: "a%3AStatuses%2Fb.jpg" gives "b.jpg". The original filePath is still what is
        // opened.
        String path = filePath.replace("%2F", "/").replace("%3A", ":");
        // With no '/', lastIndexOf gives -1, so the whole string becomes the name.
        File saved = new File(saveFolder, path.substring(path.lastIndexOf('/') + 1));
        try (InputStream in = filePath.startsWith("content")
                ? activity.getContentResolver().openInputStream(Uri.parse(filePath))
                : new FileInputStream(filePath)) {
            copy(in, saved);
        } catch (IOException e) {
            Log.e(TAG, "saveStatus: " + filePath, e);
            // The toast runs on the calling thread, which therefore needs a looper. On failure
            // nothing is sent.
            Toast.makeText(activity, R.string.failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", saved);
        switch (tag) {
            case "d":
                Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
                break;
            case "s":
                ShareUtils.shareMedia(activity, ShareUtils.shareMode, uri, saved.getPath());
                break;
            case "w":
                // The Application context is passed here, hence the new-task flag in
                // shareToWhatsApp.
                ShareUtils.shareToWhatsApp(App.getInstance(), ShareUtils.shareMode, uri);
                break;
            default:
                break;
        }
    }

    /**
     * Writes all of in to target, replacing it. The one copy routine for saving and downloading.
     */
    public static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end. in is left open for its owner to close.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
