package com.cyvaza.date;

import android.view.WindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * Host support for Robolectric: the app as each test starts it (robolectric.properties). After a
 * test Robolectric empties the main looper and starts a new window manager, but a window of that
 * test, such as a loading dialog whose reply comes only in a later test, may still be waiting for
 * a frame whose barrier is gone. Closing it would remove that barrier again and throw, so each
 * test first marks the earlier tests' windows as waiting for nothing.
 */
public class TestQDateApplication extends QDateApplication {

	private static final List<WindowManagerGlobal> EARLIER = new ArrayList<WindowManagerGlobal>();

	@Override
	public void onCreate() {
		for (WindowManagerGlobal global : EARLIER)
			for (Object root : ReflectionHelpers.<List<?>>getField(global, "mRoots"))
				ReflectionHelpers.setField(root, "mTraversalScheduled", false);
		EARLIER.add(WindowManagerGlobal.getInstance());
		super.onCreate();
	}
}
