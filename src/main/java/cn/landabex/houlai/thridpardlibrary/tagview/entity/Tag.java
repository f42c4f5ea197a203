/*
 * Pairs a word with an int id; only the text can be read back, and it is what the tag view shows.
 */
package cn.landabex.houlai.thridpardlibrary.tagview.entity;

/**
 * One word shown in a TagCloudLinkView.
 */
public class Tag {

    private int id;
    private String text;

    public Tag(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
