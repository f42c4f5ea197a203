/*
 * Holds the completions as plain strings in reply order; the list is null when the reply has no
 * data field.
 */
package cn.landabex.houlai.entity.json.emotion;

import java.util.ArrayList;

/**
 * The keywords that complete a text, wrapped as {"data": [...]}.
 */
public class JsonKeyWordAutoCompleteRetInfo {

    private ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }
}
