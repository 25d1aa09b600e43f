/*
 * Floats one popup view over the map at a geographic point. On each draw the point is projected to
 * screen pixels and shifted by a pixel offset, and the popup is hidden when the point lands in the
 * sky box band. movePop can glide the point to a new position over movingTime milliseconds,
 * advanced frame by frame from dispatchDraw. show replaces any current popup, hide removes it, and
 * update changes size and offset while keeping the point.
 */
package com.evrovan.map.mobile.engine.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.AbsoluteLayout;

public class AnnotationView extends AbsoluteLayout {

	private int offsetX;
	private int offsetY;
	private double geox;
	private double geoy;
	private int popw;
	private int poph;
	private View popView = null;
	private MapView map;
	long movingTime = 400;
	long movingStartTime = 0;
	Coordinate movingTargetCoordinate;
	Coordinate movingStartCoordinate;

	private int baseX = 0, baseY = 0;

	public AnnotationView(MapView map, Context context) {
		super(context);
		this.map = map;
	}
	
	/**
	 * Eased progress for pro in 0..1: pro 0 gives 0, 0.5 gives 0.5 and 1 gives 1, moving slowly at
	 * both ends and fastest in the middle.
	 */
	private double getMoveRate(double pro){
		return (1 + Math.sin(Math.PI * (pro - 0.5))) / 2;
	}
	
	private void moveIfNeeded()
	{
		long now = System.currentTimeMillis();
		// With movingTime 400, 200 ms elapsed gives pro 0.5, so the popup sits halfway between the
		// start and target points.
		float pro = (float)(now - this.movingStartTime) / (float)this.movingTime;
		// A movingStartTime of 0 means no glide is running, because the elapsed time is then huge,
		// so neither branch runs.
		if(now - this.movingStartTime < this.movingTime)
		{			
			double moveRate = getMoveRate(pro);
			
			double x = moveRate * (this.movingTargetCoordinate.getX() - this.movingStartCoordinate.getX()) + this.movingStartCoordinate.getX() ;			
			double y = moveRate * (this.movingTargetCoordinate.getY() - this.movingStartCoordinate.getY()) + this.movingStartCoordinate.getY();
			movePopInternal(x, y);
			// Invalidating requests another draw, which calls this method again and keeps the
			// glide going until the time is up.
			invalidate();
		}
		else if(this.movingStartTime != 0)
		{
			this.movePopInternal(this.movingTargetCoordinate.getX(), this.movingTargetCoordinate.getY());
			// Once time is up, the popup snaps to the exact target once, and the start time is
			// cleared so later draws skip this work.
			this.movingStartTime = 0;
			invalidate();
		}		
	}
	
	private void movePopInternal(double x, double y)
	{
		this.geox = x;
		this.geoy = y;
		if (popView != null) {
			refreshLayer();
		}
	}

	@Override 	
	protected void dispatchDraw(Canvas canvas) 
	{
		moveIfNeeded();
		refreshLayer();
		super.dispatchDraw(canvas);
	}
	

	void doLayout() {
		if (popView != null) {
			Pixel pxl = map.getCamera().rayScreen(new Coordinate(geox, geoy));
			if (pxl != null) {
				// Points whose projected screen y is at or above the sky box height are hidden
				// rather than placed.
				if (pxl.getY() > map.getCamera().getSkyBoxHeight()) {
					
					popView.setVisibility(View.VISIBLE);
					
					this.baseX = (int)pxl.getX();
					this.baseY = (int)pxl.getY();

					int x = this.baseX  + offsetX;
					int y = this.baseY + offsetY;
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) popView
							.getLayoutParams();
					
					// Layout params change only when position or size differ, so a redraw without
					// movement does not request a new layout.
					if (lp.x != x || lp.y != y || popw != lp.width
							|| poph != lp.height) {
						lp.x = x;
						lp.y = y;
						lp.width = popw;
						lp.height = poph;
						popView.setLayoutParams(lp);
						popView.requestLayout();						
					}
				} else {
					popView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public View getPop() {
		return popView;
	}

	public void hide() {
		if (popView != null) {
			AnnotationView.this.removeView(popView);
			popView = null;
		}
	}
	
	public void movePop(double x, double y, boolean movingFlag)
	{
		// The glide starts from the current point, but nothing is redrawn here, so movement begins
		// on the next draw, for example after updatePopWin.
		if(movingFlag){
			this.movingStartCoordinate = new Coordinate(this.geox, this.geoy);
			this.movingTargetCoordinate = new Coordinate(x, y);
			this.movingStartTime = System.currentTimeMillis();
		}
		else{
			
			movePopInternal(x, y);
		}		
	}
	
	public void refreshLayer()
	{
		doLayout();
	}

	@SuppressWarnings("deprecation")
	public void show(View popView, int w, int h, float x, float y,
			int xOffset, int yOffset) {
		// Only one popup is kept. The old one is removed first, even when the new popView is null
		// and nothing replaces it.
		hide();

		if (popView != null) {
			this.popw = w;
			this.poph = h;
			this.geox = x;
			this.geoy = y;
			this.offsetX = xOffset;
			this.offsetY = yOffset;
			this.popView = popView;
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					popw, poph, offsetX, offsetY);
			this.addView(this.popView, lp);
			refreshLayer();
		}
	}

	public void update(int w, int h, int xOffset, int yOffset) {
		if (popView != null) {
			this.popw = w;
			this.poph = h;
			this.offsetX = xOffset;
			this.offsetY = yOffset;
			refreshLayer();
		}
	}
	public void updatePopWin()
	{
		this.postInvalidate();
	}
}
