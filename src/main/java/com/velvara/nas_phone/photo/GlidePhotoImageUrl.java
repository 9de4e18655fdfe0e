package com.velvara.nas_phone.photo;

/**
 * 封装缓存下来的本地的imageId和远程的imageUrl
 */
public class GlidePhotoImageUrl {

    private String imageUrl;

    public GlidePhotoImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

    }

    public String getImageUrl() {
        return imageUrl;

    }

    // 获取id即截取http://之后从第一个斜杠开始的路径，去掉ip地址部分
    public String getImageId() {
        if (imageUrl.contains("http://")) {
            String frontUrl = "http://";
            String subImageUrl = imageUrl.substring(frontUrl.length());
            subImageUrl = subImageUrl.substring(subImageUrl.indexOf("/"));
            return subImageUrl;

        } else {
            return imageUrl;

        }

    }
}
