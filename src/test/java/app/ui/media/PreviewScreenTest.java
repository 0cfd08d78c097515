/*
 * Robolectric tests of MultiDownloadActivity with a one-item list. setUp writes a small file to
 * the cache folder and uses its file: URL as the item's sources. The tests cover which preview
 * views show, video play and pause, recreation, and the copies that Download and Share make.
 * Download and Share copy on a worker thread, so waitFor mixes real sleeps with idling the paused
 * main looper until a toast or a started activity appears.
 */
package app.ui.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.asoft.fast.videodownloader.activity.MultiDownloadActivity;
import com.asoft.fast.videodownloader.model.CommonModel;

import downloader.video.videodownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {
    private ActivityController<MultiDownloadActivity> controller;
    private MultiDownloadActivity activity;
    private File media;
    private String url;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots for the process; Robolectric gives each test new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The bytes are known, so a downloaded copy can be compared with them byte for byte.
        media = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        Files.write(media.toPath(), "media bytes".getBytes());
        url = Uri.fromFile(media).toString();
    }

    private void open(String imagePath, String videoPath, String videoUniquePath) {
        CommonModel model = new CommonModel();
        model.setImagePath(imagePath);
        model.setVideoPath(videoPath);
        model.setVideoUniquePath(videoUniquePath);
        ArrayList<CommonModel> list = new ArrayList<>();
        list.add(model);
        controller = Robolectric.buildActivity(MultiDownloadActivity.class, new Intent().putExtra("list", list));
        // The idle lets the pager's fragment transaction commit so the page's views exist.
        activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Lets the copy thread work and its message reach the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // It gives up after 500 rounds of 10 ms, about 5 s, without failing. The asserts that
        // follow then report the timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageItemShowsTheImageWithTheVideoHidden() {
        // An empty video path makes this an image item.
        open(url, "", null);
        assertEquals(View.VISIBLE, visibility(R.id.imgpreview));
        assertEquals(View.INVISIBLE, visibility(R.id.vdo_ContentVideo));
    }

    @Test
    public void videoShowsOnceItIsPreparedAndItsIconPlaysAndPauses() {
        open(url, url, null);
        VideoView video = activity.findViewById(R.id.vdo_ContentVideo);
        ImageView icon = activity.findViewById(R.id.vdopause);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // Robolectric decodes no media, so the prepared callback is fired by hand.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.ic_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(R.id.imgpreview));
        // The preview image stays up right after preparing. The test expects it, the sky layout
        // and the loader to be gone once 1.5 s pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, visibility(R.id.imgpreview));
        assertEquals(View.GONE, visibility(R.id.skyLayout));
        assertEquals(View.GONE, visibility(R.id.progressLoader));

        icon.performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, icon.getVisibility());
        // Arguments are downTime 0, eventTime 0, ACTION_DOWN, x 1, y 1, metaState 0. The touch
        // brings the icon back showing ic_pause.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.ic_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecreatedPageKeepsItsItemAndItsButtons() throws Exception {
        open(url, url, null);
        // recreate() destroys and rebuilds the activity, so the pager restores its page from saved
        // state. The test then checks that the page kept its video URI and that its Download
        // button still leads to a copy.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf((VideoView) activity.findViewById(R.id.vdo_ContentVideo)).getVideoURIString());
        activity.findViewById(R.id.btndownload).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the item, taps Download, and returns the type of the one copy of the media it made. */
    private String download(String imagePath, String videoPath, String videoUniquePath) throws Exception {
        open(imagePath, videoPath, videoUniquePath);
        // Toasts add up across calls within one test, so the wait is for a count above the one
        // seen before the tap.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btndownload).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        File[] copies = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // With no copy made, the latest toast text is returned instead, for example "Failed".
        if (copies.length == 0) {
            return ShadowToast.getTextOfLatestToast();
        }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(media.toPath()), Files.readAllBytes(copies[0].toPath()));
        // The expected name is 13 digits and then the type, so substring(13) below returns just
        // ".mp4" or ".jpg".
        assertTrue(copies[0].getName().matches("\\d{13}\\.(mp4|jpg)"));
        // Deleting the copy lets the next call in the same test again find exactly one file.
        assertTrue(copies[0].delete());
        return copies[0].getName().substring(13);
    }

    @Test
    public void downloadCopiesTheItemAsItsTimeStampAndType() throws Exception {
        // A video URL gives .mp4. An empty video path gives .jpg. A given ".jpg" videoUniquePath
        // wins over the video URL. A URL to a file that does not exist makes openStream throw,
        // leaving no copy and a "Failed" toast.
        assertEquals(".mp4", download(url, url, null));
        assertEquals(".jpg", download(url, "", null));
        assertEquals(".jpg", download(url, url, ".jpg"));
        assertEquals("Failed", download(url, url + "-missing", null));
    }

    @Test
    public void shareSendsTheCopyThroughTheProvider() throws Exception {
        open(url, url, null);
        activity.findViewById(R.id.btnshare).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Share starts a chooser, and the send intent itself sits in the chooser's EXTRA_INTENT.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent send = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The dots are escaped for the regex. The test expects the copy under the provider's
        // files/Download/ path with a 13-digit .mp4 name.
        String provider = "content://downloader\\.video\\.videodownloader\\.provider/files/Download/";
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().matches(provider + "\\d{13}\\.mp4"));
        assertEquals("video/*", send.getType());
    }
}
