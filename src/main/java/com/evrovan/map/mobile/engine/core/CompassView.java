/*
 * Draws a compass bitmap rotated to follow the map's Z rotation. updateRotate builds a transform
 * matrix and onDraw paints the bitmap with it. Both are synchronized on the view, so a draw never
 * uses a half-built matrix. Visibility changes can fade in or out.
 */
package com.evrovan.map.mobile.engine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class CompassView extends View{	
	
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_3D = 1;

	/**
	 * Graphics camera used only to build the rotation matrix in updateRotate.
	 */
	private android.graphics.Camera mCamera = new android.graphics.Camera();
	/**
	 * Stays identity until the first updateRotate, so the bitmap is drawn unrotated at the view
	 * origin.
	 */
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();	
	private Bitmap mBmp = null;
	
	float mEcityAngleOffset = 0;
	
	private Animation fadeInAnim;
	private Animation fadeOutAnim;


	
	public CompassView(Context context, Bitmap bitmap, AttributeSet attrs) {
		super(context, attrs);
        mPaint.setAntiAlias(true);
        this.mBmp = bitmap;
        
        fadeInAnim = new AlphaAnimation(0F, 1F);
        fadeOutAnim = new AlphaAnimation(1F, 0F);               
        
        fadeInAnim.setInterpolator(new LinearInterpolator());
        fadeOutAnim.setInterpolator(new LinearInterpolator());
	}
	
	public CompassView(Context context, AttributeSet attrs){
		super(context, attrs);
		mPaint.setAntiAlias(true);
		
        fadeInAnim = new AlphaAnimation(0F, 1F);
        fadeOutAnim = new AlphaAnimation(1F, 0F);               
        
        fadeInAnim.setInterpolator(new LinearInterpolator());
        fadeOutAnim.setInterpolator(new LinearInterpolator());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		// A view without a bitmap draws nothing.
		if(mBmp != null){
			synchronized (this) { canvas.drawBitmap(mBmp, mMatrix, mPaint); }
		}
	}
	
	public void setCompassBitmap(Bitmap bmp){
		this.mBmp = bmp;
		postInvalidate();
	}
	
	public void setVisibility(int visibility, boolean useAni) {
		// Starts the matching fade, then sets the new visibility at once. With useAni false it
		// only sets visibility.
		if(visibility == VISIBLE && useAni) {           
           startAnimation(fadeInAnim);
       }else if(visibility != VISIBLE && useAni) {
           startAnimation(fadeOutAnim);
       }
		
       setVisibility(visibility);
	}
	
	synchronized void updateRotate(float rotateX, float rotateZ){
		
		if (null == mBmp)
			return;

		float angle = rotateZ;
		// Java's remainder keeps the sign, so 370 becomes 10 and -30 stays -30.
		angle %= 360;
				
		// save and restore stop each call's rotation from adding to the previous one inside
		// mCamera.
		mCamera.save();
		mCamera.rotateZ(-angle);
		mCamera.getMatrix(mMatrix);
		mCamera.restore();

		int iconWidth = mBmp.getWidth();
		int iconHeight = mBmp.getHeight();
		// Shifting by minus half the size before the rotation and back after it turns the bitmap
		// about its center. For example, a 64 by 64 icon moves by -32, rotates, then moves back by
		// 32.
		mMatrix.preTranslate(-(iconWidth >> 1), -(iconHeight >> 1));
		mMatrix.postTranslate(iconWidth >> 1, iconHeight >> 1);
		// postInvalidate lets this method be called from a thread other than the UI thread.
		postInvalidate();
	}
}
