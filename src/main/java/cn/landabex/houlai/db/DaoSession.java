/*
 * Holds one DAO per entity for a single greenDAO session over a shared database. For each entity
 * the constructor clones the DaoConfig from the master's shared map, gives the clone an identity
 * scope of the requested type, builds the DAO on it and registers that DAO under its entity class.
 * This lets AbstractDaoSession's generic methods route an entity to its DAO. clearIdentityScopes
 * empties the entity caches of all seven configs at once, and the getters return the DAOs built in
 * the constructor.
 */
package cn.landabex.houlai.db;

import android.database.sqlite.SQLiteDatabase;

import cn.landabex.houlai.db.dao.ChatCountInfoDao;
import cn.landabex.houlai.db.dao.CommentInfoDao;
import cn.landabex.houlai.db.dao.EmotionInfoDao;
import cn.landabex.houlai.db.dao.FriendDao;
import cn.landabex.houlai.db.dao.InValidKeyWordsInfoDao;
import cn.landabex.houlai.db.dao.MessageInfoDao;
import cn.landabex.houlai.db.dao.UserInfoDao;
import cn.landabex.houlai.entity.db.ChatCountInfo;
import cn.landabex.houlai.entity.db.CommentInfo;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.db.Friend;
import cn.landabex.houlai.entity.db.InValidKeyWordsInfo;
import cn.landabex.houlai.entity.db.MessageInfo;
import cn.landabex.houlai.entity.db.UserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession
{
	/**
	 * These are per-session clones, kept so clearIdentityScopes can reach each DAO's cache.
	 */
	private final DaoConfig userInfoConfig;
	private final DaoConfig emotionInfoConfig;
	private final DaoConfig commentInfoConfig;
	private final DaoConfig messageInfoConfig;
	private final DaoConfig friendConfig;
	private final DaoConfig chatCountInfoConfig;
	private final DaoConfig inValidKeyWordsInfoConfig;

	/**
	 * Each DAO is built once in the constructor, and its getter returns that same instance every
	 * time.
	 */
	private final UserInfoDao userInfoDao;
	private final EmotionInfoDao emotionInfoDao;
	private final CommentInfoDao commentInfoDao;
	private final MessageInfoDao messageInfoDao;
	private final FriendDao friendDao;
	private final ChatCountInfoDao chatCountInfoDao;
	private final InValidKeyWordsInfoDao inValidKeyWordsInfoDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
	{
		super(db);
		// Cloning keeps initIdentityScope from touching the master's shared config, so two
		// sessions from one master each get their own cache: an entity loaded in the first is not
		// served from the second's cache.
		userInfoConfig = daoConfigMap.get(UserInfoDao.class).clone();
		userInfoConfig.initIdentityScope(type);

		emotionInfoConfig = daoConfigMap.get(EmotionInfoDao.class).clone();
		emotionInfoConfig.initIdentityScope(type);

		commentInfoConfig = daoConfigMap.get(CommentInfoDao.class).clone();
		commentInfoConfig.initIdentityScope(type);
		messageInfoConfig = daoConfigMap.get(MessageInfoDao.class).clone();
		messageInfoConfig.initIdentityScope(type);
		friendConfig = daoConfigMap.get(FriendDao.class).clone();
		friendConfig.initIdentityScope(type);
		chatCountInfoConfig = daoConfigMap.get(ChatCountInfoDao.class).clone();
		chatCountInfoConfig.initIdentityScope(type);
		
		inValidKeyWordsInfoConfig = daoConfigMap.get(InValidKeyWordsInfoDao.class).clone();
		inValidKeyWordsInfoConfig.initIdentityScope(type);

		// The DAOs are built only after every config has its identity scope; the session itself is
		// passed in so each DAO can reach it.
		userInfoDao = new UserInfoDao(userInfoConfig, this);
		emotionInfoDao = new EmotionInfoDao(emotionInfoConfig, this);
		commentInfoDao = new CommentInfoDao(commentInfoConfig, this);
		messageInfoDao = new MessageInfoDao(messageInfoConfig, this);
		friendDao = new FriendDao(friendConfig, this);
		chatCountInfoDao = new ChatCountInfoDao(chatCountInfoConfig, this);
		inValidKeyWordsInfoDao = new InValidKeyWordsInfoDao(inValidKeyWordsInfoConfig, this);

		// Registration maps each entity class to its DAO, which is how AbstractDaoSession's
		// generic insert, load and delete calls find the right table.
		registerDao(UserInfo.class, userInfoDao);
		registerDao(EmotionInfo.class, emotionInfoDao);
		registerDao(CommentInfo.class, commentInfoDao);
		registerDao(MessageInfo.class, messageInfoDao);
		registerDao(Friend.class, friendDao);
		registerDao(ChatCountInfo.class, chatCountInfoDao);
		registerDao(InValidKeyWordsInfo.class, inValidKeyWordsInfoDao);
	}

	/**
	 * After this, loading a row returns a fresh object instead of an instance cached earlier in
	 * the session.
	 */
	public void clearIdentityScopes()
	{
		userInfoConfig.getIdentityScope().clear();
		emotionInfoConfig.getIdentityScope().clear();
		commentInfoConfig.getIdentityScope().clear();
		messageInfoConfig.getIdentityScope().clear();
		friendConfig.getIdentityScope().clear();
		chatCountInfoConfig.getIdentityScope().clear();
		inValidKeyWordsInfoConfig.getIdentityScope().clear();
	}

	public UserInfoDao getUserInfoDao()
	{
		return userInfoDao;
	}

	public EmotionInfoDao getEmotionInfoDao()
	{
		return emotionInfoDao;
	}

	public CommentInfoDao getCommentInfoDao()
	{
		return commentInfoDao;
	}

	public MessageInfoDao getMessageInfoDao()
	{
		return messageInfoDao;
	}

	public FriendDao getFriendDao()
	{
		return friendDao;
	}

	public ChatCountInfoDao getChatCountInfoDao()
	{
		return chatCountInfoDao;
	}

	public InValidKeyWordsInfoDao getInValidKeyWordsInfoDao()
	{
		return inValidKeyWordsInfoDao;
	}
}
