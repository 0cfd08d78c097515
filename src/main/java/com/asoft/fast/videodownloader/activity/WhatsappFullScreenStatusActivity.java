package com.asoft.fast.videodownloader.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.listener.PageSelectionListener;
import app.ui.media.StatusVideoFragment;

import com.asoft.fast.videodownloader.model.ModelWhatsAppStatus;

import downloader.video.videodownloader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The full-screen status viewer: one StatusVideoFragment a page for the intent's "list", opened
 * at "position", every page in the intent's "from" mode. Only the current page is resumed, so the
 * page that leaves is paused.
 */
public class WhatsappFullScreenStatusActivity extends AppCompatActivity {
    /**
     * Where statuses are saved: a folder in the app's external files, which the FileProvider
     * covers.
     */
    public File saveFolder;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        // mkdirs returns false when the folder already exists, which is why its result is not
        // used.
        saveFolder = new File(getExternalFilesDir(null), "Statuses");
        saveFolder.mkdirs();
        final ArrayList<ModelWhatsAppStatus> list = (ArrayList<ModelWhatsAppStatus>) getIntent().getSerializableExtra("list");
        // One mode applies to every page; it is 0 when the extra is absent.
        final int from = getIntent().getIntExtra("from", 0);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // current is the page last made primary and selected is the last one told; both are
            // compared by identity.
            private Object current, selected;

            @Override
            public int getCount() {
                return list.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return StatusVideoFragment.newInstance(from, list.get(position));
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);
                // setPrimaryItem may run many times in one update, so telling the page waits for
                // finishUpdate.
                current = object;
            }

            // The page that became current is told once the update is committed and its view exists.
            @Override
            public void finishUpdate(@NonNull ViewGroup container) {
                super.finishUpdate(container);
                // A page that stays current is not told again.
                if (current != selected) {
                    selected = current;
                    if (selected instanceof PageSelectionListener) {
                        ((PageSelectionListener) selected).onPageSelected();
                    }
                }
            }
        });
        // This runs after the adapter is set. The position is 0 when absent, and ViewPager keeps
        // the index within the pages.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
