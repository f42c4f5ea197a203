/*
 * Holds the settings for one menu button. Only width and title can be set; title size, title color
 * and icon keep the values they start with here.
 */
package cn.landabex.houlai.common.widget.swipemenu;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its width in pixels, its title and, optionally, an icon.
 */
public class SwipeMenuItem {

    /**
     * Stays at 0 until setWidth is called.
     */
    private int width;
    private String title;
    private int titleSize = 16;
    private int titleColor = Color.WHITE;
    private Drawable icon;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public Drawable getIcon() {
        return icon;
    }
}
