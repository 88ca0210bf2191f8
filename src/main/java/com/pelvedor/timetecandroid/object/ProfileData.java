/*
 * Serializable holder for a user's name, password, username, userId and userUid, each a private
 * string with a getter and setter and null until set. Being Serializable, it can travel in an
 * Intent extra or Bundle, and the password is kept exactly as given.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

public class ProfileData implements Serializable {
    private String name;
    private String password;
    private String username;
    private String userId;
    private String userUid;

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public void setUserUid(String value) {
        this.userUid = value;
    }


}
