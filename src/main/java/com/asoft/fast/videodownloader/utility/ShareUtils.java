package com.asoft.fast.videodownloader.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.ui.media.StatusVideoFragment;

public class ShareUtils {
    /**
     * The package of the WhatsApp app that statuses go to.
     */
    public static String shareMode = "com.whatsapp";

    /**
     * Always goes through the system chooser.
     */
    public static void shareMedia(Activity activity, String mode, Uri uri, String path) {
        activity.startActivity(Intent.createChooser(sendIntent(uri, path), null));
    }

    /**
     * Callers may pass the Application as the context, so the send starts a new task.
     */
    public static void shareToWhatsApp(Context context, String mode, Uri uri) {
        // The URI's string stands in for the path when picking the type.
        context.startActivity(sendIntent(uri, uri.toString())
                .setPackage(mode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent sendIntent(Uri uri, String path) {
        return new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .setType(StatusVideoFragment.isVideoFile(path) ? "video/*" : "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
