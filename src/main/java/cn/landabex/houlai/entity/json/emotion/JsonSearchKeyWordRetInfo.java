/*
 * Holds keyword objects rather than plain strings, each read through JsonKeyWordInfo.getName, in
 * the order the reply gives them.
 */
package cn.landabex.houlai.entity.json.emotion;

import java.util.ArrayList;

/**
 * The top keywords, wrapped as {"data": [...]}.
 */
public class JsonSearchKeyWordRetInfo {

    private ArrayList<JsonKeyWordInfo> data;

    public ArrayList<JsonKeyWordInfo> getData() {
        return data;
    }

    public void setData(ArrayList<JsonKeyWordInfo> data) {
        this.data = data;
    }
}
