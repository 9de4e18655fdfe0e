/*
 * Single result flag returned after deleting photos.
 */
package com.velvara.nas_phone.bean;

public class DeletePhotoResponse {
    public boolean result;

    public DeletePhotoResponse(boolean result) {
        this.result = result;
    }
}
