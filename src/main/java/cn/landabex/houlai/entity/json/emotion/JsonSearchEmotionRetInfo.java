/*
 * count is the total number of matches and can exceed the size of data, since data holds only the
 * current page.
 */
package cn.landabex.houlai.entity.json.emotion;

import java.util.ArrayList;

/**
 * Reply of emotion/search: the total count and one page.
 */
public class JsonSearchEmotionRetInfo {

    private int count;
    private ArrayList<JsonEmotionInfo> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<JsonEmotionInfo> getData() {
        return data;
    }

    public void setData(ArrayList<JsonEmotionInfo> data) {
        this.data = data;
    }
}
