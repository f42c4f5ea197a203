/*
 * Holds one row of the IN_VALID_KEY_WORDS_INFO table, a nullable row id and one keyword string,
 * read and written through plain accessors.
 */
package cn.landabex.houlai.entity.db;

/**
 * Entity mapped to table "IN_VALID_KEY_WORDS_INFO" (InValidKeyWordsInfoDao).
 */
public class InValidKeyWordsInfo {

    private Long id;
    private String keyword;

    public InValidKeyWordsInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
