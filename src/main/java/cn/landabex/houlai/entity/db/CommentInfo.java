/*
 * Holds one comment table row, which carries only its nullable id, read and written through the
 * getter and setter.
 */
package cn.landabex.houlai.entity.db;

/**
 * Entity mapped to table "COMMENT_INFO" (CommentInfoDao).
 */
public class CommentInfo {

    private Long id;

    public CommentInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
