/*
 * Builds every emoji page up front in the constructor and keeps the page views cached for the
 * ViewPager. Each page is a 7-column GridView holding up to 27 emojis from FaceManager, followed
 * by a delete cell. Taps on the delete cell go to onDeleteClick; any other cell goes to
 * onEmotionClick with its EmotionEntity.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorvatia.love.R;
import com.dorvatia.love.im.face.Emoji;
import com.dorvatia.love.im.face.FaceManager;

import java.util.ArrayList;

public class EmojiPagerAdapter extends PagerAdapter {
    private EmotionPanel.EmotionActionListener listener;
    /**
     * 28 cells make 4 rows of 7. One cell per page is used by the delete button, leaving 27 emojis
     * per page.
     */
    private int emojisPerPage = 28;
    private int columnCount = 7;
    private int emojiCount;
    private ArrayList<View> pageViews = new ArrayList<>();
    private Context context;

    public EmojiPagerAdapter(Context context, EmotionPanel.EmotionActionListener listener) {
        this.listener = listener;
        this.context = context;
        this.emojiCount = FaceManager.getEmojis().size();
        populatePages();
    }

    private void populatePages() {
        this.pageViews.clear();
        for (int i = 0; i < getCount(); i++) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            View layout = inflater.inflate(R.layout.fa_emoticon_gridview, (ViewGroup) null);
            GridView gridView = (GridView) layout.findViewById(R.id.fa_liveroom_emoticon_gridview);
            gridView.setNumColumns(this.columnCount);
            ArrayList<EmotionEntity> gridEmojis = new ArrayList<>();
            ArrayList<Emoji> allEmojis = FaceManager.getEmojis();
            int j = 0;
            // The last cell of each page is reserved for the delete button.
            while (j < this.emojisPerPage - 1) {
                // The offset into the full emoji list; for example, page 1 at j = 0 reads emoji
                // 27.
                int index = ((this.emojisPerPage - 1) * i) + j;
                if (index >= this.emojiCount) {
                    break;
                }
                gridEmojis.add(new EmotionEntity(0, allEmojis.get(index).getFilter()));
                j++;
            }
            // Added even on a short last page, so there the delete cell sits right after the last
            // emoji rather than in the final grid slot.
            gridEmojis.add(new EmotionEntity(R.drawable.face_delete, ""));
            gridView.setAdapter(new EmotionGridAdapter(this.context, gridEmojis));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    EmotionEntity emotionEntity = (EmotionEntity) ((GridView) adapterView).getAdapter().getItem(position);
                    if (EmojiPagerAdapter.this.listener != null) {
                        // Emoji cells always carry resId 0, so only the delete cell matches here.
                        if (emotionEntity.resId == R.drawable.face_delete) {
                            EmojiPagerAdapter.this.listener.onDeleteClick();
                        } else {
                            EmojiPagerAdapter.this.listener.onEmotionClick(emotionEntity);
                        }
                    }
                }
            });
            this.pageViews.add(layout);
        }
    }

    /**
     * Ceiling division by 27. For example, 100 emojis give 100 / 27 = 3 remainder 19, so 4 pages;
     * 0 emojis give 0 pages.
     */
    public int getCount() {
        int emojisShownPerPage = this.emojisPerPage - 1;
        int count = this.emojiCount / emojisShownPerPage;
        return this.emojiCount % emojisShownPerPage == 0 ? count : count + 1;
    }

    /**
     * Returns the cached page rather than inflating a new one; destroyItem only detaches it, so it
     * can be added again later.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.pageViews.get(position);
        container.addView(view);
        return view;
    }

    /**
     * Cached pages keep their index. Any other object gets POSITION_NONE, which makes the pager
     * drop it.
     */
    public int getItemPosition(Object object) {
        if ((object instanceof View) && this.pageViews.contains(object)) {
            return this.pageViews.indexOf(object);
        }
        return POSITION_NONE;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
