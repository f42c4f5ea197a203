/*
 * Lets the user pick a keyword for an emotion by tapping a tag in a cloud of suggested keywords,
 * tapping an autocomplete suggestion, or typing a word and pressing done. Typed text is first
 * length-checked, then posted to a handler that drops any still-queued search, so only the latest
 * text asks the keyword service for suggestions. Results come back through onRequestComplete,
 * which routes on a tag string to fill either the tag cloud or the suggestion list. A chosen word,
 * or an empty string for cancel, is reported through selectWordComplete on the activity given to
 * onAttach. Hiding the keyboard also clears the search text.
 */
package cn.landabex.houlai.activity.emotion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.base.BaseFragment;
import cn.landabex.houlai.common.utils.http.JsonParser;
import cn.landabex.houlai.common.utils.log.Logger;
import cn.landabex.houlai.common.utils.view.ClickUtils;
import cn.landabex.houlai.common.widget.PopWindowHelper;
import cn.landabex.houlai.db.DaoSessionManager;
import cn.landabex.houlai.emotion.service.KeywordService;
import cn.landabex.houlai.entity.db.InValidKeyWordsInfo;
import cn.landabex.houlai.entity.json.emotion.JsonKeyWordAutoCompleteRetInfo;
import cn.landabex.houlai.entity.json.emotion.JsonKeyWordInfo;
import cn.landabex.houlai.entity.json.emotion.JsonSearchKeyWordRetInfo;
import cn.landabex.houlai.thridpardlibrary.tagview.entity.Tag;
import cn.landabex.houlai.thridpardlibrary.tagview.widget.TagCloudLinkView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 搜索选择关键字
 */
@EFragment(R.layout.fragment_emotion_create_selectwords_main)
public class EmotionCreateSelectWordFragment extends BaseFragment {
    public static final String TAG = "EmotionCreateSelectWordFragment";
    /**
     * Assigned by the SelectWordAdapter constructor and used only by its getView.
     */
    private LayoutInflater mInflater;
    /**
     * Set in onAttach by casting the host activity; it stays null if that cast fails.
     */
    private EmotionStepListener mListener;
    @ViewById(R.id.layoutMain)
    LinearLayout mLayoutMain;
    @ViewById(R.id.mainListView)
    TagCloudLinkView tagCloudLinkView;
    @ViewById(R.id.searchEdit)
    AutoCompleteTextView mSearchEdit;
    @ViewById(R.id.searchDeleteImage)
    ImageButton mSearchDeleteImage;
    @ViewById(R.id.topKeyWordScrollView)
    ScrollView mScrollView;
    @ViewById(R.id.autoCompleteList)
    ListView mAutoCompleteList;
    @Bean
    PopWindowHelper mPopWindow;
    /**
     * Created in init and backs mAutoCompleteList; its items are plain Strings.
     */
    SelectWordAdapter mAdapter;

    @Bean
    KeywordService emotionKeyWordController;
    /**
     * Created in init, so its messages are handled on the looper of the thread that runs init.
     */
    SearchMessageHandler messageHandler;

    @Click(R.id.searchDeleteImage)
    public void onSearchDeleteImageClicked(View v) {
        // Clearing the text also fires the text watcher with empty text, which hides this button
        // and swaps the suggestion list back to the tag cloud.
        ClickUtils.suppressClickBriefly(v);
        mSearchEdit.setText("");
        setDeleteBtnVisibility(View.GONE);
    }

    @Click(R.id.cancelButton)
    public void onCancelClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
        // An empty string is the cancel signal to the listener; hideSoftInputWindow also wipes the
        // search text.
        mListener.selectWordComplete("");
        hideSoftInputWindow(mSearchEdit);
    }

    @Click(R.id.layoutMain)
    public void onLayoutMainClicked(View v) {
        ClickUtils.suppressClickBriefly(v);
    }

    @ItemClick(R.id.autoCompleteList)
    public void autoCompleteListItemClicked(String name) {
        // name is the String item the adapter holds at the clicked position.
        mListener.selectWordComplete(name);
        hideSoftInputWindow(mSearchEdit);
    }

    @TextChange(R.id.searchEdit)
    public void onTextChangedOnSearchEdit(CharSequence s, TextView tv, int before,
                                          int start, int count) {
        // s is the whole new text. Empty text hides the delete button and brings back the tag
        // cloud in place of the suggestions.
        if (s != null && s.length() > 0) {
            setDeleteBtnVisibility(View.VISIBLE);
            String keyword = s.toString();
            // Over 10 places the text is cut to its first 5 characters, for example an 11-letter
            // ASCII word becomes its first five letters. setText fires this callback again, but 5
            // characters count at most 5 × 2 = 10 places, so the nested call takes the search
            // branch and does not cut again.
            if (calculatePlaces(keyword) > 10) {
                tv.setText(keyword.subSequence(0, 5));
                mSearchEdit.setSelection(5);
            } else {//占位数<=10，搜索相关关键字
                // The keyword travels in the message bundle under "keyWord", which handleMessage
                // reads back.
                Message msg = messageHandler.obtainMessage(what);
                msg.getData().putString("keyWord", keyword);
                messageHandler.replaceMessage(msg, what);
            }
        } else {
            setDeleteBtnVisibility(View.GONE);
            tagCloudLinkView.setVisibility(View.VISIBLE);
            mAutoCompleteList.setVisibility(View.GONE);
        }
    }

    // 全角字符计 2 位，半角字符计 1 位
    public int calculatePlaces(String name) {
        // Example: "ab" followed by one character from the first range gives 1 + 1 + 2 = 4 places.
        // A character outside both ranges adds nothing.
        int places = 0;
        char[] arr = name.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] >= 0x0391 && arr[i] <= 0xFFE5) {
                places += 2;
            } else if (arr[i] >= 0x00 && arr[i] <= 0xff) {
                places += 1;
            }
        }
        return places;
    }


    /**
     * Acts only on IME_ACTION_DONE and consumes it by returning true; other actions return false
     * so the default handling runs. Blank or whitespace-only text selects nothing, but the
     * keyboard is still hidden, which also clears the text.
     */
    @EditorAction(R.id.searchEdit)
    boolean onEditorActionsOnSearchEdit(TextView tv, int actionid, KeyEvent keyEvent) {
        //点击完成按钮
        if (actionid == EditorInfo.IME_ACTION_DONE) {
            String keyword = tv.getText().toString();
            if (!(
                    TextUtils.isEmpty(keyword)
                            || TextUtils.isEmpty(keyword.trim())
            )) {
                // A rejected word shows a toast and leaves the fragment open, but the text is
                // still cleared below.
                if (isWordValid(keyword)) {
                    mListener.selectWordComplete(keyword);
                } else {
                    showToastMessage("包含敏感词汇，请重新输入.");
                }
            }
            hideSoftInputWindow(mSearchEdit);
            return true;
        }
        return false;
    }

    /**
     * Loads the whole invalid-keyword table on every call and rejects the text if any entry
     * appears in it as a substring; for example, an entry "ab" rejects "xaby". An empty table, or
     * any exception while loading, lets the text through.
     */
    private boolean isWordValid(String text) {
        try {
            List<InValidKeyWordsInfo> words = DaoSessionManager.getInstance(mActivity).getInValidKeyWordsInfoDao().loadAll();
            for (InValidKeyWordsInfo w : words) {
                if (text.contains(w.getKeyword()))
                    return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }


    /**
     * The handler and adapter must exist before the first text change dispatches to them.
     * refreshKeywords starts loading the keywords shown in the tag cloud.
     */
    @AfterViews
    public void init() {
        messageHandler = new SearchMessageHandler();
        mAdapter = new SelectWordAdapter();
        mAutoCompleteList.setAdapter(mAdapter);
        emotionKeyWordController.refreshKeywords(mActivity);

        tagCloudLinkView.setOnTagSelectListener(onTagSelectListener);
    }

    /**
     * Expected on a background thread. The raw result is wrapped as the value of a "data" field so
     * that a bare JSON value parses into the wrapper class. Parse failures are only logged. For
     * suggestions, extra is passed on as the text that showPopWindow compares with the current
     * search.
     */
    @SupposeBackground
    public void onRequestComplete(String result, String tag, Object extra) {

        if ("refreshKeyWord".equals(tag)) {
            try {
                JsonSearchKeyWordRetInfo retData = JsonParser.parse("{\"data\":" + result + "}", JsonSearchKeyWordRetInfo.class);
                onRefreshComplete(retData);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        } else if ("refreshAutoCompleteKeyWord".equals(tag)) {
            try {
                JsonKeyWordAutoCompleteRetInfo retData = JsonParser.parse("{\"data\":" + result + "}", JsonKeyWordAutoCompleteRetInfo.class);
                if (extra != null) {
                    showPopWindow(retData.getData(), extra.toString());
                }
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like the cancel button and consumes the event.
        mListener.selectWordComplete("");
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The view field is null until the view is bound, so focus and the keyboard are requested
        // only after binding.
        if (mSearchEdit != null) {
            mSearchEdit.requestFocus();
            showSoftInputWindow(mSearchEdit);
        }
    }

    @UiThread
    public void onRefreshComplete(JsonSearchKeyWordRetInfo result) {
        // A null result or null data leaves the tag cloud unchanged; tags are numbered 0, 1, 2… in
        // list order.
        if (result != null) {
            if (result.getData() != null) {
                ArrayList<Tag> items = new ArrayList<>();
                int i = 0;
                for (JsonKeyWordInfo data : result.getData()) {
                    items.add(new Tag(i++, data.getName()));
                }
                tagCloudLinkView.setTags(items);
                tagCloudLinkView.requestLayout();
            }
        }
    }

    /**
     * Tapping a tag selects its text directly, with no sensitive-word check.
     */
    private TagCloudLinkView.OnTagSelectListener onTagSelectListener = new TagCloudLinkView.OnTagSelectListener() {
        @Override
        public void onTagSelected(Tag item, int position) {
            mListener.selectWordComplete(item.getText());
            hideSoftInputWindow(mSearchEdit);
        }
    };


    @UiThread
    public void showPopWindow(ArrayList<String> items, String text) {
        // A response is dropped if the search text has changed since it was requested, so slow
        // replies for old text cannot overwrite newer suggestions.
        if (mSearchEdit.getText().toString().equals(text)) {
            if (TextUtils.isEmpty(text)) {
                tagCloudLinkView.setVisibility(View.VISIBLE);
                mAutoCompleteList.setVisibility(View.GONE);
            } else {
                tagCloudLinkView.setVisibility(View.GONE);
                mAutoCompleteList.setVisibility(View.VISIBLE);
                mAdapter.setItems(items);
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the cast fails, the exception is only printed and mListener stays null.
            mListener = (EmotionStepListener) activity;
        } catch (Exception ex) {
            try {
                throw new Exception("请实现OnEmotionStepChangedListener接口");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class SelectWordAdapter extends BaseAdapter {
        private ArrayList<String> items = new ArrayList<>();

        public SelectWordAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        /**
         * Copies the given list into the adapter's own list and redraws.
         */
        public void setItems(ArrayList<String> _items) {
            items.clear();
            items.addAll(_items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The item layout's root must be a TextView, because convertView is cast to
                // TextView below. Recycled rows are reused as they are.
                convertView = mInflater.inflate(R.layout.popwindow_selectword_item, parent, false);
            }
            TextView nameTv = (TextView) convertView;
            nameTv.setText(items.get(position));
            return convertView;
        }
    }

    @Override
    public void hideSoftInputWindow(TextView tv) {
        super.hideSoftInputWindow(tv);
        // The emptied text fires the text watcher, which restores the tag cloud and hides the
        // delete button.
        mSearchEdit.setText("");
    }

    private void setDeleteBtnVisibility(int visibility) {
        mSearchDeleteImage.setVisibility(visibility);
    }

    /**
     * Message code shared by obtainMessage in the text watcher and removeMessages in
     * replaceMessage.
     */
    private static final int what = 18;

    public class SearchMessageHandler extends Handler {
        /**
         * Removes queued messages with the same code, then sends the new one at once. Because
         * sends are not delayed, only messages not yet handled are dropped.
         */
        public boolean replaceMessage(Message msg, int what) {
            removeMessages(what);
            return super.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String keyWord = bundle.getString("keyWord");
            // Runs on the handler's looper and asks the keyword service for suggestions matching
            // the text.
            emotionKeyWordController.refreshAutoCompleteKeywords(mActivity, keyWord);
        }
    }


}
