package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

/**
 * This class wraps the multitouch functionality and turns two-finger
 * gestures into scale notifications.
 */
public class AFMultitouchWrapper {
	/**
	 * This interface notify on multitouch user interactions
	 * 
	 */
	public interface OnScaleCustomListener {

		/**
		 * Called when a two-finger scale gesture begins.
		 * 
		 * @param currentZoom
		 * @param x
		 * @param y
		 * @param origin1
		 * @param origin2
		 */
		void onScaleBegin(float currentZoom, float x, float y, Point origin1, Point origin2);

		/**
		 * Called while the two-finger scale gesture moves.
		 * 
		 * @param zoomFactor
		 * @param x
		 * @param y
		 */
		void onScaleEvent(float zoomFactor, float x, float y);

		/**
		 * Called when the two-finger scale gesture ends.
		 * 
		 * @param zoomFactor
		 * @param x
		 * @param y
		 */
		void onScaleEnd(float zoomFactor, float x, float y);
	}

	/**
	 * This class stores one touch point parameters
	 */
	public static class PointerState {
		// Trace of past points.
		private final ArrayList<Float> mXs = new ArrayList<Float>();
		private final ArrayList<Float> mYs = new ArrayList<Float>();

		// Velocity.
		private VelocityTracker mVelocity;

		// Current location.
		private boolean mCurDown;
		private int mCurX;
		private int mCurY;
		private float mCurPressure;
		private float mCurSize;
	}

	/**
	 * Indexed by pointer id; entries are added on demand and never removed, so the list only
	 * grows.
	 */
	private final ArrayList<PointerState> mPointers = new ArrayList<PointerState>();
	private OnScaleCustomListener onScaleListener;
	private float mScaleFactor = 1f;
	private float lastDistance = 0.0f;
	private float lastFocusX;
	private float lastFocusY;
	private int mCurNumPointers;
	private int mMaxNumPointers;
	private boolean mCurDown;

	public AFMultitouchWrapper() {
		PointerState ps = new PointerState();
		ps.mVelocity = VelocityTracker.obtain();
		mPointers.add(ps);
	}

	/**
	 * Get the pointer count for the given motion event
	 * 
	 * @param m
	 * @return
	 */
	static int getPointerCount(MotionEvent m) {
		// Devices before Eclair report a single pointer only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			return m.getPointerCount();
		else
			return 1;
	}

	/**
	 * Get distance between 2 points
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		final float x = x1 - x2;
		final float y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Get center of 2 points
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static Point centerSegment(float x1, float y1, float x2, float y2) {
		return new Point((int) ((x1 + x2) / 2), (int) ((y1 + y2) / 2));
	}

	/**
	 * Get the listener for user gestures
	 * 
	 * @return
	 */
	public OnScaleCustomListener getListener() {
		return onScaleListener;
	}

	/**
	 * Set the listener for user gestures
	 * 
	 * @param onScaleListener
	 */
	public void setOnScaleCustomListener(OnScaleCustomListener onScaleListener) {
		this.onScaleListener = onScaleListener;
	}

	/**
	 * Core function for touch tracking.
	 * 
	 * @param ev
	 * @return true, if multitouch is handled, false otherwise
	 */
	public boolean onTouchEvent(final MotionEvent ev) {
		boolean multitouch = false;
		// Single-pointer events return false at once, so this class never sees an ACTION_UP with
		// one finger down.
		final int pointerCount = ev.getPointerCount();
		final int action = ev.getAction();
		final int NP = mPointers.size();

		// multitouch will be handled, if there are more than one point
		if (pointerCount > 1)
			multitouch = true;
		else
			// processing of on-touch event will be stopped
			return false;


		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN: {
			// Pointer index taken from the action bits; the list is grown up to it before
			// get(index).
			final int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			for (int i = NP; i <= index; i++) {
				PointerState ps = new PointerState();
				ps.mVelocity = VelocityTracker.obtain();
				mPointers.add(ps);
			}

			PointerState ps = mPointers.get(index);
			ps.mVelocity.clear();
			ps.mCurDown = true;

			if (mPointers.size() >= 2 && onScaleListener != null) {
				// The scale begins only at exactly two pointers, from this event's positions (the
				// stored ones are refreshed only below); a third finger does not restart it.
				if (pointerCount == 2) {
					Point p = centerSegment(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
					lastFocusX = p.x;
					lastFocusY = p.y;
					// The first MOVE gives its ratio to the distance at the start.
					lastDistance = distance(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
					Point origin = new Point((int) ev.getX(0), (int) ev.getY(0));
					Point destination = new Point((int) ev.getX(1), (int) ev.getY(1));
					onScaleListener.onScaleBegin(mScaleFactor, p.x, p.y, origin, destination);
				}
			}
			break;
		}
		}

		// refresh pointers' internal data on every touch event
		mCurDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		mCurNumPointers = mCurDown ? pointerCount : 0;
		if (mMaxNumPointers < mCurNumPointers)
			mMaxNumPointers = mCurNumPointers;

		if (mPointers.size() >= 2) {
			for (int i = 0; i < 2; i++) {
				try {
					// The list is looked up by pointer id while the event is read by index i; any
					// exception is logged and that pointer is skipped.
					final PointerState ps = mPointers.get(ev.getPointerId(i));

					ps.mVelocity.addMovement(ev);
					// Units of 1 give pixels per millisecond.
					ps.mVelocity.computeCurrentVelocity(1);
					final int N = ev.getHistorySize();
					for (int j = 0; j < N; j++) {
						ps.mXs.add(ev.getHistoricalX(i, j));
						ps.mYs.add(ev.getHistoricalY(i, j));
					}

					ps.mXs.add(ev.getX(i));
					ps.mYs.add(ev.getY(i));
					ps.mCurX = (int) ev.getX(i);
					ps.mCurY = (int) ev.getY(i);
					ps.mCurPressure = ev.getPressure(i);
					ps.mCurSize = ev.getSize(i);
				} catch (Exception e) {
					Log.e("AFMultitouchWrapper", e.getMessage());
				}
			}
		}

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			if (mPointers.size() >= 2 && onScaleListener != null) {
				float newDistance = 0.0f;
				float newFx = 0.0f;
				float newFy = 0.0f;

				for (int i = 0; i < 2; i++) {
					newFx += mPointers.get(i).mCurX;
					newFy += mPointers.get(i).mCurY;
				}

				newFx /= 2;
				newFy /= 2;
				lastFocusX = newFx;
				lastFocusY = newFy;

				newDistance = distance(mPointers.get(0).mCurX, mPointers.get(0).mCurY, mPointers.get(1).mCurX, mPointers.get(1).mCurY);

				// A zero distance would divide by zero, so the factor keeps its previous value
				// then; it is the ratio between consecutive moves, not relative to the start.
				if (lastDistance != 0) {
					mScaleFactor = newDistance / lastDistance;
				}

				lastDistance = newDistance;

				onScaleListener.onScaleEvent(mScaleFactor, newFx, newFy);
			}
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			if (mPointers.size() >= 2 && onScaleListener != null) {
				// The end is reported only when the second of two fingers lifts, using the last
				// focus from MOVE.
				if (pointerCount == 2) {
					final int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					final PointerState ps = mPointers.get(index);
					// NaN marks a break in the stored trace where the pointer lifted.
					ps.mXs.add(Float.NaN);
					ps.mYs.add(Float.NaN);
					ps.mCurDown = false;

					onScaleListener.onScaleEnd(mScaleFactor, lastFocusX, lastFocusY);
				}
			}
			break;
		}
		}

		return multitouch;
	}

}
