/*
 * Shows a mixed feed of news content and native media ads in a RecyclerView. getItemViewType sorts
 * each ContentAdData into one of four layouts, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder works out the same type again so that its casts match the holder that was
 * created. Content rows load their images with Glide and fill in the title, source and time. A tap
 * on a content row goes both to the content object and to an optional OnItemClickListener. Ad rows
 * fill in the icon, poster, title and description, may start an inline video, and send
 * download-button taps to the ad object. The backing list is read on every call and is never
 * copied.
 */
package cn.prilafen.news.wangfei.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.utils.NumberUtil;
import cn.prilafen.news.wangfei.view.irecyclerview.IViewHolder;

import com.bumptech.glide.Glide;
import com.qq.e.ads.ContentAdType;
import com.qq.e.ads.contentad.ContentAdData;
import com.qq.e.ads.contentad.ContentData;
import com.qq.e.ads.contentad.ContentType;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.BaseViewHolder> {

    /**
     * These view-type codes are shared by getItemViewType, onCreateViewHolder and
     * onBindViewHolder, so all three must keep agreeing on them.
     */
    private static final int BIG_IMG = 0;
    private static final int SMALL_IMG = 1;
    private static final int SMALL_THREE_IMG = 2;
    private static final int BIG_AD = 3;
    private final String TAG = NewsListAdapter.class.getSimpleName();
    /**
     * This is the caller's own list, stored as given, so any change to it must be followed by the
     * usual RecyclerView notify calls.
     */
    private ArrayList<ContentAdData> mNewsListNormalBeanList;
    private Context mContext;
    /**
     * This listener is optional and stays null until setOnItemClickListener is called;
     * notifyItemClick checks for null.
     */
    private OnItemClickListener mOnItemClickListener;

    public NewsListAdapter(Context context, ArrayList<ContentAdData> list) {
        this.mContext = context;
        this.mNewsListNormalBeanList = list;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BIG_IMG) {
            View view = View.inflate(mContext, R.layout.ad_news_big_pic, null);
            return new OneBigViewHolder(view);
        } else if (viewType == SMALL_IMG) { //small_one
            View view = View.inflate(mContext, R.layout.ad_news_normal, null);
            return new OneSmallViewHolder(view);
        } else if (viewType == SMALL_THREE_IMG) {//small_three
            View view = View.inflate(mContext, R.layout.ad_news_three_pic, null);
            return new ThreeImgViewHolder(view);
        } else {
            View view = View.inflate(mContext, R.layout.ad_item_ad, null);
            return new ADViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        ContentAdData contentAdData = mNewsListNormalBeanList.get(position);
        switch (getItemViewType(position)) {
            case BIG_IMG:
                OneBigViewHolder oneBigViewHolder = (OneBigViewHolder) holder;
                final ContentData contentData1 = (ContentData) contentAdData;
                // Only the first image is read here. The BIG_IMG type is chosen for any image
                // count except three, so this relies on the list holding at least one image.
                Glide.with(mContext).load(contentData1.getImages().get(0)).placeholder(R.drawable.defaultbg).crossFade().into(oneBigViewHolder.item_news_tv_img);
                oneBigViewHolder.item_news_tv_title.setText(contentData1.getTitle());
                oneBigViewHolder.item_news_tv_source.setText(contentData1.getFrom());
                // An ARTICLE shows its post time formatted as yyyy-MM-dd HH:mm. A VIDEO shows its
                // label instead. Any other content type leaves the time view as it was.
                if (contentData1.getContentType() == ContentType.ARTICLE) {
                    oneBigViewHolder.item_news_tv_time.setText(NumberUtil.TimeStamp2Date(contentData1.getPostTime() + "", "yyyy-MM-dd HH:mm"));
                } else if (contentData1.getContentType() == ContentType.VIDEO) {
                    oneBigViewHolder.item_news_tv_time.setText(contentData1.getLabel());
                }
                // The same row layout is passed to onExpouse and then gets the click listener, so
                // both use the one view.
                contentData1.onExpouse(oneBigViewHolder.item_news_linearlayout);
                oneBigViewHolder.item_news_linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The content object gets the tap first, and the adapter-level listener is
                        // told after it.
                        contentData1.onClick(view);
                        // The position is looked up at click time from the holder, not captured at
                        // bind time, so moved rows still report their current place.
                        notifyItemClick(view, holder);
                    }
                });
                break;
            case SMALL_IMG:
                OneSmallViewHolder oneSmallViewHolder = (OneSmallViewHolder) holder;
                final ContentData contentData2 = (ContentData) contentAdData;
                Glide.with(mContext).load(contentData2.getImages().get(0)).placeholder(R.drawable.defaultbg).crossFade().into(oneSmallViewHolder.item_news_tv_img);
                oneSmallViewHolder.item_news_tv_title.setText(contentData2.getTitle());
                oneSmallViewHolder.item_news_tv_source.setText(contentData2.getFrom());
                if (contentData2.getContentType() == ContentType.ARTICLE) {
                    oneSmallViewHolder.item_news_tv_time.setText(NumberUtil.TimeStamp2Date(contentData2.getPostTime() + "", "yyyy-MM-dd HH:mm"));
                } else if (contentData2.getContentType() == ContentType.VIDEO) {
                    oneSmallViewHolder.item_news_tv_time.setText(contentData2.getLabel());
                }
                contentData2.onExpouse(oneSmallViewHolder.item_news_linearlayout);
                oneSmallViewHolder.item_news_linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contentData2.onClick(view);
                        notifyItemClick(view, holder);
                    }
                });
                break;
            case SMALL_THREE_IMG:
                ThreeImgViewHolder threeImgViewHolder = (ThreeImgViewHolder) holder;
                final ContentData contentData3 = (ContentData) contentAdData;
                // All three indices are safe here: getItemViewType picks this type only when the
                // image list size is exactly 3.
                Glide.with(mContext).load(contentData3.getImages().get(0)).placeholder(R.drawable.defaultbg).crossFade().into(threeImgViewHolder.item_news_tv_img);
                Glide.with(mContext).load(contentData3.getImages().get(1)).placeholder(R.drawable.defaultbg).crossFade().into(threeImgViewHolder.item_news_tv_img_two);
                Glide.with(mContext).load(contentData3.getImages().get(2)).placeholder(R.drawable.defaultbg).crossFade().into(threeImgViewHolder.item_news_tv_img_three);
                threeImgViewHolder.item_news_tv_title.setText(contentData3.getTitle());
                threeImgViewHolder.item_news_tv_source.setText(contentData3.getFrom());
                if (contentData3.getContentType() == ContentType.ARTICLE) {
                    threeImgViewHolder.item_news_tv_time.setText(NumberUtil.TimeStamp2Date(contentData3.getPostTime() + "", "yyyy-MM-dd HH:mm"));
                } else if (contentData3.getContentType() == ContentType.VIDEO) {
                    threeImgViewHolder.item_news_tv_time.setText(contentData3.getLabel());
                }
                contentData3.onExpouse(threeImgViewHolder.item_news_linearlayout);
                threeImgViewHolder.item_news_linearlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contentData3.onClick(view);
                        notifyItemClick(view, holder);
                    }
                });
                break;
            case BIG_AD:
                final ADViewHolder adViewHolder = (ADViewHolder) holder;
                final NativeMediaADData nativeADDataRef = (NativeMediaADData) contentAdData;
                Glide.with(mContext).load(nativeADDataRef.getIconUrl()).placeholder(R.drawable.defaultbg).crossFade().into(adViewHolder.item_news_tv_img);
                Glide.with(mContext).load(nativeADDataRef.getImgUrl()).placeholder(R.drawable.defaultbg).crossFade().into(adViewHolder.imgPoster);
                adViewHolder.item_news_tv_title.setText(nativeADDataRef.getTitle());
                adViewHolder.textDesc.setText(nativeADDataRef.getDesc());
                // A recycled ad holder may have been showing video before. Every bind therefore
                // resets to poster-visible and media-hidden, and only a loaded video ad switches
                // back.
                adViewHolder.mediaView.setVisibility(View.GONE);
                adViewHolder.imgPoster.setVisibility(View.VISIBLE);
                // Video is shown only when the ad is a video and its video has finished loading.
                // Otherwise the static poster from getImgUrl stays in place.
                if(nativeADDataRef.isVideoAD() && nativeADDataRef.isVideoLoaded()){
                    // If the ad is already playing, its media view is left bound and is only made
                    // visible. The play button is hidden as well.
                    if(nativeADDataRef.isPlaying()){
                        adViewHolder.mediaView.setVisibility(View.VISIBLE);
                        adViewHolder.imgPoster.setVisibility(View.GONE);
                        adViewHolder.play.setVisibility(View.GONE);
                    }else{
                        adViewHolder.mediaView.setVisibility(View.VISIBLE);
                        adViewHolder.imgPoster.setVisibility(View.GONE);
                        // In the not-yet-playing case, the media view is bound before play() is
                        // called, and a new MediaListener is attached each time this branch runs.
                        nativeADDataRef.bindView(adViewHolder.mediaView, true);
                        nativeADDataRef.play();
                        nativeADDataRef.setMediaListener(new MediaListener() {
                            @Override
                            public void onVideoReady(long l) {
                                Log.i(TAG, "onVideoReady, videoDuration = " + l);
                            }

                            @Override
                            public void onVideoStart() {
                                Log.i(TAG, "onVideoStart");
                            }

                            @Override
                            public void onVideoPause() {
                                Log.i(TAG, "onVideoPause");

                            }

                            @Override
                            public void onVideoComplete() {
                                Log.i(TAG, "onVideoComplete");
                            }

                            @Override
                            public void onVideoError(AdError adError) {
                                Log.i(TAG, "onVideoError, errorCode: " + adError.getErrorCode());

                            }

                            @Override
                            public void onReplayButtonClicked() {
                                Log.i(TAG, "onReplayButtonClicked");

                            }

                            @Override
                            public void onADButtonClicked() {
                                Log.i(TAG, "onADButtonClicked");
                            }

                            @Override
                            public void onFullScreenChanged(boolean inFullScreen) {
                                Log.i(TAG, "onFullScreenChanged, inFullScreen = " + inFullScreen);
                                if (inFullScreen == true) {
                                    nativeADDataRef.setVolumeOn(true);
                                } else if (inFullScreen == false) {
                                    nativeADDataRef.setVolumeOn(false);
                                }
                            }
                        });
                    }
                }
                // The download button gets a fixed label on every bind, whatever the ad's state.
                adViewHolder.btnDownload.setText("开始下载");
                // The whole ad row layout is passed to onExposured. Only the download button, not
                // the row, forwards taps to the ad through onClicked.
                nativeADDataRef.onExposured(adViewHolder.rl_relativelayout);
                adViewHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nativeADDataRef.onClicked(view);
                    }
                });

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        ContentAdData contentAdData = mNewsListNormalBeanList.get(position);
        if (contentAdData.getType() == ContentAdType.AD) {
            return BIG_AD;
        }
        // Any item whose type is not AD is assumed to be a ContentData, because the cast is not
        // checked.
        ContentData data = (ContentData) contentAdData;
        boolean isBigPic = data.isBigPic();

        if (isBigPic) {
            return data.getImages().size() == 3 ? SMALL_THREE_IMG : BIG_IMG;
        } else {
            return data.getImages().size() == 3 ? SMALL_THREE_IMG : SMALL_IMG;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list gives 0 rows, and a null list is not
        // allowed.
        return mNewsListNormalBeanList.size() == 0 ? 0 : mNewsListNormalBeanList.size();
    }

    /**
     * The base holder looks up the title and main image shared by every layout. Subclasses can
     * rely on these two fields being filled before their own constructors run.
     */
    class BaseViewHolder extends IViewHolder {

        public TextView item_news_tv_title;
        public ImageView item_news_tv_img;

        public BaseViewHolder(View itemView) {
            super(itemView);
            item_news_tv_title = (TextView) itemView.findViewById(R.id.item_news_tv_title);
            item_news_tv_img = (ImageView) itemView.findViewById(R.id.item_news_tv_img);

        }

    }


    class OneBigViewHolder extends BaseViewHolder {
        public TextView item_news_tv_source, item_news_tv_time;
        public LinearLayout item_news_linearlayout;

        /**
         * The title and image lookups run again here after the base constructor has already done
         * them, and both store into the same inherited fields.
         */
        public OneBigViewHolder(View view) {
            super(view);
            item_news_tv_title = (TextView) view.findViewById(R.id.item_news_tv_title);
            item_news_tv_source = (TextView) view.findViewById(R.id.item_news_tv_source);
            item_news_tv_time = (TextView) view.findViewById(R.id.item_news_tv_time);
            item_news_tv_img = (ImageView) view.findViewById(R.id.item_news_tv_img);
            item_news_linearlayout = (LinearLayout) view.findViewById(R.id.item_news_linearlayout);

        }
    }

    class OneSmallViewHolder extends BaseViewHolder {
        public TextView item_news_tv_source, item_news_tv_time;
        public LinearLayout item_news_linearlayout;

        public OneSmallViewHolder(View view) {
            super(view);
            item_news_tv_title = (TextView) view.findViewById(R.id.item_news_tv_title);
            item_news_tv_source = (TextView) view.findViewById(R.id.item_news_tv_source);
            item_news_tv_time = (TextView) view.findViewById(R.id.item_news_tv_time);
            item_news_tv_img = (ImageView) view.findViewById(R.id.item_news_tv_img);
            item_news_linearlayout = (LinearLayout) view.findViewById(R.id.item_news_linearlayout);

        }
    }

    class ThreeImgViewHolder extends BaseViewHolder {
        public TextView item_news_tv_source, item_news_tv_time;
        public ImageView item_news_tv_img_two, item_news_tv_img_three;
        public LinearLayout item_news_linearlayout;


        /**
         * The title and first image come from the base constructor. Only the extra images and the
         * text fields are looked up here.
         */
        public ThreeImgViewHolder(View view) {
            super(view);
            item_news_tv_img_two = (ImageView) view.findViewById(R.id.item_news_tv_img_two);
            item_news_tv_img_three = (ImageView) view.findViewById(R.id.item_news_tv_img_three);
            item_news_tv_source = (TextView) view.findViewById(R.id.item_news_tv_source);
            item_news_tv_time = (TextView) view.findViewById(R.id.item_news_tv_time);
            item_news_linearlayout = (LinearLayout) view.findViewById(R.id.item_news_linearlayout);

        }
    }

    class ADViewHolder extends BaseViewHolder {
        public MediaView mediaView;
        public ImageView imgPoster;
        public TextView textDesc;
        public Button btnDownload;
        public Button play;
        public RelativeLayout rl_relativelayout;

        /**
         * These ids must exist in ad_item_ad, because onBindViewHolder uses every one of these
         * fields without a null check.
         */
        public ADViewHolder(View view) {
            super(view);
            mediaView = (MediaView) view.findViewById(R.id.gdt_media_view);
            imgPoster = (ImageView) view.findViewById(R.id.img_poster);
            textDesc = (TextView) view.findViewById(R.id.text_desc);
            btnDownload = (Button) view.findViewById(R.id.btn_download);
            play = (Button) view.findViewById(R.id.btn_play);
            rl_relativelayout = (RelativeLayout) view.findViewById(R.id.rl_relativelayout);
        }
    }

    /**
     * Receives the view that was tapped and the holder's adapter position at tap time. The type
     * parameter is never used by this adapter.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position);
    }

    /**
     * Replaces any earlier listener. Passing null turns off the callbacks from content rows.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Nothing is sent when no listener is set or when the holder reports a negative position. Ad
     * rows never call this method.
     */
    private void notifyItemClick(View view, BaseViewHolder holder) {
        int pos = holder.getIAdapterPosition();
        if (mOnItemClickListener != null && pos >= 0) {
            mOnItemClickListener.onItemClick(view, pos);
        }
    }

}
