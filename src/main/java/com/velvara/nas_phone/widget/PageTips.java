/*
 * Page indicator laid out as two children: a centered row of dot images, where only the first is
 * shown and highlighted, and a text view that starts hidden. Styled attributes supply both dot
 * drawables, the dot margin, the text color and the text size, each with a fallback. setCurrentTip
 * switches to text mode, hiding the dots and showing the current and total counts; no shown method
 * switches back. Other setters restyle the children, and getViewHeight estimates the height the
 * text needs.
 */
package com.velvara.nas_phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.util.UIUtility;

public class PageTips extends LinearLayout{

    private int mTipsDrawableH;
    private int mTipsDrawableN;
    private ImageView[] mTipsItems;
    private LinearLayout mTipsLayout;
    private TextView mTextLayout;
    private int mMaxCountInDrawType = 8;
    private float mTextSize;
    private Context mContext;

    public PageTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageTips);

        // Attributes are read by index within the PageTips styleable; -1 marks a missing drawable
        // and selects the built-in default.
        mTipsDrawableH =  typedArray.getResourceId(0,-1);
        if (mTipsDrawableH == -1){
            mTipsDrawableH = R.drawable.livepreview_body_selected_h;
        }

        mTipsDrawableN =  typedArray.getResourceId(1,-1);
        if (mTipsDrawableN == -1){
            mTipsDrawableN = R.drawable.livepreview_body_selected_n;
        }

        // getDimension returns pixels, so the 5f margin and 10f text size defaults are raw pixels,
        // not dp.
        int hPadding =  (int)typedArray.getDimension(4,5f);

        int color =  typedArray.getColor(2, Color.BLACK);

        mTextSize = typedArray.getDimension(3,10f);

        typedArray.recycle();

        mTipsItems = new ImageView[mMaxCountInDrawType];
        mTipsLayout = new LinearLayout(context);
        mTipsLayout.setOrientation(HORIZONTAL);
        mTipsLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mTipsLayout.setLayoutParams(params);
        for (int i = 0;i < mTipsItems.length;i++){
            ImageView item = new ImageView(mContext);
            LayoutParams imParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            imParams.setMargins(hPadding,0,hPadding,0);
            item.setLayoutParams(imParams);
            mTipsItems[i] = item;
            if (i == 0) {
                mTipsItems[i].setImageResource(mTipsDrawableH);
            } else {
                mTipsItems[i].setImageResource(mTipsDrawableN);
                mTipsItems[i].setVisibility(View.GONE);
            }
            mTipsLayout.addView(item);
        }

        mTextLayout = new TextView(context);
        mTextLayout.setGravity(Gravity.CENTER);
        LayoutParams tvParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mTextLayout.setLayoutParams(tvParams);
        mTextLayout.setTextColor(color);
        // mTextSize is in pixels, so the unit is given explicitly here.
        mTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);

        addView(mTipsLayout);
        addView(mTextLayout);
        mTipsLayout.setVisibility(VISIBLE);
        mTextLayout.setVisibility(GONE);
    }

    /**
     * Height is the ceiling of descent minus ascent at mTextSize, plus 5 dp above and below. For
     * example, a font span of 11.2 px gives 12 px plus twice the pixel value of 5 dp.
     */
    public int getViewHeight(){
        Paint paint = new Paint();
        paint.setTextSize(mTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int fontheight=(int)(Math.ceil(fontMetrics.descent-fontMetrics.ascent));
        return UIUtility.dip2px(mContext, 5) + fontheight + UIUtility.dip2px(mContext, 5);
    }

    public void setTipsPadding(int l,int t,int r,int b){
        // Arguments are dp values, converted to pixels before being applied as this layout's
        // padding.
        setPadding(UIUtility.dip2px(mContext, l),UIUtility.dip2px(mContext, t),UIUtility.dip2px(mContext, r),UIUtility.dip2px(mContext, b));
    }

    /**
     * Stores the count only; mTipsItems keeps the length it was given in the constructor.
     */
    public void setMaxConntInDrawType(int count){
        mMaxCountInDrawType = count;
    }

    /**
     * Normal drawable comes first and highlighted second; dot 0 gets the highlighted one and every
     * other dot the normal one.
     */
    public void setTipsBgRes(int nres,int hres){
        mTipsDrawableH = hres;
        mTipsDrawableN = nres;
        for (int i = 0; i < mTipsItems.length; i++) {
            mTipsItems[i].setImageResource(i == 0 ? mTipsDrawableH : mTipsDrawableN);
        }
    }

    public void setTextColor(int textColor){
        if (mTextLayout != null) {
            mTextLayout.setTextColor(textColor);
        }
    }

    public void setTextSize(int textSize){
        // Keeps mTextSize in pixels for getViewHeight by converting from sp, so 12 sp at a scaled
        // density of 2 gives 24 px. The TextView gets the same sp value through its default unit.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        if (mTextLayout != null) {
            mTextLayout.setTextSize(textSize);
        }
    }

    public void setCurrentTip(int total,int current,boolean isPortrait){
            // Portrait makes this layout's background fully transparent and landscape fully
            // opaque. The text then replaces the dots, so total 5 and current 2 shows 2/5.
            if (isPortrait) {
                getBackground().setAlpha(0);
            } else {
                getBackground().setAlpha(255);
            }
            mTipsLayout.setVisibility(GONE);
            mTextLayout.setVisibility(VISIBLE);
            mTextLayout.setText(current+"/"+total);
    }

    public void setTextBackground(int resid) {
        if (mTextLayout != null) {
            this.mTextLayout.setBackgroundResource(resid);
        }
    }

    public void setBackGroud(int resid) {
        // -1 fades the current background to transparent instead of replacing it; any other value
        // is used as a drawable resource.
        if (resid == -1) {
            this.getBackground().setAlpha(0);
        } else {
            this.setBackgroundResource(resid);
        }
    }
}
