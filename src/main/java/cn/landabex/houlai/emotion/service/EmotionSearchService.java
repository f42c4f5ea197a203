/*
 * Builds emotion search requests and turns a parsed search result into stored EmotionInfo rows.
 * The four request methods fill RequestParams and hand them to the caller's RequestService
 * together with a flag string. parseSearchResult and parseSortedSearchResult take an already
 * parsed JsonSearchEmotionRetInfo. They copy each emotion, its exchanged emotion and that
 * emotion's user into entities, then write them through the DaoSessionManager session.
 * resetEmotion clears the exchange data on an existing row.
 */
package cn.landabex.houlai.emotion.service;

import android.content.Context;

import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.db.dao.EmotionInfoDao;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.json.emotion.JsonEmotionInfo;
import cn.landabex.houlai.entity.json.emotion.JsonExchangeInfo;
import cn.landabex.houlai.entity.json.emotion.JsonSearchEmotionRetInfo;
import cn.landabex.houlai.media.BaseBean;
import cn.landabex.houlai.friend.FriendManager;
import cn.landabex.houlai.friend.FriendManagerBackground;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SupposeBackground;

@EBean
public class EmotionSearchService extends BaseBean {
    /**
     * Flags that the request methods pass to doRequestService with each request. refreshSingleWith
     * takes its flag from the caller instead of REFRESH_SINGLE.
     */
    public static final String REFRESH_SINGLE = "refreshSingle";
    public static final String REFRESH_SINGLE_EMOTION_LIST = "refreshSingleEmotionList";
    public static final String REFRESH_LIST = "refreshList";
    public static final String ASYNC_LIST = "asyncList";

    @Background
    public void refreshSingle(long pID, long pUid, RequestService pRequestService) {
        RequestParams params = new RequestParams();
        params.put("uid", pUid);
        params.put("id", pID);
        pRequestService.doRequestService(
                "https://api.service.example/v1/emotion/search", params, BaseActivity.HTTP_GET,
                REFRESH_SINGLE);
    }

    /**
     * Sends the same query as refreshSingle, but under a flag the caller chooses.
     */
    @Background
    public void refreshSingleWith(long pID, long pUid,
                                  RequestService pRequestService, String flag) {
        RequestParams params = new RequestParams();
        params.put("uid", pUid);
        params.put("id", pID);
        pRequestService.doRequestService(
                "https://api.service.example/v1/emotion/search", params, BaseActivity.HTTP_GET,
                flag);
    }

    /**
     * Asks for at most 10 emotions for pUid. The created_at anchor and the offset are passed
     * through unchanged.
     */
    @Background
    public void refreshList(long pCreatedAt, int offset, long pUid,
                            RequestService pRequestService) {
        RequestParams params = new RequestParams();
        params.put("uid", pUid);
        params.put("created_at", pCreatedAt);
        params.put("offset", offset);
        params.put("limit", 10);
        pRequestService.doRequestService(
                "https://api.service.example/v1/emotion/search", params, BaseActivity.HTTP_GET,
                REFRESH_LIST);
    }

    /**
     * Sends the same page request as refreshList plus order=1, tagged ASYNC_LIST instead of
     * REFRESH_LIST.
     */
    @Background
    public void loadAsyncList(long pCreatedAt, int pOffset, long pUid,
                              RequestService pRequestService) {
        RequestParams params = new RequestParams();
        params.put("uid", pUid);
        params.put("created_at", pCreatedAt);
        params.put("offset", pOffset);
        params.put("limit", 10);
        params.put("order", 1);
        pRequestService.doRequestService(
                "https://api.service.example/v1/emotion/search", params, BaseActivity.HTTP_GET,
                ASYNC_LIST);
    }

    /**
     * Needs a background thread, since it reads and writes the database. In list mode each JSON
     * entry becomes a new EmotionInfo. In single mode only the first entry is used, and it is
     * copied into pCurInfo, which must be non-null. Returns the entities in server order after
     * saving them.
     */
    @SupposeBackground
    public ArrayList<EmotionInfo> parseSearchResult(
            JsonSearchEmotionRetInfo pInfo, Context pContext,
            EmotionInfo pCurInfo, boolean pIsSingle) {
        ArrayList<JsonEmotionInfo> infoList = pInfo.getData();
        EmotionInfoDao infoDao = DaoSessionManager.getInstance(pContext)
                .getEmotionInfoDao();
        UserInfoDao userInfoDao = DaoSessionManager.getInstance(pContext)
                .getUserInfoDao();

        FriendManager firendManage = FriendManagerBackground
                .newInstance(pContext);

        ArrayList<EmotionInfo> sorceList = new ArrayList<EmotionInfo>();
        ArrayList<EmotionInfo> exChangeList = new ArrayList<EmotionInfo>();
        ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

        EmotionInfo dataInfo = pCurInfo;
        // Single mode overwrites pCurInfo, so its id is kept first: a different id from the
        // server leaves the row under the old key to delete.
        long oldID = pIsSingle ? pCurInfo.getId() : 0;
        JsonEmotionInfo jsonInfo;
        EmotionInfo exChangeInfo;
        int jsonSize = infoList.size();
        for (int i = 0; i < jsonSize; i++) {
            // List mode needs a fresh entity per entry; reusing one object would make every
            // element of sorceList the same instance.
            if (!pIsSingle) {
                dataInfo = new EmotionInfo();
            }
            jsonInfo = infoList.get(i);
            jsonInfo.copyToEmotionInfo(dataInfo);
            JsonExchangeInfo exchangeInfo = jsonInfo.getExchange();
            if (exchangeInfo != null) {
                dataInfo.setExchange(exchangeInfo.getEmotion().getId());
                // Loads the exchanged emotion first, so an existing row is updated in place and
                // fields the JSON does not set keep their stored values. A new entity is made only
                // when no row has that id.
                exChangeInfo = infoDao.load(exchangeInfo.getEmotion().getId());
                if (null == exChangeInfo) {
                    exChangeInfo = new EmotionInfo();
                }
                exchangeInfo.getEmotion().copyToEmotionInfo(exChangeInfo);
                exChangeList.add(exChangeInfo);
                dataInfo.setExchangeEmotion(exChangeInfo);

                // Handles the exchange partner's user the same way: load the row, else create one,
                // then overwrite it from the JSON.
                UserInfo userInfo = userInfoDao.load(exchangeInfo.getUser()
                        .getId());
                if (null == userInfo) {
                    userInfo = new UserInfo();
                }
                exchangeInfo.getUser().fillUserInfo(userInfo);
                userList.add(userInfo);
                // Computes friend status between this emotion's owner uid and the exchange
                // partner's user id.
                dataInfo.setIsFirend(firendManage.isFriend(pContext, null,
                        dataInfo.getUid(), exchangeInfo.getUser().getId()));
            }
            sorceList.add(dataInfo);
            // Single mode stops after the first entry, so any further entries in the response are
            // ignored.
            if (pIsSingle) {
                break;
            }
        }

        // Example: pCurInfo held id 7 and the server returns id 42, so row 7 is deleted and row 42
        // is written below. With an empty data list the loop never runs, the ids match and nothing
        // is deleted. sorceList stays empty, so the localState change stays in memory only.
        if (pIsSingle) {
            if (oldID != dataInfo.getId()) {
                infoDao.deleteByKeyInTx(new Long[]{oldID});
            }
            dataInfo.setLocalState(0); // 更新
        }

        // Runs three separate transactions: emotions, then exchanged emotions, then users. An
        // exception in a later one leaves the earlier writes committed.
        infoDao.insertOrReplaceInTx(sorceList);
        infoDao.insertOrReplaceInTx(exChangeList);
        userInfoDao.insertOrReplaceInTx(userList);

        return sorceList;
    }

    /**
     * Does the same conversion as parseSearchResult in list mode, with a new entity per entry. The
     * difference is that the returned list is ordered by EmotionInfo's own compareTo.
     */
    @SupposeBackground
    public ArrayList<EmotionInfo> parseSortedSearchResult(
            JsonSearchEmotionRetInfo pInfo, Context pContext) {
        ArrayList<JsonEmotionInfo> infoList = pInfo.getData();
        EmotionInfoDao infoDao = DaoSessionManager.getInstance(pContext)
                .getEmotionInfoDao();
        UserInfoDao userInfoDao = DaoSessionManager.getInstance(pContext)
                .getUserInfoDao();

        FriendManager firendManage = FriendManagerBackground
                .newInstance(pContext);

        ArrayList<EmotionInfo> sorceList = new ArrayList<EmotionInfo>();
        ArrayList<EmotionInfo> exChangeList = new ArrayList<EmotionInfo>();
        ArrayList<UserInfo> userList = new ArrayList<UserInfo>();

        EmotionInfo dataInfo;
        JsonEmotionInfo jsonInfo;
        EmotionInfo exChangeInfo;
        int jsonSize = infoList.size();
        for (int i = 0; i < jsonSize; i++) {
            dataInfo = new EmotionInfo();
            jsonInfo = infoList.get(i);
            jsonInfo.copyToEmotionInfo(dataInfo);
            JsonExchangeInfo exchangeInfo = jsonInfo.getExchange();
            if (exchangeInfo != null) {
                dataInfo.setExchange(exchangeInfo.getEmotion().getId());
                exChangeInfo = infoDao.load(exchangeInfo.getEmotion().getId());
                if (null == exChangeInfo) {
                    exChangeInfo = new EmotionInfo();
                }
                exchangeInfo.getEmotion().copyToEmotionInfo(exChangeInfo);
                exChangeList.add(exChangeInfo);
                dataInfo.setExchangeEmotion(exChangeInfo);

                UserInfo userInfo = userInfoDao.load(exchangeInfo.getUser()
                        .getId());
                if (null == userInfo) {
                    userInfo = new UserInfo();
                }
                exchangeInfo.getUser().fillUserInfo(userInfo);
                userList.add(userInfo);
                dataInfo.setIsFirend(firendManage.isFriend(pContext, null,
                        dataInfo.getUid(), exchangeInfo.getUser().getId()));
            }
            sorceList.add(dataInfo);
        }

        infoDao.insertOrReplaceInTx(sorceList);
        infoDao.insertOrReplaceInTx(exChangeList);
        userInfoDao.insertOrReplaceInTx(userList);
        // Sorting happens after saving, so only the returned list is reordered. Collections.sort
        // is stable, so entries that compare equal keep server order.
        Collections.sort(sorceList);
        return sorceList;
    }

    /**
     * Drops the friend flag, the exchange id and the linked exchange entity, and sets status to 0.
     * It uses update rather than insertOrReplace, so only an existing row with pOldInfo's key
     * changes. The exchanged emotion's own row stays in the database.
     */
    @Background
    public void resetEmotion(Context pContext, EmotionInfo pOldInfo) {
        pOldInfo.setIsFirend(false);
        pOldInfo.setExchange(null);
        pOldInfo.setExchangeEmotion(null);
        pOldInfo.setStatus(0);
        EmotionInfoDao infoDao = DaoSessionManager.getInstance(pContext)
                .getEmotionInfoDao();
        infoDao.update(pOldInfo);
    }
}
