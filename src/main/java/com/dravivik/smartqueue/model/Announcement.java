/*
 * Plain data holder for one announcement: a numeric id, title, description and date as strings,
 * and a read flag. Each field keeps its Java default (0, null or false) until set.
 */
package com.dravivik.smartqueue.model;

public class Announcement {

    private int id;
    private String title, description, date;
    private boolean isread;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }
}
