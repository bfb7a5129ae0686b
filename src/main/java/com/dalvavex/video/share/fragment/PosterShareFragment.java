/*
 * Builds a share poster for one video from VideoResInfo arguments: a card with cover, title, play
 * count and duration laid over a blurred copy of the cover. The share and save buttons both
 * flatten the on-screen views into one bitmap through capturePoster, which draws the card's
 * drawing cache and a logo onto the background layout's cache. share passes that bitmap to
 * ShareDialogHelper with a callback that closes the activity. save writes it as a JPEG through
 * savePosterToGallery and registers it with the media store. Each button reports a stat event;
 * close and save always end the host activity, while share ends it on failure or through its
 * callback.
 */
package com.dalvavex.video.share.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.AppStorage;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragment;
import com.dalvavex.video.util.BlurUtil;
import com.dalvavex.video.cache.MaxValueCache;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.widget.CenterTextLinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PosterShareFragment extends BaseFragment implements View.OnClickListener {

    private CenterTextLinearLayout titleLayout;

    private TextView countText;

    private TextView durationText;

    private SimpleDraweeView videoWrap;

    private SimpleDraweeView backgroundView;

    private ImageView closeButton;

    private LinearLayout shareButton;

    private LinearLayout saveButton;

    private LinearLayout posterLayout;

    private FrameLayout backLayout;

    private VideoResInfo videoInfo;

    /**
     * refer and label come from the arguments and go into every stat event and into the share
     * dialog.
     */
    private String refer;

    private String label;

    /**
     * Replaced with a new instance on each share tap.
     */
    private ShareCallback shareCallback;

    public static PosterShareFragment newInstance(Bundle bundle) {
        PosterShareFragment fragment = new PosterShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_poster_layout, container, false);

        initViews(parent);
        loadData();

        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View parent) {

        titleLayout = parent.findViewById(R.id.title);
        countText = parent.findViewById(R.id.count);
        durationText = parent.findViewById(R.id.duration);
        videoWrap = parent.findViewById(R.id.video_wrap);

        // Rounds only the top-left and top-right corners, 18 pixels each, so the cover's bottom
        // edge stays square against the text below.
        GenericDraweeHierarchy hierarchy =
                GenericDraweeHierarchyBuilder.newInstance(getResources())
                        .setRoundingParams(RoundingParams.fromCornersRadii(18f, 18f, 0f, 0f))
                        .build();
        videoWrap.setHierarchy(hierarchy);

        shareButton = parent.findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        saveButton = parent.findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        closeButton = parent.findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        posterLayout = parent.findViewById(R.id.poster_main);
        backLayout = parent.findViewById(R.id.backLayout);
        backgroundView = parent.findViewById(R.id.background);
    }

    private void loadData() {
        if (getArguments() != null) {
            videoInfo = (VideoResInfo)getArguments().getParcelable("videoResInfo");
            refer = getArguments().getString("refer");
            label = getArguments().getString("label");
        }

        // Without a VideoResInfo the activity is finished before any field of it is read; if no
        // activity is attached, setup carries on.
        if (videoInfo == null && getActivity() != null) {
            getActivity().finish();
            return;
        }

        onLayoutReady();
        // The same cover URL feeds both the sharp card image and the blurred background.
        ImageLoader.setImageUrl(videoWrap, videoInfo.coverUrl);
        loadBackground(videoInfo.coverUrl);
        titleLayout.setText(videoInfo.title);

        // The play count is passed through MaxValueCache.updateMax, keyed by videoId, and then
        // shortened by NumberFormatUtils using the two unit patterns before it fills the
        // play-count format.
        countText.setText(String.format(getActivity().getResources().getString(R.string.video_list_item_play_count_format),
                NumberFormatUtils.formatCount(MaxValueCache.getInstance().updateMax(
                        videoInfo.videoId, videoInfo.playCount), "%1$d万", "%1$s亿")));

        // A value like "03:25" splits into "03" and "25" for the duration format; a value without
        // a colon throws on minAndSec[1], and a null value throws on split, so the catch shows the
        // raw text, which is "null" for a null value.
        try {
            String[] minAndSec = videoInfo.duration.split(":");
            durationText.setText(String.format(getActivity().getResources().getString(R.string.poster_video_duration), minAndSec[0], minAndSec[1]));
        } catch (Exception e) {
            durationText.setText("" + videoInfo.duration);
        }

    }

    /**
     * Fetches the decoded cover through the Fresco pipeline and delivers it on the UI thread, so
     * the callback can set the view directly.
     */
    private void loadBackground(String coverUrl) {
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(coverUrl))
                .setProgressiveRenderingEnabled(true)
                .build();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, getContext());
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (bitmap != null) {
                    // The blur uses radius 15; a null bitmap leaves the background unchanged, and
                    // so does the empty failure callback.
                    Bitmap blur = BlurUtil.blurBitmap(getContext(),
                            bitmap, 15.0F);
                    backgroundView.setImageBitmap(blur);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {

            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.share) {
            share();
        } else if (id == R.id.save) {
            save();
        } else if (id == R.id.close) {
            StatHelper.reportVideoEventRefer(getActivity(), "scream_share2", videoInfo.videoId, "clickposter_cancel", label, refer);
            finishActivity();
        }
    }

    private void share() {

        StatHelper.reportVideoEventRefer(getActivity(), "scream_share2", videoInfo.videoId,
                "clickposter_share", label, refer);

        // The poster is captured before the dialog opens, so it matches what is on screen at the
        // moment of the tap.
        Bitmap bitmap = capturePoster();

        shareCallback = new ShareCallback() {
            @Override
            public void onStart() {
                ToastUtil.show(AppContextHolder.getContext(),
                        AppContextHolder.getContext().getString(R.string.share_cancel),
                        Toast.LENGTH_SHORT);
                finishActivity();
            }

            @Override
            public void onSuccess() {
                finishActivity();
            }

            @Override
            public void onFailure() {
                finishActivity();
            }
        };

        // A failed capture never opens the dialog; it shows the share_fail toast and closes the
        // screen.
        if (bitmap != null) {
            ShareDialogHelper.showShareDialog(getActivity(),
                    videoInfo,
                    null,
                    label,
                    refer,
                    getContext().getString(R.string.text_share_video),
                    ShareHelper.ShareType.SHARE_POSTER,
                    null,
                    bitmap,
                    shareCallback);
        } else {
            ToastUtil.show(AppContextHolder.getContext(),
                    AppContextHolder.getContext().getString(R.string.share_fail),
                    Toast.LENGTH_SHORT);
            finishActivity();
        }
    }

    /**
     * Reports the download event and shows a success or failure toast, and the activity finishes
     * on every path.
     */
    private void save() {
        StatHelper.reportVideoEventRefer(getActivity(), "scream_share2", videoInfo.videoId,
                "clickposter_download", label, refer);
        Bitmap bitmap = capturePoster();
        if (bitmap != null) {
            if (savePosterToGallery( getActivity(), bitmap) ) {
                ToastUtil.showShort(getActivity(), R.string.poster_save_success);
            } else {
                ToastUtil.showShort(getActivity(), R.string.poster_save_fail);
            }
        } else {
            ToastUtil.showShort(getActivity(), R.string.poster_save_fail);
        }
        finishActivity();
    }

    private Bitmap capturePoster() {
        try {
            // Both layouts are captured first; without a background the card alone is returned,
            // and without a card the result is null.
            Bitmap backBit = captureBackLayout();
            Bitmap topBit = captureMainLayout();
            if (backBit == null) {
                return topBit;
            }
            if (topBit == null) {
                return null;
            }
            int height = backBit.getHeight();

            int left = DensityUtils.dp2px(20.0F);
            // The card is drawn 20dp from the left with its top 544dp above the background's
            // bottom; at density 3 with a 1920px background that is x 60px, y 1920 - 1632 = 288px.
            int top = DensityUtils.dp2px(544.0F);

            Canvas canvas = new Canvas(backBit);

            canvas.drawBitmap(topBit, left, height - top, null);

            // The logo is drawn at 110dp from the left and 70dp above the bottom, on the same
            // background bitmap.
            Bitmap logoBit = BitmapFactory.decodeResource(getResources(), R.drawable.poster_logo);
            if (logoBit != null) {
                canvas.drawBitmap(logoBit, DensityUtils.dp2px(110.0F), height - DensityUtils.dp2px(70.0F), null);
            }

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            return backBit;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the view's drawing cache, which Android leaves null when, for example, the view has
     * zero size; the result is the cache bitmap itself, and capturePoster draws on it directly.
     */
    private Bitmap captureBackLayout() {
        try {
            backLayout.setDrawingCacheEnabled(true);
            backLayout.buildDrawingCache();
            return backLayout.getDrawingCache();
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap captureMainLayout() {
        try {
            posterLayout.setDrawingCacheEnabled(true);
            posterLayout.buildDrawingCache();
            return posterLayout.getDrawingCache();
        } catch (Exception e) {
            return null;
        }
    }


    private void finishActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Static so that it needs only a Context; the return value is the result of bitmap.compress,
     * and an IOException gives false.
     */
    public static boolean savePosterToGallery(Context context, Bitmap bitmap)  {
        boolean isSaveSuccess = false;
        try {
            // The folder ksp_pic under the app directory is created on first use.
            String sdCardDir = AppStorage.getAppDirPath() + File.separator + "ksp_pic";
            File sdDir = new File(sdCardDir);
            if (!sdDir.exists()) {
                sdDir.mkdirs();
            }
            // The current time in milliseconds names the file, so files saved at different moments
            // do not overwrite each other.
            String fileName = "" + System.currentTimeMillis() + ".jpg";
            File file = new File(sdDir, fileName);
            FileOutputStream outStream = new FileOutputStream(file);
            try {
                // JPEG at quality 60; the stream is closed in the finally block even if compress
                // or flush throws.
                isSaveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
                outStream.flush();
            } finally {
                outStream.close();
            }
            // Also inserts the file into MediaStore with the file name as its title; a
            // FileNotFoundException from this call is caught as an IOException.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);

            // 通知相册更新
            Uri localUri = Uri.fromFile(file);
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
            context.sendBroadcast(localIntent);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return isSaveSuccess ? true: false;
    }


    private void onLayoutReady() {
    }



    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return null;
    }
}
