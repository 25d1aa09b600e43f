/*
 * Keeps the Java-side record of a MapView's overlays and annotation views, and mirrors each
 * overlay add and removal into the native map engine. Adding an overlay picks a native call by its
 * concrete type, stores the returned handle in nativeOverlayPtr and files the overlay under its
 * layer; removal passes that handle back, zeroes it and drops the overlay from the lists, deleting
 * layers left empty. Annotation views are child views of the MapView, grouped by layer and
 * refreshed on the UI thread whenever the camera moves. Native calls are skipped while mapView is
 * null or its mapViewId is 0. An optional append-mode log file traces line additions and removals.
 */
package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;

import com.evrovan.map.mobile.engine.utils.BitmapUtils;
import com.evrovan.map.mobile.engine.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OverlayLayer {
	MapView mapView;
	/**
	 * Maps a layer number to the overlays added on it; removeFromOverlayList deletes a key once
	 * its list is empty. Only the map is concurrent; the per-layer values are plain ArrayLists.
	 */
	private ConcurrentHashMap<Integer, ArrayList<Overlay>> mOverlays = new ConcurrentHashMap<Integer, ArrayList<Overlay>>();
	/**
	 * Annotation views by layer; unlike mOverlays, a list emptied by the per-view removal stays in
	 * the map until removeAnnotationView() clears everything.
	 */
	private ConcurrentHashMap<Integer, ArrayList<AnnotationView>> mAnnotationViews = new ConcurrentHashMap<Integer, ArrayList<AnnotationView>>();

	public OverlayLayer(MapView mapView) {
		this.mapView = mapView;

		Camera camera = mapView.getCamera();
		// Every camera XY move posts a refresh of all annotation views to the UI thread, so they
		// track the map as it pans.
		camera.addListener(new Camera.CameraListener() {
			@Override
			public void onLocationXYChanged(double x, double y) {
				MapView.runOnUIThread(new UpdateAnnatationView());
			}
		});

	}

	/**
	 * Walks every layer's annotation views and calls refreshLayer on each; it is posted to the UI
	 * thread because it touches views.
	 */
	protected class UpdateAnnatationView implements Runnable {
		@Override
		public void run() {
			Set<Integer> keys = mAnnotationViews.keySet();
			for (Integer key : keys) {
				ArrayList<AnnotationView> views = mAnnotationViews.get(key);
				for (int i = 0; i < views.size(); i++) {
					AnnotationView v = views.get(i);
					v.refreshLayer();
				}
			}
		}
	}

	/**
	 * A null view is ignored; otherwise it is attached to the MapView first and then recorded
	 * under its layer, creating that layer's list on first use.
	 */
	public void addAnnotationView(int layer, AnnotationView v) {
		if (v != null) {
			this.mapView.addView(v);
			ArrayList<AnnotationView> views = mAnnotationViews.get(new Integer(layer));
			if (views == null) {
				views = new ArrayList<AnnotationView>();
				mAnnotationViews.put(new Integer(layer), views);
			}
			views.add(v);
		}
	}

	/**
	 * Detaches every annotation view from the MapView, then empties each list and the map itself.
	 */
	public void removeAnnotationView() {
		Set<Integer> keys = mAnnotationViews.keySet();
		for (Integer key : keys) {
			ArrayList<AnnotationView> views = mAnnotationViews.get(key);
			for (int i = 0; i < views.size(); i++) {
				AnnotationView v = views.get(i);
				this.mapView.removeView(v);
			}
			views.clear();
		}
		mAnnotationViews.clear();
	}

	/**
	 * The view is detached from the MapView even if it is not recorded under this layer; the
	 * layer's list is kept even if this empties it.
	 */
	public void removeAnnotationView(int layer, AnnotationView v) {
		if (v != null) {
			this.mapView.removeView(v);
			ArrayList<AnnotationView> views = mAnnotationViews.get(new Integer(layer));
			if (views != null) {
				views.remove(v);
			}
		}
	}

	private void addOverlay2D(int layer, Overlay2D overlay) {
		if (mapView != null && 0 != mapView.mapViewId) {
			// The returned native handle becomes the overlay's nativeOverlayPtr, which
			// removeOverlay later passes to nativeRemoveOverlay; without a native map the field is
			// left as it was.
			long overlayptr = nativeAddOverlay2D(mapView.mapViewId, layer, overlay.getOrder(), overlay);
			overlay.nativeOverlayPtr = overlayptr;
		}
	}

	private void addOverPolygon(int layer, OverPolygon poly) {
		if (mapView != null && 0 != mapView.mapViewId) {
			long polygonptr = nativeAddOverPolygon(mapView.mapViewId, layer, poly.getOrder(), poly.coors, poly.step,
					poly.simplify, poly.maxLayer, poly.maxSegmentSize, poly, poly.style);
			poly.nativeOverlayPtr = polygonptr;
		}
	}

	private void addOverlayPoint(int layer, OverPoint point) {
		// The bitmap is converted to ARGB_8888 so each pixel is 4 bytes, e.g. a 32x40 image fills
		// a 5120-byte buffer; this conversion happens even when no native map exists.
		Bitmap btm = BitmapUtils.convertToARGB8888(point.image);
		int width = btm.getWidth();
		int height = btm.getHeight();
		ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
		btm.copyPixelsToBuffer(pixels);
		if (mapView != null && 0 != mapView.mapViewId) {
			long pointptr = nativeAddOverPoint(mapView.mapViewId, layer, point.getOrder(), point.coordinate.x,
					point.coordinate.y, point.coordinate.z, point.anchor.x, point.anchor.y, point.width, point.height,
					pixels.array(), width, height, point.getMaxDisplayLevel(), point.getMinDisplayLevel(), point);
			point.nativeOverlayPtr = pointptr;
		}

	}

	private void addOverline(int layer, OverLine line) {
		if (mapView != null && 0 != mapView.mapViewId) {
			long lineptr = nativeAddOverLine(mapView.mapViewId, layer, line.getOrder(), line.coors, line.step,
					line.simplify, line.maxSegmentSize, line, line.style);
			line.nativeOverlayPtr = lineptr;
		}

		// Only line additions are logged, and only while setDebugLog has opened a file.
		if (logger != null) {
			log("addOverline {layer:" + layer + " order:" + line.getOrder() + " arrow:"
					+ (line.style == null ? "false" : line.style.hasArrow) + " nptr:" + line.nativeOverlayPtr + "}");
		}
	}

	/**
	 * Sets the layer and back-reference, sends the overlay to the native engine by type, then
	 * records it under the layer. A type matching no branch is still recorded, but without a
	 * native handle.
	 */
	public void addOverlay(int layer, Overlay overlay) {
		overlay.layer = layer;
		overlay.overlayLayer = this;

		if (overlay instanceof OverPoint) {
			addOverlayPoint(layer, (OverPoint) overlay);
			OverPoint op = (OverPoint) overlay;
			// The display-level setters run after addOverlayPoint, so they are called with
			// nativeOverlayPtr already set.
			op.setMaxDisplayLevel(op.getMaxDisplayLevel());
			op.setMinDisplayLevel(op.getMinDisplayLevel());
		} else if (overlay instanceof OverLine) {
			addOverline(layer, (OverLine) overlay);
		} else if (overlay instanceof OverPolygon) {
			addOverPolygon(layer, (OverPolygon) overlay);
		} else if (overlay instanceof Overlay2D) {
			addOverlay2D(layer, (Overlay2D) overlay);
		}

		// A new list is only stored by the put below, after the overlay has been added to it.
		ArrayList<Overlay> overlays = mOverlays.get(new Integer(layer));
		if (overlays == null) {
			overlays = new ArrayList<Overlay>();

		}
		overlays.add(overlay);
		mOverlays.put(new Integer(layer), overlays);
	}

	static native long[] nativeAddOverPoints(long pMapView, int layer, int[] order, double[] geox,
			double[] geoy, double[] geoz, double[] anchorx, double[] anchory, double[] width, double[] height,
			byte[] image, int[] imgwidth, int[] imgheight, double[] maxdisp, double[] mindisp, OverPoint[] obs);

	/**
	 * Sends all OverPoints in the list to the native engine in one call, using parallel arrays
	 * indexed by each point's position among the points. Other overlay types only get their layer
	 * and back-reference; they are neither sent nor recorded. For [point A, line L, point B], A
	 * and B fill slot 0 and slot 1, nOverPoints is 2, and the arrays still have length 3 with a
	 * zeroed last slot.
	 */
	public void addOverlays(int layer, LinkedList<Overlay> overlays) {

		int count = overlays.size();
		if (count == 0)
			return;
		int[] order = new int[count];
		double[] geox = new double[count];
		double[] geoy = new double[count];
		double[] geoz = new double[count];
		double[] anchorx = new double[count];
		double[] anchory = new double[count];
		double[] width = new double[count];
		double[] height = new double[count];
		double[] maxdisp = new double[count];
		double[] mindisp = new double[count];
		OverPoint[] op = new OverPoint[count];

		int[] imgwidth = new int[count];
		int[] imgheight = new int[count];
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();

		int nOverPoints = 0;
		for (Overlay overlay : overlays) {
			overlay.layer = layer;
			overlay.overlayLayer = this;

			if (overlay instanceof OverPoint) {
				OverPoint point = (OverPoint) overlay;
				// each point's image follows those of the points before it
				Bitmap btm = BitmapUtils.convertToARGB8888(point.image);
				int iwidth = btm.getWidth();
				int iheight = btm.getHeight();
				ByteBuffer buffer = ByteBuffer.allocate(iwidth * iheight * 4);
				btm.copyPixelsToBuffer(buffer);
				// For example, a 10x10 image then a 20x10 image give 400 bytes followed by 800
				// bytes starting at offset 400.
				pixels.write(buffer.array(), 0, buffer.capacity());
				// The per-point size comes from each point's own bitmap, as its pixel data does.
				imgwidth[nOverPoints] = point.image.getWidth();
				imgheight[nOverPoints] = point.image.getHeight();

				order[nOverPoints] = point.getOrder();
				geox[nOverPoints] = point.coordinate.x;
				geoy[nOverPoints] = point.coordinate.y;
				geoz[nOverPoints] = point.coordinate.z;
				anchorx[nOverPoints] = point.anchor.x;
				anchory[nOverPoints] = point.anchor.y;
				width[nOverPoints] = point.width;
				height[nOverPoints] = point.height;
				maxdisp[nOverPoints] = point.getMaxDisplayLevel();
				mindisp[nOverPoints] = point.getMinDisplayLevel();

				op[nOverPoints] = (OverPoint) overlay;
				nOverPoints++;
			}
		}

		// Unlike the metadata arrays, the OverPoint array handed to native code is trimmed to
		// exactly nOverPoints entries.
		OverPoint[] arrayOp = new OverPoint[nOverPoints];

		for (int i = 0; i < nOverPoints; i++) {
			arrayOp[i] = op[i];
		}

		long[] uds = null;
		// uds stays null when there are no points or no native map; the points are still recorded
		// below but keep their previous handles.
		if (nOverPoints > 0 && mapView != null && 0 != mapView.mapViewId) {
			uds = nativeAddOverPoints(mapView.mapViewId, layer, order, geox, geoy, geoz, anchorx, anchory, width,
					height, pixels.toByteArray(), imgwidth, imgheight, maxdisp, mindisp, arrayOp);
		}

		// uds[i] is matched to op[i] by position, so the native side must return handles in input
		// order.
		for (int i = 0; i < nOverPoints; ++i) {
			OverPoint point = op[i];
			if (uds != null)
				point.nativeOverlayPtr = uds[i];
			point.setMaxDisplayLevel(point.getMaxDisplayLevel());
			point.setMinDisplayLevel(point.getMinDisplayLevel());
			ArrayList<Overlay> arrayOverlay = mOverlays.get(new Integer(layer));
			if (arrayOverlay == null) {
				arrayOverlay = new ArrayList<Overlay>();
			}

			arrayOverlay.add(point);
			mOverlays.put(new Integer(layer), arrayOverlay);
		}
	}

	static native long nativeAddOverlay2D(long pMapView, int layer, int order, Overlay2D overlay2D);

	static native long nativeAddOverPolygon(long pMapView, int layer, int order, float[] coors, int nSegment_min,
			int[] segments, int maxSegmentLayer, int maxSegmentSize, OverPolygon overlay, OverPolygon.Style style);

	static native long nativeAddOverLine(long pMapView, int layer, int order, float[] coors, int nSegment_min,
			int[] segments, int maxSegmentSize, OverLine overlay, OverLine.Style style);

	static native long nativeAddOverPoint(long pMapView, int layer, int order, double geox, double geoy, double geoz,
			double anchorx, double anchory, double width, double height, byte[] pixels, int imgwidth, int imgheight,
			double maxdisp, double mindisp, OverPoint overlay);

	static native void nativeRemoveOverlay(long pMapView, int layer, long overlay_native_ptr);
	
	static native void nativeRemoveOverlays(long pMapView, long[] overlay_native_ptrs);

	/**
	 * Counts come from the native engine, not from mOverlays, and are 0 without a native map.
	 */
	public int getOverlaySize() {
		return (mapView != null && 0 != mapView.mapViewId) ? nativeGetOverlaySize(mapView.mapViewId) : 0;
	}

	static native int nativeGetOverlaySize(long pMapView, int layer);

	static native int nativeGetOverlaySize(long pMapView);

	public int getOverlaySize(int layer) {
		return (mapView != null && 0 != mapView.mapViewId) ? nativeGetOverlaySize(mapView.mapViewId, layer) : 0;
	}

	/**
	 * Appends the matching layer's overlays to the caller's list without clearing it first.
	 */
	public void getOverlays(int layer, List<Overlay> overlays) {
		Set<Integer> keys = mOverlays.keySet();
		for (Integer key : keys) {
			ArrayList<Overlay> ols = mOverlays.get(key);
			if (key.intValue() == layer) {
				overlays.addAll(ols);
			}
		}
	}

	public void getOverlays(List<Overlay> overlays) {
		Set<Integer> keys = mOverlays.keySet();
		for (Integer key : keys) {
			ArrayList<Overlay> ols = mOverlays.get(key);
			overlays.addAll(ols);
		}
	}

	static native void nativeAddoveOverlays(long pMapView, Overlay[] overlays);

	static native void nativeSetDirty(long pMapView);

	/**
	 * Only acts on overlays holding a non-zero handle, so an overlay added while no native map
	 * existed stays recorded. If a handle is present it is zeroed and the overlay unrecorded even
	 * without a native map. The layer argument goes only to native code; removeFromOverlayList
	 * searches every layer.
	 */
	public void removeOverlay(int layer, Overlay overlay) {
		if (overlay != null) {
			if (overlay.nativeOverlayPtr != 0) {
				if (overlay instanceof OverLine) {
					OverLine ol = (OverLine) overlay;
					if (logger != null) {
						log("removeOverline {layer:" + layer + " order:" + overlay.getOrder() + " arrow:"
								+ (ol.style == null ? "false" : ol.style.hasArrow) + " nptr:"
								+ overlay.nativeOverlayPtr + "}");
					}
				}
				if (mapView != null && 0 != mapView.mapViewId) {
					nativeRemoveOverlay(mapView.mapViewId, layer, overlay.nativeOverlayPtr);
				}
				overlay.nativeOverlayPtr = 0;
				removeFromOverlayList(overlay);
			}
		}
	}

	public void removeOverlays(int layer) {
		if (logger != null) {
			log("removeOverlays {layer:" + layer + "}");
		}

		LinkedList<Overlay> overlays = new LinkedList<Overlay>();
		getOverlays(layer, overlays);
		removeOverlays(overlays);
	}

	/**
	 * Does nothing at all without a native map. arrayPtrs is sized to the whole list but filled
	 * only with non-zero handles, so its unused tail of zeros is passed to native code too.
	 */
	public void removeOverlays(LinkedList<Overlay> overlays) {
		if (mapView != null && 0 != mapView.mapViewId) {
			Iterator<Overlay> iter = overlays.iterator();
			long[] arrayPtrs = new long[overlays.size()];
			int count = 0;
			while (iter.hasNext()) {
				Overlay overlay = iter.next();
				long ptr = overlay.nativeOverlayPtr;
				if (0 != ptr) {
					arrayPtrs[count] = ptr;
					count++;
				}
			}
			nativeRemoveOverlays(mapView.mapViewId, arrayPtrs);
			
			// Second pass after the native call: every overlay in the list, including ones without
			// a handle, is zeroed and unrecorded.
			iter = overlays.iterator();
			while (iter.hasNext()) {
				Overlay overlay = iter.next();
				overlay.nativeOverlayPtr = 0;
				removeFromOverlayList(overlay);
			}
		}
	}

	public void removeOverlays(int layer, double minGeox, double minGeoy, double maxGeox, double maxGeoy) {
		if (logger != null) {
			log("removeOverlays {layer:" + layer + " minGeoX:" + minGeox + " minGeoY:" + minGeoy + " maxGeoX:" + maxGeox
					+ " maxGeoY:" + maxGeoy + "}");
		}

		// Iterates over a copy, so removeOverlay can change mOverlays without disturbing this
		// loop; overlays whose bounds miss the box are kept.
		ArrayList<Overlay> overlays = new ArrayList<Overlay>();
		getOverlays(layer, overlays);
		Bound b = new Bound(minGeox, minGeoy, maxGeox, maxGeoy);
		Iterator<Overlay> iter = overlays.iterator();
		while (iter.hasNext()) {
			Overlay overlay = iter.next();
			if (overlay.getBound().intersets(b)) {
				removeOverlay(layer, overlay);
			}
		}
	}

	public void removeOverlays() {
		if (logger != null) {
			log("removeOverlays {all}");
		}

		LinkedList<Overlay> overlays = new LinkedList<Overlay>();
		getOverlays(overlays);
		removeOverlays(overlays);
	}

	/**
	 * Matches by identity and removes at most one entry per layer, scanning all layers. Empty
	 * layers are collected and removed after the scan rather than through the entry iterator.
	 */
	private void removeFromOverlayList(Overlay overlay) {
		Iterator<Map.Entry<Integer, ArrayList<Overlay>>> iter = mOverlays.entrySet().iterator();
		List<Integer> emptylist = new ArrayList<Integer>();

		while (iter.hasNext()) {
			Map.Entry<Integer, ArrayList<Overlay>> entry = iter.next();
			Integer layer = entry.getKey();
			ArrayList<Overlay> ols = entry.getValue();
			Iterator<Overlay> iter0 = ols.iterator();
			while (iter0.hasNext()) {
				Overlay ol = iter0.next();
				if (ol == overlay) {
					iter0.remove();
					break;
				}
			}

			if (ols.isEmpty()) {
				emptylist.add(layer);
			}
		}

		for (Integer layer : emptylist) {
			mOverlays.remove(layer);
		}
	}

	/**
	 * Timestamp prefix for log lines.
	 */
	SimpleDateFormat dateformat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]");
	private PrintWriter logger = null;

	private void log(String data) {
		log(data, true);
	}

	/**
	 * Writes the timestamp, (pid:tid) and message, optionally the current stack trace, and flushes
	 * every time so the file is current even if the process dies.
	 */
	private void log(String data, boolean printStackTrace) {
		if (logger != null) {
			logger.println(dateformat.format(new Date()) + "(" + android.os.Process.myPid() + ":"
					+ android.os.Process.myTid() + ") " + data);

			if (printStackTrace)
				logger.println(ThreadUtils.currentStackTrace());
			logger.flush();
		}
	}

	/**
	 * A non-null name creates missing parent directories and opens the file in append mode,
	 * closing any previous writer first. It returns false if the directories cannot be made, which
	 * leaves the old writer open, or if the file cannot be opened, which disables logging. A null
	 * name closes and disables logging.
	 */
	public boolean setDebugLog(String logFileName) {
		if (logFileName != null) {
			File logfile = new File(logFileName);
			File dir = logfile.getParentFile();
			if (dir != null && !dir.exists() && !dir.mkdirs()) {
				return false;
			}

			try {
				if (logger != null)
					logger.close();
				logger = new PrintWriter(new FileOutputStream(logfile, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				logger = null;
				return false;
			}

			// Separator marking a new logging session, written without a stack trace.
			log("=================================================", false);
		} else {
			if (logger != null)
				logger.close();
			logger = null;
		}

		return true;
	}

	public void setDirty() {
		if (mapView != null && 0 != mapView.mapViewId) {
			nativeSetDirty(mapView.mapViewId);
		}
	}
}
