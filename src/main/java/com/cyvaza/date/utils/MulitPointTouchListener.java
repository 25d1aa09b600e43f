/*
 * Handles touches on a photo viewer's ImageView. One finger pans an image larger than the view, or
 * swipes to the next or previous bitmap in a Gallery and ImageSwitcher. Two fingers pinch-scale
 * and rotate the image about their midpoint. Gesture state carries across events in fields: mode,
 * the last accepted pointer positions, the accumulated rotation, the quarter-turn direction and a
 * scale lock. When fingers lift, rotation snaps to a quarter turn, a minimum size is enforced and
 * the image is centred; after a drag, edges are pulled back into view or the image is switched.
 * The context must be a PhotoShow, whose index is kept equal to the gallery selection.
 */
package com.cyvaza.date.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.cyvaza.date.activity.center.PhotoShow;

import java.util.ArrayList;

public class MulitPointTouchListener implements View.OnTouchListener {

	/**
	 * Working transform: it is copied from the view on ACTION_DOWN and written back with
	 * setImageMatrix after each change.
	 */
	Matrix matrix;
	// 记录当前操作的模式:拖动,缩放
	int mode; // 模式之NONE(0),DRAG(1)拖动或ZOOM(2)缩放
	PointF startPoint; // 初次按下时点
	PointF curPoint; // 双指缩放时第二点
	PointF midPoint; // 双指缩放时两点的中点
	float oldDist; // 双指初始距离
	/**
	 * swipeThreshold is the horizontal travel needed to change image, moveThreshold is the travel
	 * needed to pan an oversized image, and touchSlop is the margin by which the image may exceed
	 * the view and still count as fitting; all are in pixels.
	 */
	float swipeThreshold;
	float moveThreshold;
	int touchSlop;
	/**
	 * Sum of the rotation steps, in degrees, applied during the current pinch. The sign gives the
	 * turn, and the value wraps by % 360, so 370 becomes 10 and -370 becomes -10; it is cleared
	 * after snapping.
	 */
	float rotationAngle;

	protected Animation inAnimationNext; // 下一个图片进入的动画inAnimationNext
	protected Animation outAnimationNext;

	protected Animation inAnimationPrev; // 上一个图片进入的动画inAnimationPrev
	protected Animation outAnimationPrev;

	/**
	 * Recomputed on each rotation step from pointer 0's movement; when false, the step angle is
	 * negated.
	 */
	boolean rotatingNegative;

	/**
	 * Net quarter-turn orientation of the shown image; it changes only when rotation snaps, and
	 * ACTION_UP uses it to reorder the bounds.
	 */
	Direction direction;

	Context context;

	/**
	 * Indexed by gallery selection position; a null entry makes onTouch ignore events.
	 */
	ArrayList<Bitmap> bitmaps;

	/**
	 * Next-image switches stop at index imageCount - 1.
	 */
	int imageCount;

	Gallery gallery;
	ImageSwitcher imageSwitcher;

	/**
	 * Set when a pinch leaves the image at least twice the view's size on both axes. While it is
	 * set, rotation and enlarging steps are ignored until a shrinking step clears it.
	 */
	boolean scaleLocked;

	/**
	 * Refreshed from the view's measured size on every event.
	 */
	int viewWidth;
	int viewHeight;

	/**
	 * Listed in clockwise order, the order rotateQuarterTurnCw steps through.
	 */
	public enum Direction {
		NORTH, EAST, SOUTH, WEST
	};

	// 计算两个触屏点之间的距离
	private float spacing(MotionEvent event) {
		// Reads pointer 1, so it needs two pointers; fingers at (0,0) and (30,40) give 50, below
		// the 60 px that a pinch requires.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Compares both pointers with their last accepted positions using a 5 px tolerance. The
	 * differences are signed, so it returns true only when some pointer's x or y grew by more than
	 * 5.
	 */
	private boolean isMoved(MotionEvent event) {
		boolean result1 = false;
		boolean result2 = false;
		if (event.getX(0) - startPoint.x > 5 || event.getY(0) - startPoint.y > 5) {
			result1 = true;
		}

		if (event.getX(1) - curPoint.x > 5.0f
				|| event.getY(1) - curPoint.y > 5) {
			result2 = true;
		}

		return result1 || result2;
	}

	// 计算图片经矩阵变换后的边界
	public ImageBounds getImageBounds(Matrix matrix, ImageView imageView) {
		// Maps the drawable's corners (0,0) and (width,height) through the matrix, using Android's
		// value order: scale x, skew x, translate x, skew y, scale y, translate y. A scale of 2
		// with translation (10,20) on a 100x50 drawable gives left 10, top 20, right 210 and
		// bottom 120. Under rotation the far corner can lie left of or above the origin; a
		// 90-degree turn gives right = left - height.
		ImageBounds imageValues = null;

		float[] values = new float[9];

		Drawable drawable = imageView.getDrawable();
		Rect rect = drawable.getBounds(); // 获得图片在原尺度下的矩形

		matrix.getValues(values); // 获得加入放大/缩小/平移后的矩阵

		imageValues = new ImageBounds();

		imageValues.left = values[2];
		imageValues.top = values[5];
		imageValues.right = values[2] + (values[0] * rect.width())
				+ (values[1] * rect.height());
		imageValues.bottom = values[5] + (values[3] * rect.width())
				+ (values[4] * rect.height());

		return imageValues;
	}

	/**
	 * Every case reassigns the current value, so direction stays as it was; snaps to no net turn
	 * or to a whole turn use it.
	 */
	public void keepDirection() {
		switch (direction) {
		case NORTH:
			direction = Direction.NORTH;
			break;
		case EAST:
			direction = Direction.EAST;
			break;
		case SOUTH:
			direction = Direction.SOUTH;
			break;
		case WEST:
			direction = Direction.WEST;
			break;
		}
	}

	/**
	 * Clockwise quarter turn, used when a positive rotation snaps to 90.
	 */
	public void rotateQuarterTurnCw() {
		switch (direction) {
		case NORTH:
			direction = Direction.EAST;
			break;
		case EAST:
			direction = Direction.SOUTH;
			break;
		case SOUTH:
			direction = Direction.WEST;
			break;
		case WEST:
			direction = Direction.NORTH;
			break;
		}
	}

	/**
	 * Counter-clockwise quarter turn, used when a negative rotation snaps to -90.
	 */
	public void rotateQuarterTurnCcw() {
		switch (direction) {
		case NORTH:
			direction = Direction.WEST;
			break;
		case EAST:
			direction = Direction.NORTH;
			break;
		case SOUTH:
			direction = Direction.EAST;
			break;
		case WEST:
			direction = Direction.SOUTH;
			break;
		}
	}

	/**
	 * Half turn, used when a positive rotation snaps to 180.
	 */
	public void reverseDirection() {
		switch (direction) {
		case NORTH:
			direction = Direction.SOUTH;
			break;
		case EAST:
			direction = Direction.WEST;
			break;
		case SOUTH:
			direction = Direction.NORTH;
			break;
		case WEST:
			direction = Direction.EAST;
			break;
		}
	}

	/**
	 * Same half-turn mapping as reverseDirection, for every value; used when a negative rotation
	 * snaps to -180.
	 */
	public void swapNorthSouth() {
		switch (direction) {
		case NORTH:
			direction = Direction.SOUTH;
			break;
		case EAST:
			direction = Direction.WEST;
			break;
		case SOUTH:
			direction = Direction.NORTH;
			break;
		case WEST:
			direction = Direction.EAST;
			break;
		}
	}

	/**
	 * Same mapping as rotateQuarterTurnCcw; used when a positive rotation snaps to 270, which
	 * equals -90.
	 */
	public void rotateQuarterTurnCcwAlt() {
		switch (direction) {
		case NORTH:
			direction = Direction.WEST;
			break;
		case EAST:
			direction = Direction.NORTH;
			break;
		case SOUTH:
			direction = Direction.EAST;
			break;
		case WEST:
			direction = Direction.SOUTH;
			break;
		}
	}

	/**
	 * Same mapping as rotateQuarterTurnCw; used when a negative rotation snaps to -270, which
	 * equals +90.
	 */
	public void rotateQuarterTurnCwAlt() {
		switch (direction) {
		case NORTH:
			direction = Direction.EAST;
			break;
		case EAST:
			direction = Direction.SOUTH;
			break;
		case SOUTH:
			direction = Direction.WEST;
			break;
		case WEST:
			direction = Direction.NORTH;
			break;
		}
	}

	/**
	 * Runs after an image switch: the new image is shown fit-centred and unrotated, so direction
	 * returns to NORTH. Mode 0 makes the rest of the gesture do nothing until the next ACTION_DOWN
	 * copies the view's matrix again.
	 */
	public void resetState() {
		scaleLocked = false;
		mode = 0;
		startPoint = new PointF();
		curPoint = new PointF();
		rotatingNegative = false;
		rotationAngle = 0.0f;
		direction = Direction.NORTH;
	}

	/**
	 * Casts v to ImageView and the context to PhotoShow. MATRIX scale type is set on every event
	 * so that setImageMatrix takes effect. Returning true even for ignored events keeps the rest
	 * of the gesture coming to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		viewWidth = v.getMeasuredWidth();
		viewHeight = v.getMeasuredHeight();

		Bitmap bitmap = null;
		// The bitmap comes from the gallery position while swipes read PhotoShow.index; each
		// switch updates both so that they stay equal.
		if (bitmaps.get(gallery.getSelectedItemPosition()) != null) {
			bitmap = bitmaps.get(gallery.getSelectedItemPosition());
		} else {
			return true;
		}

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// 主点按下
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Starting from the displayed transform keeps the previous gesture's result, or the
			// fit-centre layout.
			matrix.set(view.getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			mode = 1;
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			startPoint.set(event.getX(0), event.getY(0));
			curPoint.set(event.getX(1), event.getY(1));
			oldDist = spacing(event);
			// Fingers 60 px apart or closer leave mode unchanged, so the gesture keeps dragging
			// with pointer 0.
			if (oldDist > 60f) {
				midPoint.set((startPoint.x + curPoint.x) / 2,
						(startPoint.y + curPoint.y) / 2);
				mode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动
			if (mode == 1) {
				ImageBounds imageBounds = getImageBounds(matrix, view);

				// Absolute values give the on-screen extent even when rotation places right before
				// left.
				float xDif = Math.abs(imageBounds.right
						- imageBounds.left);
				float yDif = Math.abs(imageBounds.bottom
						- imageBounds.top);

				// Positive when the finger has moved left of the last accepted point.
				float xDifUp = startPoint.x - event.getX();
				float yDifUp = startPoint.y - event.getY();
				float xMove = Math.abs(xDifUp);
				float yMove = Math.abs(yDifUp);

				// A swipe switches image only while the image fits the view plus touchSlop on both
				// axes. At the last or first image no switch happens, and control falls to the
				// matrix update below, which resets startPoint.
				if (xDifUp > 0 && xMove > swipeThreshold
						&& xDif <= (viewWidth + touchSlop)
						&& yDif <= (viewHeight + touchSlop)) {
					// Move to next gallery image
					final int pos = ((PhotoShow) context).index;
					if (pos < imageCount - 1) {
						gallery.setSelection(pos + 1);
						((PhotoShow) context).index = pos + 1;
						imageSwitcher.setInAnimation(inAnimationNext);
						imageSwitcher.setOutAnimation(outAnimationNext);
						BitmapDrawable newDrawable = new BitmapDrawable(
								bitmaps.get(pos + 1));
						imageSwitcher.setImageDrawable(newDrawable);
						((ImageView) imageSwitcher.getCurrentView())
								.setScaleType(ImageView.ScaleType.FIT_CENTER);
						resetState();
						// Leaving the switch skips applying the old image's matrix.
						break;
					}
				} else if (xDifUp < 0 && xMove > swipeThreshold
						&& xDif <= (viewWidth + touchSlop)
						&& yDif <= (viewHeight + touchSlop)) {
					// Move to previous gallery image

					final int pos = ((PhotoShow) context).index;
					if (pos > 0) {
						gallery.setSelection(pos - 1);
						((PhotoShow) context).index = pos - 1;
						imageSwitcher.setInAnimation(inAnimationPrev);
						imageSwitcher.setOutAnimation(outAnimationPrev);
						BitmapDrawable newDrawable = new BitmapDrawable(
								bitmaps.get(pos - 1));
						imageSwitcher.setImageDrawable(newDrawable);
						((ImageView) imageSwitcher.getCurrentView())
								.setScaleType(ImageView.ScaleType.FIT_CENTER);
						resetState();
						break;
					}

				} else if (((yMove > moveThreshold) || (xMove > moveThreshold))
						&& ((xDif > (viewWidth + touchSlop)) || ((yDif > (viewHeight + touchSlop))))) {
					// Panning needs the image to overflow the view on some axis and the finger to
					// pass moveThreshold on either axis; negating the difference makes the image
					// follow the finger.
					matrix.postTranslate(-xDifUp, -yDifUp);
				} else {
					// Small moves end here without resetting startPoint, so they add up until a
					// threshold is crossed.
					break;
				}
				view.setImageMatrix(matrix);
				// Later moves are measured from here, so each pan step is incremental.
				startPoint.set(event.getX(), event.getY());
			}
			// 缩放
			else if (mode == 2) {

				// Needs some pointer to have moved and the fingers to stay more than 60 px apart,
				// which keeps the ratio's divisor above 60.
				if (isMoved(event)) {
					float newDist = spacing(event);
					if (newDist > 60f) {

						// 求手指距中点线之夹角
						double angle1 = 0;
						// Law of cosines on the triangle of midpoint, old position and new
						// position gives the angle pointer 0 swept about the midpoint. Midpoint
						// (0,0), old (100,0) and new (0,100) give sides 100, 100 and 141.4, cosine
						// 0, and 90 degrees. A zero side yields NaN.
						double distMidStart = Math.sqrt(((startPoint.x - midPoint.x) * (startPoint.x - midPoint.x))
								+ (startPoint.y - midPoint.y)
								* (startPoint.y - midPoint.y));
						double distStartEnd = Math.sqrt(((startPoint.x - event
								.getX(0)) * (startPoint.x - event.getX(0)))
								+ (startPoint.y - event.getY(0))
								* (startPoint.y - event.getY(0)));
						double distEndMid = Math.sqrt(((event.getX(0) - midPoint.x) * (event
								.getX(0) - midPoint.x))
								+ ((event.getY(0) - midPoint.y) * (event.getY(0) - midPoint.y)));
						// 余弦定理求夹角（角度制）
						angle1 = Math.acos((distEndMid * distEndMid
								+ distMidStart * distMidStart - distStartEnd
								* distStartEnd)
								/ (distEndMid * 2.0 * distMidStart))
								* 180.0 / Math.PI;

						double angle2 = 0;
						// Same computation for pointer 1 against curPoint.
						double distMidStart2 = Math.sqrt(((curPoint.x - midPoint.x) * (curPoint.x - midPoint.x))
								+ (curPoint.y - midPoint.y)
								* (curPoint.y - midPoint.y));
						double distStartEnd2 = Math.sqrt(((curPoint.x - event
								.getX(1)) * (curPoint.x - event.getX(1)))
								+ (curPoint.y - event.getY(1))
								* (curPoint.y - event.getY(1)));
						double distEndMid2 = Math.sqrt(((event.getX(1) - midPoint.x) * (event
								.getX(1) - midPoint.x))
								+ ((event.getY(1) - midPoint.y) * (event.getY(1) - midPoint.y)));

						angle2 = Math.acos((distEndMid2 * distEndMid2
								+ distMidStart2 * distMidStart2 - distStartEnd2
								* distStartEnd2)
								/ (distEndMid2 * 2.0 * distMidStart2))
								* 180.0 / Math.PI;

						// Rotation needs both fingers to sweep more than 3 degrees, so a plain
						// pinch, whose fingers move along the line through the midpoint, does not
						// rotate; a NaN angle also fails the test.
						double angle = Math.max(angle1, angle2);
						double angle3 = Math.min(angle1, angle2);

						if (angle3 > 3.0) {
							// The turn direction comes from pointer 0 alone, and both of its
							// components must exceed 1 px.
							float difX = event.getX(0) - startPoint.x;
							float difY = event.getY(0) - startPoint.y;

							if ((Math.abs(difX) > 1) && (Math.abs(difY) > 1)
									&& !scaleLocked) {
								// Pointer 0 moving down on the left of or at the midpoint, or up
								// on its right, gives a negative step; every other combination
								// gives a positive step.
								if ((difX < 0) && (difY > 0)
										&& (event.getX(0) <= midPoint.x)) {
									rotatingNegative = false;
								} else if ((difX > 0) && (difY > 0)
										&& (event.getX(0) <= midPoint.x)) {
									rotatingNegative = false;
								} else if ((difX < 0) && (difY < 0)
										&& (event.getX(0) > midPoint.x)) {
									rotatingNegative = false;
								} else if ((difX > 0) && (difY < 0)
										&& (event.getX(0) > midPoint.x)) {
									rotatingNegative = false;
								} else {
									rotatingNegative = true;
								}

								if (!rotatingNegative) {
									angle = -angle;
								}

								rotationAngle += angle;

								if (Math.abs(rotationAngle) > 360) {
									rotationAngle = rotationAngle % 360;
								}
								// Applied now about the current midpoint; ACTION_POINTER_UP later
								// snaps the total.
								matrix.postRotate((float) angle, midPoint.x,
										midPoint.y);
							}
						}
						// 手指拉开
						float ratio = newDist / oldDist;
						// The ratio is relative to the last applied step, so 120 px to 150 px
						// gives 1.25. While locked, an enlarging step is dropped without saving
						// points, so its growth carries into the next comparison.
						if (ratio < 1) {
							scaleLocked = false;
						} else if (scaleLocked && ratio > 1.0) {
							break;
						}
						matrix.postScale(ratio, ratio, midPoint.x, midPoint.y);
						view.setImageMatrix(matrix);
						// Saving the points, the midpoint and the distance makes the next angle
						// and ratio incremental.
						startPoint.set(event.getX(0), event.getY(0));
						curPoint.set(event.getX(1), event.getY(1));
						midPoint.set((startPoint.x + curPoint.x) / 2,
								(startPoint.y + curPoint.y) / 2);
						oldDist = newDist;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a drag reaches the edge correction; after a pinch, ACTION_POINTER_UP has
			// already set mode to 0.
			if (mode == 1) {

				ImageBounds imageBounds = getImageBounds(matrix, view);

				float xDif = Math.abs(imageBounds.right
						- imageBounds.left);
				float yDif = Math.abs(imageBounds.bottom
						- imageBounds.top);

				// 根据图片朝向交换边界
				if (direction == Direction.SOUTH) {
					// Rotation reverses the mapped corners: SOUTH reverses both pairs, EAST puts
					// right before left and WEST puts bottom above top. Swapping restores left <
					// right and top < bottom.
					float temp = imageBounds.top;
					imageBounds.top = imageBounds.bottom;
					imageBounds.bottom = temp;
					temp = imageBounds.left;
					imageBounds.left = imageBounds.right;
					imageBounds.right = temp;
				}
				if (direction == Direction.EAST) {
					float temp = imageBounds.left;
					imageBounds.left = imageBounds.right;
					imageBounds.right = temp;
				}
				if (direction == Direction.WEST) {
					float temp = imageBounds.top;
					imageBounds.top = imageBounds.bottom;
					imageBounds.bottom = temp;
				}

				if ((imageBounds.right < viewWidth)
						&& ((xDif > (viewWidth + touchSlop)) || (yDif > (viewHeight + touchSlop)))) {

					// Applies only to an overflowing image whose right edge is inside the view.
					// Within the outer third, the edge snaps back: with viewWidth 900 and right at
					// 700, which is over 600, the image shifts by 200. Further in, the next image
					// is shown, or the edge snaps if this is the last image.
					if (imageBounds.right > ((2 * viewWidth) / 3)) {
						matrix.postTranslate(
								(viewWidth - imageBounds.right), 0);
					} else if ((((PhotoShow) context).index) < (imageCount - 1)) {
						// Move to next gallery image
						final int pos = ((PhotoShow) context).index;
						final int nextPos = pos + 1;
						gallery.setSelection(nextPos);
						((PhotoShow) context).index = nextPos;
						imageSwitcher.setInAnimation(inAnimationNext);
						imageSwitcher.setOutAnimation(outAnimationNext);
						BitmapDrawable newDrawable = new BitmapDrawable(
								bitmaps.get(nextPos));
						imageSwitcher.setImageDrawable(newDrawable);
						((ImageView) imageSwitcher.getCurrentView())
								.setScaleType(ImageView.ScaleType.FIT_CENTER);
						resetState();
						// Leaving the switch keeps the later edge checks from moving the old
						// image.
						break;
					} else {
						matrix.postTranslate(
								(viewWidth - imageBounds.right), 0);
					}
				}

				if ((imageBounds.top > 0)
						&& ((xDif > (viewWidth + touchSlop)) || (yDif > (viewHeight + touchSlop)))) {

					// Vertical gaps are closed outright, and each check uses the bounds measured
					// before any of these shifts.
					matrix.postTranslate(0, (0 - imageBounds.top));
				}

				if ((imageBounds.bottom < viewHeight)
						&& ((xDif > (viewWidth + touchSlop)) || (yDif > (viewHeight + touchSlop)))) {

					matrix.postTranslate(0,
							(viewHeight - imageBounds.bottom));
				}

				if ((imageBounds.left > 0)
						&& ((xDif > (viewWidth + touchSlop)) || (yDif > (viewHeight + touchSlop)))) {

					// Mirrors the right-edge rule: a left edge inside the first third (integer
					// viewWidth / 3) snaps to 0; beyond that, the previous image is shown unless
					// this is the first.
					if (imageBounds.left < (viewWidth / 3)) {
						matrix.postTranslate((0 - imageBounds.left), 0);
					} else if (((PhotoShow) context).index > 0) {
						// Move to previous gallery image
						final int pos = ((PhotoShow) context).index;
						final int prevPos = pos - 1;

						gallery.setSelection(prevPos);
						((PhotoShow) context).index = prevPos;
						imageSwitcher.setInAnimation(inAnimationPrev);
						imageSwitcher.setOutAnimation(outAnimationPrev);
						BitmapDrawable newDrawable = new BitmapDrawable(
								bitmaps.get(prevPos));
						imageSwitcher.setImageDrawable(newDrawable);
						((ImageView) imageSwitcher.getCurrentView())
								.setScaleType(ImageView.ScaleType.FIT_CENTER);
						resetState();
						break;
					} else {
						matrix.postTranslate((0 - imageBounds.left), 0);
					}
				}

				// All queued shifts are displayed together.
				view.setImageMatrix(matrix);
			}
			mode = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mode == 2) {
				// Snaps the total rotation to the nearest multiple of 90 by rotating the remainder
				// about the last midpoint, then updates direction. 100 rotates by -10 to a net 90
				// and a clockwise step; -200 rotates by 20 to a net -180. Ties such as 45 or 135
				// go to the smaller turn.
				if (rotationAngle > 0.0) {
					if (rotationAngle <= 45.0) {
						matrix.postRotate(-rotationAngle, midPoint.x,
								midPoint.y);
						keepDirection();
					} else if ((rotationAngle > 45.0) && (rotationAngle <= 90.0)) {
						matrix.postRotate((90 - rotationAngle), midPoint.x,
								midPoint.y);
						rotateQuarterTurnCw();
					} else if ((rotationAngle > 90.0) && (rotationAngle <= 135.0)) {
						matrix.postRotate((90 - rotationAngle), midPoint.x,
								midPoint.y);
						rotateQuarterTurnCw();
					} else if ((rotationAngle > 135.0) && (rotationAngle <= 180.0)) {
						matrix.postRotate((180 - rotationAngle), midPoint.x,
								midPoint.y);
						reverseDirection();
					} else if ((rotationAngle > 180.0) && (rotationAngle <= 225.0)) {
						matrix.postRotate((180 - rotationAngle), midPoint.x,
								midPoint.y);
						reverseDirection();
					} else if ((rotationAngle > 225.0) && (rotationAngle <= 270.0)) {
						matrix.postRotate((270 - rotationAngle), midPoint.x,
								midPoint.y);
						rotateQuarterTurnCcwAlt();
					} else if ((rotationAngle > 270.0) && (rotationAngle <= 315.0)) {
						matrix.postRotate((270 - rotationAngle), midPoint.x,
								midPoint.y);
						rotateQuarterTurnCcwAlt();
					} else if ((rotationAngle > 315.0) && (rotationAngle <= 360.0)) {
						matrix.postRotate((360 - rotationAngle), midPoint.x,
								midPoint.y);
						keepDirection();
					}

				} else {
					if (rotationAngle >= (0 - 45.0)) {
						matrix.postRotate(-rotationAngle, midPoint.x,
								midPoint.y);
						keepDirection();
					} else if ((rotationAngle < (0 - 45.0))
							&& (rotationAngle >= (0 - 90.0))) {
						matrix.postRotate((0 - 90 - rotationAngle), midPoint.x,
								midPoint.y);
						rotateQuarterTurnCcw();
					} else if ((rotationAngle < (0 - 90.0))
							&& (rotationAngle >= (0 - 135.0))) {
						matrix.postRotate((0 - 90 - rotationAngle), midPoint.x,
								midPoint.y);
						rotateQuarterTurnCcw();
					} else if ((rotationAngle < (0 - 135.0))
							&& (rotationAngle >= (0 - 180.0))) {
						matrix.postRotate((0 - 180 - rotationAngle),
								midPoint.x, midPoint.y);
						swapNorthSouth();
					} else if ((rotationAngle < (0 - 180.0))
							&& (rotationAngle >= (0 - 225.0))) {
						matrix.postRotate((0 - 180 - rotationAngle),
								midPoint.x, midPoint.y);
						swapNorthSouth();
					} else if ((rotationAngle < (0 - 225.0))
							&& (rotationAngle >= (0 - 270.0))) {
						matrix.postRotate((0 - 270 - rotationAngle),
								midPoint.x, midPoint.y);
						rotateQuarterTurnCwAlt();
					} else if ((rotationAngle < (0 - 270.0))
							&& (rotationAngle >= (0 - 315.0))) {
						matrix.postRotate((0 - 270 - rotationAngle),
								midPoint.x, midPoint.y);
						rotateQuarterTurnCwAlt();
					} else if ((rotationAngle < (0 - 315.0))
							&& (rotationAngle >= (0 - 360.0))) {
						matrix.postRotate((0 - 360 - rotationAngle),
								midPoint.x, midPoint.y);
						keepDirection();
					}

				}

				// Cleared so that the next pinch counts from the snapped orientation.
				rotationAngle = 0.0f;

				ImageBounds imageBounds = getImageBounds(matrix, view);

				float xDif = Math.abs(imageBounds.right
						- imageBounds.left);
				float yDif = Math.abs(imageBounds.bottom
						- imageBounds.top);

				// The minimum displayed size is the bitmap size, halved once if the bitmap exceeds
				// the view on either axis; 2000x1500 in a 1080x1920 view gives 1000x750.
				if ((bitmapHeight > viewHeight) || (bitmapWidth > viewWidth)) {
					bitmapHeight = bitmapHeight / 2;
					bitmapWidth = bitmapWidth / 2;
				}

				if ((direction == Direction.NORTH)
						|| (direction == Direction.SOUTH)) {
					// Each axis is scaled separately to exactly the minimum, which can change the
					// aspect ratio; 200x150 displayed against 400x300 scales by 2 and 2.
					if ((xDif < bitmapWidth) || (yDif < bitmapHeight)) {
						matrix.postScale((bitmapWidth / xDif),
								(bitmapHeight / yDif), midPoint.x, midPoint.y);
					}
				} else {
					// A quarter-turned image shows the bitmap's height across the screen, so the
					// two targets are swapped.
					if ((xDif < bitmapHeight) || (yDif < bitmapWidth)) {
						matrix.postScale((bitmapHeight / xDif),
								(bitmapWidth / yDif), midPoint.x, midPoint.y);
					}
				}

				// Uses the sizes measured before the minimum-size scaling.
				if ((xDif >= (2 * viewWidth)) && (yDif >= (2 * viewHeight))) {
					scaleLocked = true;
				}

				// Averaging the opposite corners gives the image centre whichever corner is
				// larger; the translation then moves that centre to the view's centre.
				imageBounds = getImageBounds(matrix, view);

				matrix.postTranslate(((viewWidth / 2) - ((imageBounds
						.left + imageBounds.right) / 2)),
						((viewHeight / 2) - ((imageBounds.top + imageBounds
								.bottom) / 2)));
				view.setImageMatrix(matrix);
			}
			mode = 0;
			break;
		}
		return true; // indicate event was handled
	}

	/**
	 * Screen positions of the drawable's mapped origin (left, top) and far corner (right, bottom);
	 * the outer class reads and swaps these private fields directly.
	 */
	public class ImageBounds {
		private float left;
		private float top;
		private float right;
		private float bottom;

		@Override
		public String toString() {
			return "left:" + left + ",top:" + top + ",right:" + right
					+ ",bottom:" + bottom + "";
		}
	}
}
