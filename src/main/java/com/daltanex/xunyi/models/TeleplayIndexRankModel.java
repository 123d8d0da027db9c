/*
 * Holder for one teleplay row of an index ranking: title, play count and numeric id, with a
 * toString for logging.
 */
package com.daltanex.xunyi.models;

public class TeleplayIndexRankModel {


    private String title;
    /**
     * Stored as a long, so play counts above 2,147,483,647 still fit.
     */
    private long play_num;
    private int teleplay_id;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPlay_num() {
        return play_num;
    }

    public void setPlay_num(long play_num) {
        this.play_num = play_num;
    }

    public int getTeleplay_id() {
        return teleplay_id;
    }

    public void setTeleplay_id(int teleplay_id) {
        this.teleplay_id = teleplay_id;
    }

    @Override
    public String toString() {
        // Quotes the title and prints the numbers bare, e.g. title='A', play_num=5, teleplay_id=2.
        return "TeleplayIndexRankModel{" +
                "title='" + title + '\'' +
                ", play_num=" + play_num +
                ", teleplay_id=" + teleplay_id +
                '}';
    }
}
