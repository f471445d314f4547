/*
 * Decodes emoji images from assets into a bitmap cache keyed by filter name, and turns bracketed
 * tokens in text into inline images. The static block reads the filter names from a string-array
 * resource and sizes the cache to their count. loadEmojis decodes every name on a background
 * thread and fills both the cache and the emoji list, while getBitmap decodes one missing entry on
 * demand. setTextWithEmoji and hasBitmap read only the cache, so they see an emoji only after a
 * loader has stored it.
 */
package com.dorvatia.love.im.face;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.LruCache;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.DisplayUtils;
import com.zaltatro.common.AppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FaceManager {
    /**
     * Shared between the background loader and UI callers; each access to it locks on the list
     * itself.
     */
    private static ArrayList<Emoji> emojis = new ArrayList<>();
    private static Context context;
    private static String[] emojiFilters;
    private static LruCache<String, Bitmap> bitmapCache;
    private final static int iconSize;

    static {
        context = AppHelper.getApplication();
        emojiFilters = context.getResources().getStringArray(R.array.emoji_filter);
        // LruCache counts each entry as one by default, so with 100 filter names the cache keeps
        // at most 100 bitmaps before evicting the least recently used.
        bitmapCache = new LruCache<>(emojiFilters.length);
        iconSize = DisplayUtils.dpToPx(32.0F);
    }

    public static ArrayList<Emoji> getEmojis() {
        // Returns a copy taken under the lock, so callers can iterate it while loading is still
        // appending.
        synchronized (emojis) {
            return new ArrayList<>(emojis);
        }
    }

    /* 加载所有表情 */
    public static void loadEmojis() {
        // The map step runs the whole decode loop once on an io thread, and the subscriber logs
        // only after that loop returns.
        Observable
                .just(emojiFilters)
                .map(new Func1<String[], Void>() {
                    @Override
                    public Void call(String[] strings) {
                        for (int i = 0; i < emojiFilters.length; i++) {
                            loadEmoji(emojiFilters[i], "emoji/" + emojiFilters[i] + "@2x.png", true);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.i("FaceManager", "load im face succeed.");
                    }
                });
    }

    /* 加载单个表情 */
    private static Emoji loadEmoji(String name, String path, boolean isAdd) {
        // An exception gives null, but a decode that yields no bitmap still returns an Emoji with
        // no filter set. isAdd decides whether a successful decode is also appended to the shared
        // list.
        Emoji emoji = null;
        InputStream is = null;
        try {
            emoji = new Emoji();
            Resources res = context.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Assets are treated as 480 dpi art and scaled to the device density, so on a 240 dpi
            // screen a 96-pixel image decodes to 48 pixels.
            options.inDensity = 480;
            options.inScreenDensity = res.getDisplayMetrics().densityDpi;
            options.inTargetDensity = res.getDisplayMetrics().densityDpi;

            context.getAssets().list("");

            is = context.getAssets().open(path);
            Rect rect = new Rect(0, 0, iconSize, iconSize);
            Bitmap bitmap = BitmapFactory.decodeStream(is, rect, options);
            if (bitmap != null) {
                bitmapCache.put(name, bitmap);
                emoji.setFilter(name);
                if (isAdd) {
                    synchronized (emojis) {
                        emojis.add(emoji);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return from the catch block.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return emoji;

    }

    /**
     * Looks only at the cache and never starts a decode, so it is false until a loader has run for
     * this name.
     */
    public static boolean hasBitmap(String filter) {
        Bitmap bitmap = bitmapCache.get(filter);
        return bitmap != null;
    }

    public static void setTextWithEmoji(TextView textView, String filter) {
        try {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(filter);
            // Lazily matches a bracket pair around one or more non-space characters, so "[a][b]"
            // yields two matches rather than one.
            Pattern pattern = Pattern.compile("\\[(\\S+?)\\]");
            Matcher matcher = pattern.matcher(filter);
            while (matcher.find()) {
                // The key is the whole match with its brackets. In "hi[smile]" it is "[smile]",
                // spanning offsets 2 to 9, and it becomes an image only if a bitmap is cached
                // under exactly that string.
                String key = matcher.group();
                Bitmap bitmap = bitmapCache.get(key);
                if (bitmap != null) {
                    ImageSpan span = new ImageSpan(context, bitmap);
                    spannableString.setSpan(span, matcher.start(), matcher.end(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            // The caret is read before setText moves it. Spans replace no characters, so the text
            // length is unchanged and the saved offset stays valid for the EditText.
            int start = textView.getSelectionStart();
            textView.setText(spannableString);

            if (textView instanceof EditText) {
                ((EditText) textView).setSelection(start);
            }

        } catch (Exception e) {
            // On any failure the raw text is shown without images.
            textView.setText(filter);
        }
    }

    /**
     * 获取表情图片，如果内存中没有，从asset中读取并缓存起来
     */
    public static Bitmap getBitmap(String filter) {
        Bitmap bitmap = bitmapCache.get(filter);
        if (bitmap == null) {
            // A cache miss only refills the bitmap cache. Null is returned if the
            // asset cannot be decoded.
            loadEmoji(filter, "emoji/" + filter + "@2x.png", false);
        }
        // loadEmoji returns an Emoji rather than the bitmap, so the result is read again from the
        // cache it just filled.
        return bitmapCache.get(filter);
    }


}
