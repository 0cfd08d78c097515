/*
 * Launches one screen under Robolectric and renders it to a file. The intent is built from system
 * properties and the activity is launched with setup(). The main looper and background threads
 * then get about three seconds to run. Finally the decor view is drawn into a bitmap and written
 * to target/screen.png.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.asoft.fast.videodownloader.activity.MultiDownloadActivity;
import com.asoft.fast.videodownloader.activity.WhatsappFullScreenStatusActivity;
import com.asoft.fast.videodownloader.model.CommonModel;
import com.asoft.fast.videodownloader.model.ModelWhatsAppStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The start, with Robolectric as the app's host: -Dstatuses=a,b -Dfrom=0|1 opens the status
 * screen, -Ditems=a,b the item preview, each on the given files; the window is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        Class<? extends Activity> screen;
        // When both properties are set, items wins and statuses is ignored.
        if (System.getProperty("items") != null) {
            ArrayList<CommonModel> list = new ArrayList<>();
            for (String path : System.getProperty("items").split(",")) {
                CommonModel model = new CommonModel();
                model.setImagePath(path);
                // A .jpg path gets an empty video path, which makes it an image item. Any other
                // path also serves as the video URL.
                model.setVideoPath(path.endsWith(".jpg") ? "" : path);
                list.add(model);
            }
            intent.putExtra("list", list);
            screen = MultiDownloadActivity.class;
        } else {
            ArrayList<ModelWhatsAppStatus> list = new ArrayList<>();
            // With no statuses property, "".split(",") gives one empty string, so the list holds
            // one entry with an empty path.
            for (String path : System.getProperty("statuses", "").split(",")) {
                list.add(new ModelWhatsAppStatus(path, new File(path).getName()));
            }
            intent.putExtra("list", list).putExtra("from", Integer.getInteger("from", 0));
            screen = WhatsappFullScreenStatusActivity.class;
        }
        // setup() takes the activity through create, start and resume and makes its window
        // visible.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Each of the 30 rounds sleeps 100 ms of real time for worker threads. It then moves the
        // paused main looper's clock on 100 ms so posted and delayed work runs, about 3 s in all.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist or
        // FileOutputStream throws.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }
}
