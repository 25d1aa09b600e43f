/*
 * Custom view that draws a seat grid from a 2D string array, pans with one finger, zooms with two,
 * and selects a pair of adjacent seats on a tap. Cells holding "ZL" are gaps and "not" are sold;
 * any other value is a free seat whose text is what gets reported. onTouchEvent updates offsets or
 * scale and calls invalidate. onDraw rescales the bitmaps and lays cells out from a centred
 * origin. selectSeatAt hit-tests against the geometry from the last draw and reports row numbers
 * and seat values to the listener.
 */
package com.cyvaza.date.activity.date.seat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.date.R;

import java.util.ArrayList;
import java.util.List;

public class SelectSeat extends View {
	protected float touchDownX;
	protected float touchDownY;
	/**
	 * 1 while panning with one finger, 2 once a second finger goes down; it stays 2 until the next
	 * first-finger down.
	 */
	protected int touchMode;
	protected float startSpacing;// 两触点距离
	protected float currentSpacing;// 两触点距离
	protected Context context;
	protected Paint paint;
	protected int cellWidth;
	protected int cellHeight;
	protected Bitmap seatBitmap;
	protected Bitmap selectedBitmap;
	protected Bitmap soldBitmap;
	protected Bitmap scaledSeatBitmap;
	protected Bitmap scaledSelectedBitmap;
	protected Bitmap scaledSoldBitmap;
	protected int seatWidth;
	protected int seatHeight;
	protected String[][] seats;
	protected int viewWidth;
	protected int viewHeight;
	protected int originX;
	protected int originY;
	protected int offsetX = 0;
	protected int offsetY = 0;
	/**
	 * Pinch factor applied on top of seatWidth and seatHeight during a gesture, folded into them
	 * when the finger lifts.
	 */
	protected float scale = 1f;
	/**
	 * Offsets at the end of the last drag; each new drag adds its movement to these.
	 */
	protected int savedOffsetX = 0;
	protected int savedOffsetY = 0;
	protected int pageColumns = 10;
	protected int pageRows = 15;
	/**
	 * Set once a drag moves 5 pixels or more, so lifting the finger does not count as a tap.
	 */
	protected boolean dragged = false;
	protected SeatSelectListener listener;
	/**
	 * Keys of the selected cells as zero-based "row_column", such as "2_4".
	 */
	protected List<String> selectedKeys;

	public SelectSeat(Context context) {
		super(context);
		// An empty grid makes drawing and hit-testing loop over nothing until setSeats is called.
		seats = new String[0][0];
		this.context = context;
		initView();
	}

	public SelectSeat(Context context, AttributeSet attrs) {
		super(context, attrs);
		seats = new String[0][0];
		this.context = context;
		initView();
	}

	private void initView() {
		selectedKeys = new ArrayList<String>();
		seatBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_seat_ok);
		selectedBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_seat_selected);
		soldBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_seat_selled);
		// Base seat size, which changes as pinches are folded in on finger-up.
		seatWidth = seatBitmap.getWidth();
		seatHeight = seatBitmap.getHeight();
		paint = new Paint();
		// Paint used for the row-number strip and its labels.
		paint.setTextSize(25f);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Only a tap on a usable seat with a usable neighbour selects. The right neighbour is
	 * preferred, then the left. Selecting row index 2, column 4 with a free seat to its right
	 * stores "2_4" and "2_5" and reports {"3", seats[2][4], "3", seats[2][5]}.
	 */
	private boolean selectSeatAt(MotionEvent event) {
		boolean selected = false;
		float pointX = event.getX();
		float pointY = event.getY();

		for (int i = 0; i < seats.length; i++) {
			for (int j = 0; j < seats[i].length; j++) {
				// Each cell includes its 20-pixel spacing, so taps in the gap beside an icon still
				// hit it; a point exactly on a cell edge hits no cell.
				if ((originX + cellWidth * j + offsetX) < pointX
						&& pointX < (originX + cellWidth * j + cellWidth + offsetX)
						&& (originY + cellHeight * i + offsetY) < pointY
						&& pointY < (originY + cellHeight * i + cellHeight + offsetY)) {
					if ("ZL".equals(seats[i][j])) {
						continue;
					}
					if ("not".equals(seats[i][j])) {
						continue;
					}
					if (j + 1 < seats[i].length && !"ZL".equals(seats[i][j + 1])
							&& !"not".equals(seats[i][j + 1])) {
						// 有下一个坐
						if (selectedKeys.contains(i + "_" + j)) {
							// Tapping a seat that is already selected leaves the selection
							// unchanged and returns false, so no redraw happens.
							break;
						} else {
							// Only one pair is ever selected; a new pair replaces the old one.
							selectedKeys.clear();
							selectedKeys.add(i + "_" + j);
							selectedKeys.add(i + "_" + (j + 1));
							String[] seatCode = { "" + (i + 1), seats[i][j],
									"" + (i + 1), seats[i][j + 1] };
							// setCallback must have been called before the first successful
							// selection.
							listener.onSeatsSelected(seatCode);
							return true;
						}
					} else {
						// 有前一个坐
						if (j - 1 >= 0 && !"ZL".equals(seats[i][j - 1])
								&& !"not".equals(seats[i][j - 1])) {
							if (selectedKeys.contains(i + "_" + j)) {
								break;
							} else {
								selectedKeys.clear();
								selectedKeys.add(i + "_" + j);
								selectedKeys.add(i + "_" + (j - 1));
								String[] seatCode = { "" + (i + 1), seats[i][j],
										"" + (i + 1), seats[i][j - 1] };
								listener.onSeatsSelected(seatCode);
								return true;
							}
						}
						
					}
				}
			}
		}
		return selected;
	}

	/**
	 * Distance between the first two pointers; it needs at least two pointers down.
	 */
	public float spacing(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 缩放后的座位尺寸，限制在原图的 2/3 到 2 倍之间
		int scaledWidth = (int) (seatWidth * scale);
		int scaledHeight = (int) (seatHeight * scale);
		if (scaledWidth < seatBitmap.getWidth() / 1.5) {
			scaledWidth = (int) (seatBitmap.getWidth() / 1.5);
			seatWidth = scaledWidth;
			scaledHeight = (int) (seatBitmap.getHeight() / 1.5);
			seatHeight = scaledHeight;
			scale = 1f / 1.5f;
		}
		if (scaledWidth > seatBitmap.getWidth() * 2) {
			scaledWidth = seatBitmap.getWidth() * 2;
			seatWidth = scaledWidth;
			scaledHeight = seatBitmap.getHeight() * 2;
			seatHeight = scaledHeight;
			scale = 2f;
		}
		// New scaled bitmaps are created on every draw, sized to the clamped dimensions.
		scaledSeatBitmap = Bitmap.createScaledBitmap(seatBitmap, scaledWidth,
				scaledHeight, true);
		scaledSelectedBitmap = Bitmap.createScaledBitmap(selectedBitmap,
				scaledWidth, scaledHeight, true);
		scaledSoldBitmap = Bitmap.createScaledBitmap(soldBitmap, scaledWidth,
				scaledHeight, true);
		cellWidth = scaledSeatBitmap.getWidth();
		cellHeight = scaledSeatBitmap.getHeight();
		// Adds 20 pixels of spacing to each cell; selectSeatAt uses the same cell size.
		cellWidth += 20;
		cellHeight += 20;
		
		// Centres a block ten cells wide and ten cells tall within viewWidth by viewHeight,
		// whatever the grid's real size.
		originX = (viewWidth - cellWidth * 10) / 2;
		originY = (viewHeight - cellHeight * 10) / 2;
		for (int i = 0; i < seats.length; i++) {
			for (int j = 0; j < seats[i].length; j++) {
				if ("ZL".equals(seats[i][j])) {
					continue;
				}
				if ("not".equals(seats[i][j])) {
					canvas.drawBitmap(scaledSoldBitmap, originX + cellWidth * j
							+ offsetX, originY + cellHeight * i + offsetY, null);
				} else {
					if (selectedKeys.contains(i + "_" + j)) {
						canvas.drawBitmap(scaledSelectedBitmap, originX + cellWidth * j
								+ offsetX, originY + cellHeight * i + offsetY, null);
					}else {
						canvas.drawBitmap(scaledSeatBitmap, originX + cellWidth * j + offsetX,
								originY + cellHeight * i + offsetY, null);
					}
				}

			}
		}
		// 绘制行号
		paint.setColor(0xffffffff);
		canvas.drawRect(0, 0, 45, viewHeight, paint);
		paint.setColor(0xff888888);
		canvas.drawRect(40, 0, 45, viewHeight, paint);
		for (int i = 0; i < seats.length; i++) {
			// Row labels are one-based, follow vertical panning, and sit near each row's vertical
			// middle.
			canvas.drawText("" + (i + 1), 5, originY + cellHeight * i + offsetY
					+ cellHeight / 2 - 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so a second finger is seen as ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 当前有两个手指触摸控件
		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = 2;
			// Baseline finger distance that later moves are divided by to get the scale.
			startSpacing = spacing(event);
			break;
		// 主点按下(第一个手指)
		case MotionEvent.ACTION_DOWN:
			touchMode = 1;
			touchDownX = event.getX();
			touchDownY = event.getY();
			break;
		// 移动
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				// Movement under 5 pixels on both axes still counts as a tap, for example 3 pixels
				// right and 2 down.
				if (Math.abs(event.getX() - touchDownX) < 5 && Math.abs(event.getY() - touchDownY) < 5) {
					dragged = false;
				}else {
					dragged = true;
				}
				offsetX = (int) (event.getX() - touchDownX) + savedOffsetX;
				offsetY = (int) (event.getY() - touchDownY) + savedOffsetY;
				if (seats.length > 0) {
					// Clamps panning so the grid's leading edge cannot pass the far side of the
					// view, and its trailing edge cannot pass zero.
					if (originX + offsetX > viewWidth) {
						offsetX = viewWidth - originX;
					} else if (originX + offsetX + cellWidth * seats[0].length < 0) {
						offsetX = -originX - cellWidth * seats[0].length;
					}
					if (originY + offsetY > viewHeight) {
						offsetY = viewHeight - originY;
					} else if (originY + offsetY + seats.length * cellHeight < 0) {
						offsetY = -originY - seats.length * cellHeight;
					}
				}
			} else if (event.getPointerCount() == 2) {
				currentSpacing = spacing(event);
				// Distance changes under 10 pixels are ignored, which also skips the invalidate.
				if (Math.abs(currentSpacing - startSpacing) < 10) {
					break;
				}
				// Scale is relative to the gesture start, so fingers moving from 200 to 300 pixels
				// apart give 1.5.
				scale = currentSpacing / startSpacing;
			}
			invalidate();
			break;
		// 主点离开(最后一个手指)
		case MotionEvent.ACTION_UP:
			if (touchMode == 2) {
				// Folding the scale into the base size makes the next pinch scale from the new
				// size.
				seatWidth = (int) (seatWidth * scale);
				seatHeight = (int) (seatHeight * scale);
				scale = 1f;
				dragged = false;
			} else {
				// Saving the offsets lets the next drag continue from the current position.
				savedOffsetX = offsetX;
				savedOffsetY = offsetY;
				if (dragged) {
					dragged = false;
				} else {
					// Only taps, never drags, reach selection; the view is redrawn only when a new
					// pair was chosen.
					if (selectSeatAt(event)) {
						invalidate();
					}
				}
			}
			break;
		}
		// Consuming every event keeps later move and up events coming to this view.
		return true;
	}

	public void setCallback(SeatSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 座位选择回调接口
	 */
	public interface SeatSelectListener {
		void onSeatsSelected(String[] seats);
	}

	/**
	 * Does not call invalidate; the new grid appears on the next draw.
	 */
	public void setSeats(String[][] seats) {
		this.seats = seats;
	}
}
