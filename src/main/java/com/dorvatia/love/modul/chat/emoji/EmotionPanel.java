/*
 * An emotion panel that writes into an EditText. setup stores the target field and inflates, once,
 * a layout whose ViewPager is fed by an EmojiPagerAdapter and tied to a dot indicator. The adapter
 * reports taps through actionListener, which either inserts an emotion's name at the cursor or
 * sends a delete key to the field. Colours come from styled attributes in the constructor and can
 * be changed later. release drops the field reference, so later taps do nothing.
 */
package com.dorvatia.love.modul.chat.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dorvatia.love.AppResources;
import com.dorvatia.love.R;
import com.dorvatia.love.common.widget.CirclePageIndicator;
import com.dorvatia.love.im.face.FaceManager;

/**
 * 表情面板
 */
public class EmotionPanel extends FrameLayout {
    
    /**
     * 是否已经inflate自定义布局
     */
    private boolean inflated = false;
    
    /**
     * 面板背景色
     */
    private int panelBackgroundColor;
    
    /**
     * 单个表情背景色（未使用）
     */
    private int itemBackgroundColor;
    
    /**
     * 未使用
     */
    private boolean enabled;
    
    /**
     * 表情翻页适配器
     */
    private EmojiPagerAdapter pagerAdapter;
    
    /**
     * 分页指示器颜色
     */
    private int indicatorFillColor;
    
    /**
     * 分页指示器颜色
     */
    private int indicatorPageColor;
    
    /**
     * 分页指示器
     */
    private CirclePageIndicator indicator;

    /**
     * 需要操作的EditText引用
     */
    private EditText editText;

    /**
     * 滑动监听
     */
    private OnEmoticonPageSelectedListener pageSelectedListener;

    /**
     * 表情过滤器
     */
    private EmoticonFilter filter;

    /**
     * 表情被选择监听，根据该接口完成对输入框插入表情或者删除表情
     */
    private EmotionActionListener actionListener = new EmotionActionListener() {
        @Override
        public void onEmotionClick(EmotionEntity item) {
            // Taps that come before setup or after release are ignored, because no field is held.
            if (editText == null) {
                return;
            }
            int index = editText.getSelectionStart();
            Editable editable = editText.getText();
            // The name is spliced in at the cursor, and then the whole text is handed to
            // FaceManager, which sets it back on the field.
            editable.insert(index, item.name);
            FaceManager.setTextWithEmoji(editText, editable.toString());
        }

        @Override
        public void onDeleteClick() {
            if (editText == null) {
                return;
            }
            // A synthetic DEL key-down makes the field act as if backspace were pressed, so
            // deletion follows the field's own cursor handling.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
        }
    };
    
    public EmotionPanel(Context context) {
        this(context, null);
    }

    public EmotionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Values are read by index in the styleable array: 0 is the panel background, 1 the item
        // background, 2 the indicator fill, 3 the indicator page colour and 4 enabled. recycle
        // sits in finally, so the array is returned even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.EmotionPanelStyleable.fa_FXEmotionPanel);
        try {
            panelBackgroundColor = a.getColor(0, 0xffffffff);
            enabled = a.getBoolean(4, true);
            indicatorFillColor = a.getColor(2, Color.parseColor("#FFFFFFFF"));
            indicatorPageColor = a.getColor(3, Color.parseColor("#FF444444"));
            itemBackgroundColor = a.getColor(1, Color.parseColor("#ffffffff"));
        } finally {
            a.recycle();
        }
    }
    
    /**
     * inflate自定义布局
     */
    private void inflateLayout() {
        // This guard stops a second setup call from inflating the layout again and adding a
        // duplicate pager.
        if (inflated) {
            return;
        }
        
        Context context = getContext();
        
        View view = inflate(context, R.layout.fa_emoticon_layout, this);
        // The adapter receives actionListener, which is the route by which emotion taps reach the
        // EditText.
        pagerAdapter = new EmojiPagerAdapter(context, actionListener);
        bindPager(view, pagerAdapter);
        
        inflated = true;
    }
    
    /**
     * 关联ViewPager和指示器
     * @param parent
     * @param pagerAdapter
     */
    private void bindPager(View parent, PagerAdapter pagerAdapter) {
        ViewPager pager = (ViewPager) parent.findViewById(R.id.fa_emoticon_viewpager);
        indicator = (CirclePageIndicator) parent.findViewById(R.id.fa_emoticon_indicator);
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        // The colours read from attributes are applied here, once the indicator has been found.
        indicator.setFillColor(indicatorFillColor);
        indicator.setPageColor(indicatorPageColor);
    }
    
    /**
     * 供外部调用，传入需要操作的EditText
     * @param editText
     */
    public void setup(EditText editText) {
        // setup may be called again with a new field; the layout is still inflated only the first
        // time.
        this.editText = editText;
        inflateLayout();
    }
    
    public void setEmoticonFilter(EmoticonFilter filter) {
        this.filter = filter;
    }

    public void setOnEmoticonPageSelectedListener(OnEmoticonPageSelectedListener listener) {
        pageSelectedListener = listener;
    }
    
    public void release() {
        // Before setup nothing has been stored, so there is nothing to clear.
        if (!inflated) {
            return;
        }
        
        pageSelectedListener = null;
        editText = null;
    }
    
    public void setIndicatorFillColor(int indicatorFillColor) {
        this.indicatorFillColor = indicatorFillColor;
        // indicator is assigned only in bindPager, so this method and setIndicatorPageColor need
        // setup to have run first.
        indicator.setFillColor(indicatorFillColor);
    }
    
    public void setIndicatorPageColor(int indicatorPageColor) {
        this.indicatorPageColor = indicatorPageColor;
        indicator.setPageColor(indicatorPageColor);
    }

    public void setPanelBackgroundColor(int panelBackgroundColor) {
        this.panelBackgroundColor = panelBackgroundColor;
    }

    public interface OnEmoticonPageSelectedListener {
    }

    public interface EmotionActionListener {
        public void onDeleteClick();

        public void onEmotionClick(EmotionEntity item);
    }

    public interface EmoticonFilter {
    }
    
}
