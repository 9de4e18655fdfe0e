// Stand-in for glide-transformations 2.x's BlurTransformation
// (jp.wasabeef.glide.transformations.BlurTransformation), which no served registry has (Maven
// Central holds only 1.0.6, with another constructor): a Glide 3 bitmap transformation that
// shrinks the picture by `sampling`, then blurs it with three box passes of `radius` pixels
// (close to a gaussian blur).
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class BlurTransformation implements Transformation<Bitmap> {

    private final BitmapPool mBitmapPool;
    private final int mRadius;
    private final int mSampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        mBitmapPool = Glide.get(context).getBitmapPool();
        mRadius = Math.max(1, radius);
        mSampling = Math.max(1, sampling);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = Math.max(1, source.getWidth() / mSampling);
        int height = Math.max(1, source.getHeight() / mSampling);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap blurred = small.copy(Bitmap.Config.ARGB_8888, true);
        if (small != source) {
            small.recycle();
        }
        int[] pixels = new int[width * height];
        int[] work = new int[pixels.length];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxPass(pixels, work, height, width, width, 1);
            boxPass(work, pixels, width, height, 1, width);
        }
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return BitmapResource.obtain(blurred, mBitmapPool);
    }

    /**
     * One box blur over `lines` lines of `length` pixels: line i starts at i * lineStep, and its
     * pixels are `step` apart. Pixels past the ends repeat the end pixel.
     */
    private void boxPass(int[] src, int[] dst, int lines, int length, int lineStep, int step) {
        int r = mRadius;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[base + Math.max(0, Math.min(i, length - 1)) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | blue / div;
                int out = src[base + Math.max(i - r, 0) * step];
                int in = src[base + Math.min(i + r + 1, length - 1) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + mRadius + ", sampling=" + mSampling + ")";
    }
}
