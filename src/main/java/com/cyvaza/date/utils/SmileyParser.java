/*
 * Replaces emoticon text in a CharSequence with inline images. The constructor loads the emoticon
 * strings from a string-array resource and pairs each with the icon id at the same index of
 * EmojiResIds.EMOJI_ICON_IDS. It then compiles one alternation regex of all the strings; the texts
 * must be loaded before the map and pattern are built. replaceSmileys covers each match with an
 * ImageSpan holding a thumbnail scaled to 32 dp square.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.date.R;
import com.cyvaza.date.constant.EmojiResIds;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: SmileyParser
 * @Description: 表情有关的操作工具类，比如：加载表情
 */
public class SmileyParser {
    private HashMap<String, Integer> smileyMap;
    private Pattern smileyPattern;
    private String[] smileyTexts;
    private Context context;

    public SmileyParser(Context context) {
        this.context = context;
        this.smileyTexts = this.context.getResources().getStringArray(R.array.default_smiley_texts);
        this.smileyMap = buildSmileyMap();
        this.smileyPattern = buildPattern();
    }

    /**
     * @param resId
     * @return Bitmap
     * @Description: 把bitmap缩小为32*32（dp）
     */
    private Bitmap loadThumbnail(int resId) {
        Drawable dr = context.getResources().getDrawable(resId);
        // The drawable must be a BitmapDrawable or the cast throws; a new thumbnail is built for
        // every match.
        Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();

        bitmap = ThumbnailUtils.extractThumbnail(bitmap, DensityUtil.dpToPx(32), DensityUtil.dpToPx(32));

        return bitmap;
    }

    private HashMap<String, Integer> buildSmileyMap() {
        int[] iconIds = EmojiResIds.EMOJI_ICON_IDS;
        // Pairing is by index, so the counts must match and a mismatch fails construction.
        if (iconIds.length != smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap<String, Integer> smileyMap = new HashMap<String, Integer>(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++) {
            // If a text appears twice, the later id wins.
            smileyMap.put(smileyTexts[i], iconIds[i]);
        }
        return smileyMap;
    }

    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');
        for (String s : smileyTexts) {
            // Quoting makes regex metacharacters in emoticon text match literally. Alternatives
            // are tried in array order, so a shorter text listed before a longer one with the same
            // prefix matches first.
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Turns the trailing '|' into the closing parenthesis; at least one text is needed, since
        // an empty array leaves the invalid pattern ")".
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * @param text
     * @return CharSequence
     * @Description: 替付表情文字为表情图片
     */
    public CharSequence replaceSmileys(CharSequence text) {

        // Null or empty input returns an empty String rather than a Spannable.
        if (text == null || text.toString().equals("")) {
            return "";
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = smileyPattern.matcher(text);

        while (matcher.find()) {
            // Every match is one of the map's keys because the pattern was built from the same
            // texts, so the lookup never returns null here.
            int resId = smileyMap.get(matcher.group());
            // With exclusive edges, text inserted right before or after the emoticon is not
            // covered by the image span.
            builder.setSpan(new ImageSpan(context, loadThumbnail(resId)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
}
