/*
 * Binds suggestion strings to list rows, highlighting the first literal occurrence of the current
 * keyword in red through HTML and passing taps to an optional listener. The owning layout sets the
 * keyword and the item list together; each row reads the keyword field when it is bound.
 */
package com.dalvavex.video.search.remind;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchRemindAdapter extends BaseListAdapter<String> {
    private ItemClickListener itemClickListener;
    private String keyword;

    SearchRemindAdapter(Context context, @LayoutRes int layoutId) {
        super(context, layoutId);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void bindHolder(ViewHolder holder, final String item) {
        // Stays empty when the item or the keyword is empty. When the keyword does not occur in
        // the item, replaceFirst returns the item unchanged, so it is still rendered through
        // Html.fromHtml. Example: item "cat videos" with keyword "cat" becomes "<font
        // color=\"#FB3B3B\">cat</font> videos".
        String remindStr = "";
        if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(keyword)) {
            // the keyword is matched literally, not as a regular expression
            remindStr = item.replaceFirst(Pattern.quote(keyword),
                    Matcher.quoteReplacement("<font color=\"#FB3B3B\">" + keyword + "</font>"));
        }
        // Empty only when the item or the keyword was empty; the raw item is then shown as plain
        // text.
        if (!TextUtils.isEmpty(remindStr)) {
            holder.setText(R.id.remind_text, Html.fromHtml(remindStr));
        } else {
            holder.setText(R.id.remind_text, item);
        }

        // The listener field is read at click time, so a listener set after binding still gets
        // taps; with none set, taps do nothing.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Receives the tapped row's original string, without any highlight markup.
     */
    public interface ItemClickListener {
        void onItemClick(String text);
    }
}
