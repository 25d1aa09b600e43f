/*
 * Shows a map scale indicator: a distance label in kilometres or metres above a bar whose pixel
 * width spans that distance, placed at the bottom right. updateScaleBar posts updateScaleInternal
 * to the UI thread; that reads the camera's ground length per pixel, picks a round distance by
 * rounded zoom level, and sizes the bar to it. The layout setters reposition the label-and-bar
 * column and then run the same update.
 */
package com.evrovan.map.mobile.engine.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.map.mobile.engine.utils.DateUtils;
import com.evrovan.map.mobile.engine.utils.ViewUtils;

public class ScaleBar extends RelativeLayout {

	/**
	 * Round distances in metres, one per zoom level 0 to 18. The second table is one step finer at
	 * every level: ECITY[i] equals NON_ECITY[i+1], so level 10 gives 5000 here and 2000 there.
	 */
	private static final int[] GEO_WIDTH_ARRAY_NON_ECITY = { 5000000, 2000000, 1000000, 500000, 200000, 100000, 50000,
			25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10 };
	private static final int[] GEO_WIDTH_ARRAY_ECITY = { 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000,
			10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5 };

	private Button refreshButton = null;
	private MapView mapView;

	/**
	 * The default of 9 is replaced in the constructor by 6 dp converted to pixels.
	 */
	int scaleHeight = 9;
	LinearLayout phoneScaleLayout;
	ScaleView phoneScaleView;
	TextView phoneScaleText;

	public ScaleBar(Context context, MapView mapView) {
		super(context);
		this.mapView = mapView;
		this.scaleHeight = ViewUtils.getPixel(context, 6);
		createPhoneScale();
	}

	/**
	 * 获取合适比例尺要显示的地图实际范围
	 */
	private int computeBestGeoWidth(float geoDistance) {
		// geoDistance is not used; the zoom is rounded and clamped to 0 to 18. For example, zoom
		// 12.6 becomes 13, which gives 500 from the non-ECITY table or 200 from the ECITY one.
		int level = (int) (mapView.getCamera().getZoom() + 0.5);
		// layer 16 selects the finer scale table
		int[] widthArray = mapView.isLayerVisable(16) ? GEO_WIDTH_ARRAY_ECITY
				: GEO_WIDTH_ARRAY_NON_ECITY;
		if (level < 0)
			level = 0;
		if (level > 18)
			level = 18;
		return widthArray[level];
	}

	/**
	 * Last chosen distance, used to skip requestLayout when nothing changed; updateScaleInternal
	 * shadows it with a local of the same name.
	 */
	int bestGeoWidth = 0;

	/**
	 * Stacks the label above the bar in a vertical, right-gravity column pinned to the bottom
	 * right. The bar starts 12 dp wide until the first update sizes it.
	 */
	private void createPhoneScale() {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.alignWithParent = true;
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		phoneScaleLayout = new LinearLayout(getContext());
		phoneScaleLayout.setPadding(0, 0, ViewUtils.getPixel(getContext(), 5), ViewUtils.getPixel(getContext(), 8));
		phoneScaleLayout.setOrientation(LinearLayout.VERTICAL);
		phoneScaleLayout.setGravity(Gravity.RIGHT);

		phoneScaleText = new TextView(getContext());
		phoneScaleText.setText("2 公里");
		phoneScaleText.setPadding(0, 0, ViewUtils.getPixel(getContext(), 4), 0);
		phoneScaleText.setTextColor(Color.BLACK);
		phoneScaleText.setTextSize(12);
		phoneScaleText.getPaint().setFakeBoldText(true);
		phoneScaleText.setShadowLayer(0.1f, 1, 1, Color.argb(255, 255, 255, 255));
		phoneScaleLayout.addView(phoneScaleText, lp);

		phoneScaleView = new ScaleView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 12),
				scaleHeight);
		phoneScaleLayout.addView(phoneScaleView, params);

		this.addView(phoneScaleLayout, lp);
	}

	private void updateRefreshButton() {
		if (refreshButton != null) {
			refreshButton.setText(DateUtils.formatChineseDate(System.currentTimeMillis()) + " refresh");
		}
	}

	final void updateScaleInternal() {
		try {
			if (mapView == null)
				return;
			double geoWidth = mapView.getCamera().getPixelGeoLength();
			// Also measures the length of one pixel at the screen centre with DistanceMer and
			// keeps the larger of the two values.
			Coordinate a = mapView.getCamera().rayGround(mapView.getWidth() / 2, mapView.getHeight() / 2);
			float geoWidth2 = (float) CoordinateConvertor.DistanceMer(a.getX(), a.getY(), a.getX() + geoWidth, a.getY());
			if (geoWidth2 > geoWidth)
				geoWidth = geoWidth2;
			int bestGeoWidth = computeBestGeoWidth((float) geoWidth);
			// Distances of 1000 m or more are shown in whole kilometres through integer division,
			// e.g. 25000 shows 25.
			if (bestGeoWidth >= 1000) {
				int bestGeoWidthInKm = bestGeoWidth / 1000;
				phoneScaleText.setText(bestGeoWidthInKm + "公里");
			} else {
				phoneScaleText.setText(bestGeoWidth + "米");
			}
            // Bar pixels are the distance divided by metres per pixel, truncated; e.g. 500 m at
            // 2.5 m/px gives 200 px.
            int bestWidth = (int) (bestGeoWidth / geoWidth);

            int originalWidth = phoneScaleView.getWidth();
            phoneScaleView.getLayoutParams().width = bestWidth;
            phoneScaleView.getLayoutParams().height = scaleHeight;
            phoneScaleLayout.setVisibility(View.VISIBLE);
            // A layout pass is requested only when the distance or the bar width changed, so
            // repeated camera updates at the same scale cost no relayout.
            if (this.bestGeoWidth != bestGeoWidth || originalWidth != bestWidth) {
                this.requestLayout();
                this.bestGeoWidth = bestGeoWidth;
            }
		} catch (Exception e) {
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * Replaces the column's layout params and aligns its label and bar left or right, then
	 * recomputes the scale.
	 */
	public void setLogoLayoutParam(LayoutParams lp, boolean alignWithLeft) {
		if (phoneScaleLayout != null) {
			phoneScaleLayout.setLayoutParams(lp);
			phoneScaleLayout.requestLayout();
			if (alignWithLeft) {
				phoneScaleLayout.setGravity(Gravity.LEFT);
			} else {
				phoneScaleLayout.setGravity(Gravity.RIGHT);
			}
		}
		this.requestLayout();
		this.updateScaleBar();
	}

	/**
	 * Only the right and bottom values are applied, as margins from the bottom-right corner; left
	 * and top are not used.
	 */
	public void setLogoPadding(int left, int top, int right, int bottom) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.rightMargin = right;
        lp.bottomMargin = bottom;
		phoneScaleLayout.setLayoutParams(lp);
		phoneScaleLayout.requestLayout();
		this.requestLayout();
		this.updateScaleBar();
	}

	/**
	 * Only touches the refresh button text, and only in debug mode.
	 */
	public void update() {
		if (MapView.debugMode) {
			updateRefreshButton();
		}
	}
	
	/**
	 * Posts the recalculation to the UI thread because it changes view text and layout.
	 */
	void updateScaleBar() {
		MapView.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				updateScaleInternal();
			}
		});
	}
}
