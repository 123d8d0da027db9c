/*
 * Mutable holder for one actor row of an index ranking: id, avatar, title, index, sign count and
 * rank as strings, plus a check-in status int and a followed flag. Nothing is validated or
 * converted; each getter returns exactly what its setter stored, and strings stay null until set.
 */
package com.daltanex.xunyi.models;

public class ActorIndexRankModel {
    private String person_id;
    private String avatar;
    private String title;


    /**
     * Index, sign count and rank are strings, so any numeric comparison or sorting must parse them
     * first.
     */
    private String current_index;
    private String sign_num;
    /**
     * Defaults to 0 until set; no particular values are given a meaning here.
     */
    private int checkinStatus;

    private String current_rank;
    private boolean followed;

    public String getPerson_id() {
        return person_id;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCurrent_index() {
        return current_index;
    }

    public void setCurrent_index(String current_index) {
        this.current_index = current_index;
    }

    public String getSign_num() {
        return sign_num;
    }

    public void setSign_num(String sign_num) {
        this.sign_num = sign_num;
    }

    public int getCheckinStatus() {
        return checkinStatus;
    }

    public void setCheckinStatus(int checkinStatus) {
        this.checkinStatus = checkinStatus;
    }

    public String getCurrent_rank() {
        return current_rank;
    }

    public void setCurrent_rank(String current_rank) {
        this.current_rank = current_rank;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
