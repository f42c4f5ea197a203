/*
 * Friend and chat-dialog business logic. Each request method builds RequestParams and passes them
 * to a caller-supplied RequestService, tagged with a constant so the caller can tell the responses
 * apart. parseFriendList turns the friend-list response into FriendInfo objects and caches users
 * and friend links in the local database. The remaining methods are local helpers for friend rows,
 * the chat-server login and time-window checks. The @Background, @SupposeBackground and @UiThread
 * rules are applied by the FriendManagerBackground subclass, which overrides these methods to move
 * each call onto the matching thread.
 */
package cn.landabex.houlai.friend;

import android.content.Context;

import cn.landabex.houlai.api.ApiUrls;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.RequestService;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.encrypt.Md5Util;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.log.Logger;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.db.dao.FriendDao;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.entity.db.Friend;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.entity.event.AddFriendConfirmMessage;
import cn.landabex.houlai.entity.json.msg.FriendInfo;
import cn.landabex.houlai.entity.json.msg.JsonRefreshFriendRetInfo;
import cn.landabex.houlai.media.BaseBean;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.jivesoftware.smack.packet.Packet;

@EBean
public class FriendManager extends BaseBean
{
  // ----------------------------------
  // Constants
  // ----------------------------------
  public static final String TAG_REPORT_USER = "reportUser";

  /**
   * Like TAG_REPORT_USER, each tag travels with its request so the RequestService implementation
   * can tell which call a response belongs to.
   */
  public static final String TAG_ADD_USER = "addUser";

  public static final String TAG_REFRIEND_LIST = "refriendList";

  public static final String TAG_DELETE_USER = "deleteUser";

  public static final String TAG_CHECK_DIALOG = "checkDialog";

  public static final String TAG_UPDATE_DIALOG = "updateDialog";

  /**
   * Two days in seconds (2*24*60*60 = 172800); isExpired multiplies by 1000L so the comparison is
   * done in milliseconds without int overflow.
   */
  public static final int CONFIRM_WINDOW_SECONDS = 2 * 24 * 60 * 60;

  /**
   * 86400 seconds; isDialogStale converts it to 86,400,000 milliseconds.
   */
  public static final int ONE_DAY_SECONDS = 60 * 60 * 24;

  // ----------------------------------
  // Public Methods
  // ----------------------------------

  // ------------------->
  // Core Business Methods

  /** 举报用户 */
  @Background
  public void reportUser(long reportUid, RequestService service)
  {
    RequestParams params = new RequestParams();
    params.put("type", 3);
    params.put("entity_id", reportUid);
    // Returns nothing; any result is reported by the service implementation under TAG_REPORT_USER.
    service.doRequestService("https://api.app.example/v1/app/report", params, BaseActivity.HTTP_GET, TAG_REPORT_USER);
  }

  /** 增加好友 */
  @Background
  public void addUser(long toUid, long emotionId, RequestService service)
  {
    RequestParams params = new RequestParams();
    params.put("uid", toUid);
    params.put("eid", emotionId);
    service.doRequestService("https://api.app.example/v1/friend/request", params, BaseActivity.HTTP_GET, TAG_ADD_USER);
  }

  /** 刷新好友列表 **/
  @Background
  public void refreshFriendList(RequestService service)
  {
    // No parameters are built for this endpoint.
    service.doRequestService("https://api.app.example/v1/friend/latest", null, BaseActivity.HTTP_GET, TAG_REFRIEND_LIST);
  }

  /**
   * 删除好友
   */
  @Background
  public void deleteUser(long toUid, RequestService service)
  {
    RequestParams params = new RequestParams();
    params.put("action", 1);
    params.put("uid", toUid);
    // The five-argument overload also receives toUid as its extra object; this is the only request
    // here that attaches one.
    service.doRequestService("https://api.app.example/v1/friend/delete", params, BaseActivity.HTTP_GET, TAG_DELETE_USER, toUid);
  }

  /**
   * 检查对话有效性
   */
  @Background
  public void checkDialog(long emotionId, RequestService service)
  {
    // GET here and POST in updateDialog go to the same ApiUrls.getDialogUrl address; only the
    // method and the tag differ.
    service.doRequestService(ApiUrls.getDialogUrl(emotionId), null, BaseActivity.HTTP_GET, TAG_CHECK_DIALOG);
  }

  /**
   * 标记对话有效期
   */
  @Background
  public void updateDialog(long emotionId, RequestService service)
  {
    service.doRequestService(ApiUrls.getDialogUrl(emotionId), null, BaseActivity.HTTP_POST, TAG_UPDATE_DIALOG);
  }

  /** 解析查询到的主页好友列表 */
  @SupposeBackground
  public ArrayList<FriendInfo> parseFriendList(String resultString, Context context)
  {
    // Wrapping the body under a data key lets it deserialize into JsonRefreshFriendRetInfo, whose
    // getData returns the list; a body of [{...}] becomes {"data":[{...}]}.
    String tempString = "{\"data\":" + resultString + "}";
    JsonRefreshFriendRetInfo resultInfo = (JsonRefreshFriendRetInfo) JsonParser.fromJson(tempString, JsonRefreshFriendRetInfo.class);
    // 返回数据，前端层拉表单
    ArrayList<FriendInfo> data = resultInfo.getData();

    // 缓存到DB中，并更新
    ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>();
    // Sized for the worst case, in which every friend is missing from the local table.
    ArrayList<Friend> friendList = new ArrayList<Friend>(data.size());

    UserInfoDao userInfoDao = DaoSessionManager.getInstance(context).getUserInfoDao();
    FriendDao friendDao = DaoSessionManager.getInstance(context).getFriendDao();
    // Requires a logged-in session, because every friend row is keyed from this user's id.
    long currentUserId = UserSession.getInstance().userInfo.getId();
    for (FriendInfo friendInfo : data)
    {
      UserInfo userInfo = friendInfo.getUser();
      // Looks up the cached copy by id, so an existing row keeps its stored fields and only the
      // username is refreshed from the server.
      UserInfo dbUserInfo = userInfoDao.load(userInfo.getId());

      if (dbUserInfo == null)
      {
        // Users not yet cached are stored exactly as received.
        dbUserInfo = userInfo;
      }
      else
      {
        // 刷新信息
        dbUserInfo.setUsername(userInfo.getUsername());
      }

      userInfoList.add(dbUserInfo);

      // Flags the friend as having news when its latest entry has not been read.
      friendInfo.setIsUpdated(!friendInfo.getLatest().isRead());

      // 若从服务端返回的表单里是好友，则一定要入到好友表中。
      friendInfo.setIsFriend(true);

      // Only missing from-to pairs are queued, so repeated refreshes never add duplicate friend
      // rows; stored links are left untouched, and friends absent from the response are not
      // removed.
      Friend dbFriend = friendDao.findByFromAndTo(currentUserId, friendInfo.getUid());
      if (dbFriend == null)
      {
        Friend friend = new Friend();
        friend.setFromUId(currentUserId);
        friend.setToUId(friendInfo.getUid());
        friendList.add(friend);

      }
    }

    // Each batch is written in its own transaction. A failure is only printed, the second batch
    // still runs, and the parsed list is still returned.
    try
    {
      userInfoDao.insertOrReplaceInTx(userInfoList);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    try
    {
      friendDao.insertOrReplaceInTx(friendList);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // The returned list carries the isUpdated and isFriend flags set in the loop.
    return data;
  }

  /**
   * 持久化好友关系
   */
  public void saveFriend(Friend friend, long emotionId, Context context)
  {
    FriendDao friendDao = DaoSessionManager.getInstance(context).getFriendDao();
    try
    {
      friendDao.insertOrReplace(friend);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Posted even if the insert above threw, since that exception is only printed, so subscribers
    // are notified either way.
    AddFriendConfirmMessage message = new AddFriendConfirmMessage();
    message.emotionId = emotionId;
    EventBus.getDefault().post(message);
  }

  // 环信登陆
  @UiThread
  public void loginEasemob(Context context)
  {
    // Without a stored phone number nothing happens and no callback fires.
    String phone = UserSession.getInstance().phone;
    if (phone != null)
    {
      // The chat password is derived rather than stored: the first 16 characters of
      // Md5Util.md5(phone), so the same phone always yields the same password, and it is also
      // written into the session's userInfo.
      String pwd = Md5Util.md5(phone).substring(0, 16);
      // This user id, turned into a string, is the chat-server account name.
      final long id = UserSession.getInstance().userInfo.getId();
      UserSession.getInstance().userInfo.setPassword(pwd);
      Logger.debug("emLogin", "id:" + id);
      // 调用sdk登陆方法登陆聊天服务器
      EMChatManager.getInstance().login("" + id, pwd, new EMCallBack()
      {
        @Override
        public void onSuccess()
        {
          // Groups and conversations load before the nickname update; if either throws, onSuccess
          // returns early and the nickname is not set.
          try
          {
            // 调用sdk的group的方法,获取到当前用户加入所有群组
            EMGroupManager.getInstance().loadAllGroups();
            // 更新DB中对话信息
            EMChatManager.getInstance().loadAllConversations();
          }
          catch (Exception e)
          {
            e.printStackTrace();
            return;
          }
          // 设置用户昵称
          boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(UserSession.getInstance().userInfo.getUsername());
          if (!updatenick)
          {
          }
        }

        @Override
        public void onProgress(int progress, String status)
        {
        }

        @Override
        public void onError(final int code, final String message)
        {
          // Login failures are only logged with their message; nothing is retried here.
          Logger.debug("emLogin", message);
        }
      });
    }
  }

  /**
   * 判断用户是否为好友
   * 
   * @param context
   * @param chatInfo
   * @return
   */
  public boolean isFriend(Context context, FriendInfo chatInfo, long fromUid, long toUid)
  {
    FriendDao friendDao = DaoSessionManager.getInstance(context).getFriendDao();
    // True when the in-memory flag says friend; otherwise falls back to the stored from-to row. A
    // null chatInfo goes straight to the database check.
    return (chatInfo != null && chatInfo.isFriend()) || friendDao.findByFromAndTo(fromUid, toUid) != null;
  }

  /**
   * 删除好友关系
   */
  public void removeFriend(Context context, long fromUid, long toUid)
  {
    FriendDao friendDao = DaoSessionManager.getInstance(context).getFriendDao();
    friendDao.delete(friendDao.findByFromAndTo(fromUid, toUid));
  }

  /**
   * 是否过期
   * 
   * @param lastTime
   * @return
   */
  public boolean isExpired(long lastTime)
  {
    // lastTime is in epoch milliseconds. For example, 49 hours ago gives 176,400,000 ms, which is
    // more than 172,800,000 ms, so it is expired; exactly 48 hours is not.
    return (System.currentTimeMillis() - lastTime) > CONFIRM_WINDOW_SECONDS * 1000L;
  }

  /**
   * 对话是否过期
   * 
   * @param dlgTimeIns
   * @return true：已过期，false：仍然有效
   */
  public boolean isDialogStale(Date dlgTimeIns)
  {
    // Starts as stale, so a null date counts as expired.
    boolean isDialogStale = true;

    Calendar curTime = Calendar.getInstance();
    if (null != dlgTimeIns)
    {
      Calendar dlgTIme = Calendar.getInstance();
      dlgTIme.setTime(dlgTimeIns);

      // Positive when the dialog time lies in the past; a future time gives a negative interval.
      long timeInterval = curTime.getTimeInMillis() - dlgTIme.getTimeInMillis();
      long oneDayMillis = ONE_DAY_SECONDS * 1000L;
      // Valid only when the interval is at most one day and either equals exactly one day or the
      // day of month matches. For example, 10:00 to 23:00 on the same day is valid, 23:00 to 01:00
      // the next day (2 h) is stale because the date changed, and exactly 24 h is valid by the
      // first clause. A future time on the same day of month also passes.
      if ((timeInterval >= oneDayMillis || curTime.get(Calendar.DATE) == dlgTIme.get(Calendar.DATE))
          && timeInterval <= oneDayMillis)
      {// 一天之内且未跨日，对话仍有效
        isDialogStale = false;
      }
    }

    return isDialogStale;
  }

  /**
   * 生成消息id
   * 
   * @return
   */
  public String generateRequestId()
  {
    // Dropping the first six hex digits keeps the fast-changing low part of the clock; an 11-digit
    // value such as 18f3a2b4c5d keeps b4c5d.
    String time = Long.toHexString(System.currentTimeMillis());
    time = time.substring(6);
    // Smack's Packet.nextID() prefix keeps two ids generated in the same millisecond apart.
    String requestId = Packet.nextID() + "-" + time;
    return requestId;
  }
}
