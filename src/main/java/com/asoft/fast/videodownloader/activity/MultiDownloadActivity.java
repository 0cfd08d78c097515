/*
 * Shows one preview page per item of the "list" extra and lets the page copy items to the app's
 * download folder. Each page is built from the item and this activity, which it calls back through
 * download or share. Both callbacks run the same save loop on one new thread, which copies the
 * items one after another. Each result goes back to the main thread, where a share opens the
 * chooser on the copy and a download shows a toast.
 */
package com.asoft.fast.videodownloader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.media.MultiDownloadFragment;

import com.asoft.fast.videodownloader.model.CommonModel;
import com.asoft.fast.videodownloader.utility.ShareUtils;
import com.asoft.fast.videodownloader.utility.StatusUtils;

import downloader.video.videodownloader.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The item preview screen: one MultiDownloadFragment a page for the intent's "list". Download
 * and Share copy each item they are handed into the app's download folder, off the main thread;
 * Share then sends the copy.
 */
public class MultiDownloadActivity extends AppCompatActivity implements MultiDownloadFragment.MultiActionListener {
    private static final String TAG = MultiDownloadActivity.class.getSimpleName();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        // The intent must carry "list" as an ArrayList of CommonModel. The adapter below reads it
        // for both the page count and each page.
        final ArrayList<CommonModel> list = (ArrayList<CommonModel>) getIntent().getSerializableExtra("list");
        ViewPager pager = findViewById(R.id.pager);
        // With this behaviour only the current page reaches RESUMED. Its neighbours stay created
        // but stop at STARTED.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return list.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The item and this activity go to the page together, so that page's buttons call
                // back into download or share for that item.
                return MultiDownloadFragment.newInstance(list.get(position), MultiDownloadActivity.this);
            }
        });
    }

    @Override
    public void download(ArrayList<CommonModel> modelArrayList) {
        save(modelArrayList, false);
    }

    @Override
    public void share(ArrayList<CommonModel> modelArrayList) {
        save(modelArrayList, true);
    }

    /**
     * Copies each item's media URL (http, https or file) to its title and unique path in the
     * download folder, then, on the main thread, shares the copy or says it is saved.
     */
    private void save(final ArrayList<CommonModel> modelArrayList, final boolean share) {
        // The folder is read on the main thread before the worker starts. The lambda then captures
        // it as final.
        final File folder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        new Thread(() -> {
            for (CommonModel model : modelArrayList) {
                // The name is title followed by videoUniquePath, with no separator. An existing
                // file of that name is overwritten by copy.
                File file = new File(folder, model.getTitle() + model.getVideoUniquePath());
                // URL.openStream accepts file: as well as network URLs. A missing file throws
                // FileNotFoundException, which is caught below as an IOException.
                try (InputStream in = new URL(model.getVideoPath()).openStream()) {
                    StatusUtils.copy(in, file);
                    // Each item posts its own result, so a list of n items can give n toasts or n
                    // share choosers.
                    runOnUiThread(() -> {
                        if (share) {
                            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                            ShareUtils.shareMedia(this, ShareUtils.shareMode, uri, file.getPath());
                        } else {
                            Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "save: " + model.getVideoPath(), e);
                    // The failure is reported and the loop goes on to the next item.
                    runOnUiThread(() -> Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }
}
