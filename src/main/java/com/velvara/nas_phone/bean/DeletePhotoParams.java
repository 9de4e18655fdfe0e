/*
 * Holds the list of photos to delete under pic.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class DeletePhotoParams {
    public ArrayList<DeletePhotos> pic;

    public DeletePhotoParams(ArrayList<DeletePhotos> pic) {
        this.pic = pic;
    }
}
