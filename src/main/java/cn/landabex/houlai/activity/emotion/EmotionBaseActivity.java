/*
 * Base activity for emotion screens that shares an EmotionInfo to one of four social platforms
 * through ShareSDK and forwards touch events to registered listeners. showShareMenu opens the
 * share dialog and keeps the emotion. Picking a platform calls gotoBitmap, which stores the choice
 * in mFlag and either tells an open preview fragment to start or adds a new one. When a
 * CreateShareCompleteMessage or a ShareFlag activity result arrives, mFlag selects the matching
 * shareTo method, which shares the prepared image and logs an analytics event. isShareShown is
 * shared state that controls whether touch listeners receive events.
 */
package cn.landabex.houlai.activity.emotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.widget.ShareDialog;
import cn.landabex.houlai.config.ShareConfig;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.event.CreateShareCompleteMessage;
import cn.landabex.houlai.entity.event.CreateShareStartMessage;

import com.umeng.analytics.social.UMPlatformData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public abstract class EmotionBaseActivity extends BaseActivity implements PlatformActionListener, OnTouchHost {

    /**
     * Set true when the dialog opens and cleared on dismissal, on a ShareFlag result and at the
     * start of every shareTo method; while true, dispatchTouchEvent skips the touch listeners.
     */
    protected boolean isShareShown;

    /**
     * Request code checked in onActivityResult; results with any other code never trigger a share.
     */
    public static final int ShareFlag = 300;
    /**
     * Each FLAG value names one platform and is matched by both switches; mFlag starts at 0, which
     * matches none, so nothing is shared until a platform is picked.
     */
    private static final int FLAG_QZone = 150;
    private static final int FLAG_WeiB = 151;
    private static final int FLAG_Wechat = 152;
    private static final int FLAG_WxCircle = 153;
    /**
     * Keeps its value after a share, so each later completion message or ShareFlag result shares
     * again to the same platform.
     */
    private int mFlag = 0;

    protected View mlayoutMain;
    private ShareDialog mShareDialog;
    /**
     * Saved by showShareMenu because the dialog callbacks receive only the dialog, not the emotion
     * to share.
     */
    private EmotionInfo tempEmotion;
    /**
     * Set only when gotoBitmap adds a new preview, and removed again when the share completes.
     */
    EmotionCreateSharePreViewFragment tempPreViewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configPlatforms();
        setShareContent();
        // Registration lets onEventMainThread receive completion messages; the matching unregister
        // in onDestroy keeps the bus from holding this activity after it is destroyed.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private void configPlatforms() {
        addQQQZonePlatform();
        addWXPlatform();
        HashMap<String, Object> netHashMap = new HashMap<String, Object>();
        netHashMap.put("BypassApproval", false); // 不绕过审核
        // The SDK is initialised before the Wechat dev info is set on it.
        ShareSDK.initSDK(this);
        ShareSDK.setPlatformDevInfo("Wechat", netHashMap);
    }

    private void addWXPlatform() {
    }

    private void addQQQZonePlatform() {
    }

    private void setShareContent() {
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    /**
     * Called by ShareSDK because every shareTo method sets this activity as the platform's action
     * listener.
     */
    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> stringObjectHashMap) {
        showToastMessage("分享成功.");
    }

    /**
     * Capacity 10 is only the starting size; add does not check for duplicates, so a listener
     * registered twice is called twice per event.
     */
    private ArrayList<TouchEventListener> onTouchListeners = new ArrayList<TouchEventListener>(
            10);

    public void showShareMenu(EmotionInfo emotionInfo) {
        mShareDialog = ShareDialog.createBuilder(this, getSupportFragmentManager())
                .setCancelable(true).setListener(mShareDialogListener).show();
        isShareShown = true;
        tempEmotion = emotionInfo;
    }

    /**
     * Maps each dialog option to its platform flag; all four share the same gotoBitmap path.
     */
    private ShareDialog.ActionSheetListener mShareDialogListener = new ShareDialog.ActionSheetListener() {
        @Override
        public void onCircleSelected(ShareDialog actionSheet) {
            gotoBitmap(tempEmotion, FLAG_WxCircle);
        }

        @Override
        public void onWeiboSelected(ShareDialog actionSheet) {
            gotoBitmap(tempEmotion, FLAG_WeiB);
        }

        @Override
        public void onWechatSelected(ShareDialog actionSheet) {
            gotoBitmap(tempEmotion, FLAG_Wechat);
        }

        @Override
        public void onQzoneSelected(ShareDialog actionSheet) {
            gotoBitmap(tempEmotion, FLAG_QZone);

        }

        @Override
        public void onDismissed() {
            isShareShown = false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ShareFlag) {
            switch (mFlag) {
                case FLAG_QZone:
                    shareToQZone();
                    break;
                case FLAG_WeiB:
                    shareToWeibo();
                    break;
                case FLAG_Wechat:
                    shareToWechat();
                    break;
                case FLAG_WxCircle:
                    shareToWxCircle();
                    break;
                default:
            }
            // No share menu is shown on return, so touch listeners get events again.
            isShareShown = false;
        }
    }

    /**
     * Runs on the main thread by EventBus naming convention, so the fragment transaction below is
     * made on the UI thread.
     */
    public void onEventMainThread(CreateShareCompleteMessage event) {
        switch (mFlag) {

            case FLAG_QZone:
                shareToQZone();
                break;
            case FLAG_WeiB:
                shareToWeibo();
                break;
            case FLAG_Wechat:
                shareToWechat();
                break;
            case FLAG_WxCircle:
                shareToWxCircle();
                break;
            default:
        }
        // Null when the preview was already on screen before gotoBitmap ran, since then no
        // fragment was stored.
        if (tempPreViewFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(tempPreViewFragment);
            fragmentTransaction.commit();
            // Also pops the "preview" back stack entry that gotoBitmap pushed, so Back does not
            // return to the removed preview.
            getSupportFragmentManager().popBackStack();
        }
    }

    private void sendShareInfoToUM(UMPlatformData.UMedia method) {
        // Reads userInfo from the session with no null check, so it needs a logged-in user.
        int gender = UserSession.getInstance().userInfo.getGender();
        String username = UserSession.getInstance().userInfo.getUsername();
        // The id is turned into text by concatenation; an id of 42 becomes "42".
        String userId = "";
        userId += UserSession.getInstance().userInfo.getId();
        UMPlatformData umData = new UMPlatformData(
                method, userId);
        // Only gender 1 maps to MALE; 0, 2 or any other value is reported as FEMALE.
        umData.setGender(gender == 1 ? UMPlatformData.GENDER.MALE
                : UMPlatformData.GENDER.FEMALE);
        umData.setName(username);
        com.umeng.analytics.MobclickAgent.onSocialEvent(this, umData);
    }

    /**
     * With AndroidAnnotations, calls through the generated subclass are run on the UI thread,
     * which the fragment transaction needs.
     */
    @UiThread
    public void gotoBitmap(EmotionInfo emotionInfo, int flag) {
        mFlag = flag;
        // 预览页已显示时直接通知其生成分享图，否则先打开预览页
        if (getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof EmotionCreateSharePreViewFragment_) {
            de.greenrobot.event.EventBus.getDefault().post(new CreateShareStartMessage());
        } else {
            // The emotion's path, resource index and this activity's share type are passed to the
            // preview, which builds the image to share.
            tempPreViewFragment = EmotionCreateSharePreViewFragment_.builder()
                    .absolutePath(emotionInfo.absolutePath).resIndex(emotionInfo.resIndex)
                    .shareType(getShareType()).emotionInfo(emotionInfo).build();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameContainer, tempPreViewFragment);
            fragmentTransaction.addToBackStack("preview");
            fragmentTransaction.show(tempPreViewFragment).commit();
        }
    }

    /**
     * Subclasses can override this to open the preview in another mode.
     */
    public int getShareType() {
        return EmotionCreateSharePreViewFragment.TYPE_Confirm_Create;
    }

    /**
     * The share is made only if the Wechat client is installed, but the analytics event below is
     * sent either way.
     */
    private void shareToWxCircle() {
        isShareShown = false;
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("我的情绪分享");
        sp.setImagePath(ShareConfig.SHARE_IMAGE_PATH);
        sp.setShareType(2);
        Platform wx = ShareSDK.getPlatform("WechatMoments");
        if (wx.isClientValid()) {
            wx.setPlatformActionListener(this);
            wx.share(sp);
        } else {
            showToastMessage("您还没有安装微信.");
        }
        sendShareInfoToUM(UMPlatformData.UMedia.WEIXIN_CIRCLE);
    }

    /**
     * No client check here; ShareSDK is asked to share directly.
     */
    private void shareToWeibo() {
        isShareShown = false;
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText("我的情绪分享");
        sp.setImagePath(ShareConfig.SHARE_IMAGE_PATH);
        Platform sinaw = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaw.setPlatformActionListener(this);
        sinaw.share(sp);
        sendShareInfoToUM(UMPlatformData.UMedia.SINA_WEIBO);
    }

    private void shareToWechat() {
        isShareShown = false;
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("我的情绪分享");
        sp.setImagePath(ShareConfig.SHARE_IMAGE_PATH);
        sp.setTitle("提示内容");
        sp.setShareType(2);
        Platform wx = ShareSDK.getPlatform(this, Wechat.NAME);
        if (wx.isClientValid()) {
            wx.setPlatformActionListener(this);
            wx.share(sp);
        } else {
            showToastMessage("您还没有安装微信.");
        }
        sendShareInfoToUM(UMPlatformData.UMedia.WEIXIN_FRIENDS);
    }

    /**
     * Uses the separate QZone image path rather than the common share image.
     */
    private void shareToQZone() {
        isShareShown = false;
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("我的情绪分享");
        sp.setText("后来");
        sp.setTitleUrl("http://www.app.example");
        sp.setImagePath(ShareConfig.QZONE_IMAGE_PATH);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(this);
        qzone.share(sp);
        sendShareInfoToUM(UMPlatformData.UMedia.TENCENT_QZONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both branches call super, so normal dispatch never changes; listeners only get an extra
        // look at each event while no share menu is shown.
        if (isShareShown) {
            return super.dispatchTouchEvent(ev);
        } else {
            // 分享菜单未显示时，把触摸事件转发给已注册的监听器
            for (TouchEventListener listener : onTouchListeners) {
                listener.onTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void registerMyOnTouchListener(TouchEventListener listener) {
        // Host side of OnTouchHost; listeners stay registered until removed.
        this.onTouchListeners.add(listener);
    }

    @Override
    public void unregisterMyOnTouchListener(TouchEventListener listener) {
        // Removes a single occurrence, so a listener added twice must be removed twice.
        this.onTouchListeners.remove(listener);
    }
}
