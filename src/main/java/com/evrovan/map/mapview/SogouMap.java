/*
 * Wraps an engine MapView and reaches its Camera, GpsView and MapController, all taken once in the
 * constructor, so every method here forwards to one of those objects. Latitude/longitude points
 * are turned into Mercator coordinates through ConvertorLLMer before they reach the controller.
 * Mercator inputs are turned into LatLngPoint first and then converted back. Compound actions
 * (zoom plus move plus tilt, or the reset to 2D) start several controller animations one after
 * another, all with the same ANIM_TIME duration. Listeners are sorted by the interface they
 * implement and added to each matching engine listener list.
 */
package com.evrovan.map.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrovan.map.mapview.listener.MapViewCallBackInterface;
import com.evrovan.map.mobile.engine.core.AnnotationView;
import com.evrovan.map.mobile.engine.core.Camera;
import com.evrovan.map.mobile.engine.core.Coordinate;
import com.evrovan.map.mobile.engine.core.ECityInfo;
import com.evrovan.map.mobile.engine.core.GpsView;
import com.evrovan.map.mobile.engine.core.MapController;
import com.evrovan.map.mobile.engine.core.MapGesture;
import com.evrovan.map.mobile.engine.core.MapView;
import com.evrovan.map.mobile.engine.core.MapViewStatusChangeListener;
import com.evrovan.map.mobile.engine.core.OverLine;
import com.evrovan.map.mobile.engine.core.OverlayLayer;
import com.evrovan.map.mobile.engine.core.Pixel;
import com.evrovan.map.mobile.engine.utils.ViewUtils;
import com.evrovan.map.mobile.geometry.Bound;

import java.util.ArrayList;

/**
 * <pre>
 * MapView的逻辑控制部分，包括手势状态，地图缩放、移动、旋转、帧间滑动
 * 参照等参数以及控制等
 * </pre>
 */

public class SogouMap {

	/**
	 * Default duration passed to the controller by every animated call in this class; it is
	 * public, static and not final, so a change affects all later calls.
	 */
	public static int ANIM_TIME = 260;
	private MapView mEngineMapView;
	private Camera mEngineCamera;
	private GpsView mEngineGpsView;
	private MapController mEngineMapController;
	private Context mContext;
	public boolean isPortalAndGarmenShow;
	/**
	 * Last bitmap given to setGpsImg, compared by reference so the same object is not sent to the
	 * GPS view twice.
	 */
	private Bitmap GpsImgResource;
	// 覆盖物管理
	private MapViewOverLay mMapViewOverLay;
	// 地图是否已经加载完毕
	private boolean mIsMapInited = false;
	// 隐藏gps点
	boolean isHideGpsVisible = false;

	/**
	 * mContext must be assigned before setScaleAreaMarginBottom runs, because setLogoLayoutParam
	 * converts its margin through ViewUtils using that context. The overlay manager receives this
	 * instance, so it can call back into a map whose engine references are already set.
	 */
	public SogouMap(MapView engineMapView, Context context) {

		this.mEngineMapView = engineMapView;
		mEngineMapController = mEngineMapView.getController();
		mEngineCamera = mEngineMapView.getCamera();
		mEngineGpsView = mEngineMapView.getGpsView();
		mEngineMapView.setDebugMode(false);
		GpsImgResource = null;
		mContext = context;
		// 覆盖物管理
		mMapViewOverLay = new MapViewOverLay();
		mMapViewOverLay.init(context, this);
		setScaleAreaMarginBottom();

	}

	/**
	 * Returns null for a null point. LL2Mer takes longitude first and latitude second, and the two
	 * results become X and Y of the engine coordinate.
	 */
	private Coordinate parseCoordFromLatLng(LatLngPoint mGeoPoint) {
		Coordinate center = null;
		if (mGeoPoint != null) {
			final double[] centerPointCoord = ConvertorLLMer.LL2Mer(mGeoPoint.getLng(), mGeoPoint.getLat());
			center = new Coordinate(centerPointCoord[0], centerPointCoord[1]);
		}
		return center;
	}

	/**
	 * Anchors the scale bar to the bottom-left of the parent. The params start with a zero bottom
	 * margin, so after setLogoLayoutParam that margin ends up negative by the converted offset.
	 */
	private void setScaleAreaMarginBottom() {
		RelativeLayout.LayoutParams mAttrscalebar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mAttrscalebar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		mAttrscalebar.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		setLogoLayoutParam(mAttrscalebar, true);
	}

	/**
	 * 手动设置 低功耗模式
	 */
	public void UseLowPower(boolean bIsuseLowPower) {
		// Low power means power level 1 and annotation density 0.4; normal means level 0 and
		// density 1. Any Throwable is swallowed, so a failure after setPowerLevel can leave the
		// power level changed while the density is not.
		try {
			if (bIsuseLowPower) {
				mEngineMapView.setPowerLevel(1);
				mEngineMapView.getMapConfig().setAnnotDensity(0.4);
			} else {
				mEngineMapView.setPowerLevel(0);
				mEngineMapView.getMapConfig().setAnnotDensity(1);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 添加地图相关的监听
	 * 
	 * @param listener
	 */
	public void addMapListener(Object listener) {
		// One object may implement several of these interfaces and is then registered with each
		// matching list. A MapViewCallBackInterface counts as handled without being added
		// anywhere, so it does not cause the exception below.
		if (listener == null) {
			return;
		}
		boolean handled = false;

		if (listener instanceof MapViewCallBackInterface) {
			handled = true;
		}
		if (listener instanceof MapView.MapViewListener) {
			mEngineMapView.addMapViewListener((MapView.MapViewListener) listener);
			handled = true;
		}

		if (listener instanceof MapGesture.IListener) {
			mEngineMapView.getGesture().addListener((MapGesture.IListener) listener);
			handled = true;
		}

		if (listener instanceof Camera.ICameraListener) {
			mEngineCamera.addListener((Camera.ICameraListener) listener);
			handled = true;
		}
		
		if (listener instanceof MapViewStatusChangeListener) {
			mEngineMapView.addMapStatusChangeListener((MapViewStatusChangeListener) listener);
			handled = true;
		}

		// Reached only when the object matches none of the checked interfaces.
		if (!handled) {
			throw new RuntimeException("bad map listener to add:"
					+ listener.getClass().getName());
		}
	}

	/**
	 * z is the ratio between the geo size of one pixel at the maximum level and the geo size per
	 * pixel the span needs, and the level is max + log2(z). Example: max 18, 1 unit per pixel at
	 * 18, and a span needing 4 units per pixel gives z = 0.25, log2 = -2, level 16. A zero distPix
	 * makes z 0, log gives -Infinity and the result clamps to the minimum; a zero distGeo clamps
	 * to the maximum.
	 */
	public double calculateLevel(double distGeo, double distPix) {

		double z = mEngineCamera.getPixelGeoHeightForLevel(getZoomMax()) / (distGeo / distPix);
		double zoom = Math.log(z) / Math.log(2) + getZoomMax();
		zoom = Math.max(getZoomMin(), zoom);
		zoom = Math.min(getZoomMax(), zoom);
		return zoom;
	}

	/**
	 * 距离1像素长度转化为地理单位
	 * 
	 * @param x
	 * @return
	 */
	public float convertScreenLengthToGeoX(float x) {
		// Uses the same per-pixel length as convertScreenLengthToGeoY; the camera gives one pixel
		// length for both axes.
		return (float) (x * mEngineCamera.getPixelGeoLength());
	}

	/**
	 * 距离1像素长度转化为地理单位
	 * 
	 * @param x
	 * @return
	 */
	public float convertScreenLengthToGeoY(float x) {
		return (float) (x * mEngineCamera.getPixelGeoLength());
	}

	/**
	 * Builds a new AnnotationView on each call rather than returning a shared one.
	 */
	public AnnotationView getAnnotationView() {
		return new AnnotationView(mEngineMapView, mContext);
	}

	/**
	 * The top corners are taken at the lower edge of the sky area (ratio × view height), not at
	 * row 0. The four corners are cast to the ground and their axis-aligned box is returned. With
	 * rotation or tilt the ground quad is not a rectangle, so the box can be larger than the
	 * visible area.
	 */
	public Bound getBound() {

		Bound bound = new Bound();

		int northPix = (int) (mEngineMapView.getCamera().getSkyBoxHeightRatio()
				* getMapH());
		int southPix = getMapH();
		int eastPix = getMapW();

		int westPix = 0;

		ArrayList<Coordinate> bounds = new ArrayList<Coordinate>();
		bounds.add(rayGround(new Pixel(westPix, northPix)));
		bounds.add(rayGround(new Pixel(eastPix, northPix)));
		bounds.add(rayGround(new Pixel(eastPix, southPix)));
		bounds.add(rayGround(new Pixel(westPix, southPix)));

		float top = 0.0f, bottom = 0.0f, left = 0.0f, right = 0.0f;
		boolean isFirst = true;
		for (Coordinate point : bounds) {

			// Despite the names, lat holds X and lng holds Y; X feeds minX/maxX and Y feeds
			// minY/maxY. Both pass through float, so large coordinates lose precision.
			float lat = (float) point.getX();
			float lng = (float) point.getY();

			if (isFirst) {
				top = bottom = lng;
				left = right = lat;
				isFirst = false;
			} else {
				if (lat < left) {
					left = lat;
				}
				if (lng < bottom) {
					bottom = lng;
				}
				if (lat > right) {
					right = lat;
				}
				if (lng > top) {
					top = lng;
				}
			}
		}

		bound.setMinX(left);
		bound.setMaxX(right);
		bound.setMinY(bottom);
		bound.setMaxY(top);

		return bound;
	}

	public double getCameraLayer() {
		return mEngineCamera.getCurrentLayer();
	}

	/**
	 * 获取当前视窗中心点坐标
	 * 
	 * @return
	 */
	public Pixel getCenterPix() {
		int mapW = mEngineMapView.getWidth();
		int mapH = mEngineMapView.getHeight();
		return new Pixel(mapW / 2, mapH / 2);
	}

	/**
	 * The zoom is truncated first. Level 18 maps to 792 and any other level to 728 - zoom; for
	 * example 15.7 becomes 15 and then 713.
	 */
	public int getCurrentLayerId() {
		int zoom = (int) mEngineMapView.getZoom();
		return zoom == 18 ? 792 : (728 - zoom);
	}

	public int getGpsVisibility() {
		return mEngineGpsView.isPointViewVisable() ? View.VISIBLE : View.INVISIBLE;
	}

	public int getLayerId(int zoom) {
		return zoom == 18 ? 792 : 728 - zoom;
	}

	/**
	 * Copies only bits 2, 4, 8, 0x10 and 0x20 of the engine state; bit 1 and any higher bits are
	 * dropped. For example, an engine state of 0x23 returns 0x22.
	 */
	public int getLayerVisibleState() {

		int state = mEngineMapView.getLayerVisableState();
		int ret = 0;

		if ((state & 2) != 0) {
			ret |= 2;
		}

		if ((state & 4) != 0) {
			ret |= 4;
		}

		if ((state & 8) != 0) {
			ret |= 8;
		}

		if ((state & 0x10) != 0) {
			ret |= 0x10;
		}

		if ((state & 0x20) != 0) {
			ret |= 0x20;
		}

		return ret;
	}

	/* 获取最合适的的级别 */
	public double getLevelByBound(Bound bound, int mapW, int mapH) {
		float boundWidth = Math.abs(bound.getMaxX() - bound.getMinX());
		float boundHeight = Math.abs(bound.getMaxY() - bound.getMinY());

		double levelX = calculateLevel(boundWidth, mapW);
		double levelY = calculateLevel(boundHeight, mapH);

		return Math.min(levelX, levelY);
	}

	// 获取指定范围的合适级别
	public double getLevelByBound(Bound bound, int left, int top, int right, int bottom) {
		if (bound == null) {
			return 0.0d;
		}
		bottom = getMapH() - top - bottom;
		right = getMapW() - left - right;
		return getLevelByBound(bound, right, bottom);
	}

	public void getLocationOnScreen(int[] pixels) {
		mEngineMapView.getLocationOnScreen(pixels);
	}

	/**
	 * Gives the id for the next level up. Both 17 and 18 map to 792, so zoom 10 gives 728 - 11 =
	 * 717 and zoom 17 gives 792.
	 */
	public int getLowerLayerId() {
		int zoom = (int) mEngineMapView.getZoom();
		if (zoom == 18 || (zoom + 1) == 18) {
			return 792;
		} else {
			return 728 - (zoom + 1);
		}
	}

	public int getLowerLayerId(int zoom) {
		return (zoom == 18 || (zoom + 1) == 18) ? 792 : (728 - (zoom + 1));
	}

	/**
	 * 获取地图View的高
	 * 
	 * @return
	 */
	public int getMapH() {
		return mEngineMapView.getHeight();
	}


	/**
	 * 获取地图窗口中心点坐标
	 */
	public Coordinate getMapScreenCenter() {
		return mEngineMapView.getCamera().getScreenCenter();
	}

	public MapViewOverLay getMapViewOverLay() {
		return mMapViewOverLay;
	}

	/**
	 * 获取地图View的宽
	 * 
	 * @return
	 */
	public int getMapW() {
		return mEngineMapView.getWidth();
	}

	/**
	 * Geo height of one pixel at the given level, the same value calculateLevel reads at the
	 * maximum level.
	 */
	public double getMerCatorPerPix(int level) {
		return mEngineCamera.getPixelGeoHeightForLevel(level);
	}

	public OverlayLayer getOverlayLayer() {
		return mEngineMapView.getOverlayLayer();
	}

	/**
	 * Returns 0 when there is no camera, so callers that divide by this must check for zero.
	 */
	public double getPixelGeoLength() {
		if (mEngineCamera == null) {
			return 0;
		}
		return mEngineCamera.getPixelGeoLength();
	}

	public double getRotateX() {
		return mEngineMapView.getCamera().getRotateX();
	}

	public float getRotateZ() {
		return (float) (mEngineCamera.getRotateZ());
	}

	/**
	 * Pixel height of the sky area at the top of the view; getBound uses the same product as its
	 * top edge.
	 */
	public double getSkyBoxHeight() {
		return mEngineMapView.getCamera().getSkyBoxHeightRatio()
				* mEngineMapView.getHeight();
	}

	public double getSkyBoxHeightRatio() {
		return mEngineMapView.getCamera().getSkyBoxHeightRatio();
	}

	public float getTileGeoOriHeight(int z) {
		return (float) (mEngineCamera.getTileGeoHeightForLevel(z));
	}

	public float getTileGeoOriWidth(int z) {
		return (float) (mEngineCamera.getTileGeoWidthForLevel(z));
	}

	/**
	 * 获得当前对应的地图引擎ZOOM值
	 * 
	 * @return
	 */
	public int getZoom() {
		return (int) mEngineMapView.getZoom();
	}

	/**
	 * The camera limits are truncated to int, so calculateLevel and its clamps work on whole
	 * levels.
	 */
	public int getZoomMax() {
		return (int) mEngineCamera.getZoomMax();
	}

	public int getZoomMin() {
		return (int) mEngineCamera.getZoomMin();
	}

	/**
	 * 判断地图是否有旋转
	 * 
	 * @return
	 */
	public boolean hasMapRotate() {
		// True if layer 16 is visible or if either rotation angle is non-zero.
		return isLayerVisible(16) ||
				getRotateZ() != 0 || mEngineCamera.getRotateX() != 0;
	}

	public boolean isHideGpsView() {
		return isHideGpsVisible;
	}

	/**
	 * Works on a caller-supplied state rather than the engine's. Layer 1 is treated as visible
	 * only when none of bits 2, 16 and 32 is set, and bit 1 of state itself is ignored. For
	 * example, state 0x04 gives true for layer 1 and state 0x12 gives false. Any other layer is a
	 * plain bit test.
	 */
	boolean isLayerVisable(int layer, int state) {
		if (layer == 1) {
			return !(isLayerVisable(2, state)
					|| isLayerVisable(16, state) || isLayerVisable(
						32, state));
		} else {
			return (layer & state) != 0;
		}
	}

	public boolean isLayerVisible(int layer) {
		return mEngineMapView.isLayerVisable(layer);
	}

	public boolean isMapInited() {
		return mIsMapInited;
	}

	public boolean isTrafficEventVisible() {
		return mEngineMapView.isTrafficEventVisible();
	}

	// 地图移动，旋转到poi
	public void moveAndRotateMap(LatLngPoint gpoint, Pixel ppoint,
			float targetAngle, long time) {
		rotateMap(targetAngle, true, true, time);
		if (gpoint != null) {
			moveTo(gpoint, ppoint, true, time, -1, null);
		}
	}
	


	/**
	 * 地图缩放，移动到目标点，二维或三维显示
	 * 
	 * @param gpoint
	 * @param ppoint
	 * @param targetLevel
	 * @param is3D
	 */
	public void moveAndZoomMap(LatLngPoint gpoint, Pixel ppoint,
			double targetLevel, boolean is3D) {
		// targetLevel is truncated for both the zoom and the tilt, so 14.9 acts as 14.
		// skewMapToLevel keeps a 3D tilt only if the map is already tilted more than 5, otherwise
		// it flattens.
		zoomTo((int) targetLevel, true, ANIM_TIME, -1, null);
		if (gpoint != null)
			moveTo(gpoint, ppoint, true, ANIM_TIME, -1, null);
		skewMapToLevel(is3D, (int) targetLevel);
	}

	/**
	 * 地图屏幕滑动（传入距离和当前地图高度相比，屏幕偏移的差值）
	 * 
	 * @param dx
	 * @param dy
	 */
	public void moveCamera(double dx, double dy) {
		// dx and dy are added directly to the camera location in its own coordinate units, and Z
		// is forced to 0. The change is immediate, with no animation. Nothing happens if the
		// camera or its location is null.
		if (mEngineCamera != null) {
			Coordinate coord = mEngineCamera.getLocation();
			if (coord != null) {
				Coordinate tmpCoord = new Coordinate();
				tmpCoord.setX(coord.getX() + dx);
				tmpCoord.setY(coord.getY() + dy);
				tmpCoord.setZ(0d);
				mEngineCamera.setLocation(tmpCoord);
			}
		}
	}

	/**
	 * Mercator input is converted to latitude/longitude here and back to Mercator inside the other
	 * overload.
	 */
	public void moveGpsTo(double mx, double my) {
		double[] pos = ConvertorLLMer.Mer2LL(mx, my);
		LatLngPoint latlng = new LatLngPoint(pos[0], pos[1]);
		moveGpsTo(latlng);
	}

	// 移动当前gps点到参数的geo 位置
	public void moveGpsTo(LatLngPoint mGeoPoint) {
		// Showing goes through setGpsVisibility(true), so the hide flag still wins.
		Coordinate gpsCoord = parseCoordFromLatLng(mGeoPoint);
		mEngineGpsView.moveTo(gpsCoord, true, ANIM_TIME);
		setGpsVisibility(true);
	}

	// 地图移动到 坐标的位置
	public void moveTo(double mx, double my, Pixel p, boolean animate, long time, int z, MapController.AnimationListener listhis) {
		double[] pos = ConvertorLLMer.Mer2LL(mx, my);
		LatLngPoint latlng = new LatLngPoint(pos[0], pos[1]);
		moveTo(latlng, p, animate, time, z, listhis);
	}

	/**
	 * 地图移动
	 * 
	 * @param mGeoPoint
	 * @param animate
	 *            ,是否需要动画
	 * @param time
	 *            ，动画时间
	 * @param z
	 *            不小于0时带监听回调移动
	 */
	public void moveTo(LatLngPoint mGeoPoint, Pixel p, boolean animate, long time, int z
			, MapController.AnimationListener listener) {
		// A non-negative z selects the controller call with a listener, where z is passed as its
		// int argument and animate is not used. A negative z uses the animate flag, and listener
		// is not used.
		Coordinate mapCoord = parseCoordFromLatLng(mGeoPoint);
		if (z >= 0) {
			mEngineMapController.moveTo(mapCoord, p, z, time, listener);
		} else {
			mEngineMapController.moveTo(mapCoord, p, animate, time);
		}
	}

	/**
	 * Paired with occupyBefore around a group of controller animations; resetTo2DMap calls
	 * occupyBefore first and occupyAfter last.
	 */
	public void occupyAfter() {
		mEngineMapController.occupyAfter();
	}

	public void occupyBefore() {
		mEngineMapController.occupyBefore();
	}

	/**
	 * 屏幕坐标转引擎归一化坐标
	 * 
	 * @param pixel
	 *            屏幕坐标
	 * @return 归一化坐标
	 */
	public Coordinate rayGround(Pixel pixel) {
		return mEngineCamera.rayGround(pixel);
	}

	/**
	 * 引擎归一化数学坐标转换为有坐标系Pixel
	 * 
	 * @param coord
	 * @return
	 */
	public Pixel rayScreen(Coordinate coord) {
		// Unlike rayGround, this checks for a missing camera and returns null.
		if (mEngineCamera == null)
			return null;
		return mEngineCamera.rayScreen(coord);
	}

	/**
	 * 移除监听
	 * 
	 * @param listener
	 */
	public void removeMapListener(Object listener) {
		// Mirrors addMapListener. An object registered under several interfaces is removed from
		// each list, and an object matching none throws.
		if (listener == null) {
			return;
		}
		boolean handled = false;
		if (listener instanceof MapViewCallBackInterface) {
			handled = true;
		}
		if (listener instanceof MapView.MapViewListener) {
			mEngineMapView.removeMapViewListener((MapView.MapViewListener) listener);
			handled = true;
		}

		if (listener instanceof MapGesture.IListener) {
			mEngineMapView.getGesture().removeListener((MapGesture.IListener) listener);
			handled = true;
		}

		if (listener instanceof Camera.ICameraListener) {
			mEngineCamera.removeListener((Camera.ICameraListener) listener);
			handled = true;
		}
		
		if (listener instanceof MapViewStatusChangeListener) {
			mEngineMapView.removeMapStatusChangeListener((MapViewStatusChangeListener) listener);
			handled = true;
		}
		
	

		if (!handled) {
			throw new RuntimeException("bad map listener to remove:"
					+ listener.getClass().getName());
		}
	}

	//切为2D地图
	public void resetTo2DMap(boolean needAnim) {
		// Does nothing when tilt and rotation are both already zero. The animated path also snaps
		// the zoom and re-centres. The non-animated path only resets tilt and rotation
		// immediately.
		double rotatex = mEngineMapView.getCamera().getRotateX();
		double rotatez = mEngineMapView.getCamera().getRotateZ();

		if (rotatex != 0 || rotatez != 0) {
			if (needAnim) {

				mEngineMapController.occupyBefore();

				mEngineMapController.rotateXTo(0.0, true, ANIM_TIME);

				rotateMap(0, true, true, ANIM_TIME);

				// Zooming to the truncated current layer snaps a fractional zoom down, for example
				// 15.6 to 15.
				zoomTo((int) mEngineMapView.getCamera().getCurrentLayer(), true, ANIM_TIME, -1, null);
				Pixel screenCenter = new Pixel(mEngineMapView.getWidth() / 2,
						mEngineMapView.getHeight() / 2);
				// The ground point under the screen centre is read from the camera as it is when
				// this line runs, and the move keeps that point at the centre.
				Coordinate proposeFuturePos = mEngineMapView.getCamera().rayGround(screenCenter);
				mEngineMapController.moveTo(proposeFuturePos, screenCenter, true, ANIM_TIME);

				mEngineMapController.occupyAfter();
			} else {
				mEngineMapController.rotateXTo(0.0, false, 0L);
				rotateMap(0, false, true, 0);
			}
		}
	}
	
	/**
	 * Animates the GPS heading and shows the point, subject to the hide flag.
	 */
	public void rotateGps(float sensorValue) {
		mEngineGpsView.rotateTo(sensorValue, true, true, ANIM_TIME);
		setGpsVisibility(true);
	}
	/**
	 * 地图旋转
	 * 
	 * @param targetAngle
	 * @param needAnim
	 * @param time
	 */
	public void rotateMap(double targetAngle, boolean needAnim, boolean isZTo,
			long time) {
		mEngineMapController.rotateZTo(targetAngle, needAnim, isZTo, time);
	}
	
	/**
	 * Only the duration, ownerId and listener are forwarded to the controller; useAnime is not
	 * read.
	 */
	public void rotateXTo(double rotateX,boolean useAnime,int duration,long ownerId, MapController.AnimationListener listener) {
		mEngineMapController.rotateXTo(rotateX, duration, ownerId, listener);
	}
	
	/**
	 * 地图旋转
	 * @param targetAngle 目标角度
	 * @param needAnim 是否需要动画
	 * @param ownerId  动画调用者id
	 * @param time 动画时间
	 * @param listener 监听回调 (可传空)
	 */
	public void rotateZTo(double targetAngle, boolean needAnim, int ownerId, long time, MapController.AnimationListener listener) {
		mEngineMapController.rotateZTo(targetAngle, needAnim, ownerId, time, listener);
	}
	

	public void setBuildingVisible(boolean visible) {
		mEngineMapView.setBuildingVisible(visible);
	}

	public void setDebugMode(boolean debugMode) {
		mEngineMapView.setDebugMode(debugMode);
	}

	public void setDirectionViewAngle(float heading) {
		mEngineGpsView.setDirectionViewAngle(heading);
	}

	public void setECityInfo(ECityInfo info) {
		mEngineMapView.setECityInfo(info);
	}

	/**
	 * 禁用地图缩放中心
	 * 
	 * @param enable
	 */
	public void setEnableGestureZoomCenter(boolean enable) {
		mEngineMapView.getGesture().setEnableZoomCenter(enable);
	}

	/**
	 * Only 'x' and 'z' are handled; any other char changes nothing.
	 */
	public void setEnableRotate(char axis, boolean enabled) {
		switch (axis) {
		case 'x':
			mEngineMapView.getGesture().setEnableRotateX(enabled);
			break;

		case 'z':
			mEngineMapView.getGesture().setEnableRotateZ(enabled);
			break;
		}
	}

	/**
	 * 手动指定地图大小
	 * 
	 * @param width
	 * @param height
	 */
	public void setEnginMapSize(int width, int height) {
		mEngineMapView.setSize(width, height);
	}

	/**
	 * 设置offlinemap的new 的style文件跟路径
	 * 
	 * @param path
	 */
	public void setGeoStyle(String path) {
		mEngineMapView.setGeoStyleDataSource(path);
	}

	public void setGestureZoonCenter(double x, double y) {
		mEngineMapView.getGesture().setZoomCenter((int) x, (int) y);
	}

	//  设置精度圆半径
	public void setGpsAccuracy(float radius) {
		mEngineGpsView.setCircleRediosGeo(radius);
		setGpsVisibility(true);
	}

	public void setGpsCircleEdgeColor(int color) {
		mEngineGpsView.setCircleEdgeColor(color);
	}

	public void setGpsCircleEdgePixelWidth(int width) {
		mEngineGpsView.setCircleEdgePixelWidth(width);
	}

	public void setGpsCircleFillColor(int color) {
		mEngineGpsView.setCircleFillColor(color);
	}

	/**
	 * The decoded image is anchored at its integer centre, for example 22,22 for a 45×45 image. If
	 * decoding returns null, the previous image stays.
	 */
	public void setGpsDirectionImg(int res) {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), res);
		if (bitmap != null) {
			mEngineGpsView.setDirectionView(bitmap, bitmap.getWidth(),
					bitmap.getHeight(), bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		}
	}

	/**
	 * 指示箭阴影图片
	 * 
	 * @param bitmap
	 */
	public void setGpsDirectionShdowImg(Bitmap bitmap) {
		// A null bitmap clears the shadow by passing zero sizes and anchor.
		if (bitmap != null) {
			mEngineGpsView.setDirectionViewShadow(bitmap, bitmap.getWidth(),
					bitmap.getHeight(), bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		} else {
			mEngineGpsView.setDirectionViewShadow(null, 0, 0, 0, 0);
		}
	}

	public void setGpsDirectionVisibility(boolean visible) {
		mEngineGpsView.setDirectionViewVisable(visible);
	}

	public void setGpsImg(Bitmap gpsIcon) {

		// The check is by reference, so the same Bitmap object is skipped even if its pixels
		// changed. The field is updated before the upload, so after an error a retry with the same
		// object is skipped too. A null bitmap resets the field but leaves the engine image in
		// place.
		if (gpsIcon == GpsImgResource) {
			return;
		}
		GpsImgResource = gpsIcon;
		if (gpsIcon != null) {
			try {
				mEngineGpsView.setPointView(gpsIcon, gpsIcon.getWidth(),
						gpsIcon.getHeight(), gpsIcon.getWidth() / 2, gpsIcon.getHeight() / 2);
			} catch (java.lang.UnsatisfiedLinkError e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}
		}
	}

	public void setGpsShadowImg(Bitmap bitmap) {
		if (bitmap != null) {
			mEngineGpsView.setPointViewShadow(bitmap, bitmap.getWidth(),
					bitmap.getHeight(), bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		} else {
			mEngineGpsView.setPointViewShadow(null, 0, 0, 0, 0);
		}
	}

	public void setGpsViewHide(boolean isHide) {
		isHideGpsVisible = isHide;
	}

	/**
	 * Hiding also sets the accuracy radius to 0, so the radius must be set again after showing.
	 * setGpsAccuracy sets the radius before calling this with true, so that radius survives.
	 */
	public void setGpsVisibility(boolean visible) {
		if (isHideGpsView()) {
			mEngineGpsView.setPointViewVisable(false);
		} else {
			mEngineGpsView.setPointViewVisable(visible);
		}

		if (!visible) {
			mEngineGpsView.setCircleRediosGeo(0);
		}
	}

	public void setIndicatorArcEdgeColor(int color) {
		mEngineGpsView.setIndicatorArcEdgeColor(color);
	}

	public void setIndicatorArcEdgeWidth(int edgeWidth) {
		mEngineGpsView.setIndicatorArcEdgeWidth(edgeWidth);
	}

	public void setIndicatorArcRadius(float radius) {
		mEngineGpsView.setIndicatorArcRadius(radius);
	}

	public void setIndicatorArcStartAngle(float startAngle) {
		mEngineGpsView.setIndicatorArcStartAngle(startAngle);
	}

	public void setIndicatorArcSweepAngle(float sweepAngle) {
		mEngineGpsView.setIndicatorArcSweepAngle(sweepAngle);
	}

	public void setLayerVisible(int layerId, boolean visible) {
		mEngineMapView.setLayerVisable(layerId, visible);
	}

	public void setLayerVisible(int layerId, boolean visible, boolean cover) {
		mEngineMapView.setLayerVisable(layerId, visible, cover);
	}

	/**
	 * Rebuilds a mask from state. Bit 1 is set only when none of 2, 16 and 32 is present, bits 2
	 * to 32 are copied, and any other bits are dropped. The result is applied with cover true. For
	 * example, state 0x0C becomes 0x0D and state 0x12 stays 0x12.
	 */
	public void setLayerVisibleState(int state) {
		int layerId = 0;

		if (isLayerVisable(1, state)) {
			layerId |= 1;
		}

		if (isLayerVisable(2, state)) {
			layerId |= 2;
		}

		if (isLayerVisable(4, state)) {
			layerId |= 4;
		}

		if (isLayerVisable(8, state)) {
			layerId |= 8;
		}

		if (isLayerVisable(16, state)) {
			layerId |= 16;
		}

		if (isLayerVisable(32, state)) {
			layerId |= 32;
		}

		mEngineMapView.setLayerVisable(layerId, true, true);
	}

	/**
	 * Subtracts the offset from the margin already in param, so passing the same params object
	 * twice moves the bar twice.
	 */
	public void setLogoLayoutParam(RelativeLayout.LayoutParams param, boolean scalebarVisible) {
		int pix = ViewUtils.getPixel(mContext, 8);
		param.bottomMargin -= pix;
		mEngineMapView.setScaleBarLayoutParam(param, scalebarVisible);
	}

	public void setLogoType(int nLogoType) {
		mEngineMapView.setLogoType(nLogoType);
	}
	
	/**
	 * 设置地图背景颜色，不包含satelite
	 * @param color
	 * @return
	 */
	public int setMapBackgroundColor(int color) {
		return mEngineMapView.getUISettings().setMapBackgroundColor(color);
	}

	/**
	 * A null point is ignored because parseCoordFromLatLng returns null for it.
	 */
	public void setMapCenter(LatLngPoint mGeoPoint) {
		Coordinate mapCoord = parseCoordFromLatLng(mGeoPoint);
		if (mapCoord != null) {
			mEngineMapView.setCenter(mapCoord.getX(), mapCoord.getY());
		}
	}

	public void setMapInited(boolean mIsMapInited) {
		this.mIsMapInited = mIsMapInited;
	}

	// 1: 显示, 0: 隐藏
	public void setMapViewVisiable(int visibility) {
		// 0 uses GONE rather than INVISIBLE, and any other value leaves the visibility as it is.
		if (visibility == 1) {
			mEngineMapView.setVisibility(View.VISIBLE);
		} else if (visibility == 0) {
			mEngineMapView.setVisibility(View.GONE);
		}
	}

	public void setOverlayMaskColor(int color) {
		mEngineMapView.getUISettings().setOverlayMaskColor(color);
	}

	/**
	 * 预加载模式
	 * @param mode
	 */
	public void setPreloadMode(int mode) {
		mEngineMapView.setPreloadMode(mode);
	}

	/**
	 * 线路面
	 * @param routeLine
	 * @param routeSegments
	 */
	public void setRouteLine(OverLine routeLine,
			MapView.RouteSegment[] routeSegments) {
		mEngineMapView.setRouteLine(routeLine, routeSegments);
	}

	public void setSkyImage(Bitmap bitmap) {
		mEngineMapView.getUISettings().setSkyImage(bitmap);
	}

	/**
	 * 开启关闭街景
	 * 
	 * @param enable
	 */
	public void setStreetMapEnable(boolean enable) {
		mEngineMapView.enabledStreetMap(enable);
	}

	public void setTrafficEventVisible(boolean visible) {
		mEngineMapView.setTrafficEventVisible(visible);
	}

	/**
	 * 地图缩放
	 * 
	 * @param zoomLevel
	 */
	public void setZoom(int zoomLevel) {
		mEngineMapView.setZoom(zoomLevel);
	}

	/**
	 * 修改地图最大级别接口
	 * 
	 * @param max
	 */
	public void setZoomMax(int max) {
		mEngineCamera.setZoomMax(max);
	}

	public void setZoomMin(int min) {
		mEngineCamera.setZoomMin(min);
	}

	/**
	 * 二三维切换
	 * 
	 * @param is3D
	 */
	public void skewMap(boolean is3D) {
		// The maximum tilt is read from the camera even when flattening.
		double rotatex = 0.0d;
		rotatex = mEngineMapView.getCamera().getRotateXMax();
		if (is3D) {
			mEngineMapController.rotateXTo(rotatex, true, ANIM_TIME);
		} else {
			mEngineMapController.rotateXTo(0.0, true, ANIM_TIME);
		}
	}

	/**
	 * The tilt is set to the level's maximum only when is3D is true and the current tilt is above
	 * 5; otherwise it animates to 0. For example, is3D true with a current tilt of 3 flattens the
	 * map.
	 */
	public void skewMapToLevel(boolean is3D,int level) {
		double rotatex = 0.0d;

		rotatex = mEngineMapView.getCamera().getRotateXMaxByLevel(level);
		double curRotateX = mEngineMapView.getCamera().getRotateX();

		if (is3D && curRotateX > 5.0f) {
			mEngineMapController.rotateXTo(rotatex, true, ANIM_TIME);
		} else {
			mEngineMapController.rotateXTo(0.0, true, ANIM_TIME);
		}

	}

	public void skewMapToMax() {
		double rotatex = 0.0d;

		rotatex = mEngineMapView.getCamera().getRotateXMax();
		mEngineMapController.rotateXTo(rotatex, true, ANIM_TIME);
	}

	public void skewMapToNextLevel(boolean is3D) {
		// Uses the truncated zoom plus one, for example 14.7 gives 15, without clamping to the
		// maximum level.
		long level = (int) mEngineMapView.getZoom();
		level++;

		double rotatex = 0.0d;

		rotatex = mEngineMapView.getCamera().getRotateXMaxByLevel(level);
		double curRotateX = mEngineMapView.getCamera().getRotateX();
		if (is3D && curRotateX > 5.0f) {
			mEngineMapController.rotateXTo(rotatex, true, ANIM_TIME);
		} else {
			mEngineMapController.rotateXTo(0.0, true, ANIM_TIME);
		}
	}

	public void skewMapToPrevLevel(boolean is3D) {
		// Uses the truncated zoom minus one, for example 14.7 gives 13, without clamping to the
		// minimum level.
		long level = (int) mEngineMapView.getZoom();
		level--;

		double rotatex = 0.0d;

		rotatex = mEngineMapView.getCamera().getRotateXMaxByLevel(level);
		double curRotateX = mEngineMapView.getCamera().getRotateX();
		if (is3D && curRotateX > 5.0f) {
			mEngineMapController.rotateXTo(rotatex, true, ANIM_TIME);
		} else {
			mEngineMapController.rotateXTo(0.0, true, ANIM_TIME);
		}
	}

	/**
	 * 开关渲染线程
	 * 
	 * @param start
	 */
	public void startOrStopRender(boolean start) {
		if (start) {
			mEngineMapView.startRender();
		} else {
			mEngineMapView.stopRender();
		}
	}

	/**
	 * Starts the zoom step, then re-centres on the ground point under the screen centre with the
	 * same duration.
	 */
	public void zoom(boolean isZoomIn) {
		if (isZoomIn) {
			mEngineMapController.zoomIn(true, ANIM_TIME);
		} else {
			mEngineMapController.zoomOut(true, ANIM_TIME);
		}
		int centerPointX = mEngineMapView.getWidth() / 2;
		int centerPointY = mEngineMapView.getHeight() / 2;

		Pixel center = new Pixel(centerPointX, centerPointY);
		Coordinate centerCorrect = rayGround(center);

		mEngineMapController.moveTo(centerCorrect, center, true, ANIM_TIME);

		// 设置地图完后的倾角
		skewMapToLevel(true,getZoom());

	}

	public void zoomInCenter() {
		zoom(true);
	}

	public void zoomOutCenter() {
		zoom(false);
	}

	/**
	 * 地图缩放
	 * 
	 * @param zoomLevel
	 *            目标级别
	 * @param animate
	 *            是否需要动画
	 * @param animationTime
	 *            动画时间
	 */
	public void zoomTo(int zoomLevel, boolean animate, long animationTime, int centerPixel, MapController.AnimationListener listener) {
		// A non-negative centerPixel selects the controller call with a listener, and animate is
		// not used. A negative value uses animate, and listener is not used.
		if (centerPixel >= 0) {
			mEngineMapController.zoomTo(zoomLevel, centerPixel, animationTime, listener);
		} else {
			mEngineMapController.zoomTo(zoomLevel, animate, animationTime);
		}
	}

	/**
	 * 地图移动，缩放到bound中心
	 * 
	 * @param bound
	 * @param animation
	 *            是否需要动画
	 * @param maxLevel
	 *            视野级别最大能放大到几级
	 */
	public void zoomToBound(Bound bound, int w, int h, int xPosOffset,
			int yPosOffset, int marginLeft, int marginTop, int maxLevel, boolean animation) {

		// The target level is truncated, for example 16.4 becomes 16. The bound centre is placed
		// at the pixel w/2 + xPosOffset, h/2 + yPosOffset. Three cases follow: above maxLevel,
		// equal to the current level, or anything else.
		int currentLevel = (int) mEngineMapView.getZoom();
		int targetLevel = (int) getLevelByBound(bound, w, h);

		int centerPointX = w / 2 + xPosOffset;
		int centerPointY = h / 2 + yPosOffset;

		Pixel center = new Pixel(centerPointX, centerPointY);
		com.evrovan.map.mobile.geometry.Coordinate boundstmp = bound.getCenter();
		// Copies the geometry coordinate into the engine Coordinate type that the controller
		// accepts.
		Coordinate target = new Coordinate(boundstmp.getX(), boundstmp.getY());

		long animationTime = animation ? ANIM_TIME : 0;

		// For example, a target of 16 with maxLevel 15 zooms to 15, animated if requested, and
		// then moves.
		if (targetLevel > maxLevel) {
			zoomTo(maxLevel, animation, animationTime, -1, null);
			mEngineMapController.moveTo(target, center, animation, animationTime);
		} else if (targetLevel == currentLevel) {
			mEngineMapController.moveTo(target, center, animation, animationTime);
		} else {
			// The zoom jumps with no animation even when animation is true; only the following
			// move animates.
			zoomTo(targetLevel, false, 0, -1, null);
			mEngineMapController.moveTo(target, center, animation, animationTime);
		}
	}
}
