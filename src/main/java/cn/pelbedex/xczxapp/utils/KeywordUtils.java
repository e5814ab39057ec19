/*
 * Builds the clickable "#keyword" prefix shown before a short-video title, and opens the
 * keyword-filtered feed when one is tapped. One shared instance, made from the application
 * context, holds the highlight colour that every span paints with. buildKeywordSpans appends one
 * span per keyword and then the title; a tapped span passes the item and its keyword to
 * openKeyword.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.util.StringUtils;
import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.activity.video.TikTok2Activity;
import cn.pelbedex.xczxapp.entity.ChannelItemEntity;

/**
 * 短视频标题中的话题关键词
 */
public class KeywordUtils {

    public static KeywordUtils instance;

    public int keywordColor;

    public KeywordUtils(Context context) {
        keywordColor = ContextCompat.getColor(context, R.color.main);
    }

    public static KeywordUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (KeywordUtils.class) {
                if (instance == null) {
                    // The application context is used so the shared instance holds no screen; the
                    // colour is read only once, here.
                    instance = new KeywordUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 生成"#关键词1 #关键词2 标题"，关键词高亮
     * <p>
     * item.getKeywords() is split on commas, Chinese commas and spaces. Tapping a keyword other than
     * currentKeyword opens the short-video feed filtered by it, starting from this item, the same way
     * the news lists open TikTok2Activity. The current one is only highlighted.
     *
     * @param item           条目
     * @param currentKeyword 当前列表的关键词，可为空
     */
    public CharSequence buildKeywordSpans(final ChannelItemEntity item, String currentKeyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String keywords = item.getKeywords();
        if (!StringUtils.isEmpty(keywords)) {
            // A leading separator still yields an empty first piece, which the next check skips:
            // ",a，b c" gives "", "a", "b", "c".
            for (final String keyword : keywords.split("[,，\\s]+")) {
                if (keyword.isEmpty()) {
                    continue;
                }
                // The comparison is exact and case-sensitive; a null currentKeyword makes every
                // keyword clickable.
                final boolean clickable = !keyword.equals(currentKeyword);
                int start = builder.length();
                builder.append('#').append(keyword);
                // The exclusive flags keep the space appended just after from joining the span.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (clickable) {
                            openKeyword(widget.getContext(), item, keyword);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // The current keyword is coloured and bold as well; only its tap does
                        // nothing.
                        ds.setColor(keywordColor);
                        ds.setFakeBoldText(true);
                        ds.setUnderlineText(false);
                    }
                }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(' ');
            }
        }
        // With no title, the text ends in the space after the last keyword.
        if (item.getDocumentNewsTitle() != null) {
            builder.append(item.getDocumentNewsTitle());
        }
        return builder;
    }

    private void openKeyword(Context context, ChannelItemEntity item, String keyword) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        bundle.putString("keyWord", keyword);
        bundle.putInt("fromType", 0);
        bundle.setClassLoader(item.getClass().getClassLoader());
        Intent intent = new Intent(context, TikTok2Activity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }
}
