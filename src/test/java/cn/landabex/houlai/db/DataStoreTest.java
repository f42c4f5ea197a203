/*
 * Checks the data layer through the objects the app uses: SafeEmotionService's saved exchange
 * result, Friend rows via FriendManager, EmotionListFragment's local paging, DateUtils'
 * unix-second conversions and the DevOpenHelper upgrade. Tests use XApplication's DAO session or a
 * database file of their own. Identity scopes are cleared before reloading, so values come from
 * the tables rather than from cached entities.
 */
package cn.landabex.houlai.db;

import cn.landabex.houlai.AppTestBase;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import cn.landabex.houlai.activity.emotion.EmotionListFragment;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.time.DateUtils;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.db.dao.EmotionInfoDao;
import cn.landabex.houlai.db.dao.FriendDao;
import cn.landabex.houlai.emotion.service.SafeEmotionService;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.db.Friend;
import cn.landabex.houlai.entity.db.UserInfo;
import cn.landabex.houlai.friend.FriendManager;
import cn.landabex.houlai.friend.FriendManagerBackground;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The data layer as the services and the emotion list use it, through XApplication's session. */
public class DataStoreTest extends AppTestBase {

    @Test
    public void exchangedEmotionAndFriendSurviveStoreAndReload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DaoSession session = XApplication.getDaoSession();
        EmotionInfoDao dao = session.getEmotionInfoDao();
        EmotionInfo mine = new EmotionInfo();
        // A local placeholder row with a negative id; saving the server's answer must replace it,
        // hence the null load later.
        mine.setId(-9007L);
        dao.insertOrReplace(mine);
        // The service expects its callers' background thread.
        Thread worker = new Thread(() -> SafeEmotionService.newInstance(app).saveExchangeResult("{\"id\":9005,\"uid\":9001,\"type\":-2,\"created_at\":1700000000,"
                + "\"keyword\":\"rain\",\"locked\":1,\"exchange\":{\"emotion\":{\"id\":9006,\"uid\":9003,\"content\":\"sun\"},"
                + "\"user\":{\"id\":9003,\"username\":\"bob\",\"gender\":2}}}", app, mine));
        // Started and then joined, so the assertions below run only after the save has finished.
        worker.start();
        worker.join();
        session.clearIdentityScopes();
        assertNull(dao.load(-9007L));
        EmotionInfo back = dao.load(9005L);
        // created_at is in seconds: 1700000000 becomes 1700000000000 ms.
        assertEquals(new Date(1700000000000L), back.getCreatedTime());
        assertTrue(back.getLocked());
        assertEquals(-2, back.getType());
        // The exchange field holds the other emotion's id, 9006, which is stored as its own row
        // with its owner bob.
        EmotionInfo exchanged = dao.load(back.getExchange());
        assertEquals("sun", exchanged.getContent());
        assertEquals("bob", exchanged.getUserInfo().getUsername());

        // What an intent carries keeps the exchanged emotion and its owner.
        back.setExchangeEmotion(exchanged);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A Java serialization round trip, the same path an Intent extra takes.
        new ObjectOutputStream(bytes).writeObject(back);
        EmotionInfo sent = (EmotionInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(2, sent.getExchangeEmotion().getUserInfo().getGender());

        FriendManager friends = FriendManagerBackground.newInstance(app);
        // Saving the same pair twice must still leave one row.
        for (int i = 0; i < 2; i++) {
            Friend pair = new Friend();
            pair.setFromUId(9001);
            pair.setToUId(9003);
            friends.saveFriend(pair, 9005, app);
        }
        session.clearIdentityScopes();
        assertEquals(1, session.getFriendDao().queryBuilder().where(FriendDao.Properties.toUId.eq(9003)).count());
        assertTrue(friends.isFriend(app, null, 9001, 9003));
        // Friendship is stored one way: from 9001 to 9003 only.
        assertFalse(friends.isFriend(app, null, 9003, 9001));
        friends.removeFriend(app, 9001, 9003);
        assertFalse(friends.isFriend(app, null, 9001, 9003));
    }

    @Test
    public void listPagesOneUsersRowsNewestFirstThenAsksTheServer() {
        EmotionInfoDao dao = XApplication.getDaoSession().getEmotionInfoDao();
        for (long i = 101; i <= 113; i++) {
            EmotionInfo info = new EmotionInfo();
            info.setId(i);
            // Rows 101 to 112 belong to user 41; 113 belongs to 42 and must not appear.
            info.setUid(i == 113 ? 42L : 41L);
            // Creation time rises with the id, so newest first means descending ids.
            info.setCreatedTime(new Date(1700000000000L + i * 60000L));
            dao.insertOrReplace(info);
        }
        UserInfo me = new UserInfo();
        me.setId(41L);
        // The list pages this session user's rows.
        UserSession.getInstance().userInfo = me;

        Probe list = new Probe(dao);
        assertEquals("112,111,110,109,108,107,106,105,104,103", list.nextPage());
        assertEquals("102,101", list.nextPage());
        // After 10 and then 2 local rows the local store is used up, so the server is asked from
        // offset 12, the number of rows already shown.
        assertEquals("server from 12", list.nextPage());
    }

    @Test
    public void datesBefore2001KeepTheirSecondsForTheListAndTheServer() throws Exception {
        assertEquals(946684800L, DateUtils.dateToUnixSeconds(new Date(946684800000L)));
        String text = "31/12/1999 08:00:00";
        // Both sides parse the text in the default time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(text).getTime() / 1000, DateUtils.parseToUnixSeconds(text));
    }

    @Test
    public void upgradeRebuildsEveryTableAndKeepsItsRows() {
        // A separate database file, so XApplication's session is left untouched.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "upgrade.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoSession before = new DaoMaster(db).newSession();
        EmotionInfo mine = new EmotionInfo();
        mine.setId(-7L);
        before.getEmotionInfoDao().insert(mine);
        // An older schema: no FRIEND table yet, and USER_INFO without STATUS.
        db.execSQL("DROP TABLE FRIEND");
        db.execSQL("DROP TABLE USER_INFO");
        db.execSQL("CREATE TABLE USER_INFO (_id INTEGER PRIMARY KEY, USERNAME TEXT, GENDER INTEGER NOT NULL)");
        db.execSQL("INSERT INTO USER_INFO VALUES (?, ?, ?)", new Object[] {1, "ann", 2});
        // Upgrades from the schema version before the current one to the current one.
        helper.onUpgrade(db, DaoMaster.SCHEMA_VERSION - 1, DaoMaster.SCHEMA_VERSION);
        DaoSession after = new DaoMaster(db).newSession();
        assertEquals("ann", after.getUserInfoDao().load(1L).getUsername());
        assertNotNull(after.getEmotionInfoDao().load(-7L));
        // Counting a table fails if onUpgrade did not recreate it, so a sum of zero shows that
        // every table exists and is empty.
        assertEquals(0, after.getCommentInfoDao().count() + after.getMessageInfoDao().count() + after.getFriendDao().count()
                + after.getChatCountInfoDao().count() + after.getInValidKeyWordsInfoDao().count());
        UserInfo user = new UserInfo();
        user.setId(2L);
        user.setStatus(1);
        // Inserting a user with a status shows that the rebuilt USER_INFO has that column.
        after.getUserInfoDao().insert(user);
        assertEquals(2, after.getUserInfoDao().count());
    }

    /** The list's local paging, with the page shown and the server request written down. */
    static class Probe extends EmotionListFragment {
        /**
         * Holds the output of whichever of the two hooks the paging called last.
         */
        private String result;

        Probe(EmotionInfoDao dao) {
            // Built without a fragment lifecycle, so the list and the DAO that the paging reads
            // are set here.
            mEmotions = new ArrayList<EmotionInfo>();
            emotionDao = dao;
        }

        String nextPage() {
            loadMoreFromLocal();
            return result;
        }

        @Override
        protected void loadLocalComplete(ArrayList<EmotionInfo> list) {
            StringBuilder ids = new StringBuilder();
            for (EmotionInfo info : list) {
                ids.append(ids.length() > 0 ? "," : "").append(info.getId());
            }
            result = ids.toString();
            // Adding each page keeps mEmotions growing; its size matches the offset the server
            // request later gets.
            mEmotions.addAll(list);
        }

        @Override
        protected void load(int offset) {
            result = "server from " + offset;
        }
    }
}
