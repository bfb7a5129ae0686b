/*
 * Header view for a media publisher's profile. It inflates its own child layout and fills it from
 * a MediaResInfo. Optional parts are hidden when there is nothing to show: the description when
 * empty, fans and the divider when the count is not positive, and the verified icon unless
 * verified is 1.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.image.ImageLoader;

public class MediaPublisherInfoView extends RelativeLayout {
	private SimpleDraweeView avatarView;
	private TextView nameView;
	private TextView descView;
	private TextView fansView;
	private TextView videoCountView;
	private ImageView verifiedIcon;

	/**
	 * Both constructors inflate the children, so the view works from code and from XML.
	 */
	public MediaPublisherInfoView(Context context) {
		super(context);
		initViews(context);
	}

	public MediaPublisherInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public void bindData(MediaResInfo info) {
		ImageLoader.setImageUrl(avatarView, info.avatarUrl);
		nameView.setText(info.authorName);

		// An empty description hides its line instead of leaving a blank row.
		if (TextUtils.isEmpty(info.description)) {
			descView.setVisibility(GONE);
		} else {
			descView.setVisibility(VISIBLE);
			descView.setText(info.description);
		}

		// The video total is formatted by formatCount with the same unit patterns as the fans
		// count.
		videoCountView.setText(getContext().getString(R.string.media_publisher_video_count, NumberFormatUtils.formatCount(info.videoTotal, "%1$d万","%1$s亿")));
		// Fans count and divider are hidden or shown together; zero or a negative count hides
		// both.
		if (info.fansCount <= 0) {
			fansView.setVisibility(GONE);

			// The divider is looked up on each bind and null-checked, so a layout without it still
			// works.
			View dividerView = findViewById(R.id.divider);
			if (dividerView != null) {
				dividerView.setVisibility(GONE);
			}
		} else {
			fansView.setVisibility(VISIBLE);
			View dividerView = findViewById(R.id.divider);
			if (dividerView != null) {
				dividerView.setVisibility(VISIBLE);
			}
			fansView.setText(getContext().getString(R.string.media_publisher_fans_count, NumberFormatUtils.formatCount(info.fansCount, "%1$d万","%1$s亿")));
		}

		// Only the exact value 1 shows the badge.
		if (info.verified == 1) {
			verifiedIcon.setVisibility(View.VISIBLE);
		} else {
			verifiedIcon.setVisibility(View.GONE);
		}
	}

	protected void initViews(Context context) {
		// The layout is inflated into this RelativeLayout, so the findViewById calls below search
		// its new children.
		LayoutInflater.from(context).inflate(R.layout.view_media_publisher_info, this);

		avatarView = (SimpleDraweeView) findViewById(R.id.avater_view);
		nameView = (TextView) findViewById(R.id.personal_info_name);
		descView = (TextView) findViewById(R.id.personal_info_desc);
		fansView = (TextView) findViewById(R.id.personal_info_fans_num);
		videoCountView = (TextView) findViewById(R.id.personal_info_video_num);
		verifiedIcon = (ImageView)findViewById(R.id.imageV);
	}

	/**
	 * Callbacks implemented by MediaPublisherFragment.
	 */
	public interface Listener {
		void onRetry();
		void onFocusClick();
	}
}
