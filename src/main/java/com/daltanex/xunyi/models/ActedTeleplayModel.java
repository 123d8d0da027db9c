/*
 * Plain holder pairing a date string with a teleplay title; both fields are null until their
 * setters are called.
 */
package com.daltanex.xunyi.models;

public class ActedTeleplayModel {

    private String date;
    private String teleplayTitle;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTeleplayTitle() {
        return teleplayTitle;
    }

    public void setTeleplayTitle(String teleplayTitle) {
        this.teleplayTitle = teleplayTitle;
    }


}
