/*
 * Chat contact identified only by its username, fixed at construction.
 */
package cn.landabex.houlai.emchat.domain;

/**
 * A chat contact, known by its chat id.
 */
public class User {

    private String username;

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
