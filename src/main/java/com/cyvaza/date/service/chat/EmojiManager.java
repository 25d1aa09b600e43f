/*
 * Loads a table of emoji text codes and their drawable images, then turns chat text into spans
 * that show those images. loadEmojis must run first: it stores the context, reads code names from
 * the asset face/face.xml and looks up a drawable id for each by its position, and the other
 * methods depend on the collections it builds. Bitmaps are decoded on first use and kept in an LRU
 * cache keyed by code name. getEmojiInfos works separately, pairing a string array resource with a
 * constant id array.
 */
package com.cyvaza.date.service.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.date.R;
import com.cyvaza.date.constant.EmojiResIds;
import com.cyvaza.date.entity.chat.ChatEmojiInfo;
import com.cyvaza.date.utils.CommonUtils2;
import com.cyvaza.date.utils.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EmojiManager {

    /**
     * Maps a code name to its drawable id; a name that appears twice keeps the id of its later
     * position.
     */
    protected Map<String, Integer> emojiIdMap;

    protected ArrayList<String> emojiNames;

    /**
     * Holds ids in name order; it stays shorter than emojiNames when there are more than 100
     * names.
     */
    protected ArrayList<Integer> emojiResIds;

    protected LruCache<String, Bitmap> bitmapCache;
    protected Context context;

    protected Bitmap loadResourceBitmap(int id) {
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return bitmap;
    }

    /**
     * On a cache miss the key must be a loaded name, since its id is unboxed from emojiIdMap
     * before decoding.
     */
    public Bitmap getEmojiBitmap(String key) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            bitmap = loadResourceBitmap(emojiIdMap.get(key));
            bitmapCache.put(key, bitmap);
        }
        return bitmap;
    }

    public List<String> getEmojiNames() {
        return emojiNames;
    }

    public void loadEmojis(Context ctx) throws IOException,
            IllegalAccessException, NoSuchFieldException,
            ParserConfigurationException, SAXException {
        this.context = ctx;
        emojiNames = new ArrayList<String>();
        emojiResIds = new ArrayList<Integer>();
        emojiIdMap = new HashMap<String, Integer>();

        bitmapCache = new LruCache<String, Bitmap>();
        // 读取XML
        InputStream in = null;
        try {
            in = context.getAssets().open("face/face.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(in);
            NodeList root = doc.getDocumentElement().getElementsByTagName(
                    "item");
            StringBuilder str = new StringBuilder();
            // Each item element's child node values are joined into one name, so an item split
            // into several text nodes still yields one code.
            for (int i = 0; i < root.getLength(); ++i) {
                NodeList node1 = root.item(i).getChildNodes();
                if (node1 != null) {
                    str.setLength(0);
                    for (int k = 0; k < node1.getLength(); ++k) {
                        str.append(node1.item(k).getNodeValue());
                    }
                }
                emojiNames.add(str.toString());
            }

        } finally {
            CommonUtils2.closeQuietly(in);
        }
        // 按序号从R.drawable中查找表情资源（f000 ~ f099）
        int i = 0;
        Field field = null;
        // The drawable field name is the index padded to three digits: index 7 gives f007 and
        // index 42 gives f042. Indices of 100 or more get no id, and a missing field throws
        // NoSuchFieldException out of this method.
        while (i < emojiNames.size()) {
            if (i < 10) {
                field = R.drawable.class.getDeclaredField("f00" + i);
                // R.drawable fields are static, so get(null) reads the int id.
                int id = Integer.parseInt(field.get(null).toString());

                emojiIdMap.put(emojiNames.get(i), id);

                emojiResIds.add(id);
            } else if (i < 100) {
                field = R.drawable.class.getDeclaredField("f0" + i);
                int id = Integer.parseInt(field.get(null).toString());

                emojiIdMap.put(emojiNames.get(i), id);

                emojiResIds.add(id);
            }
            ++i;
        }
    }

    /**
     * 将文本中的表情文字替换为表情图片的ImageSpan
     */
    public SpannableString toSpannable(String text) {
        SpannableString value = new SpannableString(text);
        int offset = 0;
        String face = null;
        int num = 0;
        // Names are scanned in list order, and each name's occurrences are found left to right
        // without overlap. For face "[x]" in "a[x]b[x]", the spans cover 1 to 4 and 5 to 8, with
        // the search resuming at the end of each match.
        for (int index = 0; index < emojiNames.size(); ++index) {
            face = emojiNames.get(index);
            num = face.length();
            offset = 0;

            int start = text.indexOf(face, offset);
            while (start != -1) {
                offset = start + num;
                Bitmap bitmap = getEmojiBitmap(face);
                value.setSpan(new ImageSpan(context, bitmap), start, offset,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(face, offset);
            }
        }
        return value;
    }

    public List<Integer> getEmojiResIds() {
        return emojiResIds;
    }

    public List<ChatEmojiInfo> getEmojiInfos() {
        List<ChatEmojiInfo> emojiInfos = new ArrayList<ChatEmojiInfo>();
        String[] faceNames = context.getResources().getStringArray(
                R.array.default_smiley_texts);
        // Entry i of the string array pairs with EMOJI_ICON_IDS[i], so the id array must be at
        // least as long as the string array.
        for (int i = 0; i < faceNames.length; i++) {
            emojiInfos.add(new ChatEmojiInfo(EmojiResIds.EMOJI_ICON_IDS[i],
                    faceNames[i]));
        }
        return emojiInfos;
    }


    // Other names callers use for toSpannable / getEmojiResIds / getEmojiInfos.
    public SpannableString buildSpannable(String text) {
        return toSpannable(text);
    }

    public List<Integer> getEmojiItems() {
        return getEmojiResIds();
    }

    public List<ChatEmojiInfo> getEmojiList() {
        return getEmojiInfos();
    }
}
