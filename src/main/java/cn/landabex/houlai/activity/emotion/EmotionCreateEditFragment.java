/*
 * Drives the editing screen for one emotion card: it shows the chosen picture (a built-in card, a
 * local file or a remote image) over a blurred copy of itself, and lets the user set a keyword and
 * text, then save, preview, share or exchange. The host activity must implement
 * EmotionEditListener, and every read and write goes through the single EmotionInfo that
 * mListener.getEmotion() returns. initViews picks a start path from the type argument, usually by
 * calling a click handler directly. Service replies come back through onRequestComplete by tag: an
 * uploadFile reply leads to uploadFileToServer, and a create or update reply leads to exchange,
 * whose reply is then posted on the EventBus.
 */
package cn.landabex.houlai.activity.emotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.landabex.houlai.R;
import cn.landabex.houlai.config.AppConfig;
import cn.landabex.houlai.config.EmotionImageUtils;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.manager.UserSession;
import cn.landabex.houlai.common.utils.device.DeviceUtils;
import cn.landabex.houlai.common.utils.file.ImageSaver;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.log.Logger;
import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.common.utils.view.BlurUtils;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.utils.view.DisplayOptionsUtils;
import cn.landabex.houlai.emotion.service.EmotionService;
import cn.landabex.houlai.entity.db.EmotionInfo;
import cn.landabex.houlai.entity.json.emotion.JsonUploadPhotoRetInfo;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.fragment_emotion_create_steptwo_main)
public class EmotionCreateEditFragment extends BaseFragment {

	public static final String TAG = "createEdit";
		
	@ViewById(R.id.topSaveButton)
	ImageButton mTopSaveButton;

	@ViewById(R.id.backImage)
	ImageView mBackImage;

	@ViewById(R.id.emotionImage)
	ImageView mEmotionImage;

	@ViewById(R.id.emotionWordTv)
	TextView mEmotionWordTv;

	@ViewById(R.id.emotionActureWordTv)
	TextView mEmotionActureWordTv;

	@ViewById(R.id.wordImage)
	View mWordImage;

	@ViewById(R.id.wordEdit)
	EditText mWordEdit;

	@ViewById(R.id.stepOneBottom)
	LinearLayout mStepOneBottom;

	@ViewById(R.id.stepTwoBottom)
	RelativeLayout mStepTwoBottom;

	@ViewById(R.id.exchangeButton)
	Button mExchangeButton;

	@ViewById(R.id.shareButton)
	Button mShareButton;

	@ViewById(R.id.saveButton)
	Button mSaveButton;

	@ViewById(R.id.buttomSaveButton)
	ImageButton mButtomSaveButton;

	@ViewById(R.id.scrollview)
	ScrollView mScrollview;

	@ViewById(R.id.backButton)
	Button mBackButton;

	@ViewById(R.id.confirmButton)
	ImageButton mConfirmButton;

	@ViewById(R.id.cancelButton)
	ImageButton mCancelButton;

	@ViewById(R.id.previewButton)
	ImageButton mPreViewButton;

	@ViewById(R.id.faceImage)
	ImageView mFaceImage;
	
	@ViewById(R.id.colorImage)
	ImageView mColorImage;

	/**
	 * onRequestComplete handles the two tags this fragment passes to create and updateWith, plus
	 * the uploadFile and exchange tags.
	 */
	@Bean
	EmotionService createController;

	@ViewById(R.id.hideContent)
	View mHideContent;
	
	@ViewById(R.id.ohCardContent)
	RelativeLayout mOhCardContent;
	
	@ViewById(R.id.hideStub)
	ViewStub stub;

	// 状态

	private static final int STEP_INIT = 0;
	private static final int STEP_SHARE = 1;
	private static final int STEP_EXCHANGE = 2;
	private static final int STEP_PREVIEW = 3;

	private int curStep = STEP_INIT;

	/**
	 * An empty path in create mode means a built-in card chosen by resIndex; onTakePictureComplete
	 * replaces it, and uploadFileToServer reads it.
	 */
	@FragmentArg
	public String imagePath; // 图片

	@FragmentArg
	public int resIndex; // 选的资源图片的序号
	/**
	 * Set from the uploadFile reply; while it is non-null, a newly taken picture reuses its key
	 * and token instead of requesting new ones.
	 */
	private JsonUploadPhotoRetInfo mPhotoJson;

	private EmotionEditListener mListener;

	/**
	 * Snapshot taken by initEditInfo; doRequestExchange compares the current keyword and content
	 * with these to choose between a plain exchange and an update first.
	 */
	private String lastWord;
	private String content;

	/**
	 * The order matters: cancelSave and onBackButtonClicked test type >= TYPE_EDIT, so every type
	 * except TYPE_CREATE counts as editing; for example TYPE_SHARE_Complete (5) goes straight to
	 * onEditCancel.
	 */
	public static final int TYPE_CREATE = 0;
	public static final int TYPE_EDIT = 1;
	public static final int TYPE_EXCHANGE = 2;
	public static final int TYPE_SHARE_NOKEYWORD = 3;
	public static final int TYPE_SHARE_NOCONTENT = 4;
	public static final int TYPE_SHARE_Complete = 5;

	@FragmentArg
	public int type;

	/**
	 * True only while a share click has opened the word picker, so that onSelectWordComplete
	 * switches to the share bar and then resets it; the exchange path sets it false.
	 */
	boolean isShare = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement EmotionEditListener, the stack trace is printed and
		// mListener stays null, so every later mListener call depends on this cast succeeding.
		try {
			mListener = (EmotionEditListener) activity;
		} catch (Exception e) {
			try {
				throw new Exception("请实现OnEmotionStepChangedListener接口");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	@AfterViews
	public void initViews() {
		// Both background images are sized to the screen height minus statusBarHeight.
		int statusBarHeight=UserSession.getInstance().statusBarHeight;
		// For example, a 1920 px screen with a 75 px status bar gives 1845 px for both images.
		int contentHeight = getResources().getDisplayMetrics().heightPixels-statusBarHeight;
		ViewGroup.LayoutParams bakcLayoutParams = mBackImage.getLayoutParams();
		bakcLayoutParams.height = contentHeight;
		ViewGroup.LayoutParams wordsLayoutParams = mColorImage.getLayoutParams();
		wordsLayoutParams.height =contentHeight;
		// Every branch except create restores the stored emotion through initEditInfo and then
		// calls a click handler directly to open the matching bar.
		switch (type) {
		// 新建
		case TYPE_CREATE:
			if (TextUtils.isEmpty(imagePath)) {
				onSelectOhCardComplete(resIndex);
			} else {
				onTakePictureComplete(imagePath);
			}
			break;

		case TYPE_EDIT:
			initEditInfo();
			// The hidden content starts out GONE, so this call takes the branch that reveals the
			// exchange layout instead of the one that validates.
			onExchangeButtonClicked(mExchangeButton);
			mTopSaveButton.setVisibility(View.GONE);
			mButtomSaveButton.setVisibility(View.VISIBLE);
			mExchangeButton.setVisibility(View.GONE);
			break;

		case TYPE_EXCHANGE:
			initEditInfo();
			onExchangeButtonClicked(mExchangeButton);
			mTopSaveButton.setVisibility(View.GONE);

			if (type > TYPE_EDIT) {
				validExchangeInfo();
			}

			break;
		// 直接分享
		case TYPE_SHARE_NOKEYWORD:
			initEditInfo();
			onShareButtonClicked(mShareButton);
			mTopSaveButton.setVisibility(View.GONE);
			break;

		case TYPE_SHARE_Complete:
			initEditInfo();
			onPreViewButtonClicked(mPreViewButton);
			mTopSaveButton.setVisibility(View.GONE);
			break;
		}
		// The index is 2 minus the emotion type, so type 1 picks entry 1 and type -1 picks entry
		// 3; it must stay within the five ids that are fetched.
		int[] emotionFaceTypes = ResourceUtils.getResourceIds(getActivity(),R.array.menu_faceTypes,5); 
		mFaceImage.setImageResource(emotionFaceTypes[2-mListener.getEmotion().getType()]);
	}
	
	private void initEditInfo() {
		lastWord = mListener.getEmotion().getKeyword();
		content = mListener.getEmotion().getContent();

		mWordEdit.setText(content);
		onSelectWordComplete(lastWord);

		// A positive id means the stored image name is a built-in card that getResId can resolve.
		int resId = EmotionImageUtils.getResId(mActivity, mListener.getEmotion().getImage());
		if (resId > 0) {
			Bitmap bitmap = DisplayOptionsUtils.decodeResource(getResources(),resId);
			mEmotionImage.setImageBitmap(bitmap);
			mBackImage.setImageBitmap(bitmap);
			// applyBlurDelay posts the same blur 200 ms later on the UI thread.
			applyBlurDelay();
		} else { // 说明是网络图片 或者本地图片
			// The stored name is relative to AppConfig.imageDir, since both onTakePictureComplete
			// and the failed-upload path strip that prefix.
			String localImage = AppConfig.imageDir+ mListener.getEmotion().getImage();
			File file=new File(localImage);
			if (file.exists()) { // 本地图片
				try {
					Bitmap bitmap = ImageSaver.loadBitmap(localImage);
					mEmotionImage.setImageBitmap(bitmap);
					mBackImage.setImageBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else { // 网络图片
				// ImageLoader loads asynchronously, once into the card and once into the
				// background view.
				ImageLoader.getInstance().displayImage(
						"http://img.api.example/"
								+ mListener.getEmotion().getImage(),mEmotionImage, DisplayOptionsUtils.getDefaultOptions());
				ImageLoader.getInstance().displayImage(
						"http://img.api.example/"
								+ mListener.getEmotion().getImage(),mBackImage, DisplayOptionsUtils.getDefaultOptions());
			}
			
			applyBlurDelay();
		}
	}

	// 取消保存
	@Click(R.id.cancelButton)
	public void onCancelButtonClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		cancelSave();
	}

	/**
	 * Editing types close without asking. In create mode a dialog confirms: the positive button
	 * deletes the draft emotion from the database and exits, and the negative button only
	 * dismisses the dialog.
	 */
	private void cancelSave() {
		if (type >= TYPE_EDIT) {
			hideSoftInputWindow(mWordEdit);
			mListener.onEditCancel();
		} else {

			new AlertDialog.Builder(getActivity())
					.setPositiveButton(getResources().getString(
							R.string.emotion_picture_item_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mListener.deleteEmotionFromToDb(mListener
											.getEmotion());
									mListener.exit();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.emotion_picture_item_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setMessage(
							getResources().getString(
									R.string.emotion_create_cancel))
					.setTitle(
							getResources().getString(
									R.string.emotion_stepTwo_refuseTitle))
					.create().show();

		}

	}

	// 选取图片
	@Click(R.id.emotionImage)
	public void onEmotionImageClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		// The picture can only be replaced while creating.
		if (type == TYPE_CREATE) {
			mListener.selectPicture();
		}
	}

	// 保存
	@Click({ R.id.saveButton, R.id.topSaveButton, R.id.buttomSaveButton })
	public void onSaveButtonClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		EmotionInfo mEmotion = mListener.getEmotion();
		mEmotion.setContent(mWordEdit.getText().toString());
		// Local state 2 is the same value validContentChanged sets when it copies in new text or a
		// new keyword.
		mEmotion.setLocalState(2);
		mListener.saveEmotionToDb(mEmotion);
		hideSoftInputWindow(mWordEdit);
		mListener.onSaveComplete();
	}

	// 预览
	@Click(R.id.previewButton)
	public void onPreViewButtonClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		hideSoftInputWindow(mWordEdit);
		// Text is copied into the emotion here without the checks that validExchangeInfo applies.
		mListener.getEmotion().setContent(mWordEdit.getText().toString());
		mListener.onPreviewStart();
	}

	// 分享
	@Click(R.id.shareButton)
	public void onShareButtonClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		
		// initViews calls this method itself for TYPE_SHARE_NOKEYWORD, so that automatic call
		// sends no analytics event.
		if(type != TYPE_SHARE_NOKEYWORD){
			com.umeng.analytics.MobclickAgent.onEvent(mActivity,"click_share_2");
		}
		if (mHideContent.getVisibility() == View.GONE) {
			mHideContent.setVisibility(View.VISIBLE);
		}

		// Without a keyword the word picker opens first and onSelectWordComplete shows the share
		// bar later; otherwise edits are committed and the step-two bar replaces the step-one bar
		// at once.
		if (TextUtils.isEmpty(mListener.getEmotion().getKeyword())) {
			isShare = true;
			mListener.onSelectWordClicked();
		} else {
			validContentChanged();
			clearButtonText();
			changeShareButtonVisibility(View.GONE, View.VISIBLE, View.INVISIBLE);
		}
	}

	// 交换回忆详情交换
	@Click(R.id.exchangeButton)
	public void onExchangeButtonClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		
		if(type != TYPE_SHARE_NOKEYWORD){
			com.umeng.analytics.MobclickAgent.onEvent(mActivity, "click_tinder_2");
		}
		
		// The first click reveals the exchange layout; any later click, with the content already
		// visible, validates and starts the exchange.
		if (mHideContent.getVisibility() == View.GONE) {
			mHideContent.setVisibility(View.VISIBLE);
			mShareButton.setVisibility(View.INVISIBLE);
			mSaveButton.setVisibility(View.INVISIBLE);
			mBackButton.setVisibility(View.VISIBLE);
			mCancelButton.setVisibility(View.INVISIBLE);
			mTopSaveButton.setVisibility(View.VISIBLE);

			clearButtonText();
			// An emotion that already has an exchange partner cannot be exchanged again.
			if (mListener.getEmotion().getExchangeEmotion() != null) {
				mExchangeButton.setVisibility(View.GONE);
			}

			if (TextUtils.isEmpty(mListener.getEmotion().getKeyword())) {
				isShare = false;
				mListener.onSelectWordClicked();
			} else {
				mWordEdit.requestFocus();
				showSoftInputWindow(mWordEdit);
			}

		} else {
			validExchangeInfo();
		}
	}

	// 发布
	@Click(R.id.confirmButton)
	public void onConfirmButtonClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		hideSoftInputWindow(mWordEdit);
		mListener.getEmotion().setContent(mWordEdit.getText().toString());
		mListener.onShareConfirm();
	}

	// 交换-》返回
	@Click(R.id.backButton)
	public void onBackButtonClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		hideSoftInputWindow(mWordEdit);
		// Editing types leave the screen, while create mode returns to the step-one bar with
		// cancel shown.
		if (type >= TYPE_EDIT) {
			mListener.onEditCancel();
		} else {
			changeShareButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
		}
	}

	// 选择词语
	@Click(R.id.emotionWordTv)
	public void onEmotionWordClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		mListener.onSelectWordClicked();
	}

	// 选择词语
	@Click(R.id.emotionActureWordTv)
	public void onEmotionActureWordClicked(View v) {
		ClickUtils.suppressClickBriefly(v);
		mListener.onSelectWordClicked();
	}

	// 文本改变
	@TextChange(R.id.wordEdit)
	public void onTextChangedOnWordEdit(CharSequence text, TextView source,
			int start, int before, int count) {
		// The hint image shows only while the text box is empty.
		if (text.length() == 0) {
			mWordImage.setVisibility(View.VISIBLE);
		} else {
			mWordImage.setVisibility(View.GONE);
		}
	}

	// 文本获取焦点
	@FocusChange(R.id.wordEdit)
	public void onFocusChangedOnWordEdit(View v, boolean hasFocus) {
		Logger.debug("root", "diff" + hasFocus);
		if (hasFocus) {
			// scroll runs the runnable 800 ms later on the UI thread, scrolling to the bottom when
			// focus arrives and back to the top when it leaves.
			scroll(mScrollToBottom);
			
		} else {
			scroll(mScrollToUp);
		}
	}

	/**
	 * Moving focus to the card container makes the text box lose focus, which fires
	 * onFocusChangedOnWordEdit and scrolls back up.
	 */
	private void clearEditFocus(TextView source) {
		hideSoftInputWindow(source);
		mWordEdit.clearFocus();
		mOhCardContent.requestFocus();
	}
	
	public void onSoftKeyHidden(){
		clearEditFocus(mWordEdit);
	}

	private Runnable mScrollToBottom = new Runnable() {

		@Override
		public void run() {
			// This is the overflow of the content past the viewport: a 1600 px card in a 1200 px
			// scroll view scrolls to 400, and content that fits gives zero or less and no scroll.
			int selectionEnd = mOhCardContent.getMeasuredHeight()
					- mScrollview.getHeight();
			if (selectionEnd > 0) {
				mScrollview.smoothScrollTo(0, selectionEnd);
			}
		}
	};

	private Runnable mScrollToUp = new Runnable() {

		@Override
		public void run() {
			// Nothing is scrolled until the content has been measured.
			if (mOhCardContent.getMeasuredHeight() > 0) {
				mScrollview.smoothScrollTo(0, 0);
			}
		}
	};

	@UiThread
	public void doRequestExchange() {
		
		EmotionInfo emotion = mListener.getEmotion();
		// When isNegative holds for the id, the emotion is created under the createAndExchange tag
		// and saved locally; onRequestComplete then stores the result and calls exchange.
		if (DeviceUtils.isNegative(emotion.getId())) {
			createController.create(emotion, mActivity,
					"createAndExchange");
			mListener.saveEmotionToDb(emotion);
		} else if (type == TYPE_EXCHANGE) {
			// 内容与keyword 不变，直接调用起交换
			if (mListener.getEmotion().getKeyword().equals(lastWord)
					&& mListener.getEmotion().getContent().equals(content)) {
				createController.exchange(emotion, mActivity);
			} else {
				createController.updateWith(emotion, mActivity,
						"updateAndExchange");
			}

		} else {
			createController.exchange(emotion, mActivity);
		}
	}

	@UiThread
	public void exchangeComplete() {
		
		EmotionInfo emotion = mListener.getEmotion();
		// Subscribers on the default EventBus receive the exchanged emotion.
		de.greenrobot.event.EventBus.getDefault().post(emotion);

	}
	// 检测文本或者关键词是否被修改过
	public boolean validContentChanged() {
		boolean isChanged = false;

		String content = mWordEdit.getText().toString();
		if (TextUtils.isEmpty(mListener.getEmotion().getContent())) {
			if (!TextUtils.isEmpty(content)) {
				mListener.getEmotion().setContent(content);
				mListener.getEmotion().setLocalState(2);
				isChanged = true;
			}
		} else {
			if (!TextUtils.isEmpty(content) && !content.equals(mListener.getEmotion().getContent())) {
				mListener.getEmotion().setContent(content);
				mListener.getEmotion().setLocalState(2);
				isChanged = true;
			}
		}

		// The local variable is reused here to hold the keyword label's text.
		content = mEmotionActureWordTv.getText().toString();
		if (TextUtils.isEmpty(mListener.getEmotion().getKeyword())) {
			if (!TextUtils.isEmpty(content)) {
				mListener.getEmotion().setKeyword(content);
				mListener.getEmotion().setLocalState(2);
				isChanged = true;
			}
		} else {
			if (!TextUtils.isEmpty(content) && !content.equals(mListener.getEmotion().getKeyword())) {
				mListener.getEmotion().setKeyword(content);
				mListener.getEmotion().setLocalState(2);
				isChanged = true;
			}
		}

		return isChanged;
	}

	public void doRequestUpload() {
		// onRequestComplete handles the uploadFile tag by parsing the key and token and passing
		// them to uploadFileToServer.
		createController.uploadFile(mActivity);
	}

	/**
	 * state1 covers the step-one bar with save and share, state2 the step-two bar with back and
	 * top save, and state3 the cancel button.
	 */
	private void changeShareButtonVisibility(int state1, int state2, int state3) {
		mStepOneBottom.setVisibility(state1);
		mSaveButton.setVisibility(state1);
		mShareButton.setVisibility(state1);

		mStepTwoBottom.setVisibility(state2);
		mBackButton.setVisibility(state2);
		mCancelButton.setVisibility(state3);
		mTopSaveButton.setVisibility(state2);
	}

	private void clearButtonText() {
		mSaveButton.setText("");
		mExchangeButton.setText("");
		mShareButton.setText("");
	}

	/**
	 * The checks run in order and the first failure shows its toast and stops: blank or
	 * whitespace-only text, more than 140 characters counted before trimming, then a missing
	 * keyword. Two leading spaces plus 139 characters (141) fail as too long. On success the
	 * trimmed text is stored, focus and keyboard are cleared, onExchangeStart is notified and the
	 * exchange is requested.
	 */
	private boolean validExchangeInfo() {
		boolean isOk = false;
		EmotionInfo mEmotion = mListener.getEmotion();
		String content = mWordEdit.getText().toString();
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
			showToastMessage(R.string.emotion_stepOne_wordTip);
			mWordEdit.requestFocus();
			showSoftInputWindow(mWordEdit);
		} else if (content.length() > 140) {
			showToastMessage(R.string.emotion_stepOne_contentToLong);
			mWordEdit.requestFocus();
			showSoftInputWindow(mWordEdit);
		} else if (TextUtils.isEmpty(mEmotion.getKeyword())) {
			showToastMessage(R.string.emotion_stepOne_emotionTip);
			hideSoftInputWindow(mWordEdit);
			clearEditFocus(mWordEdit);
			
		} else {
			mEmotion.setContent(content.trim());
			isOk = true;
		}

		if (isOk) {
			clearEditFocus(mWordEdit);
			hideSoftInputWindow(mWordEdit);
			mListener.onExchangeStart();
			doRequestExchange();
		}

		return isOk;
	}

	// 上传
	@UiThread(delay = 500)
	public void uploadFileToServer(JsonUploadPhotoRetInfo photoJson) {
		UploadManager uploadManager = AppConfig.uploadManager();

		File imageFile = new File(imagePath);

		if (mListener != null && mListener.getEmotion() != null
				&& !TextUtils.isEmpty(photoJson.getKey())) {
			mListener.getEmotion().setImage(photoJson.getKey());
		}

		Map<String, String> params = new HashMap<String, String>();
		// The user id goes with the upload as a custom parameter; the third UploadOptions argument
		// turns on the CRC check.
		params.put("x:uid", String.valueOf(UserSession.getInstance().userInfo
				.getId()));

		UploadOptions options = new UploadOptions(
				params, null, true, null, null);

		uploadManager.put(imageFile, photoJson.getKey(),
				photoJson.getToken(), new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						// A failed upload puts the local name back, so the saved emotion is
						// uploaded again when it opens.
						if (!info.isOK()) {
							mListener.getEmotion().setImage(imagePath.replace(AppConfig.imageDir, ""));
						}
						// The emotion is saved whether the upload succeeded or not.
						mListener.saveEmotionToDb(mListener.getEmotion());
					}
				}, options);
	}

	/**
	 * Renders the background view to a bitmap and blurs it back into the same view; any exception
	 * is printed and the image stays unblurred.
	 */
	protected void applyBlur() {
		try {
			Bitmap bitmap = convertViewToBitmap(mBackImage);
			BlurUtils.blurIntoImageView(getResources(), bitmap, mBackImage);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@UiThread(delay = 200)
	protected void applyBlurDelay() {
		try {
			Bitmap bitmap = convertViewToBitmap(mBackImage);
			BlurUtils.blurIntoImageView(getResources(), bitmap, mBackImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap convertViewToBitmap(View view) {
		// Unspecified measure specs give the view its natural size, and it is laid out at the
		// origin before the drawing cache is built.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * The file must exist and be non-empty, and it is decoded at full size. Existing upload
	 * credentials are reused; otherwise the emotion stores the path with imageDir removed
	 * (imageDir plus "p.jpg" stores "p.jpg") and new credentials are requested.
	 */
	public void onTakePictureComplete(String uri) {
		imagePath = uri;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		File imageFile = new File(imagePath);
		if (imageFile.exists() && imageFile.length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			mEmotionImage.setImageBitmap(bitmap);
			mBackImage.setImageBitmap(bitmap);

			if (mPhotoJson != null) {
				mListener.getEmotion().setImage(mPhotoJson.getKey());
				uploadFileToServer(mPhotoJson);
			} else {
				mListener.getEmotion().setImage(imagePath.replace(AppConfig.imageDir,""));
				doRequestUpload();
			}
			applyBlur();
		} else {
			Toast.makeText(getActivity(), "图片不存在，请重新选择.", Toast.LENGTH_SHORT).show();
		}

	}

	// 选取奥尔卡片
	public void onSelectOhCardComplete(int index) {
		// The index must lie within the card ids. The same index gives the name stored as the
		// image, which initEditInfo resolves back through getResId.
		int[] ohCardResIds = EmotionImageUtils.getSystemImageResIds(getActivity());
		// The index must lie within the card ids; resIndex supplies it in create mode.
		int resId = ohCardResIds[index];
		mEmotionImage.setImageResource(resId);
		mBackImage.setImageResource(resId);
		mListener.getEmotion().setImage(
				EmotionImageUtils.getOhCardName(getActivity(), index));
		applyBlur();
	}

	// 选取关键词
	public void onSelectWordComplete(String keyword) {
		// An empty keyword leaves both labels and the stored keyword unchanged. The hint label is
		// swapped for the real one once a keyword arrives, and the hint comes back only while the
		// real label is empty.
		boolean isEmpty = TextUtils.isEmpty(keyword);
		if (!isEmpty) {
			mEmotionWordTv.setText(keyword);
			mEmotionActureWordTv.setText(keyword);
		}

		if (mEmotionWordTv.getVisibility() == View.VISIBLE && !isEmpty) {
			mEmotionWordTv.setVisibility(View.INVISIBLE);
			mEmotionActureWordTv.setVisibility(View.VISIBLE);
		} else {
			if (mEmotionActureWordTv.length() == 0) {
				mEmotionWordTv.setVisibility(View.VISIBLE);
				mEmotionActureWordTv.setVisibility(View.INVISIBLE);
			}
		}

		if (!isEmpty) {
			mListener.getEmotion().setKeyword(keyword);
		}

		if (isShare) {
			changeShareButtonVisibility(View.GONE, View.VISIBLE, View.INVISIBLE);
			isShare = false;
		}

	}


	@SupposeBackground
	public void onRequestComplete(String result, String tag) {
		// Dispatches on the tag passed to the service. The "uploadFile" reply is parsed
		// and kept in mPhotoJson before the file upload starts.
		if ("uploadFile".equals(tag)) { // 上传图片
			// The parsed reply is kept so that a later picture can reuse its key and token.
			mPhotoJson = (JsonUploadPhotoRetInfo) JsonParser.fromJson(result,
					JsonUploadPhotoRetInfo.class);
			uploadFileToServer(mPhotoJson);
		} else if ("createAndExchange".equals(tag)
				|| "updateAndExchange".equals(tag)) {
			// The create or update result is stored before the exchange request, so the exchange
			// uses the saved emotion.
			createController.saveExchangeResult(result, mActivity,
					mListener.getEmotion());
			createController.exchange(mListener.getEmotion(), mActivity);
		} else if ("exchange".equals(tag)) {
			createController.saveExchangeResult(result, mActivity,
					mListener.getEmotion());
			exchangeComplete();
		}
	}

	@Override
	public boolean onBackPressed() {
		// The back press is always consumed and handled like the cancel button.
		cancelSave();
		return true;
	}

	@UiThread(delay = 800)
	public void scroll(Runnable run) {
		run.run();
	}

	@Override
	public void recyleBitmap() {
		try {
			// Afterwards both image fields are null, so nothing that touches them may run after
			// this call.
			mEmotionImage.setImageDrawable(null);
			mEmotionImage = null;
			mBackImage.setImageDrawable(null);
			mBackImage = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.recyleBitmap();
	}

};
