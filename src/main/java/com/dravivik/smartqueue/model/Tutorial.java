/*
 * Plain data holder for one tutorial page: an image path and a description, both null until set.
 */
package com.dravivik.smartqueue.model;

public class Tutorial {

    private String imgPath, description;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
