/*
 * Sends create, update, exchange, read, delete and upload requests and keeps the local EmotionInfo
 * table in step with them. Request methods tag each call with a flag for the caller's
 * RequestService. create and both update methods set the entity's localState to 1 before sending.
 * saveExchangeResult parses a JSON emotion into the given entity, its exchanged emotion and that
 * emotion's user. It replaces the row if the id changed and sets localState back to 0.
 * deleteLocalEmotion and insertEmotion only touch the database.
 */
package cn.landabex.houlai.emotion.service;

import android.content.Context;

import cn.landabex.houlai.api.ApiUrls;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.db.dao.EmotionInfoDao;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.json.emotion.JsonEmotionInfo;
import cn.landabex.houlai.entity.json.emotion.JsonExchangeInfo;
import cn.landabex.houlai.media.BaseBean;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SupposeBackground;

@EBean
public class EmotionService extends BaseBean {

	/**
	 * Flags passed to doRequestService with each request. create and updateWith take theirs from
	 * the caller instead of a fixed constant.
	 */
	public static final String UPLOAD_FILE = "uploadFile";
	public static final String EXCHANGE = "exchange";
	public static final String READ = "read";
	public static final String UPDATE = "update";
	public static final String CREATE = "create";
	public static final String CREATE_AND_EXCHANGE = "createAndExchange";
	public static final String UPDATE_AND_EXCHANGE = "updateAndExchange";
	public static final String DELETE = "delete";

	/**
	 * Sends a fixed request with type 2 and extension .png, tagged UPLOAD_FILE. No file data is
	 * passed through this method.
	 */
	@Background
	public void uploadFile(RequestService pRequestService) {
		RequestParams params = new RequestParams();
		params.put("type", 2);
		params.put("extension", ".png");
		pRequestService.doRequestService(
				"https://api.service.example/v1/file/upload", params, BaseActivity.HTTP_GET,
				UPLOAD_FILE);
	}

	/**
	 * exchange, read and delete put the emotion id into the URL built by ApiUrls and send no
	 * parameters.
	 */
	@Background
	public void exchange(EmotionInfo pInfo, RequestService pRequestService) {
		pRequestService.doRequestService(ApiUrls.getExchangeUrl(pInfo.getId()), null, BaseActivity.HTTP_GET,
				EXCHANGE);
	}

	@Background
	public void read(long pID, RequestService pRequestService) {
		pRequestService.doRequestService(ApiUrls.getReadUrl(pID), null, BaseActivity.HTTP_GET, READ);
	}

	/**
	 * With delay = 500 the overriding subclass starts this 500 ms after the call. created_at is
	 * sent as Unix seconds via DateUtils, and locked as 1 or 0.
	 */
	@Background(delay = 500)
	public void update(EmotionInfo pInfo, RequestService pRequestService) {
		RequestParams params = new RequestParams();
		params.put("type", pInfo.getType());
		params.put("created_at", DateUtils.dateToUnixSeconds(pInfo.getCreatedTime()));
		params.put("image", pInfo.getImage());
		params.put("keyword", pInfo.getKeyword());
		params.put("locked", pInfo.getLocked() ? 1 : 0);
		params.put("content", pInfo.getContent());
		params.put("id", pInfo.getId());
		// Sets localState 1 on the in-memory entity only; nothing is saved here.
		// saveExchangeResult and single-mode parseSearchResult set it back to 0 when they store a
		// server copy.
		pInfo.setLocalState(1);
		pRequestService.doRequestService(
				"https://api.service.example/v1/emotion/post", params, BaseActivity.HTTP_POST, UPDATE);
	}

	/**
	 * Sends the same fields as update, including id, with no delay and under the caller's flag.
	 */
	@Background
	public void create(EmotionInfo pInfo, RequestService pRequestService,
			String pFlag) {
		RequestParams params = new RequestParams();
		params.put("type", pInfo.getType());
		params.put("created_at", DateUtils.dateToUnixSeconds(pInfo.getCreatedTime()));

		params.put("image", pInfo.getImage());
		params.put("keyword", pInfo.getKeyword());
		params.put("locked", pInfo.getLocked() ? 1 : 0);
		params.put("content", pInfo.getContent());
		params.put("id", pInfo.getId());
		pInfo.setLocalState(1);
		pRequestService.doRequestService(
				"https://api.service.example/v1/emotion/post", params, BaseActivity.HTTP_POST, pFlag);
	}

	/**
	 * Sends the same fields as update, except id, with the same 500 ms delay and under the
	 * caller's flag.
	 */
	@Background(delay = 500)
	public void updateWith(EmotionInfo pInfo, RequestService pRequestService,
			String pFlag) {
		RequestParams params = new RequestParams();
		params.put("type", pInfo.getType());
		params.put("created_at", DateUtils.dateToUnixSeconds(pInfo.getCreatedTime()));
		
		params.put("image", pInfo.getImage());
		params.put("keyword", pInfo.getKeyword());
		params.put("locked", pInfo.getLocked() ? 1 : 0);
		params.put("content", pInfo.getContent());
		pInfo.setLocalState(1);
		pRequestService.doRequestService(
				"https://api.service.example/v1/emotion/post", params, BaseActivity.HTTP_POST, pFlag);
	}

	@Background
	public void delete(long pID, RequestService pRequestService) {
		pRequestService.doRequestService(ApiUrls.getDeleteUrl(pID), null, BaseActivity.HTTP_GET, DELETE);
	}

	/**
	 * Has no annotation, so it runs on the calling thread; it deletes the row with pInfo's key.
	 */
	public void deleteLocalEmotion(Context pContext, EmotionInfo pInfo) {
		EmotionInfoDao infoDao = DaoSessionManager.getInstance(pContext)
				.getEmotionInfoDao();
		infoDao.delete(pInfo);
	}

	/**
	 * Needs a background thread. Example: pInfo held id 7 and the JSON carries id 42, so row 7 is
	 * deleted and pInfo is saved under 42 with localState 0.
	 */
	@SupposeBackground
	public void saveExchangeResult(String pJsonString, Context pContext,
			EmotionInfo pInfo) {

		long oldID = pInfo.getId();
		JsonEmotionInfo jsonInfo = JsonParser.parse(pJsonString,
				JsonEmotionInfo.class);
		EmotionInfoDao infoDao = DaoSessionManager.getInstance(pContext)
				.getEmotionInfoDao();
		UserInfoDao userInfoDao = DaoSessionManager.getInstance(pContext)
				.getUserInfoDao();
		jsonInfo.copyToEmotionInfo(pInfo);
		JsonExchangeInfo exchangeInfo = jsonInfo.getExchange();
		EmotionInfo exChange = null;
		// Unlike parseSearchResult, this builds the exchanged emotion and its user fresh instead
		// of loading them. insertOrReplace then replaces their whole rows with only what the JSON
		// holds.
		if (exchangeInfo != null) {
			pInfo.setExchange(exchangeInfo.getEmotion().getId());
			exChange = new EmotionInfo();
			exchangeInfo.getEmotion().copyToEmotionInfo(exChange);
			pInfo.setExchangeEmotion(exChange);
		}
		// Deletes the old key before saving; without this, both row 7 and row 42 of the example
		// would remain.
		if (oldID != pInfo.getId()) {
			infoDao.deleteByKeyInTx(new Long[] { oldID });
		}
		pInfo.setLocalState(0);
		infoDao.insertOrReplaceInTx(pInfo);
		if (exChange != null) {// 更新交换情绪和用户信息
			infoDao.insertOrReplaceInTx(exChange);
			UserInfo user = new UserInfo();
			exchangeInfo.getUser().fillUserInfo(user);
			userInfoDao.insertOrReplace(user);
		}
	}

	/**
	 * Inserts a row holding only id and uid, and only when no row with pID exists, so existing
	 * data is not overwritten.
	 */
	@Background
	public void insertEmotion(long ex, long pUid, long pID, Context pContext) {
		EmotionInfoDao infoDao = DaoSessionManager.getInstance(pContext)
				.getEmotionInfoDao();
		EmotionInfo info = new EmotionInfo();
		info.setId(pID);
		info.setUid(pUid);
		EmotionInfo queryResult = infoDao.load(pID);
		if (null == queryResult) {
			infoDao.insert(info);
		}
	}
}
