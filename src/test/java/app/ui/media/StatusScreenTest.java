/*
 * Robolectric tests of WhatsappFullScreenStatusActivity and its StatusVideoFragment pages. open
 * writes status files under external storage's Statuses folder and shows them in a given mode, and
 * page reads a page's view through the adapter. The tests check which views each mode shows and
 * that Download saves only once. They also check that mode 0 shares the saved copy while mode 1
 * shares the original file or content URI. The last tests cover releasing a video player on page
 * change and how isVideoFile decides.
 */
package app.ui.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;

import com.asoft.fast.videodownloader.activity.WhatsappFullScreenStatusActivity;
import com.asoft.fast.videodownloader.model.ModelWhatsAppStatus;

import downloader.video.videodownloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
    /**
     * Every URI from the provider starts with this. The tests append a root name such as files/ or
     * external/ and then the path.
     */
    private static final String PROVIDER = "content://downloader.video.videodownloader.provider/";
    private WhatsappFullScreenStatusActivity activity;
    private ViewPager pager;

    @Before
    public void forgetProviderRoots() {
        // FileProvider keeps its roots for the process; Robolectric gives each test new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens the status screen in mode from on new status files of these names. */
    private File[] open(int from, String... names) throws IOException {
        ArrayList<ModelWhatsAppStatus> list = new ArrayList<>();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each file holds its own name as bytes, so a saved copy can be compared with it. This
            // Statuses folder lies outside activity.saveFolder, which sits under the app's
            // external files.
            files[i] = new File(Environment.getExternalStorageDirectory(), "Statuses/" + names[i]);
            files[i].getParentFile().mkdirs();
            Files.write(files[i].toPath(), names[i].getBytes());
            list.add(new ModelWhatsAppStatus(files[i].getPath(), names[i]));
        }
        show(from, list);
        return files;
    }

    private void show(int from, ArrayList<ModelWhatsAppStatus> list) {
        Intent intent = new Intent().putExtra("list", list).putExtra("from", from);
        activity = Robolectric.buildActivity(WhatsappFullScreenStatusActivity.class, intent).setup().get();
        pager = activity.findViewById(R.id.pager);
        // The idle commits the pager's pages and delivers finishUpdate, which calls onPageSelected
        // on the current page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int position) {
        // For a page the pager already holds, FragmentStatePagerAdapter returns that same
        // fragment, so this reads the live page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static void assertVisibility(int visibility, View page, int... ids) {
        for (int id : ids) {
            // The resource name is the failure message, so a failing assert names the view.
            assertEquals(page.getResources().getResourceName(id), visibility, page.findViewById(id).getVisibility());
        }
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This returns the next activity start recorded by the shadow application and consumes it,
        // or null if none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pagesShowWhatTheirModeSays() throws IOException {
        open(0, "a.mp4", "b.jpg");
        assertVisibility(View.VISIBLE, page(0), R.id.imgImageThumb, R.id.flVideoInstruction, R.id.clDownload);
        assertVisibility(View.GONE, page(0), R.id.videoplayerFull);
        assertVisibility(View.VISIBLE, page(1), R.id.imgImageThumb, R.id.clDownload);
        assertVisibility(View.GONE, page(1), R.id.videoplayerFull, R.id.flVideoInstruction);
        assertNotNull(((android.widget.ImageView) page(0).findViewById(R.id.imgImageThumb)).getDrawable());

        // In mode 1 the video page hands its file URI to the player at once and leaves it
        // preparing. This second open also replaces activity and pager.
        File[] files = open(1, "c.mp4", "d.jpg");
        JZVideoPlayer player = page(0).findViewById(R.id.videoplayerFull);
        assertEquals(Uri.fromFile(files[0]).toString(), player.getCurrentUrl());
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        assertVisibility(View.VISIBLE, page(0), R.id.videoplayerFull);
        assertVisibility(View.GONE, page(0), R.id.imgImageThumb, R.id.flVideoInstruction, R.id.clDownload);
        assertVisibility(View.VISIBLE, page(1), R.id.imgImageThumb);
        assertVisibility(View.GONE, page(1), R.id.videoplayerFull, R.id.flVideoInstruction, R.id.clDownload);
    }

    @Test
    public void downloadSavesOnceThenSaysAlreadySaved() throws IOException {
        File status = open(0, "a.jpg")[0];
        click(R.id.clDownload);
        File saved = new File(activity.saveFolder, "a.jpg");
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // The saved file is overwritten with other bytes so the test can tell whether a second
        // Download copies again.
        Files.write(saved.toPath(), "kept".getBytes());
        click(R.id.clDownload);
        // The file exists, so the second tap leaves "kept" untouched and shows one "Already saved"
        // snackbar instead.
        assertEquals("kept", new String(Files.readAllBytes(saved.toPath())));
        ArrayList<View> snackbar = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(snackbar, "Already saved", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, snackbar.size());
    }

    @Test
    public void sharesFromZeroSaveThenSendTheSavedCopy() throws IOException {
        open(0, "a.mp4");
        Intent chooser = click(R.id.clShareOption);
        // Mode 0 copies into saveFolder first. The URI then comes through the files/ root, not
        // from the original file.
        assertTrue(new File(activity.saveFolder, "a.mp4").isFile());
        Uri saved = Uri.parse(PROVIDER + "files/Statuses/a.mp4");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", send.getType());

        Intent whatsapp = click(R.id.clWhatsappShare);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(saved, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        // The WhatsApp send starts from the Application context, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((whatsapp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void sharesFromOneSendTheFileItself() throws IOException {
        open(1, "a.jpg");
        Uri status = Uri.parse(PROVIDER + "external/Statuses/a.jpg");
        Intent send = click(R.id.clShareOption).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(status, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());
        Intent whatsapp = click(R.id.clWhatsappShare);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(status, whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        // Mode 1 makes no copy and sends the status through the external/ root.
        assertFalse(new File(activity.saveFolder, "a.jpg").exists());

        // A status given as a content URI reaches both share paths unchanged. show launches a new
        // screen on this one item.
        Uri content = Uri.parse("content://com.example.documents/document/a.jpg");
        ArrayList<ModelWhatsAppStatus> list = new ArrayList<>();
        list.add(new ModelWhatsAppStatus(content.toString(), "a.jpg"));
        show(1, list);
        assertEquals(content, click(R.id.clShareOption).getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(content, click(R.id.clWhatsappShare).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void movingToAPageReleasesTheOneThatLeftAndStartsANewVideo() throws IOException {
        // There are three pages in mode 1. Moving from page 0 must bring its player back to
        // NORMAL, and reaching page 2 must leave that page's player preparing.
        open(1, "a.mp4", "b.jpg", "c.mp4");
        JZVideoPlayer first = page(0).findViewById(R.id.videoplayerFull);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, first.currentState);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, first.currentState);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        JZVideoPlayer third = page(2).findViewById(R.id.videoplayerFull);
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, third.currentState);
    }

    @Test
    public void isVideoFileTakesMp4AnywhereThenTheMimeGuess() {
        // ".mp4" anywhere in the name counts as video, even before ".jpg". "a.mpeg" counts by its
        // MIME guess. "status" has no extension and is not a video.
        assertTrue(StatusVideoFragment.isVideoFile("a.mp4.jpg"));
        assertTrue(StatusVideoFragment.isVideoFile("a.mpeg"));
        assertFalse(StatusVideoFragment.isVideoFile("a.jpg"));
        assertFalse(StatusVideoFragment.isVideoFile("status"));
    }
}
