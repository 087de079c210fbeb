/*
 * Shows a thin strip pinned to one screen edge as an overlay window and turns pulls on it into
 * gesture events. The touch listener moves the window along one axis and caps how far it can be
 * pulled. A release, or a long press, at that cap sends an event through GestureEventSender, and
 * the strip then returns to its edge. The touch handling, the long-press task and collapseToEdge
 * share layoutParams, lastTouchX/Y and longPressed. show() must add the window before updateView
 * calls can succeed.
 */
package app.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.overlay.WindowHelper;

import in.talsara.gesturemanager.R;

/**
 * Custom view that can be added and removed from the window
 */
public class FloatingView extends FrameLayout {

	/**
	 * Application context, used for the window service and the shared WindowHelper.
	 */
	private Context appContext;
	private WindowHelper windowHelper;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Inflated layout that is actually added to the window manager; it carries the touch listener
	 * and the arrow.
	 */
	private ViewGroup rootView;
	private ImageView arrowView;
	private RelativeLayout.LayoutParams arrowLayoutParams;
	private LongPressTask longPressTask;

	// Edge
	private int edgeMode = 1;
	/**
	 * Pixels the strip must be pulled from its resting position before an action fires; drags are
	 * also capped at this distance.
	 */
	private int edgeMargin = 100;
	private int snapThreshold = 50;
	/**
	 * Subtracted from the real display size to get the resting offsets maxX and maxY.
	 */
	private int horizontalPadding = 60;
	private int verticalPadding = 60;
	/**
	 * Raw screen coordinates of the previous touch event, so each move adds only the delta since
	 * then.
	 */
	private int lastTouchX;
	private int lastTouchY;
	private int maxX;
	private int maxY;

	// Button
	private boolean longPressed;

	/**
	 * edgeMode 1 rests at x 0, 2 at maxX and 3 at maxY; any other value gets no layout or action.
	 * maxX and maxY are computed once, e.g. 1080x2340 gives 1020 and 2280.
	 */
	public FloatingView(Context context, int edgeMode) {
		super(context);
		this.edgeMode = edgeMode;
		appContext = context.getApplicationContext();

		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = (ViewGroup) inflater.inflate(R.layout.floating_view, null);
		arrowView = rootView.findViewById(R.id.arrow);
		rootView.setOnTouchListener(touchListener);
		windowHelper = WindowHelper.get(appContext);

		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getRealSize(size); 
		maxY = size.y - verticalPadding;
		maxX = size.x - horizontalPadding;

		layoutParams = new WindowManager.LayoutParams();
		arrowLayoutParams = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
	}


	/**
	 * The NewApi lint warning is suppressed because the overlay type constant is only read behind
	 * the SDK check.
	 */
	@SuppressLint("NewApi")
	public void show() {
		applyEdgeLayout();
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable so keys stay with the app below; not touch modal so touches outside the
		// strip pass through.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
		WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		// Errors such as a missing overlay permission are only printed, so show returns normally
		// without a window.
		try {
			windowHelper.windowManager.addView(rootView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hide() {
		// Removing a view that is not attached throws, which is caught and printed here.
		try {
			windowHelper.windowManager.removeView(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops a pending long-press repost.
		rootView.removeCallbacks(longPressTask);
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = (int) event.getRawX();
				lastTouchY = (int) event.getRawY();
				switch (edgeMode) {
				case 1:
				case 2:
					// Moves the arrow to the touch point along the edge: Y for the side strips, X
					// for the bottom strip.
					arrowLayoutParams.topMargin = lastTouchY;
					arrowLayoutParams.leftMargin = 0;
					arrowLayoutParams.rightMargin = 0;
					arrowLayoutParams.bottomMargin = 0;
					break;  
				case 3:
					arrowLayoutParams.leftMargin = lastTouchX;
					arrowLayoutParams.topMargin = 0;
					arrowLayoutParams.rightMargin = 0;
					arrowLayoutParams.bottomMargin = 0;
					break;
				}
				arrowView.setLayoutParams(arrowLayoutParams);
				// collapseToEdge hides the arrow, so each gesture shows it again.
				arrowView.setVisibility(View.VISIBLE);
				// Start listening for long press events
				if (longPressTask == null) {
					longPressTask = new LongPressTask();
				}
				// Starts the long-press timer; collapseToEdge cancels it when the gesture ends
				// first.
				rootView.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());  
				return true;
			case MotionEvent.ACTION_MOVE:

				switch (edgeMode) {
				case 1:
					// Mode 1 example: x 0 dragged right 150 px gives min(150, 100) = 100, the
					// trigger point.
					layoutParams.x = layoutParams.x + ((int) event.getRawX() - lastTouchX); 
					layoutParams.x = Math.min(layoutParams.x, edgeMargin);
					break;  
				case 2:
					layoutParams.x = layoutParams.x + ((int) event.getRawX() - lastTouchX); 
					// Mode 2 floor: with maxX 1020, x cannot drop below 920.
					layoutParams.x = Math.max(layoutParams.x, maxX - edgeMargin);
					break;  
				case 3:
					layoutParams.y = layoutParams.y + ((int) event.getRawY() - lastTouchY); 
					layoutParams.y = Math.max(layoutParams.y, maxY - edgeMargin);
					break;  
				}

				arrowView.setLayoutParams(arrowLayoutParams);

				// Update the window view when moved
				windowHelper.updateView(rootView, layoutParams);
				lastTouchX = (int) event.getRawX();
				lastTouchY = (int) event.getRawY();
				return true;
			case MotionEvent.ACTION_UP:
				// If the long-press task has already run without firing, longPressed is still
				// true, so a release past the margin sends the long-press event.
				triggerEdgeAction();
				// Snap to edge
				collapseToEdge();
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture returns to the edge without sending anything.
				collapseToEdge();
			}
			return true;
		}
	};


	/**
	 * Runnable that performs the action for a long press.
	 */
	private final class LongPressTask implements Runnable {
		@Override
		public void run() {
			longPressed = true;
			if (triggerEdgeAction()) {
				collapseToEdge();
			} else {
				if (longPressTask != null) {
					rootView.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());  
				}
			}
		}
	};

	/**
	 * Triggers the edge action.
	 */
	private boolean triggerEdgeAction() {
		switch (edgeMode) {
		case 1:
			if (layoutParams.x < edgeMargin) {
				return false;
			}
			GestureEventSender.send(rootView, longPressed ? "notificationsv" : "backclick_actionv");
			return true;
		case 2:
			if (layoutParams.x > maxX - edgeMargin) {
				return false;
			}
			GestureEventSender.send(rootView, longPressed ? "longpressnotifv" : "backhome_actionv");
			return true;
		case 3:
			if (layoutParams.y > maxY - edgeMargin) {
				return false;
			}
			GestureEventSender.send(rootView, longPressed ? "recentapplsication_actionv" : "backhome_action_btnv");
			return true;
		}
		return false;
	}

	/**
	 * Collapses the floating view to the edge relative to the edge mode, posibly visible but out of the way.
	 */
	private void collapseToEdge() {
		arrowView.setVisibility(View.INVISIBLE);
		applyEdgeLayout();
		windowHelper.updateView(rootView, layoutParams);
		rootView.removeCallbacks(longPressTask);
		longPressed = false;
	}

	/**
	 * Applies the layout relative to the edge config.
	 */
	private void applyEdgeLayout() {
		switch (edgeMode) {
		case 1:
			layoutParams.x = 0;
			layoutParams.y = 0;
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			break;  
		case 2:
			layoutParams.x = maxX;
			layoutParams.y = 0;
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = maxY;
			break;  
		case 3:
			layoutParams.x = 0;
			layoutParams.y = maxY;
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			break;
		}
	}

}
