/*
 * Plain holder for one check-in ranking row, filled through setters and read through getters, with
 * no logic of its own.
 */
package com.daltanex.xunyi.models;

/**
 * One row of a check-in ranking; checked tells whether the current user checked in for this
 * person today.
 */
public class ActorCheckinRankModel {
    /**
     * Backend id of the person the row ranks, as an int.
     */
    private int person_id;
    private String title;
    /**
     * Count of check-ins for this person, as an int that starts at 0 until set.
     */
    private int check_sum;
    private String avatar;
    /**
     * Starts false, Java's default, until setChecked runs.
     */
    private boolean checked;

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCheck_sum() {
        return check_sum;
    }

    public void setCheck_sum(int check_sum) {
        this.check_sum = check_sum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
