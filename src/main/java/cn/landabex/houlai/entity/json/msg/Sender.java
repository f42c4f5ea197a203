/*
 * Holds the sender's id and name; the id is a nullable Long, so a missing id reads as null, not 0.
 */
package cn.landabex.houlai.entity.json.msg;

/**
 * Who sent a notice.
 */
public class Sender {

    private Long id;
    private String username;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
