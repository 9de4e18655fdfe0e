/*
 * Glide stream loader for GlidePhotoImageUrl models. The bytes are fetched over HTTP from the full
 * URL, but the fetcher's id, which Glide 3 uses for its cache key, is only the URL's path. The
 * nested Factory builds a new loader for each build call and holds nothing, so teardown has
 * nothing to release.
 */
package com.velvara.nas_phone.photo;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

/**
 * 实现与网络加载相关的代码
 */
public class PhotoImageLoader implements StreamModelLoader<GlidePhotoImageUrl> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final GlidePhotoImageUrl modle,
            int width, int height) {
        // Because getId is overridden, a cached image still matches when the same path is later
        // served from another host or port.
        return new HttpUrlFetcher(new GlideUrl(modle.getImageUrl())) {
            @Override
            public String getId() {
                //返回截取之后的更加准确地知道图片所在位置的Id
                return modle.getImageId();
            }
        };
    }

    //实现工厂方法
    public static class Factory implements ModelLoaderFactory<GlidePhotoImageUrl, InputStream> {

        @Override
        public ModelLoader<GlidePhotoImageUrl, InputStream> build(Context context,
                GenericLoaderFactory factories) {
            return new PhotoImageLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
