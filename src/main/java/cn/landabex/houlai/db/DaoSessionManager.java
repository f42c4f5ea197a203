/*
 * Lazily creates one process-wide holder that takes the application's DaoSession from
 * XApplication.getDaoSession and forwards the DAO getters to it. Every getInstance call fetches
 * the session again while the stored one is still null, so a session that becomes available later
 * is picked up.
 */
package cn.landabex.houlai.db;

import android.content.Context;

import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.db.dao.ChatCountInfoDao;
import cn.landabex.houlai.db.dao.CommentInfoDao;
import cn.landabex.houlai.db.dao.EmotionInfoDao;
import cn.landabex.houlai.db.dao.FriendDao;
import cn.landabex.houlai.db.dao.InValidKeyWordsInfoDao;
import cn.landabex.houlai.db.dao.MessageInfoDao;
import cn.landabex.houlai.db.dao.UserInfoDao;

/**
 * Description DaoSession的管理类
 */
public class DaoSessionManager
{
	private static DaoSessionManager instance;
	private DaoSession daoSession;

	public static DaoSessionManager getInstance(Context context)
	{
		// The first call creates the holder and fetches the session; later calls reuse the holder.
		if (instance == null)
		{
			instance = new DaoSessionManager();
			// 初始化daoSession
			instance.daoSession = XApplication.getDaoSession();
		}
		else
		{
			// A null session from an earlier call is fetched again here instead of being kept.
			if (instance.daoSession == null)
			{
				// 初始化daoSession
				instance.daoSession = XApplication.getDaoSession();
			}
		}
		return instance;
	}

	public DaoSession getDaoSession()
	{
		return daoSession;
	}

	/**
	 * 用户信息数据库
	 * 
	 * @return
	 */
	public UserInfoDao getUserInfoDao()
	{
		// Each getter reads daoSession directly, so it needs getInstance to have stored a non-null
		// session first.
		return daoSession.getUserInfoDao();
	}

	/**
	 * 情绪数据库
	 * 
	 * @return
	 */
	public EmotionInfoDao getEmotionInfoDao()
	{
		return daoSession.getEmotionInfoDao();
	}

	/**
	 * 评论数据库
	 * 
	 * @return
	 */
	public CommentInfoDao getCommentInfoDao()
	{
		return daoSession.getCommentInfoDao();
	}

	/**
	 * 环信消息数据库
	 * 
	 * @return
	 */
	public MessageInfoDao getMessageInfoDao()
	{
		return daoSession.getMessageInfoDao();
	}

	/**
	 * 好友数据库
	 * 
	 * @return
	 */
	public FriendDao getFriendDao()
	{
		return daoSession.getFriendDao();
	}

	/**
	 * 会话数量缓存数据库
	 * 
	 * @return
	 */
	public ChatCountInfoDao getChatCountInfoDao()
	{
		return daoSession.getChatCountInfoDao();
	}

	/**
	 * 不可用关键字
	 * 
	 * @return
	 */
	public InValidKeyWordsInfoDao getInValidKeyWordsInfoDao()
	{
		return daoSession.getInValidKeyWordsInfoDao();
	}
}
