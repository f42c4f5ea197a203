/*
 * Base screen that wires each activity into the app's shared services and gives subclasses one
 * path for HTTP requests, messages, logout and back handling. onCreate registers the screen in
 * ActivityStack and onDestroy removes it, which lets logout close every screen at once.
 * doRequestService runs on a background thread: it clears isLoading, schedules the loading dialog
 * for 2000 ms later, and sends the request with this activity as callback. The completion and
 * error callbacks stop the dialog and set isLoading, so a request that finishes quickly never
 * shows it. Back presses go first to the most recently started fragment, then to the fragment back
 * stack, then to the activity.
 */
package cn.landabex.houlai.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.landabex.houlai.R;
import cn.landabex.houlai.activity.emotion.BackHandledInterface;
import cn.landabex.houlai.activity.user.LoginActivity_;
import cn.landabex.houlai.common.manager.ActivityStack;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.http.Initializer;
import cn.landabex.houlai.common.utils.prefs.UserPrefsFields;
import cn.landabex.houlai.common.utils.view.BlurUtils;
import cn.landabex.houlai.common.utils.view.DrawingCacheUtils;
import cn.landabex.houlai.common.widget.LoadingDialog;
import cn.landabex.houlai.entity.json.ReturnObject;
import cn.landabex.houlai.account.AccountRequesterFactory;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public abstract class BaseActivity extends FragmentActivity implements BackHandledInterface, BaseView, Initializer.RequestCallback {
    protected View  mlayoutMain;
    protected  Handler  mHandler;
    /**
     * Created by the first doRequestService call, which takes it from Initializer.getInstance()
     * and registers this activity as its callback; onDestroy cancels its requests only if one was
     * ever made.
     */
    protected Initializer  mHttpCaller;
    public static final int  HTTP_GET = 0;
    public static final int  HTTP_POST = 1;
    public static final int REQUEST_TAKE = 1;
    public static final int REQUEST_PICKOHCHARD = 2;
    protected final int delayMillis=2000;
    /**
     * Guards the delayed dialog. doRequestService sets it false, while stopProgressDialog, the
     * dialog's dismiss listener and a successful start set it true; startProgressDialog shows
     * nothing once it is true.
     */
    protected boolean isLoading=false;
    /**
     * Subclasses can set this to false so their requests run without any loading dialog.
     */
    protected boolean isNeedShowing=true;
    /**
     * Static and built on the application context, so one toast is shared by all screens; a new
     * message replaces the text of the current toast instead of queuing a second one.
     */
    public static  Toast toast=null;
    @Pref
    public UserPrefsFields mThenPrefs;
    private LoadingDialog progressDialog;
    /**
     * Fragments are added here in onStart and removed in onStop; the last entry is the one that
     * receives back presses.
     */
    private List<BaseFragment> mBackHandedlist =new ArrayList<BaseFragment>();
    private BaseFragment mBackHandedFragment;

    /**
     * The plain (non-generic) lookup, which the generated subclasses' HasViews declares.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /**
     *
     * 释放大量bitmap
     */
    protected  void recyleBitmap(){

    }

     /**
      * Cancels the caller's requests if any were made, frees bitmaps through the subclass hook,
      * and drops this screen from ActivityStack so that logout's finishAll no longer reaches it.
      */
     public   void onDestroy(){
    	super.onDestroy();
    	if(mHttpCaller!=null)
    	mHttpCaller.cancelRequests();
        recyleBitmap();
        ActivityStack.getInstance().removeActivity(this);
     }
     @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		 initBaseData();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);   // statistics of the time window（正确统计页面时长）
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
    public void  initBaseData(){
		// Registering here is what lets logout's finishAll close this screen; initMessageHandler
		// is an empty hook that subclasses fill.
		ActivityStack.getInstance().addActivity(this);
        PushAgent.getInstance(this).onAppStart();
        initMessageHandler();
    }
    
    protected void  initMessageHandler(){

    }

    /**
     * REUSE runs the body directly when already on the UI thread and posts it there otherwise; any
     * exception from the toast is printed rather than thrown.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
	public void showToastMessage(String s, int length) {

        try {
            if (toast == null) {
                toast = Toast.makeText(getApplicationContext(), s, length);
            } else {
                toast.setText(s);
            }
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
	}
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showToastMessage(int resId, int length) {


        try{
            if(toast==null){
                toast = Toast.makeText(
                        getApplicationContext() , resId, length);
            }else{
                toast.setText(resId);
            }
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
        }
	}
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToastMessage(String s) {
        showToastMessage(s,Toast.LENGTH_SHORT);
    }
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showToastMessage(int resId) {
        showToastMessage(resId,Toast.LENGTH_SHORT);
    }
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showLogoutConfirm(String message) {
        stopProgressDialog();
        // Shown only while the window has focus. The dialog cannot be cancelled, so the confirm
        // button, and the logout it triggers, is the only way out.
        if(this.getWindow().isActive()){
            AlertDialog mDialog = new AlertDialog.Builder(this)
                    .setPositiveButton(
                            getResources().getString(R.string.emotion_picture_item_confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logout();
                                }
                            }).setMessage(message)
                    .setTitle(getResources().getString(R.string.emotion_stepTwo_refuseTitle)).create();
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }
    /**
     * Does nothing for a null view; the view's own window token tells the input method which
     * window's keyboard to hide.
     */
    public void hideSoftInputWindow(TextView v){
        if (v!=null){
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }
    /**
     * Posted to the UI thread and run 200 ms after the call, not at once.
     */
    @UiThread(delay = 200)
    public void showSoftInputWindow(TextView v){
        if (v!=null){
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }


    /**
	 * 在视图首次绘制前为其设置模糊背景
	 */
    protected void applyBlur(final View view) {
		final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

			@Override
			public boolean onPreDraw() {
				// The listener removes itself at the first pre-draw, so the blur is applied only
				// once. The blur is posted so it runs after this draw pass, and returning true
				// lets the current draw go ahead.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				view.post(new Runnable() {

                            @Override
                            public void run() {
                                BlurUtils.blurBackground(getResources(),
                                        DrawingCacheUtils.loadSavedBitmap(),view);

                            }
                        });
				return true;
			}
		});
	}

    /**
     * Runs 2000 ms after the call and shows only if isLoading is still false then and the screen
     * is not finishing. A request that finishes within 2 s sets isLoading to true, so no dialog
     * flashes. isNeedShowing false suppresses the dialog entirely.
     */
    @UiThread(delay=2000)
    public void startProgressDialog() {
        if (!isLoading&&isNeedShowing&&!isFinishing()){
            // Built once and reused until stopProgressDialog dismisses and clears it; the listener
            // makes a dismissal by any other means, such as the back key, count as finished too.
            if (progressDialog == null) {
                progressDialog = LoadingDialog.createDialog(this);
                progressDialog.setTitle("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {
                        isLoading = true;

                    }
                });
            }

            try{
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Set even if show threw, so a second start scheduled for the same request shows
            // nothing.
            isLoading = true;
        }
    }

    /**
     * Always posted to the UI thread, even when called from there. The flag is set even when no
     * dialog is showing, which cancels a start still waiting: a request sent at 0 ms that
     * completes at 800 ms sets it before the start runs at 2000 ms, so no dialog appears.
     */
    @UiThread
    public void stopProgressDialog() {

        try{
            if (progressDialog != null
                    &&progressDialog.isShowing()) {
                progressDialog.dismiss();

                progressDialog=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        isLoading = true;

    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void logout() {

        // Hands this screen to the account requester's logout, then leaves the local teardown to
        // logoutDelay, which runs on the UI thread 300 ms later.
        AccountRequesterFactory.create(this).logout(this);
        logoutDelay();
    }
    @UiThread(delay = 300)
    public void logoutDelay() {
        // Blanks the stored key, token and password; apply writes them asynchronously. Nothing is
        // cleared here when mThenPrefs is null.
        if (mThenPrefs != null) {
            mThenPrefs.edit().accessKey().put("")
                    .accessToken().put("")
                    .password().put("")
                    .apply();
        }
        UserSession.getInstance().userInfo = null;
        UserSession.getInstance().sessionKey = null;
        UserSession.getInstance().phone = null;
        // The chat logout result is ignored because all three callbacks are empty, so the teardown
        // below goes on whether that logout succeeds or fails.
        EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        PushAgent.getInstance(this).disable();
        XApplication.getInstance().pushEnabled = false;
        // All registered screens are finished before the login screen is started, so the new
        // screen is outside the batch that finishAll closes; this screen then finishes with a
        // slide animation.
        ActivityStack.getInstance().finishAll();
        LoginActivity_.intent(this).start();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showErrorInfo(String message) {
        stopProgressDialog();
        showToastMessage(message);

    }
    /**
     * Same as showLogoutConfirm but without the window-focus check, so it also tries to show while
     * the window is inactive.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void showLogout(String message) {

        stopProgressDialog();
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setPositiveButton(
                        getResources().getString(R.string.emotion_picture_item_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).setMessage(message)
                .setTitle(getResources().getString(R.string.emotion_stepTwo_refuseTitle)).create();
        mDialog.setCancelable(false);
        mDialog.show();
    }
    /**
     * The default completion handling only stops the dialog. Subclasses that override these should
     * call super, or the dialog stays until some other path stops it; stopProgressDialog posts to
     * the UI thread, so calling it off the main thread is allowed.
     */
    @SupposeBackground
    public void onRequestComplete(String result, String tag) {
        stopProgressDialog();

    }
    @SupposeBackground
    @Override
    public void onRequestComplete(String result, String tag, Object obj) {
        stopProgressDialog();

    }
    // 输论给定了ReturnObject时，可以重写该方法
    @Override
    public void showExtraInfo(String message, ReturnObject ro) {

        // The default for results that carry a ReturnObject ignores the object and treats the
        // message as an error: the dialog is stopped and the message is toasted.
        showErrorInfo(message);
    }
    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void onNetWorkError(String info) {

        stopProgressDialog();
        showToastMessage(info);
    }
    @Background
    @SupposeBackground
    public void doRequestService(String url, RequestParams para, int httpMethod, String TAG) {

        // Runs on a background thread. Clearing isLoading before scheduling the dialog lets this
        // request show one if it takes longer than 2 s. Any httpMethod other than HTTP_POST, for
        // example 5, is sent as GET.
        if (mHttpCaller == null) {
            mHttpCaller = Initializer.getInstance();
            mHttpCaller.setCallback(this);
        }
        isLoading = false;
        startProgressDialog();
        if (httpMethod == HTTP_POST) {
            mHttpCaller.postWithTag(url, para, getApplicationContext(), TAG);
        } else {
            mHttpCaller.getWithTag(url, para, getApplicationContext(), TAG);

        }

    }
    @Background
    @SupposeBackground
    public void doRequestService(String url, RequestParams para,
                                    int httpMethod, String TAG, Object object) {

        // Same flow as the four-argument form, except that object travels with TAG into the
        // WithData calls.
        if (mHttpCaller == null) {
            mHttpCaller = Initializer.getInstance();
            mHttpCaller.setCallback(this);
        }
        isLoading = false;
        startProgressDialog();
        if (httpMethod == HTTP_POST) {
            mHttpCaller.postWithTagAndData(url, para, getApplicationContext(), TAG,
                    object);
        } else {
            mHttpCaller.getWithTagAndData(url, para, getApplicationContext(), TAG,
                    object);

        }

    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Called from each fragment's onStart, so the fragment started last becomes the back
        // handler.
        mBackHandedlist.add(selectedFragment);
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void popBackStack(BaseFragment fragment) {
        // Removes one occurrence. When the list becomes empty, no fragment receives back presses.
        mBackHandedlist.remove(fragment);
        if(mBackHandedlist.size()>0)
            this.mBackHandedFragment =mBackHandedlist.get(mBackHandedlist.size()-1);
        else
            this.mBackHandedFragment = null;
    }

    @Override
    public void onBackPressed() {
        // The registered fragment gets the first chance. If it returns false or none is
        // registered, one fragment back-stack entry is popped; only when that stack is empty does
        // the activity handle back itself, which normally finishes it.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }
}
