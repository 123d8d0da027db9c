/*
 * Plain holder for one news-feed row, filled through setters and read through getters, with no
 * logic of its own.
 */
package com.daltanex.xunyi.models;

/**
 * One item of the news feed (剧有料); date is already formatted for display.
 */
public class JuyouliaoModel {
    private int user_uid;
    /**
     * An int, like the news_id extra that JuyouliaoDetailActivity reads.
     */
    private int news_id;
    /**
     * like_num and comment_num are plain ints that start at 0, so a row whose setters never ran
     * reads 0 for both.
     */
    private int like_num;
    private int comment_num;
    private String title;
    private String user_name;
    private String intro;
    private String date;
    /**
     * Reads false until setHas_image is called.
     */
    private boolean has_image;

    public void setUser_uid(int user_uid) {
        this.user_uid = user_uid;
    }

    public int getNews_id() {
        return news_id;
    }

    public void setNews_id(int news_id) {
        this.news_id = news_id;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isHas_image() {
        return has_image;
    }

    public void setHas_image(boolean has_image) {
        this.has_image = has_image;
    }
}
