/*
 * Pairs a method name with the photo list; both fields are private and have no accessors.
 */
package com.velvara.nas_phone.bean;

public class DeletePhotoRequest {
    private String method;
    private DeletePhotoParams params;

    public DeletePhotoRequest(String method, DeletePhotoParams params) {
        this.method = method;
        this.params = params;
    }
}
