/*
 * Holds the friends in reply order; the list is null when the reply has no data field.
 */
package cn.landabex.houlai.entity.json.msg;

import java.util.ArrayList;

/**
 * Reply of friend/latest, wrapped as {"data": [...]}.
 */
public class JsonRefreshFriendRetInfo {

    private ArrayList<FriendInfo> data;

    public ArrayList<FriendInfo> getData() {
        return data;
    }

    public void setData(ArrayList<FriendInfo> data) {
        this.data = data;
    }
}
