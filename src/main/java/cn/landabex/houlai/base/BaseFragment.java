/*
 * Base fragment that routes back presses to its host and forwards UI helpers to it. onAttach
 * stores the host as a BaseActivity, and both onAttach and onCreate require the host to implement
 * BackHandledInterface. onStart then registers the fragment with the host and onStop unregisters
 * it, so the host's back key goes to the most recently started fragment still running. Page start
 * and end are reported to MobclickAgent under the class name.
 */
package cn.landabex.houlai.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.landabex.houlai.activity.emotion.BackHandledInterface;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    protected BaseActivity mActivity;


    protected BackHandledInterface mBackHandledInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断被调用的Activity时候实现接口
        if(!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");


        } else {
            this.mBackHandledInterface = (BackHandledInterface)getActivity();

        }
    }

    // 告诉FragmentActivity，当前Fragment在栈顶
    @Override
    public void onStart() {
        super.onStart();
        mBackHandledInterface.setSelectedFragment(this);

    }

    // 告诉FragmentActivity，当前Fragment已停止
    @Override
    public void onStop() {
        super.onStop();
        mBackHandledInterface.popBackStack(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast runs before the interface check, so a host that is not a BaseActivity fails
        // here with a ClassCastException.
        mActivity = (BaseActivity) activity;

        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException(
                    "Hosting Activity must implement BackHandledInterface");

        } else {
            this.mBackHandledInterface = (BackHandledInterface) getActivity();

        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        recyleBitmap(); // 确保释放内存使用
        // Cleared after the bitmap release; onStop has already unregistered the fragment from the
        // host by this point.
        mBackHandledInterface = null;
    }
    /**
     * 按back键回调该方法
     *
     * @return 事件被Fragment处理返回true,否则返回false
     */
    public abstract boolean onBackPressed();


    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
    /**
     * These forwarders expect onAttach to have set mActivity first; only hideSoftInputWindow
     * checks it for null.
     */
    public void showToastMessage(String message) {
        mActivity.showToastMessage(message);
    }
    public void showToastMessage(int message) {
        mActivity.showToastMessage(message);
    }
    public void showLogoutConfirm(String message) {
        mActivity.showLogoutConfirm(message);
    }
    public void hideSoftInputWindow(TextView v){
        if(mActivity!=null)
        mActivity.hideSoftInputWindow(v);
    }
    public void showSoftInputWindow(TextView v){
        mActivity.showSoftInputWindow(v);
    }

    public void startProgressDialog() {
        mActivity.startProgressDialog();
    }

    public void stopProgressDialog() {
        mActivity.stopProgressDialog();
    }

    /**
	 *
	 * 释放大量bitmap
	 */
	public void recyleBitmap(){
        // Null before the view is created or after it is destroyed, and then nothing is cleared;
        // otherwise dropping the background lets its drawable be freed.
        View view =getView();
        if(view!=null)
        view.setBackgroundDrawable(null);
	}
}
