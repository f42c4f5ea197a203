/*
 * Requests keyword lists: up to 50 top keywords, or up to 12 matches for a given key. Both methods
 * run in the background and report through the caller's RequestService under their own flag.
 */
package cn.landabex.houlai.emotion.service;

import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.media.BaseBean;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class KeywordService extends BaseBean {
    public static final String REFRESH_KEYWORD = "refreshKeyWord";
    public static final String REFRESH_AUTO_COMPLETE_KEYWORD = "refreshAutoCompleteKeyWord";

    @Background
    public void refreshKeywords(RequestService pRequestService) {
        RequestParams params = new RequestParams();
        params.put("limit", 50);
        pRequestService.doRequestService(
                "https://api.service.example/v1/emotion/top-keywords", params, BaseActivity.HTTP_GET,
                REFRESH_KEYWORD);
    }

    /**
     * The serial "autoComplete" queue runs these tasks one at a time in call order. The keyword is
     * also passed to doRequestService after the flag.
     */
    @Background(serial = "autoComplete")
    public void refreshAutoCompleteKeywords(RequestService pRequestService,
                                            String pKeyword) {
        RequestParams params = new RequestParams();
        params.put("limit", 12);
        params.put("key", pKeyword);
        pRequestService.doRequestService(
                "https://api.service.example/v1/emotion/search-keywords", params,
                BaseActivity.HTTP_GET, REFRESH_AUTO_COMPLETE_KEYWORD, pKeyword);
    }
}
