/*
 * A button that times how long it is held and reports to a PressListener. A press starts a
 * runnable on the view's queue that reports elapsed milliseconds about once a second. When the
 * hold reaches six whole seconds, the runnable flips lookFinished, reports one last time and
 * stops. Releasing or cancelling earlier removes the runnable and resets the duration, and
 * onPressUp is reported in either case.
 */
package com.cyvaza.date.activity.date.thanks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;

public class LongPressedLookButton extends Button {
    PressListener pressListener;

    EventBus dataService;
    PressTimerTask pressTimer;
    long pressDuration = 0;
    long pressStartTime;
    long currentTime;
    boolean lookFinished;

    public LongPressedLookButton(Context context) {
        this(context, null);
    }

    public LongPressedLookButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LongPressedLookButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
        dataService = ServiceManager.getInstance(getContext()).getErrorReporter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // setPressListener must have been called before any touch, because the listener is
                // used without a null check.
                pressListener.onPressDown();
                pressStartTime = System.currentTimeMillis();
                lookFinished = false;
                pressTimer = new PressTimerTask();
                post(pressTimer);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!lookFinished) {
                    removeCallbacks(pressTimer);
                    pressDuration = 0;
                    lookFinished = true;
                }
                pressListener.onPressUp();
                break;
        }
        // Returns the superclass result, so normal button press and click handling still runs.
        return super.onTouchEvent(event);
    }

    class PressTimerTask implements Runnable {

        @Override
        public void run() {
            currentTime = System.currentTimeMillis();
            pressDuration = currentTime - pressStartTime;
            // Integer division counts whole seconds: 5999 ms gives 5 and keeps ticking, while 6000
            // ms gives 6 and finishes.
            if (pressDuration / 1000 >= 6) {
                lookFinished = !lookFinished;
                pressListener.onLookTick(lookFinished, pressDuration);
                pressDuration = 0;
                removeCallbacks(this);
            } else {
                pressListener.onLookTick(lookFinished, pressDuration);
                postDelayed(this, 1000);
            }

        }

    }

    public interface PressListener {

        void onPressDown();

        void onPressUp();

        void onLookTick(boolean lookFinished, long pressDuration);
    }

}
