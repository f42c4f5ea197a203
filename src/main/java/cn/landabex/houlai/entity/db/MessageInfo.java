/*
 * Holds one message table row, which carries only its nullable id, read and written through its
 * accessors.
 */
package cn.landabex.houlai.entity.db;

/**
 * Entity mapped to table "MESSAGE_INFO" (MessageInfoDao).
 */
public class MessageInfo {

    private Long id;

    public MessageInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
