/*
 * Sends feed requests: fetching unread items page by page, marking or deleting one item, and
 * answering a friend request tied to a feed item. Each method runs in the background and passes
 * the URL, HTTP method and a tag constant to the caller's RequestService; the per-item calls also
 * pass the feed id along.
 */
package cn.landabex.houlai.feed;

import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.media.BaseBean;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class FeedRequester extends BaseBean {

    public static final String refreshTag = "refresh";

    public static final String deleteTag = "delete";

    public static final String readTag = "read";

    public static final String confirmTag = "confirm";


    @Background
    public void refreshFeed(RequestService service, int offset) {

        String url = "https://api.service.example/v1/feed/latest";

        RequestParams params = new RequestParams();

        params.put("unRead", "true");

        // Pages hold 20 items and offset picks the start, so offset 40 asks for the third page.
        params.put("limit", 20);

        params.put("offset", offset);

        service.doRequestService(url, params, BaseActivity.HTTP_GET, refreshTag);
    }


    @Background
    public void deleteFeed(long feedId, RequestService service) {

        // The id travels in the query string, so no params are sent; feedId is also handed to the
        // service with the tag.
        String url = "https://api.service.example/v1/feed/delete?id=" + feedId;

        service.doRequestService(url, null, BaseActivity.HTTP_GET, deleteTag, feedId);
    }


    @Background
    public void readFeed(long feedId, RequestService service) {

        String url = "https://api.service.example/v1/feed/read?id=" + feedId;

        service.doRequestService(url, null, BaseActivity.HTTP_GET, readTag, feedId);
    }


    @Background
    public void confirmFriend(long feedId, int action, RequestService service) {

        String url = "https://api.service.example/v1/friend/confirm";

        RequestParams params = new RequestParams();

        params.put("feedId", feedId);

        params.put("action", action);

        // Sent as a GET even though it carries an action; the feed id accompanies the tag, as in
        // deleteFeed and readFeed.
        service.doRequestService(url, params, BaseActivity.HTTP_GET, confirmTag, feedId);
    }
}
