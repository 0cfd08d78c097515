/*
 * Shows one CommonModel item as a zoomable preview image, or as a video played in a VideoView, and
 * sends a one-item list built from it to a MultiActionListener when the download or share button
 * is tapped. newInstance puts the model in the arguments, and onCreate reads it back along with
 * the listener, the fade-in animator and the Glide options. onViewCreated then calls bindContent,
 * which picks image or video mode and wires the play/pause icon, the video touch handler and both
 * buttons. The fields set in bindContent are later read by onPause, which pauses, and by onStop,
 * which stops playback.
 */
package app.ui.media;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.asoft.fast.videodownloader.model.CommonModel;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.ViewPropertyTransition;
import com.ortiz.touchview.TouchImageView;

import downloader.video.videodownloader.R;

import java.util.ArrayList;

public class MultiDownloadFragment extends Fragment {
    /**
     * Both methods receive a new list holding exactly one freshly built CommonModel, never the
     * bound model itself.
     */
    public interface MultiActionListener {
        void share(ArrayList<CommonModel> modelArrayList);

        void download(ArrayList<CommonModel> modelArrayList);
    }

    /**
     * Set in onCreate and used by Glide and resource lookups in bindContent, so onCreate must run
     * before the view is bound.
     */
    Context context;

    /**
     * Its getVideoPath() must not be null, because bindContent and both button handlers call
     * isEmpty() on it.
     */
    private CommonModel model;
    /**
     * Assigned in bindContent, so it stays null until the view is created; onPause and onStop
     * check for that.
     */
    private VideoView videoView;
    private ImageView playPauseIcon;
    private View progressLoader, skyLayout;
    private Button downloadButton;
    private Button shareButton;
    /**
     * Public and set directly by newInstance rather than through the Bundle. When it is null,
     * button taps still build the item but nothing is sent.
     */
    public MultiActionListener listener;

    /**
     * model goes into a Bundle under the key "model", which onCreate reads back, so a fragment the
     * system recreates keeps it. A recreated fragment takes the host activity as its listener.
     */
    public static MultiDownloadFragment newInstance(CommonModel model, MultiActionListener listener) {
        MultiDownloadFragment f = new MultiDownloadFragment();
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        f.setArguments(args);
        f.listener = listener;
        return f;
    }

    private void findViews(View view) {
        final TouchImageView imgContentImage = view.findViewById(R.id.imgpreview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by the time onCreate runs, so this holds the host context,
        // which the fallback listener check below depends on.
        context = getContext();
        // requireArguments throws IllegalStateException when no arguments were set, so the
        // fragment has to be created through newInstance.
        model = (CommonModel) requireArguments().getSerializable("model");
        // A listener passed to newInstance takes priority; the host context is only used when none
        // is set.
        if (listener == null && context instanceof MultiActionListener) {
            listener = (MultiActionListener) context;
        }
        // Applied to each Glide load in bindContent: the target view starts fully transparent and
        // fades to opaque over 500 ms.
        fadeInListener = new ViewPropertyTransition.Animator() {
            @Override
            public void animate(View view) {
                view.setAlpha(0f);
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                anim.setDuration(500);
                anim.start();
            }
        };
        // The same placeholder drawable appears while the image loads and again if the load fails.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.multi_video_download_fragment, container, false);
        findViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MultiDownloader", "onDestroy: called");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("MultiDownloader", "onDestroyView: called");
    }

    ViewPropertyTransition.Animator fadeInListener;
    private RequestOptions requestOptions;

    @Override
    public void onPause() {
        super.onPause();
        Log.e("MultiDownloader", "onPause: called");
        // Only pauses; the player stays prepared so playback can resume, while onStop releases it.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        Log.e("MultiDownloader", "onStop: called");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding waits until this point so that every findViewById in bindContent runs on the
        // inflated view.
        bindContent(model, view);
    }

    /**
     * Chooses between three modes. A non-empty video path whose unique path contains ".jpg" gives
     * image mode. A non-empty video path with any other unique path, including null, gives video
     * mode. An empty video path gives image mode. For example, video path "a.mp4" with unique path
     * "x.jpg" stays an image, and the same path with unique path null plays as video.
     */
    private void bindContent(CommonModel model, View v) {
        final TouchImageView imgContentImage = v.findViewById(R.id.imgpreview);
        playPauseIcon = v.findViewById(R.id.vdopause);
        downloadButton = v.findViewById(R.id.btndownload);
        shareButton = v.findViewById(R.id.btnshare);
        skyLayout = v.findViewById(R.id.skyLayout);
        progressLoader = v.findViewById(R.id.progressLoader);
        videoView = v.findViewById(R.id.vdo_ContentVideo);
        imgContentImage.setVisibility(View.VISIBLE);
        // The preview image is loaded in every mode, so it covers the VideoView until the video is
        // prepared.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(model.getImagePath());
        requestBuilder.transition(GenericTransitionOptions.with(fadeInListener));
        requestBuilder.apply(requestOptions).into(imgContentImage);
        if (videoView != null) {
            Log.e("MultiDownloader", "OnSuccess: musicallyModel.getVideoPath():" + model.getVideoPath());
            if (!model.getVideoPath().isEmpty()) {
                if (model.getVideoUniquePath() != null && model.getVideoUniquePath().contains(".jpg")) {
                    videoView.setOnClickListener(null);
                    videoView.setOnTouchListener(null);
                    // INVISIBLE keeps the VideoView's layout space while hiding it, unlike GONE.
                    videoView.setVisibility(View.INVISIBLE);
                    imgContentImage.setVisibility(View.VISIBLE);
                    skyLayout.setVisibility(View.VISIBLE);
                } else {
                    Log.e("MultiDownloader", "OnSuccess: videourl is not empty");
                    videoView.setVisibility(View.VISIBLE);
                    imgContentImage.setVisibility(View.VISIBLE);
                    // The loader stays visible until 1500 ms after the video is prepared.
                    progressLoader.setVisibility(View.VISIBLE);
                    skyLayout.setVisibility(View.VISIBLE);
                    Uri video = Uri.parse(model.getVideoPath());
                    MediaController mediaController = new MediaController(context);
                    mediaController.setAnchorView(videoView);
                    mediaController.setMediaPlayer(videoView);
                    // No controller is attached to the view, so playback is driven only by
                    // playPauseIcon and onVideoTouch.
                    videoView.setMediaController(null);
                    videoView.setVideoURI(video);
                    videoView.requestFocus();
                    // Playback does not start on its own. Preparing only shows the play icon; the
                    // preview image, sky layout and loader are hidden 1500 ms later.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Log.e("MultiDownloader", "onPrepared: called");
                            playPauseIcon.setImageResource(R.drawable.ic_play);
                            // Posting to the main looper makes the visibility changes run on the
                            // UI thread.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    videoView.setVisibility(View.VISIBLE);
                                    imgContentImage.setVisibility(View.GONE);
                                    skyLayout.setVisibility(View.GONE);
                                    progressLoader.setVisibility(View.GONE);
                                }
                            }, 1500);
                            playPauseIcon.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                Log.e("MultiDownloader", "OnSuccess: videourl is  empty");
                videoView.setOnClickListener(null);
                videoView.setOnTouchListener(null);
                imgContentImage.setVisibility(View.VISIBLE);
                skyLayout.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
            }
            // The buttons are shown, enabled and styled in all three modes, but only when the
            // VideoView was found.
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            downloadButton.setEnabled(true);
            shareButton.setEnabled(true);
            downloadButton.setTextColor(context.getResources().getColor(R.color.white));
            shareButton.setTextColor(context.getResources().getColor(R.color.white));
            downloadButton.setBackgroundResource(R.drawable.main_gradi_btn);
            shareButton.setBackgroundResource(R.drawable.main_gradi_btn);
            downloadButton.setTextColor(context.getResources().getColor(R.color.white));
            shareButton.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Hides the preview image on every tap. When the video is playing, it pauses and leaves
        // the icon visible as a play icon; otherwise it starts playback and hides the icon.
        playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgContentImage.setVisibility(View.GONE);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseIcon.setImageResource(R.drawable.ic_play);
                    return;
                }
                videoView.start();
                playPauseIcon.setVisibility(View.GONE);
            }
        });
        // Installed in every mode, so this replaces the null touch listener set in the image
        // branches above.
        videoView.setOnTouchListener((v1, event) -> onVideoTouch(v1, event));
        // The item it builds depends on the mode. Both image modes copy the image path into both
        // the image and video fields and set the unique path to ".jpg". Video mode copies the
        // video path and sets ".mp4". The title is the current epoch time in milliseconds as a
        // decimal string.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!model.getVideoPath().isEmpty()) {
                    if (model.getVideoUniquePath() != null && model.getVideoUniquePath().contains(".jpg")) {
                        CommonModel responseDataModel = new CommonModel();
                        responseDataModel.setImagePath(model.getImagePath());
                        responseDataModel.setVideoPath(model.getImagePath());
                        responseDataModel.setTitle(String.valueOf(System.currentTimeMillis()));
                        responseDataModel.setVideoUniquePath(".jpg");
                        // With no listener the built item is dropped without notice.
                        if (listener != null) {
                            ArrayList<CommonModel> modelArrayList = new ArrayList<>();
                            modelArrayList.add(responseDataModel);
                            listener.download(modelArrayList);
                        }
                    } else {
                        CommonModel responseDataModel = new CommonModel();
                        responseDataModel.setImagePath(model.getImagePath());
                        responseDataModel.setVideoPath(model.getVideoPath());
                        responseDataModel.setTitle(String.valueOf(System.currentTimeMillis()));
                        responseDataModel.setVideoUniquePath(".mp4");
                        if (listener != null) {
                            ArrayList<CommonModel> modelArrayList = new ArrayList<>();
                            modelArrayList.add(responseDataModel);
                            listener.download(modelArrayList);
                        }
                    }
                } else {
                    CommonModel responseDataModel = new CommonModel();
                    responseDataModel.setImagePath(model.getImagePath());
                    responseDataModel.setVideoPath(model.getImagePath());
                    responseDataModel.setTitle(String.valueOf(System.currentTimeMillis()));
                    responseDataModel.setVideoUniquePath(".jpg");
                    if (listener != null) {
                        ArrayList<CommonModel> modelArrayList = new ArrayList<>();
                        modelArrayList.add(responseDataModel);
                        listener.download(modelArrayList);
                    }
                }
            }
        });
        // Mirrors the download handler case by case, building the same item and calling share
        // instead of download.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!model.getVideoPath().isEmpty()) {
                    if (model.getVideoUniquePath() != null && model.getVideoUniquePath().contains(".jpg")) {
                        CommonModel responseDataModel = new CommonModel();
                        responseDataModel.setImagePath(model.getImagePath());
                        responseDataModel.setVideoPath(model.getImagePath());
                        responseDataModel.setTitle(String.valueOf(System.currentTimeMillis()));
                        responseDataModel.setVideoUniquePath(".jpg");
                        if (listener != null) {
                            ArrayList<CommonModel> modelArrayList = new ArrayList<>();
                            modelArrayList.add(responseDataModel);
                            listener.share(modelArrayList);
                        }
                    } else {
                        CommonModel responseDataModel = new CommonModel();
                        responseDataModel.setImagePath(model.getImagePath());
                        responseDataModel.setVideoPath(model.getVideoPath());
                        responseDataModel.setTitle(String.valueOf(System.currentTimeMillis()));
                        responseDataModel.setVideoUniquePath(".mp4");
                        if (listener != null) {
                            ArrayList<CommonModel> modelArrayList = new ArrayList<>();
                            modelArrayList.add(responseDataModel);
                            listener.share(modelArrayList);
                        }
                    }
                } else {
                    CommonModel responseDataModel = new CommonModel();
                    responseDataModel.setImagePath(model.getImagePath());
                    responseDataModel.setVideoPath(model.getImagePath());
                    responseDataModel.setTitle(String.valueOf(System.currentTimeMillis()));
                    responseDataModel.setVideoUniquePath(".jpg");
                    if (listener != null) {
                        ArrayList<CommonModel> modelArrayList = new ArrayList<>();
                        modelArrayList.add(responseDataModel);
                        listener.share(modelArrayList);
                    }
                }
            }
        });
    }

    /**
     * Runs for every MotionEvent delivered to the listener, not only taps, and always returns
     * false, so the event still passes on to the VideoView's own touch handling.
     */
    private boolean onVideoTouch(View v, MotionEvent event) {
        // When the icon is already on screen, a touch only hides it.
        if (playPauseIcon.isShown()) {
            playPauseIcon.setVisibility(View.GONE);
            return false;
        }
        // While playing, it shows a pause icon that hides itself after 2000 ms if playback is
        // still running then; while paused, it shows a play icon that stays.
        if (this.videoView.isPlaying()) {
            playPauseIcon.setImageResource(R.drawable.ic_pause);
            // Handler() binds to the looper of the calling thread, which is the main thread for
            // touch callbacks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView.isPlaying()) {
                        playPauseIcon.setVisibility(View.GONE);
                    }
                }
            }, 2000);
        } else {
            playPauseIcon.setImageResource(R.drawable.ic_play);
        }
        playPauseIcon.setVisibility(View.VISIBLE);
        return false;
    }
}
