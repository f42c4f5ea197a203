/*
 * Builds the grid pages of an emoji keyboard and inserts a tapped emoji into a text field.
 * setEmojiCount must be called before createEmojiPage, because a count of 0 yields empty pages.
 * bindEditText must be called before any emoji is tapped, because the click handler uses the field
 * directly. Codes and drawables come from SmileUtils, which also renders an inserted code as its
 * image.
 */
package cn.landabex.houlai.emchat.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.landabex.houlai.R;
import cn.landabex.houlai.emchat.utils.SmileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds the emoji keyboard pages; a tap puts the emoji's code into the bound input.
 */
public class EmojiHelper {

    private final Context context;

    private EditText editText;

    private int emojiCount;

    public EmojiHelper(Context context) {
        this.context = context;
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Emojis on each page.
     */
    public void setEmojiCount(int emojiCount) {
        this.emojiCount = emojiCount;
    }

    /**
     * The grid of the given page, counted from 1.
     */
    public View createEmojiPage(int page) {
        final List<String> codes = new ArrayList<String>();
        // Page p covers numbers (p - 1) * n + 1 to p * n. For example, with 20 per page, page 2
        // holds codes 21 to 40.
        for (int i = (page - 1) * emojiCount + 1; i <= page * emojiCount; i++) {
            codes.add(SmileUtils.emojiCode(i));
        }
        GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.emoji_page, null);
        // Layout resource 0 is passed because getView is overridden and never inflates from it.
        grid.setAdapter(new ArrayAdapter<String>(context, 0, codes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one, instead of building a new
                // ImageView for each position.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(context);
                image.setImageResource(SmileUtils.emojiRes(context, codes.get(position)));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectionStart is -1 when the field has no selection. Clamping inserts at the
                // start in that case.
                int start = Math.max(editText.getSelectionStart(), 0);
                // Inserts spanned text, so the field shows the image while its text still holds
                // the code.
                editText.getText().insert(start, SmileUtils.getSmiledText(context, codes.get(position)));
            }
        });
        return grid;
    }

    public String newMsgId() {
        // A random UUID string, new on each call.
        return UUID.randomUUID().toString();
    }
}
