/*
 * Drives an SMS login screen where the user enters a phone number, asks for a code, types the code
 * and logs in. Clicking the code button either registers the device first, if no device key or
 * token is stored, or asks for the code at once. Server replies come back through
 * onRequestComplete by tag: "init" stores the device key and token and then requests the code,
 * "validate" stores a validate key, and "login" saves the session and routes the user. The phone
 * field, the code field and the agreement checkbox together decide whether the login button is
 * enabled, while a one-second countdown disables the code button between requests.
 */
package cn.landabex.houlai.activity.user;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.landabex.houlai.R;
import cn.landabex.houlai.account.AccountRequester;
import cn.landabex.houlai.activity.MainActivity_;
import cn.landabex.houlai.base.BaseActivity;
import cn.landabex.houlai.base.XApplication;
import cn.landabex.houlai.common.manager.ActivityStack;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.encrypt.PhoneUtils;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.utils.view.DensityUtils;
import cn.landabex.houlai.entity.json.user.AppInitRetInfo;
import cn.landabex.houlai.entity.json.user.PhoneValidateRetInfo;
import cn.landabex.houlai.init.InitRequester;

import com.umeng.message.PushAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 短信登陆流程
 * <p/>
 */
@EActivity(R.layout.activity_login_main)
public class LoginActivity extends BaseActivity {

	/**
	 * Length of the code-button countdown; because the counter drops before it is shown, the
	 * labels run from 59 down to 1.
	 */
	private static final int DEAFAULT_TIME = 60;
	@ViewById(R.id.checkbox)
	CheckBox agreementCheck;

	@ViewById(R.id.login_but)
	Button mSubmit;

	@ViewById(R.id.userNameEdit)
	EditText phoneEt;

	@ViewById(R.id.nickNameDeleteIcon)
	View mNickNameDeleteBtn;

	@ViewById(R.id.validateEdit)
	EditText passwordEt;

	@ViewById(R.id.validateCode)
	TextView mValidateButton;

	@ViewById(R.id.validateDeleteIcon)
	View mValidateDeleteBtn;

	@Bean
	AccountRequester userController;

	@Bean
	InitRequester initController;

	private String validateCode;
	private String username;

	/**
	 * Decremented once per second by the countdown runnable, and reset to DEAFAULT_TIME by both
	 * startCount and stopCount.
	 */
	private int count = DEAFAULT_TIME;
	/**
	 * Number the last code was requested for; it stays null until the code button is clicked with
	 * a valid number, which lets onLoginClicked skip its comparison.
	 */
	String phone;
	/**
	 * Filled by registerDevice on a background thread and read when the "init" reply is handled.
	 */
	String device_token;

	private String unit;
	/**
	 * validate button 计数单位颜色
	 */
	private int unitColor;
	/**
	 * validate button 按钮内边距补偿
	 */
	private int paddingOffset = 6;
	/**
	 * Set by stopCount so a countdown tick still pending sees it and ends without drawing another
	 * label.
	 */
	boolean isStop;

	@AfterViews
	public void initView() {

		// Prefills the last stored phone number and moves focus to the code field; otherwise focus
		// starts on the phone field.
		String oldPhone = mThenPrefs.userName().get();
		if (!TextUtils.isEmpty(oldPhone)) {
			phoneEt.setText(oldPhone);
			passwordEt.requestFocus();
			showSoftInputWindow(passwordEt);
		} else {
			phoneEt.requestFocus();
			showSoftInputWindow(phoneEt);
		}
		unit = ResourceUtils.getString(this, R.string.user_login_validate_second);
		unitColor = ResourceUtils.getColor(this, R.color.grey_friendLastMessage);
		// Replaces the default of 6 with 3dp in pixels; startCount and stopCount both depend on
		// this one value.
		paddingOffset = DensityUtils.dip2px(this, 3);

		com.umeng.analytics.MobclickAgent.onEvent(this, "in_login");
	}

	// 获取验证码
	@Click(R.id.validateCode)
	public void onValidateClicked(View v) {
		// The one-argument form shows a toast and refocuses the phone field when the number is
		// empty or rejected.
		if (isPhoneValid(phoneEt.getText().toString())) {
			phone = phoneEt.getText().toString();

			// 设备的key和token都已保存时直接请求验证码，否则先开启推送并初始化设备
			String token = mThenPrefs.deviceId().get();
			String key = mThenPrefs.deviceKey().get();

			// Missing either stored value means the device has not been registered, so push is
			// enabled and the code request waits for the "init" reply.
			if (TextUtils.isEmpty(token) || TextUtils.isEmpty(key)) {
				PushAgent.getInstance(this).enable();
				XApplication.getInstance().pushEnabled = true;
				registerDevice();
			} else {
				userController.validatePhone(phone, 3, this);
			}

			// The countdown starts as soon as the request is sent, whatever its outcome, so the
			// button stays locked until the countdown ends.
			startCount();
			passwordEt.requestFocus();
			showSoftInputWindow(passwordEt);
		}
	}

	// 登陆点击.
	@Click(R.id.login_but)
	public void onLoginClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		username = phoneEt.getText().toString().trim();
		validateCode = passwordEt.getText().toString().trim();
		// Rejects a login whose number differs from the one the code was sent to, for example a
		// code requested for one number while another is now typed.
		if (!TextUtils.isEmpty(phone) && !phone.equals(username)) {
			showToastMessage("验证码有误.");
		} else if (TextUtils.isEmpty(mThenPrefs.validateKey().get())) {
			showToastMessage("验证码有误，请重新获取.");
		} else {
			requestLogin(username, validateCode);
		}
	}

	private void requestLogin(String username, String password) {
		String token = mThenPrefs.deviceId().get();
		// The stored device id goes along with the credentials, so it must already be saved before
		// login can succeed.
		userController.loginBySms(username, password, token, this);
	}

	@Click(R.id.nickNameDeleteIcon)
	public void nickNameDeleteButton(View v) {
		ClickUtils.suppressClickBriefly(v);
		phoneEt.setText("");
		phoneEt.requestFocus();
		showSoftInputWindow(phoneEt);
		setDeleteBtnVisibility(View.GONE);
	}

	// 查看用户协议点击.
	@Click(R.id.userProtocolButton)
	public void userProtocolButton(View v) {
		ClickUtils.suppressClickBriefly(v);
		UserAgreementActivity_.intent(this).start();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_state);
	}

	@Click(R.id.validateDeleteIcon)
	public void validateDeleteButton(View v) {
		ClickUtils.suppressClickBriefly(v);
		passwordEt.setText("");
		passwordEt.requestFocus();
		showSoftInputWindow(passwordEt);
		setPdDeleteBtnVisibility(View.GONE);
	}

	@Click(R.id.back)
	public void onBackButtonClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		gotoLoginMain();
	}

	/**
	 * "登陆/注册"文本编辑框的文本变动监听响应方法<br/>
	 * 主要控制删除按钮显示与否
	 *
	 * @param s
	 */
	@TextChange(R.id.userNameEdit)
	public void onTextChangesOnNameTextView(CharSequence s, TextView textView, int before, int start, int count) {
		// The login button is enabled only when the number passes the silent check, the code is
		// exactly four characters, and the agreement is checked.
		if (s != null && s.length() > 0) {
			setDeleteBtnVisibility(View.VISIBLE);
			if (isPhoneValid(s.toString(), false) && isValidCodeValid(passwordEt.getText().toString()) && agreementCheck.isChecked()) {
				mSubmit.setEnabled(true);
			} else {
				mSubmit.setEnabled(false);
			}
		} else {
			setDeleteBtnVisibility(View.GONE);
			mSubmit.setEnabled(false);
		}
	}

	/**
	 * 验证码文本编辑框的文本变动监听响应方法<br/>
	 * 主要控制删除按钮显示与否
	 *
	 * @param s
	 */
	@TextChange(R.id.validateEdit)
	public void onTextChangesOnPasswordTextView(CharSequence s, TextView textView, int before, int start, int count) {

		if (s != null && s.length() > 0) {
			setPdDeleteBtnVisibility(View.VISIBLE);
			if (isPhoneValid(phoneEt.getText().toString(), false) && isValidCodeValid(s.toString()) && agreementCheck.isChecked()) {
				mSubmit.setEnabled(true);
			} else {
				mSubmit.setEnabled(false);
			}
		} else {
			setPdDeleteBtnVisibility(View.GONE);
			mSubmit.setEnabled(false);
		}
	}

	@CheckedChange(R.id.checkbox)
	public void onAgreementCheckChanged() {
		// Repeats the same three-part rule as the two text listeners, so toggling the checkbox
		// updates the button without any edits to the text.
		if (isPhoneValid(phoneEt.getText().toString(), false) && isValidCodeValid(passwordEt.getText().toString()) && agreementCheck.isChecked()) {
			mSubmit.setEnabled(true);
		} else {
			mSubmit.setEnabled(false);
		}
	}

	private void setDeleteBtnVisibility(int visibility) {
		mNickNameDeleteBtn.setVisibility(visibility);
	}

	private void setPdDeleteBtnVisibility(int visibility) {
		mValidateDeleteBtn.setVisibility(visibility);
	}

	@Override
	public void onBackPressed() {
		// Hardware back follows the same route as the on-screen back button.
		gotoLoginMain();
	}

	/**
	 * 请求结果响应方法
	 *
	 * @param content
	 * @param tag
	 */
	@SupposeBackground
	@Override
	public void onRequestComplete(String content, String tag, Object obj) {
		super.onRequestComplete(content, tag);
		// Tags are compared with the constant first, so a null tag falls through every branch
		// without an exception.
		if ("init".equals(tag)) {
			AppInitRetInfo ret = JsonParser.parse(content, AppInitRetInfo.class);
			if (ret != null) {
				String device_key = ret.getDevice_key();
				// device_token is the field set in registerDevice before requestInit, so it is already
				// filled when this response arrives. The code is requested for phone, the number
				// taken when the code button was clicked, as onLoginClicked compares.
				mThenPrefs.edit().deviceKey().put(device_key).deviceToken().put(device_token).apply();
				// Chains the code request only after the device key is stored; an unparsable reply
				// ends the chain silently.
				userController.validatePhone(phone, 3, this);
			}
		} else if ("validate".equals(tag)) {
			PhoneValidateRetInfo ret = JsonParser.parse(content, PhoneValidateRetInfo.class);
			if (ret != null) {
				String key = ret.getValidate_key();
				mThenPrefs.edit().validateKey().put(key).apply();
			}
		} else if ("login".equals(tag)) {
			// The validate key is cleared after saving, so a second login needs a fresh code.
			userController.saveLogin(content, username, validateCode, this);

			mThenPrefs.edit().validateKey().put("").apply();
			loginSucc();
		}
	}

	/**
	 * 展示验证码
	 *
	 * @param code 验证码
	 */
	@UiThread
	public void showCode(String code) {
		showToastMessage("开发环境，验证码：" + code, Toast.LENGTH_LONG);
	}

	@UiThread
	public void startCount() {
		isStop = false;
		mValidateButton.setEnabled(false);
		// Halves the current left padding and adds the offset; for example, 40 px with an offset
		// of 9 becomes 29, and stopCount turns 29 back into (29 - 9) * 2 = 40.
		int padding = (mValidateButton.getPaddingLeft() >> 1) + paddingOffset;
		mValidateButton.setBackgroundResource(R.drawable.login_validata_button_loading);
		mValidateButton.setPadding(padding, 0, padding, 0);
		count = DEAFAULT_TIME;
		// The first tick runs on the next message-loop pass, then reschedules itself every 1000 ms
		// while count stays positive and isStop is false.
		mValidateButton.post(new Runnable() {

			@Override
			public void run() {
				count--;
				if (count > 0 && !isStop) {
					String text = count + " " + unit;
					SpannableString spanText = new SpannableString(count + " " + unit);
					// Colors only the last character of the label, which is the final character of
					// unit.
					spanText.setSpan(new ForegroundColorSpan(unitColor), text.length() - 1, text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					mValidateButton.setText(spanText);
					mValidateButton.postDelayed(this, 1000);
				} else {
					// Reached when count hits 0 or when another stopCount call has set isStop; it
					// restores the label, re-enables the button and resets the padding.
					mValidateButton.setText(R.string.user_send_validate_again);
					mValidateButton.setEnabled(true);
					stopCount();
				}
			}
		});
	}

	@UiThread
	public void stopCount() {
		isStop = true;
		count = DEAFAULT_TIME;
		int padding = (mValidateButton.getPaddingLeft() - paddingOffset) << 1;
		mValidateButton.setBackgroundResource(R.drawable.login_validate_button_bg);
		mValidateButton.setPadding(padding, 0, padding, 0);
	}

	/**
	 * 登录成功后的跳转
	 */
	@UiThread
	public void loginSucc() {
		UserSession.load(getApplicationContext());

		// Status -1 only shows a toast, status 1 with a personality or job set opens the main
		// screen, and every other case opens registration; the activity finishes in all three.
		if (UserSession.getInstance().userInfo.getStatus() == -1) {
			showToastMessage("您的账号已被禁用.");
		} else if (UserSession.getInstance().userInfo.getStatus() == 1 && (!TextUtils.isEmpty(UserSession.getInstance().userInfo.getPersonality()) || !TextUtils.isEmpty(UserSession.getInstance().userInfo.getJob()))) {
			MainActivity_.intent(this).start();
		} else {
			RegisterActivity_.intent(this).start();
		}

		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void gotoLoginMain() {
		// Opens the login/register screen only if it is not already on the activity stack, so it
		// is never pushed twice.
		if (ActivityStack.getInstance().getActivity(LoginRegisterActivity_.class) == null) {
			LoginRegisterActivity_.intent(this).start();
		}
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Runs two seconds later on a background thread, giving the push agent time after enable()
	 * before its registration id is read.
	 */
	@Background(delay = 2000)
	public void registerDevice() {
		device_token = PushAgent.getInstance(this).getRegistrationId();
		// Passes this activity as the callback, so the reply arrives in onRequestComplete tagged
		// "init".
		initController.requestInit(device_token, this, this);
	}

	/**
	 * 判断是否有效手机号
	 *
	 * @param phone
	 * @return
	 */
	public boolean isPhoneValid(String phone) {
		return isPhoneValid(phone, true);
	}

	/**
	 * 手机号验证
	 *
	 * @param phone    手机号
	 * @param hasToast 是否需要提示
	 * @return
	 */
	public boolean isPhoneValid(String phone, boolean hasToast) {
		if (TextUtils.isEmpty(phone)) {
			if (hasToast) {
				showToastMessage(R.string.user_register_phone_empty);
				phoneEt.requestFocus();
			}
			return false;
		}
		// Any non-empty string is passed on to PhoneUtils.isPhoneNumber, which decides alone
		// whether the format is accepted.
		if (!PhoneUtils.isPhoneNumber(phone)) {
			if (hasToast) {
				showToastMessage(R.string.user_register_phone_legal);
				phoneEt.requestFocus();
			}
			return false;
		}
		return true;
	}

	/**
	 * 验证码验证
	 *
	 * @param code
	 * @return
	 */
	public boolean isValidCodeValid(String code) {
		// Only length is checked, so any four characters, digits or not, count as a code.
		if (!TextUtils.isEmpty(code) && code.length() == 4) {
			return true;
		}
		return false;
	}

	@Override
	protected void recyleBitmap() {
		try {
			// Any exception while detaching the background is swallowed, leaving the field as it
			// was.
			mlayoutMain.setBackgroundDrawable(null);
			mlayoutMain = null;
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		// Analytics page timing starts before the base class resumes and ends in onPause before
		// the base class pauses.
		com.umeng.analytics.MobclickAgent.onPageStart(getClass().getName());
		super.onResume();
	}

	@Override
	public void onPause() {
		com.umeng.analytics.MobclickAgent.onPageEnd(getClass().getName());
		super.onPause();
	}


}
