/*
 * Shows one status file on a page, as a JZ video player or as a Glide-loaded image, with share,
 * WhatsApp share and download actions. The from argument picks the mode. With from == 0, a video
 * shows only a thumbnail, the download action is shown, and both share actions save the file with
 * a mode string. With any other value, videos are set up for playback, the share actions send a
 * URI, and download is hidden. onCreateView decides isVideo, onPageSelected starts playback in the
 * non-zero mode, and onPause releases the player.
 */
package app.ui.media;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.ui.listener.PageSelectionListener;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.asoft.fast.videodownloader.activity.WhatsappFullScreenStatusActivity;
import com.asoft.fast.videodownloader.adservices.InterstitialAdUtils;
import com.asoft.fast.videodownloader.app.App;
import com.asoft.fast.videodownloader.model.ModelWhatsAppStatus;
import com.asoft.fast.videodownloader.utility.ShareUtils;
import com.asoft.fast.videodownloader.utility.StatusUtils;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.google.android.material.snackbar.Snackbar;

import downloader.video.videodownloader.R;

import java.io.File;
import java.net.URLConnection;

public class StatusVideoFragment extends Fragment implements PageSelectionListener {

    private JZVideoPlayerStandard videoPlayer;
    private ConstraintLayout shareLayout, whatsappShareLayout, downloadLayout;
    private ImageView thumbImage;
    private static final String TAG = StatusVideoFragment.class.getSimpleName();
    private ModelWhatsAppStatus model;
    /**
     * Cast from getActivity() in onCreateView, so any other host activity causes a
     * ClassCastException; every action reads its saveFolder.
     */
    private WhatsappFullScreenStatusActivity activity;
    private int from;
    private View touchView, instructionLayout;

    public StatusVideoFragment() {
    }

    /**
     * Matches ".mp4" anywhere in the path before checking the guessed MIME type, so "a.mp4.jpg"
     * counts as video, while "photo.jpg" gives "image/jpeg" and returns false. A null path throws
     * NullPointerException.
     */
    public static boolean isVideoFile(String path) {
        if (path.contains(".mp4")) {
            return true;
        }
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Both values go into the Bundle, so a fragment the system recreates keeps them.
     */
    public static StatusVideoFragment newInstance(int from, ModelWhatsAppStatus model) {
        StatusVideoFragment videoFragment = new StatusVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        args.putInt("from", from);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only video pages touch the player; image pages never set it up.
        if (isVideo) {
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (WhatsappFullScreenStatusActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_status_video_full, container, false);
        fadeInListener = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                anim.setDuration(500);
                anim.start();
            }
        };

        requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder);

        // getArguments() is null unless newInstance was used, and this line would then throw.
        model = (ModelWhatsAppStatus) getArguments().getSerializable("model");
        from = getArguments().getInt("from");
        videoPlayer = rootView.findViewById(R.id.videoplayerFull);
        thumbImage = rootView.findViewById(R.id.imgImageThumb);
        shareLayout = rootView.findViewById(R.id.clShareOption);
        whatsappShareLayout = rootView.findViewById(R.id.clWhatsappShare);
        downloadLayout = rootView.findViewById(R.id.clDownload);
        touchView = rootView.findViewById(R.id.viewTouch);
        instructionLayout = rootView.findViewById(R.id.flVideoInstruction);

        // Always returns false so touches still reach the views underneath. Press and release call
        // the player's static goOnPlayOnPause() and goOnPlayOnResume(), but only for video files
        // in the from != 0 mode.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (from != 0) {
                    if (isVideoFile(model.filePath)) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                JZVideoPlayer.goOnPlayOnPause();
                                return false;
                            }
                            case MotionEvent.ACTION_UP:
                                JZVideoPlayer.goOnPlayOnResume();
                                return false;
                            default:
                                break;
                        }
                    }
                }
                return false;
            }
        });

        // Decodes only "%2F" to "/" and "%3A" to ":"; no other escapes are touched.
        Log.e(TAG, "onCreateView: this.model.filePath->" + model.filePath.replace("%2F", "/").replace("%3A", ":"));
        if (isVideoFile(model.filePath)) {
            isVideo = true;
            // No player is set up in this mode; the file path goes to Glide as the thumbnail, and
            // the instruction layout is shown over it.
            if (from == 0) {
                Log.e(TAG, "onCreateView:File-> isFile->" + new File(model.getFilePath()).isFile());
                Log.e(TAG, "onCreateView:File-> getName->" + new File(model.getFilePath()).getName());
                Log.e(TAG, "onCreateView:File-> getAbsolutePath->" + new File(model.getFilePath()).getAbsolutePath());
                Log.e(TAG, "onCreateView: getParent->" + new File(model.getFilePath()).getParent());
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                        .load(model.getFilePath());
                requestBuilder.transition(GenericTransitionOptions.with(fadeInListener));
                requestBuilder.apply(requestOptions).into(thumbImage);
                thumbImage.setVisibility(View.VISIBLE);
                instructionLayout.setVisibility(View.VISIBLE);
                videoPlayer.setVisibility(View.GONE);
            } else {
                // The same two escapes are decoded before the file URI is built, so "a%2Fb.mp4"
                // becomes the file "a/b.mp4". Playback does not start here; it waits for
                // onPageSelected.
                videoPlayer.setUp(Uri.fromFile(new File(model.filePath.replace("%2F", "/").replace("%3A", ":"))).toString(), 0, "");
                thumbImage.setVisibility(View.GONE);
                instructionLayout.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
            }
        } else {
            // Images load the same way in both modes, and the instruction layout stays hidden.
            isVideo = false;
            RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                    .load(model.getFilePath());
            requestBuilder.transition(GenericTransitionOptions.with(fadeInListener));
            requestBuilder.apply(requestOptions).into(thumbImage);
            videoPlayer.setVisibility(View.GONE);
            instructionLayout.setVisibility(View.GONE);
            thumbImage.setVisibility(View.VISIBLE);
        }

        // Download only appears in the from == 0 mode, where the file has not been saved yet.
        if (from == 0) {
            downloadLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad request runs before the action on every tap, whichever mode is active.
                InterstitialAdUtils.getInstance(getContext()).showAdIfAvailable();
                if (from == 0) {
                    // In this mode sharing saves the file instead, passing the mode string "s"
                    // along with the activity's save folder.
                    StatusUtils.saveStatus(model.filePath, activity.saveFolder, "s", activity);
                } else {
                    // Paths starting with "content" are shared as that URI. Any other path
                    // is rewritten to a FileProvider URI under "<package>.provider". getUriForFile
                    // throws IllegalArgumentException if the file is outside the provider's
                    // configured paths.
                    Uri uri = Uri.parse(model.filePath);
                    if (!model.filePath.startsWith("content")) {
                        String authority = requireContext().getApplicationContext().getPackageName() + ".provider";
                        uri = FileProvider.getUriForFile(requireContext(), authority, new File(model.filePath));
                    }
                    // Gets both the resolved URI and the raw path.
                    ShareUtils.shareMedia(activity, ShareUtils.shareMode, uri, model.filePath);
                }
            }
        });

        whatsappShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitialAdUtils.getInstance(getContext()).showAdIfAvailable();
                if (from == 0) {
                    // Same save call as the share action, with the mode string "w".
                    StatusUtils.saveStatus(model.filePath, activity.saveFolder, "w", activity);
                } else {
                    Uri uri = Uri.parse(model.filePath);
                    if (!model.filePath.startsWith("content")) {
                        String authority = requireContext().getApplicationContext().getPackageName() + ".provider";
                        uri = FileProvider.getUriForFile(requireContext(), authority, new File(model.filePath));
                    }
                    // Passes the application instance rather than the hosting activity.
                    ShareUtils.shareToWhatsApp(App.getInstance(), ShareUtils.shareMode, uri);
                }
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitialAdUtils.getInstance(getContext()).showAdIfAvailable();
                // The saved check uses fileName while the save uses filePath. A repeat tap shows a
                // short snackbar instead of saving again.
                if (StatusUtils.isSaved(model.fileName, activity.saveFolder)) {
                    Snackbar.make(view, activity.getResources().getString(R.string.alreadysaved), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Same save call as the share actions, with the mode string "d".
                    StatusUtils.saveStatus(model.filePath, activity.saveFolder, "d", activity);
                }
            }
        });

        return rootView;
    }

    /**
     * Inflated in onCreateView and returned as the fragment's view; the views the listeners use
     * are found in it.
     */
    private View rootView;
    ViewPropertyTransition.Animator fadeInListener;
    private RequestOptions requestOptions;

    @Override
    public void onPageSelected() {
        if (isVideo) {
            if (videoPlayer != null) {
                if (from != 0) {
                    videoPlayer.startVideo();
                }
            }
        }
    }

    /**
     * Set in onCreateView and read by onPause and onPageSelected.
     */
    private boolean isVideo = false;
}
