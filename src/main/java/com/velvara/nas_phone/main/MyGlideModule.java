/*
 * Configures Glide's image loading: RGB_565 decoding, a memory cache at the calculator's suggested
 * size, a bitmap pool scaled up from its suggestion, and a 500 MB disk cache on external storage.
 * It then registers a loader so that GlidePhotoImageUrl models load as input streams.
 */
package com.velvara.nas_phone.main;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.velvara.nas_phone.photo.GlidePhotoImageUrl;
import com.velvara.nas_phone.photo.PhotoImageLoader;
import com.velvara.nas_phone.util.LogUtil;

import java.io.InputStream;

public class MyGlideModule implements GlideModule {
    /**
     * Bytes: 500 × 1024 × 1024.
     */
    private int defaultSize = 524288000; // 500M
    private SetDiskCacheSize mSetDiskCacheSize;
    private static MyGlideModule myGlideModule;

    public interface SetDiskCacheSize {
        void setDisckCacheSize(int cacheSize);
    }

    /**
     * Lazily creates one shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static MyGlideModule getInstance() {
        if (myGlideModule == null ) {
            myGlideModule = new MyGlideModule();
            return myGlideModule;
        }
        return myGlideModule;
    }

    public void onSetDiskCacheSize(SetDiskCacheSize setDiskCacheSize) {
        this.mSetDiskCacheSize = setDiskCacheSize;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, which halves bitmap memory but
        // has no alpha channel.
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);  // 设置图片模式
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int mMemoryCacheSize = 1 * calculator.getMemoryCacheSize();  //可以设置倍数，也可以用自带方法
        LogUtil.d(MyGlideModule.class, "MemoryCacheSize:"+calculator.getMemoryCacheSize()+ "--BitmapPoolSize:"+calculator.getBitmapPoolSize());
        builder.setMemoryCache(new LruResourceCache(mMemoryCacheSize));
        // Scales the suggested pool size by 2.4 and truncates the result; a suggestion of
        // 10,000,000 bytes gives a 24,000,000-byte pool.
        int mBitmapPoolSize = (int) (2.4* calculator.getBitmapPoolSize());  //可以设置倍数，也可以用自带方法
        builder.setBitmapPool(new LruBitmapPool(mBitmapPoolSize));
        // 设置磁盘大小
        builder.setDiskCache(new DiskLruCacheFactory(Environment.getExternalStorageDirectory() + "/NAS/nas_phone", defaultSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Binds GlidePhotoImageUrl to InputStream through PhotoImageLoader.Factory, so loads of
        // that model type go through it.
        glide.register(GlidePhotoImageUrl.class, InputStream.class, new PhotoImageLoader.Factory());
    }


}
