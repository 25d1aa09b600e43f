/*
 * Reports a held press as elapsed-time callbacks. A touch down posts a RepeatedTask on the view's
 * own queue, and the task reports the milliseconds since the down about once a second until the
 * press ends or the time limit passes. onTouchEvent, RepeatedTask and stop() share startTime,
 * count and isup. setLongPressListener must be called before any touch, since every event first
 * asks the listener through onPreExecute.
 */
package com.cyvaza.date.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.cyvaza.date.service.ServiceManager;
import com.cyvaza.date.service.event.EventBus;

public class LongPressedButton extends Button{
	private RepeatedTask task;
	private onLongPressListener listener;	
	private boolean isup;
	private long startTime,endTime;
	private long count = 0;
	private int width,height;
	/**
	 * Limit in whole seconds. With 10, the ticks run at about 1000 ms apart, and the tick at 11000
	 * ms cancels because 11000/1000 is above 10, while 10000/1000 is not.
	 */
	private int timeLength = 10;
	private EventBus service;
	
	public LongPressedButton(Context context) {
		this(context , null);
	}
	public LongPressedButton(Context context, AttributeSet attrs) {
		this(context, attrs ,android.R.attr.buttonStyle);
	}
	public LongPressedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public int getTimeLength() {
		return timeLength;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandle = false;
		// When the listener declines, the event is neither tracked nor passed to Button, and false
		// is returned.
		if(listener.onPreExecute()){
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				if(!isup){
					removeCallbacks(task);
					listener.onRepeat(true,count);
					isup = true;
					count = 0;
				}
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				// A drag more than 15 px above the top edge ends the repeat without an up event.
				// count is kept, and isup stops the later up from reporting again.
				if((event.getY() < -15) && !isup){
					removeCallbacks(task);
					isup = true;					
					listener.onRepeat(isup, count);

				}
			}else if(event.getAction() == MotionEvent.ACTION_DOWN){
				//    Perform Start Event
				listener.onStartPress();
				startTime = System.currentTimeMillis();
				isup = false;
				task = new RepeatedTask();
				post(task);
			}
			isHandle = super.onTouchEvent(event);
		}
		return isHandle;
	}

	public void setCancelPos(int width , int height){
		this.width = width / 2;
		this.height  = height / 2;
	}

	public void setLongPressListener(onLongPressListener listener) {
		this.listener = listener;
		service = ServiceManager.getInstance(getContext()).getErrorReporter();
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}

	public void stop() {
		removeCallbacks(task);
		isup = true;
		count = 0;
	}

	class RepeatedTask  implements Runnable {
		@Override
		public void run() {
			endTime = System.currentTimeMillis();
			count = endTime - startTime;
			if(count/1000 > timeLength){
				removeCallbacks(task);
				listener.onCancelPress();
			}else{
				listener.onRepeat(isup, count);
				postDelayed(this, 1000);
			}		
		}
	}

	public interface onLongPressListener {
		/**
		 * Checked before each touch event is handled
		 * @return true to handle the event
		 */
		public boolean onPreExecute();
		public void onRepeat(boolean isup,long timeInterval);
		public void onCancelPress();
		/**
		 * Called when the press starts
		 */
		public void onStartPress();
		
	}
}
