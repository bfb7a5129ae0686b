/*
 * Shows a mixed list of news entries and NativeExpressADView ads in a RecyclerView.
 * getItemViewType sorts each entry: an ad view becomes TYPE_AD, and a news Map becomes a
 * big-picture, three-picture or small-picture row based on its "ispicnews" and "miniimg02" values.
 * onCreateViewHolder inflates a matching layout for each type. onBindViewHolder fills in the text
 * and Glide images, or puts the ad view into its container and renders it. The list and the
 * ad-position map are the caller's own objects, so addADViewToPosition, removeADView and the
 * caller all change the same data.
 */
package cn.prilafen.news.wangfei.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.view.irecyclerview.IViewHolder;

import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapterBak extends RecyclerView.Adapter<NewsListAdapterBak.BaseViewHolder> {

    private final String TAG = NewsListAdapterBak.class.getSimpleName();

    private Context mContext;

    /**
     * Each entry is either a Map of news fields or a NativeExpressADView; the list reference is
     * kept as given, so changes made by the caller show up here.
     */
    private List<Object> mNewsListNormalBeanList;

    /**
     * Records each ad view with the position it was last bound at; a map passed to the constructor
     * replaces this one, so both sides share the records.
     */
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<NativeExpressADView, Integer>();

    /**
     * Type codes returned by getItemViewType; onCreateViewHolder treats any code other than the
     * three image types as an ad.
     */
    private static final int BIG_IMG = 0;
    private static final int SMALL_IMG = 1;
    private static final int THREE_IMG = 2;
    private static final int TYPE_AD = 3;

    /**
     * A null ad map keeps the empty map made at the field, so mAdViewPositionMap is never null.
     */
    public NewsListAdapterBak(Context context,List<Object> listBeans,HashMap<NativeExpressADView, Integer> mAdViewPositionMap) {
        this.mContext = context;
        this.mNewsListNormalBeanList = listBeans;
        if (mAdViewPositionMap != null) {
            this.mAdViewPositionMap = mAdViewPositionMap;
        }
    }

    @Override
    public NewsListAdapterBak.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BIG_IMG) {
            View bigImgView = View.inflate(mContext, R.layout.item_news_big_pic, null);
            return new BigImgViewHolder(bigImgView);
        } else if (viewType == THREE_IMG) {
            View threeImgView = View.inflate(mContext, R.layout.item_news_three_pic, null);
            return new ThreeImgViewHolder(threeImgView);
        } else if (viewType == SMALL_IMG) {
            View smallImgView = View.inflate(mContext, R.layout.item_news_normal, null);
            return new SmallImgViewHolder(smallImgView);
        } else {
            View adView = View.inflate(mContext, R.layout.item_express_ad, null);
            return new ADViewHolder(adView);
        }
    }

    @Override
    public void onBindViewHolder(NewsListAdapterBak.BaseViewHolder holder, int position) {

        // Any entry that is not an ad view must be a Map, or the cast throws ClassCastException.
        if (!(mNewsListNormalBeanList.get(position) instanceof NativeExpressADView)){
            Map map = (Map) mNewsListNormalBeanList.get(position);
            //取出"miniimg02"数据
            List<Map<String, String>> listImgUrl = (List<Map<String, String>>) map.get("miniimg02");
            // The first image URL, or null when "miniimg02" is missing or empty; this value is
            // used by all three image layouts.
            String url = (listImgUrl != null && !listImgUrl.isEmpty()) ? listImgUrl.get(0).get("src") : null;
            // Each news map must hold non-null "topic", "source", "date" and "url" values, or
            // toString throws NullPointerException.
            String profileTitle = map.get("topic").toString();
            String profileSource = map.get("source").toString();
            String beanDate = map.get("date").toString();
            String reallyUrl = map.get("url").toString();
            if (getItemViewType(position) == BIG_IMG) {
                BigImgViewHolder bigHolder = (BigImgViewHolder) holder;
                // Big pictures use the defaultbg_h placeholder, while setNetPicture uses
                // defaultbg.
                Glide.with(mContext).load(url).placeholder(R.drawable.defaultbg_h).crossFade().into(bigHolder.big_Image);
            } else if (getItemViewType(position) == THREE_IMG) {
                ThreeImgViewHolder threeHolder = (ThreeImgViewHolder) holder;
                setNetPicture(url, threeHolder.one_image);
                // THREE_IMG is chosen only when there are at least three URLs, so the list is
                // non-null here. Index 0 is already loaded above, indexes 1 and 2 fill the other
                // two images, and with four URLs index 3 is ignored.
                for (int i = 0; i < listImgUrl.size(); i++) {
                    if (i == 1) {
                        url = listImgUrl.get(i).get("src");
                        setNetPicture(url, threeHolder.two_image);
                    } else if (i == 2) {
                        url = listImgUrl.get(i).get("src");
                        setNetPicture(url, threeHolder.three_image);
                    }
                }
            } else if (getItemViewType(position) == SMALL_IMG) {
                SmallImgViewHolder smallHolder = (SmallImgViewHolder) holder;
                setNetPicture(url, smallHolder.item_news_tv_img);
            }
            holder.item_news_tv_title.setText(profileTitle);
            holder.item_news_tv_time.setText(beanDate);
            holder.item_news_tv_source.setText(profileSource);
            // The position is read from the holder at click time rather than captured from
            // position, so a click after rows shift reports the holder's position at that moment.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getIAdapterPosition();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                }
            });
        } else {
            NativeExpressADView adView = (NativeExpressADView) mNewsListNormalBeanList.get(position);
            // Written on every bind, so the map holds the most recent position for each ad.
            mAdViewPositionMap.put(adView, position); // 记录广告在列表中的位置
            ADViewHolder adHolder = (ADViewHolder) holder;
            // If this holder already shows this exact ad view, binding stops here, so the ad is
            // not re-added or rendered again.
            if (adHolder.container.getChildCount() > 0
                    && adHolder.container.getChildAt(0) == adView) {
                return;
            }

            // A recycled holder may still contain a different ad, which is cleared first.
            if (adHolder.container.getChildCount() > 0) {
                adHolder.container.removeAllViews();
            }
            // 将广告View添加到容器之前，如已有父容器则先从中移除
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adHolder.container.addView(adView);
            // 渲染广告
            adView.render();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ad views skip the checks and stay TYPE_AD. The "ispicnews" check comes first: a map with
        // "1" and five images is BIG_IMG, and "0" with two images is SMALL_IMG.
        int adsType = TYPE_AD;
        if (!(mNewsListNormalBeanList.get(position) instanceof NativeExpressADView)){
            Map map = (Map) mNewsListNormalBeanList.get(position);
            // "ispicnews" must be present, or toString throws NullPointerException.
            String isPicNews = map.get("ispicnews").toString();
            List<Map<String, String>> listImgUrl = (List<Map<String, String>>) map.get("miniimg02");
            if ("1".equals(isPicNews)) {
                adsType = BIG_IMG;
            } else if (listImgUrl != null && listImgUrl.size() >= 3) {
                adsType = THREE_IMG;
            } else {
                adsType = SMALL_IMG;
            }
        }
        return adsType;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return mNewsListNormalBeanList.size();
    }

    class BigImgViewHolder extends BaseViewHolder {
        public ImageView big_Image;

        public BigImgViewHolder(View view) {
            super(view);
            big_Image = (ImageView) view.findViewById(R.id.big_Image);
        }
    }

    class ThreeImgViewHolder extends BaseViewHolder {
        public ImageView one_image, two_image, three_image;

        public ThreeImgViewHolder(View view) {
            super(view);
            one_image = (ImageView) view.findViewById(R.id.one_image);
            two_image = (ImageView) view.findViewById(R.id.two_image);
            three_image = (ImageView) view.findViewById(R.id.three_image);
        }
    }

    class SmallImgViewHolder extends BaseViewHolder {
        public ImageView item_news_tv_img;

        public SmallImgViewHolder(View view) {
            super(view);
            item_news_tv_img = (ImageView) view.findViewById(R.id.item_news_tv_img);
        }
    }

    /**
     * Finds the four text views that every subtype shares; a layout without one of these ids
     * leaves that field null, because findViewById returns null.
     */
    class BaseViewHolder extends IViewHolder {
        public TextView item_news_tv_title;
        public TextView item_news_tv_time;
        public TextView item_news_tv_arrow;
        public TextView item_news_tv_source;

        public BaseViewHolder(View view) {
            super(view);
            item_news_tv_title = (TextView) view.findViewById(R.id.item_news_tv_title);
            item_news_tv_time = (TextView) view.findViewById(R.id.item_news_tv_time);
            item_news_tv_arrow = (TextView) view.findViewById(R.id.item_news_tv_arrow);
            item_news_tv_source = (TextView) view.findViewById(R.id.item_news_tv_source);
        }
    }

    class ADViewHolder extends BaseViewHolder {
        /**
         * The view group that holds the single ad view that onBindViewHolder adds.
         */
        public ViewGroup container;

        public ADViewHolder(View view) {
            super(view);
            container = (ViewGroup) view.findViewById(R.id.express_ad_container);
        }
    }

    /**
     * Shared loader for the three-image and small-image rows.
     */
    private void setNetPicture(String url, ImageView imageView) {
        Glide.with(mContext).load(url).placeholder(R.drawable.defaultbg).crossFade().into(imageView);
    }

    /**
     * Inserts only when 0 <= position < size, so position == size (appending) is refused, and a
     * null ad is ignored. The RecyclerView is not notified here, and the position map is updated
     * only when the ad is bound.
     */
    public void addADViewToPosition(int position, NativeExpressADView adView) {
        if (position >= 0 && position < mNewsListNormalBeanList.size() && adView != null) {
            mNewsListNormalBeanList.add(position, adView);
        }
    }

    /**
     * Removes whatever entry is at position; an out-of-range index throws from List.remove.
     * Rebinding every remaining row refreshes the stored positions and the click positions.
     */
    public void removeADView(int position, NativeExpressADView adView) {
        mNewsListNormalBeanList.remove(position);
        notifyItemRemoved(position); // position为adView的当前位置
        notifyItemRangeChanged(0, mNewsListNormalBeanList.size());
    }

    /**
     * Stays null until setOnItemClickListener is called; until then, clicks are checked and
     * ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position);
    }

    /**
     * 设置Item点击监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
