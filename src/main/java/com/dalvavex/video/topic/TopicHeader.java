/*
 * Topic page header that shows a topic's title, subtitle, avatar and a dimmed background image,
 * and passes clicks on its back and share buttons outward. Child views are looked up in
 * onFinishInflate, so setData works only on an instance inflated from a layout containing those
 * ids.
 */
package com.dalvavex.video.topic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.image.ImageLoader;

public class TopicHeader extends RelativeLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView descView;
    private SimpleDraweeView avatarView;

    private SimpleDraweeView backgroundView;

    /**
     * Last non-null topic given to setData; passed to the listener on a share click and null
     * before any data arrives.
     */
    private CategoryInfo.Topic topic;

    public interface TopicHeaderClickListener {
        void onShareClick(CategoryInfo.Topic topic);
    }

    private TopicHeaderClickListener clickListener;

    public void setTopicHeaderClickListener(TopicHeaderClickListener listener) {
        clickListener = listener;
    }

    public TopicHeader(Context context) {
        this(context, null);
    }

    public TopicHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(CategoryInfo.Topic data) {
        if(data == null){
            // A null topic hides the whole header and leaves the earlier topic and view contents
            // unchanged.
            setVisibility(GONE);
            return;
        }
        topic = data;
        setVisibility(VISIBLE);
        nameView.setText(data.title);
        // An empty subtitle shows a default string instead of a blank line.
        descView.setText(TextUtils.isEmpty(data.subtitle) ? getContext().getString(R.string.topic_subtitle_default) : data.subtitle);
        ImageLoader.setImageUrl(avatarView, data.avatar);
        final String POSTER_IMAGE = data.cover;
        // The background uses the cover image, falling back to the avatar when the cover is empty.
        String backgroundImage = TextUtils.isEmpty(POSTER_IMAGE) ? data.avatar : POSTER_IMAGE;
        ImageLoader.setImageUrl(backgroundView, backgroundImage);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews(){
        nameView = (TextView) findViewById(R.id.topic_header_name);
        descView = (TextView) findViewById(R.id.topic_header_desc);
        avatarView = (SimpleDraweeView) findViewById(R.id.topic_header_avatar);
        backgroundView = (SimpleDraweeView) findViewById(R.id.topic_header_bg);
        NumberParser.setDimAlpha(backgroundView, 0.4f);
        findViewById(R.id.topic_header_back).setOnClickListener(this);
        findViewById(R.id.topic_header_share).setOnClickListener(this);
        // Share gets a click listener but starts hidden, so it fires only if something makes it
        // visible again.
        findViewById(R.id.topic_header_share).setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.topic_header_back) {
            // Back closes the hosting activity when the context is one and it is not already
            // finishing; other contexts are ignored.
            finishIfActivity(getContext());
        } else if (id == R.id.topic_header_share) {
            if(clickListener != null) {
                clickListener.onShareClick(topic);
            }
        }
    }

    private void finishIfActivity(Context c){
        if(c instanceof Activity) {
            Activity activity = (Activity) c;
            if(!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

}
