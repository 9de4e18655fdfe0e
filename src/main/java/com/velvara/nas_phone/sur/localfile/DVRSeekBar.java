/*
 * Custom horizontal seek bar view that draws a rounded background track, a filled rounded segment
 * for each ClipRect range, and a thumb bitmap on top. Position is kept twice: as a progress value
 * m_curPos in progress units from 0 to max, and as the thumb's left x in mThumbX and mThumbRectF.
 * setProgress turns progress into an x, while onTouchEvent turns a touch x back into progress,
 * moves the thumb and reports raw pixel coordinates to the listener. onSizeChanged stores the size
 * that all drawing and touch math depend on and re-places the thumb. The thumb bitmap comes from
 * the android:thumb attribute, and nothing is drawn while it is null.
 */
package com.velvara.nas_phone.sur.localfile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.ClipRect;

import java.util.ArrayList;

public class DVRSeekBar extends View 
{
	/**
	 * Starts at 3dp; the two-argument constructor replaces it with the seekbar_height dimension.
	 */
	private int SEEKBARHEIGHT = UIUtility.dip2px(this.getContext(), 3);
	private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";

	private Bitmap mThumb;
	/**
	 * Horizontal inset in pixels on each side of the track, taken from android:padding when that
	 * is non-zero.
	 */
	private float mMargin = 0;
	private float mThumbTop = 0;
	private float mSeekTop = 0;
	private float mWidth = 0;
	private float mHeight = 0;
	/**
	 * Progress value that maps to the right end of the track; setMax keeps it above zero.
	 */
	private float max = 100;
	/**
	 * Left edge of the thumb in pixels; it is updated by setProgress, by touch moves and by
	 * resizes.
	 */
	private float mThumbX = mMargin;
	private float m_curPos = 0;
	/**
	 * When true, setProgress puts the thumb's left edge at the progress point; when false, it
	 * centers the thumb on that point.
	 */
	private boolean mBDVR = true;
	private boolean mCanTouch = true;

	public DVRSeekBar(Context context)
	{
		super(context);
	}

	public DVRSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Reads the drawable id given for android:thumb in the android namespace, with 0 as the
		// default.
		int id = attrs.getAttributeResourceValue(NAMESPACE, "thumb", 0);

		mThumb = BitmapFactory.decodeResource(getResources(), id);

		// Only android:padding is read here; its pixel size becomes the track inset.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.padding });
		int margin = a.getDimensionPixelSize(0, 0);
		a.recycle();

		if (margin != 0)
		{
			mMargin = margin;
		}

		SEEKBARHEIGHT = context.getResources().getDimensionPixelOffset(R.dimen.seekbar_height);
	}
	
	public interface OnDVRSeekBarChangeListener 
	{
		/**
		 * The height argument receives the whole view height, mHeight, not the track height.
		 */
		void onProgressChanged(DVRSeekBar seekBar, float value/*seekbar上的X坐标*/, float seekBarHeight);

		void onStartTrackingTouch(DVRSeekBar seekBar, float value/*seekbar上的X坐标*/, float seekBarHeight);

		void onStopTrackingTouch(DVRSeekBar seekBar);
	}

	private OnDVRSeekBarChangeListener mSeekBarListener;
	
	public void setOnSeekBarChangeListener(OnDVRSeekBarChangeListener l)
	{
		mSeekBarListener = l;
	}

	public void unInit()
	{
		if (null != mThumb)
		{
			// Frees the bitmap memory and clears the reference, so onDraw stops drawing anything.
			mThumb.recycle();
			mThumb = null;
		}

		mSeekBarListener = null;
	}

	public float getMax()
	{
		return max;
	}
	
	public void setMax(float max)
	{
		this.max = max;
		// Zero or negative maxima become 1, so the progress-to-pixel divisions never divide by
		// zero or flip sign.
		if(this.max <= 0)
			this.max = 1;
	}

	public ArrayList<ClipRect> getClipRects()
	{
		return mClipRects;
	}

	public void setClipRects(ArrayList<ClipRect> clipRects)
	{
		mClipRects = clipRects;
	}

	/**
	 * Ranges in progress units to fill. A null or empty list draws no fill. The list is held by
	 * reference, not copied, so later changes show up on the next draw.
	 */
	private ArrayList<ClipRect> mClipRects;

	public float getSeekBarWidth()
	{
		// Usable track length is the view width minus the inset on both sides. Example: width 500
		// and margin 20 give 460.
		return mWidth - mMargin * 2;
	}

	protected void onDraw(Canvas canvas)
	{
		if (null != mThumb)
		{
			// Centers the thumb vertically, clamped to 0 when the bitmap is taller than the view;
			// mSeekTop below centers the track in the same way.
			mThumbTop = ((mHeight - mThumb.getHeight()) / 2) > 0 ? ((mHeight - mThumb.getHeight()) / 2) : 0;

			mSeekTop = ((mHeight - SEEKBARHEIGHT) / 2) > 0 ? ((mHeight - SEEKBARHEIGHT) / 2) : 0;

			this.drawBack(canvas);

			this.drawFill(canvas);

			// The source rect and the first destination rect are built on the first draw. Later
			// draws reuse mThumbRectF and only reset its top, because mThumbTop is recomputed here
			// and may differ from the value used when the rect was built.
			if (null == mThumbRect)
			{
				mThumbRect = new Rect(0, 0, mThumb.getWidth(), mThumb.getHeight());

				mThumbRectF = new RectF(mThumbX, mThumbTop, mThumbX + mThumb.getWidth(), mThumb.getHeight() + mThumbTop);
			}
			
			mThumbRectF.offsetTo(mThumbRectF.left, mThumbTop);
			canvas.drawBitmap(mThumb, mThumbRect, mThumbRectF, new Paint());
		}
	}

	public void clear()
	{
		mClipRects = null;
		this.setProgress(0);
		this.invalidate();
	}

	private void drawFill(Canvas canvas)
	{
		if (null != mClipRects && mClipRects.size() > 0)
		{
			int size = mClipRects.size();

			for (int i = 0; i < size; i++)
			{
				// Maps the clip start from progress units to pixels. Example: start 25, max 100,
				// track 400 and margin 20 give 25*400/100+20 = 120.
				float start = (mClipRects.get(i).start * getSeekBarWidth()) / max + mMargin;

				//最大值应往前移动
				float end = (mClipRects.get(i).end * getSeekBarWidth()) / max + mMargin;

				// The left cap is a circle as wide as the track is high, inset by half a pixel at
				// the top and bottom.
				RectF leftCap = new RectF(start, (float) (mSeekTop + 0.5), start + SEEKBARHEIGHT, (float) (mSeekTop + SEEKBARHEIGHT - 0.5));

				Paint paint = new Paint();

				paint.setAntiAlias(true);

				paint.setStyle(Paint.Style.FILL);

				// Both gradient colors are the same, so the shader paints one solid color.
				LinearGradient lg = new LinearGradient(0, 0, 0, SEEKBARHEIGHT,getResources().getColor(R.color.colour_playback_seek_bg), getResources().getColor(R.color.colour_playback_seek_bg), Shader.TileMode.CLAMP);

				paint.setShader(lg);

				// Sweeps from 90 to 270 degrees with the center included, which fills the left
				// half of the circle.
				canvas.drawArc(leftCap, 90, 180, true, paint);

				// The body starts at the cap's center, pulled one pixel left so it overlaps the
				// arc.
				float bodyLeft = (start + SEEKBARHEIGHT + start) / 2 - 1;
				// Uses integer halving of the height. Example: end 320, height 6 and margin 20
				// give 320-3-20 = 297.
				float bodyRight = end - SEEKBARHEIGHT / 2 - mMargin;

				canvas.drawRect(bodyLeft, (float) (mSeekTop + 0.5), bodyRight, (float) (mSeekTop + SEEKBARHEIGHT - 0.5), paint);

				// This cap's right edge lands at end minus the margin, which is 300 in the example
				// above.
				RectF rightCap = new RectF(end - SEEKBARHEIGHT - mMargin, mSeekTop, end - mMargin, mSeekTop + SEEKBARHEIGHT);

				canvas.drawArc(rightCap, 270, 180, true, paint);
			}
		}
	}

	private void drawBack(Canvas canvas)
	{
		// The background's left cap is one pixel wider than the track height.
		RectF leftCap = new RectF(mMargin, mSeekTop, mMargin + SEEKBARHEIGHT + 1, mSeekTop + SEEKBARHEIGHT);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		LinearGradient lg = new LinearGradient(0, 0, 0, SEEKBARHEIGHT,getResources().getColor(R.color.colour_video_timebg_n), getResources().getColor(R.color.colour_video_timebg_n), Shader.TileMode.CLAMP);
		paint.setShader(lg);
		canvas.drawArc(leftCap, 90, 180, true, paint);

		// Equals mMargin plus half the height, which is the center of the left cap.
		float bodyLeft = (mMargin + SEEKBARHEIGHT + mMargin) / 2;
		
		// The body stops at the center of the right cap, which sits against the right margin.
		float bodyRight = mWidth - SEEKBARHEIGHT/2 - mMargin;
		
		canvas.drawRect(bodyLeft, mSeekTop, bodyRight, mSeekTop + SEEKBARHEIGHT, paint);

		RectF rightCap = new RectF(mWidth - SEEKBARHEIGHT - mMargin, mSeekTop, mWidth - mMargin, mSeekTop + SEEKBARHEIGHT);
		canvas.drawArc(rightCap, 270, 180, true, paint);
	}
	
	public void setProgress(float p)
	{
		// Negative progress is stored as 0; values above max are kept, and only the x below is
		// clamped.
		if(p < 0)
			p = 0;
		
		m_curPos = p;

		// Example: progress 50, max 100 and track 400 give x = 200.
		float x  = p / max * getSeekBarWidth();
		
		// 非DVR模式下，thumb居中于进度位置
		if(!mBDVR && p != 0)
		{	
			// Example: x 200 and a thumb 30 wide give 185. Progress 0 skips this step and keeps
			// the thumb at x 0.
			x -= mThumb.getWidth() / 2;
			if(x < 0)
				x = 0;
		}
			
		
		// Keeps the thumb's right edge within the track width. Example: a track of 400 and a thumb
		// of 30 cap x at 370.
		if (x > getSeekBarWidth() - mThumb.getWidth())
		{
			x = getSeekBarWidth() - mThumb.getWidth();
		}

		// Replaces the destination rect so that the next onDraw places the thumb at x.
		mThumbRectF = new RectF(x, mThumbTop, x + mThumb.getWidth(), mThumbTop + mThumb.getHeight());

		mThumbX = x;

		this.invalidate();
	}

	public void setDVR(boolean bDVR)
	{
		mBDVR = bDVR;
	}
	
	public float getProgress()
	{
		return m_curPos;
	}

	public void setCanTouch(boolean bTouch)
	{
		mCanTouch = bTouch;
	}
	/**
	 * Returns true for every event, even when touch is disabled, so this view consumes the whole
	 * gesture.
	 */
	public boolean onTouchEvent(MotionEvent e){
		if(mCanTouch)
		{
			float x = e.getX();

			// Clamps the touch to the view bounds before any progress or thumb math.
			if(x < 0)
				x = 0;
			
			if(x > mWidth)
				x = mWidth;

			// Progress uses the track width between the margins, and is updated for
			// every action.
			m_curPos = Math.max(0, Math.min(max, (x - mMargin) / getSeekBarWidth() * max));

			switch (e.getAction())
			{
				case MotionEvent.ACTION_MOVE:
					// Only ACTION_MOVE moves the thumb. It is clamped between the left margin and
					// the point where its right edge meets the right margin.
					if (x <= mMargin)
						x = mMargin;
					else if (x > mWidth - mMargin - mThumb.getWidth())
						x = mWidth - mMargin - mThumb.getWidth();

					mThumbRectF = new RectF(x, mThumbTop, x + mThumb.getWidth(), mThumbTop + mThumb.getHeight());

					mThumbX = x;
					this.invalidate();

					if (null != mSeekBarListener)
					{
						// Reports the clamped thumb x in view pixels.
						mSeekBarListener.onProgressChanged(this, x, mHeight);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (null != mSeekBarListener)
					{
						mSeekBarListener.onStopTrackingTouch(this);
					}
					this.setPressed(false);
					break;
				case MotionEvent.ACTION_DOWN:
					this.setPressed(true);
					if (null != mSeekBarListener)
					{
						// On ACTION_DOWN the thumb does not move, and x is clamped only to the
						// view bounds, not to the margins.
						mSeekBarListener.onStartTrackingTouch(this, x, mHeight);
					}
					break;
				// Treated the same as ACTION_UP, so listeners always get a stop call when a
				// gesture ends.
				case MotionEvent.ACTION_CANCEL:
					if (null != mSeekBarListener)
					{
						mSeekBarListener.onStopTrackingTouch(this);
					}
					this.setPressed(false);
					break;
			}
			
		}
		
		return true;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// All drawing and touch math read these values; they stay 0 until the first layout.
		mHeight = h;
		mWidth = w;
		
		if (null != mThumb)
		{
			// Scales the old thumb x to the new track width. Example: x 200 on an old track of 400
			// becomes 300 on a track of 600.
			int curPos = (int)(mThumbX / (oldw - mMargin * 2) * (w - mMargin * 2));

			mThumbRectF = new RectF(curPos, mThumbTop, curPos + mThumb.getWidth(), mThumbTop + mThumb.getHeight());

			mThumbX = curPos;
			
			// Recomputes the thumb from the stored progress against the new width, so m_curPos
			// decides the final position.
			this.setProgress(m_curPos);
		}

		this.invalidate();
	}

	/**
	 * Destination of the thumb in view pixels; setProgress, touch moves and resizes replace it.
	 */
	private RectF mThumbRectF;

	/**
	 * Source rect that covers the whole thumb bitmap; it is built once, on the first draw.
	 */
	private Rect mThumbRect;
}
