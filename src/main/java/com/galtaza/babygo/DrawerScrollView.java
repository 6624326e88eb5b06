/*
 * Side drawer container: the primary view fills the bounds, and the menu, 0.75 of the width wide,
 * is laid out just to its left. Opening and closing scroll the whole group's content by the menu
 * width with a Scroller over 300 ms, advanced frame by frame from computeScroll. The shadow strip
 * at the left edge gets this class as its touch listener. On that strip, a horizontal fling faster
 * than 200 px/s opens or closes the menu, and locked blocks both.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

public class DrawerScrollView extends ViewGroup implements View.OnTouchListener{

	private Context context;
	private Scroller scroller;
	private float slideRatio = 0.75f;
	private boolean opened;
	private View menuView, primaryView;
	private VelocityTracker velocityTracker;
	private int contentHeight, contentWidth;
	private boolean locked = false;
	private Refreshable menuListener;
	/**
	 * One seventh of the width, for example 154 px of 1080.
	 */
	private float shadowRatio = 0.142857142857f;
	private ImageView shadowView = null;

	
	public DrawerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		scroller = new Scroller(this.context, new AccelerateInterpolator());
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		if(shadowView==null){
			shadowView = new ImageView(getContext());
			shadowView.setBackgroundColor(Color.argb(0, 100, 100, 100));
			int idx = getChildCount();
			// No children exist yet in the constructor, so the strip goes in at index 0. setMenu
			// and setPrimary also insert at 0, which leaves the strip last so it draws above both.
			addView(shadowView,(idx>0? idx-1:0));
			shadowView.setOnTouchListener(this);
		}
	}

	private float getScrollVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		float v = velocityTracker.getXVelocity();
		return v;
	}

	public final boolean isOpened() {
		return opened;
	}

	public final void openMenu() {
		if (opened||locked)
			return;
		opened = true;
		int wid = (int) (contentWidth * slideRatio);
		// A negative scroll moves the content right. With width 1080 the scroll runs from 0 to
		// -810, bringing the menu, laid out at -810..0, on screen.
		scroller.startScroll(getScrollX(), 0, -wid, 0, 300);
		if(this.menuListener!=null)
			menuListener.onVisible(opened);
		invalidate();
	}

	public final void closeMenu() {
		if (!opened||locked)
			return;
		opened = false;
		int wid = (int) (contentWidth * slideRatio);
		scroller.startScroll(getScrollX(), 0, wid, 0, 300);
		if(this.menuListener!=null)
			menuListener.onVisible(opened);
		invalidate();
	}

    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Requesting another frame keeps computeScroll running until the Scroller reports it
            // has finished.
            postInvalidate();
        }
    }
	
	public boolean getLocked(){
		return locked;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (this.menuView != null)
			this.menuView.layout( -  (int) (contentWidth * slideRatio), 0, 0, contentHeight);
		if (this.primaryView != null)
			this.primaryView.layout(0, 0, contentWidth, contentHeight);

		
		int he =  getResources().getDimensionPixelSize(R.dimen.top_bar_height);
		// The strip starts below the top bar and scrolls with the content, so when the menu is
		// open it lies over the primary view's left edge.
		shadowView.layout(0, he, (int) (contentWidth * shadowRatio), contentHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		contentWidth = MeasureSpec.getSize(widthMeasureSpec);
		contentHeight = MeasureSpec.getSize(heightMeasureSpec);

		int mMenuWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (contentWidth * slideRatio),
				MeasureSpec.getMode(widthMeasureSpec));

		if (menuView != null)
			menuView.measure(mMenuWidthMeasureSpec, heightMeasureSpec);
		if (primaryView != null)
			primaryView.measure(widthMeasureSpec, heightMeasureSpec);

	}

	public boolean onTouch(View v, MotionEvent event) {
		if(locked)
			return true;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float velocity = getScrollVelocity();
			// Slower releases change nothing. A positive velocity is a rightward swipe, which
			// opens the menu, and a negative one closes it.
			if (200.0f < Math.abs(velocity)) {
				if (velocity > 0)
					openMenu();
				else
					closeMenu();
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
			}
			velocityTracker = null;
		}
		// Returns true so the strip consumes every event, including while locked.
		return true;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setMenu(View root) {
		menuView = root;
		addView(menuView, 0);
	}

	public void setOnMenuChangedListener(Refreshable r) {
		menuListener = r;
	}

	public void setPrimary(View root) {
		primaryView = root;
		addView(primaryView, 0);
	}
}
