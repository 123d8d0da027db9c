/*
 * Plain holder for a user's account data, filled through setters and read through getters; its
 * only logic is toString. Most fields mirror the users table columns that SqliteHelper creates,
 * while person_url and gender have no column there. ConfigActivity's logout puts a freshly
 * constructed User, with all ids 0 and all strings null, in the application as the current user.
 */
package com.daltanex.xunyi.models;

/**
 * A user signed in through Weibo or QQ, as the users table and the login preferences keep it. id is
 * the local row id, uid the backend's user id.
 */
public class User {
    private int id;
    private int uid;
    private String openid;
    private String token;
    /**
     * Kept as text, like the users table's token_expire column, and not parsed as a time here.
     */
    private String token_expire;
    private String userName;
    private String email;
    private String password;
    private String mobile;
    private String avatar;
    /**
     * An int, as the is_current INTEGER column holds it, rather than a boolean.
     */
    private int is_current;
    private String personal_bg;
    private String person_url;
    private String gender;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken_expire() {
        return token_expire;
    }

    public void setToken_expire(String token_expire) {
        this.token_expire = token_expire;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIs_current() {
        return is_current;
    }

    public void setIs_current(int is_current) {
        this.is_current = is_current;
    }

    public void setPersonal_bg(String personal_bg) {
        this.personal_bg = personal_bg;
    }

    public String getPerson_url() {
        return person_url;
    }

    public void setPerson_url(String person_url) {
        this.person_url = person_url;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * The token is left out, since the login code writes users to the log.
     */
    @Override
    public String toString() {
        // Besides the token, the text also leaves out email, password, mobile, person_url and
        // personal_bg.
        return "User{" +
                "id=" + id +
                ", uid=" + uid +
                ", openid='" + openid + '\'' +
                ", userName='" + userName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", is_current=" + is_current +
                ", gender='" + gender + '\'' +
                '}';
    }
}
