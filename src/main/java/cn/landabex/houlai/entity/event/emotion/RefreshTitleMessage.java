/*
 * Carries one public title string, null until the poster sets it.
 */
package cn.landabex.houlai.entity.event.emotion;

/**
 * Carries the title (the month of the emotions shown) for the main screen.
 */
public class RefreshTitleMessage {
    public String title;
}
