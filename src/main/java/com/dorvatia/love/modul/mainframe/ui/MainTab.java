/*
 * Enumerates the bottom tabs, each pairing an id, an icon drawable, a name string and the fragment
 * class to show. OPENLIVE has an icon only, so getResourceName returns -1 and getTabClass returns
 * null for it.
 */
package com.dorvatia.love.modul.mainframe.ui;

import com.dorvatia.love.R;
import com.dorvatia.love.modul.mainframe.ui.message.MainMessageFragment;

public enum  MainTab {
    //*************************** DEFINE TAB ************************//

    HOME(0, R.drawable.cp_main_tab_icon_home,R.string.cp_main_tab_home,HomeFragment.class),

    Date(1, R.drawable.cp_main_tab_icon_date,R.string.cp_main_tab_date,DateFragment.class),

    MESSAGE(2, R.drawable.cp_main_tab_icon_message,R.string.cp_main_tab_message, MainMessageFragment.class),

    ME(3, R.drawable.cp_main_tab_icon_me, R.string.cp_main_tab_me, MeFragment.class),

    /**
     * Uses -1 for the name resource and null for the class, so code that builds tabs from these
     * values gets no label or fragment for this entry.
     */
    OPENLIVE(4, R.drawable.cp_home_botbar_btn_premiere, -1, null);

    private int tabId;
    private int resIcon;
    private int resName;
    /** TAB class */
    private Class<?> tabClass;

    /**
     * 构造函数
     */
    private MainTab(int tabId, int resIcon, int resName, Class<?> clazz) {
        this.tabId = tabId;
        this.resIcon = resIcon;
        this.resName = resName;
        this.tabClass = clazz;
    }

    public int getTabId() {
        return tabId;
    }

    /**
     * Enum constants are single shared instances, so this setter and the other setters change the
     * value seen everywhere for the rest of the process.
     */
    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public int getResourceIcon() {
        return resIcon;
    }

    public int getResourceName() {
        return resName;
    }

    public void setResourceName(int resName) {
        this.resName = resName;
    }

    public Class<?>  getTabClass() {
        return tabClass;
    }

    public void setTabClass(Class<?>  tabClass) {
        this.tabClass = tabClass;
    }

}
