/*
 * Draws a two-state switch: a track drawable at the right edge with a thumb drawable sliding
 * inside it, and CompoundButton text to its left. onMeasure records the drawables' intrinsic
 * sizes. onLayout places the track by vertical gravity and the thumb by the checked state, and
 * onDraw paints the track and then the clipped thumb at thumbPosition. onTouchEvent toggles on a
 * tap, or drags the thumb and settles on release by fling direction or by which half the thumb is
 * in. setChecked snaps the thumb and swaps the track when both variants exist.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    /**
     * Merged into the drawable state while checked, so selector drawables show their checked look.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
    private Drawable thumbDrawable;
    /**
     * trackDrawable is the one drawn and measured; setChecked replaces it with the checked or
     * unchecked variant when both are set.
     */
    private Drawable trackDrawable, checkedTrackDrawable, uncheckedTrackDrawable;

    /**
     * Track bounds in view coordinates, set by onLayout and used by onDraw and by the thumb hit
     * test.
     */
    private int switchLeft;
    private int switchTop;
    private int switchRight;
    private int switchBottom;

    private int touchSlop;
    /**
     * Last touch point: the down point until a drag starts, then updated on each applied move, so
     * each drag step adds only the new delta.
     */
    private float downX;
    private float downY;

    /**
     * Thumb offset from the track's inner left edge, from 0 when unchecked to
     * getThumbScrollRange() when checked.
     */
    private float thumbPosition;

    private int switchPadding;
    private int thumbWidth;

    private int trackWidth;
    private int trackHeight;
    /**
     * 0 idle, 1 down on the thumb but not yet past touch slop, 2 dragging.
     */
    private int touchMode;

    private final Rect paddingRect = new Rect();

    private int minFlingVelocity;
    /**
     * Fed every event in onTouchEvent, so the release velocity is ready for fling detection.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Reads the drawables and padding through the StyleableAttrs.SwitchButton indices; the
        // TypedArray is recycled as soon as they are read.
        final TypedArray a = context.obtainStyledAttributes(attrs,StyleableAttrs.SwitchButton,defStyle, 0);
        thumbDrawable = a.getDrawable(StyleableAttrs.SwitchButton_thumbResid);
        trackDrawable = a.getDrawable(StyleableAttrs.SwitchButton_trackResid);
        checkedTrackDrawable = a.getDrawable(StyleableAttrs.SwitchButton_trackChecked);
        uncheckedTrackDrawable = a.getDrawable(StyleableAttrs.SwitchButton_trackUnCheck);

        switchPadding = a.getDimensionPixelSize(StyleableAttrs.SwitchButton_switchpadding, 0);
        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        
        // Refresh display with current params
        refreshDrawableState();
        // Passes through the setChecked override, so thumbPosition and the track variant match the
        // initial state.
        setChecked(isChecked());
    }

    /**
     * True when the thumb is at or past the midpoint; with a range of 41 the midpoint is 41/2 =
     * 20, so 20 counts as checked and 19 as unchecked.
     */
    private boolean getTargetCheckedState() {
        return thumbPosition >= getThumbScrollRange()/ 2;
    }

    /**
     * Travel left for the thumb is track width minus thumb width minus the track's side padding,
     * e.g. 100 - 40 - 5 - 5 = 50. With no track it is 0, so the thumb cannot move.
     */
    private int getThumbScrollRange() {
        int thumbScrollRange;
        if (trackDrawable == null) {
            thumbScrollRange = 0;
        } else {
            // paddingRect is shared scratch space, overwritten by every getPadding call.
            trackDrawable.getPadding(paddingRect);
            thumbScrollRange = trackWidth - thumbWidth - paddingRect.left - paddingRect.right;
        }
        return thumbScrollRange;
    }

    /**
     * Passes the view's current state, including checked, to both drawables and redraws.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        if (thumbDrawable != null) {
            thumbDrawable.setState(state);
        }
        if (trackDrawable != null) {
            trackDrawable.setState(state);
        }
        invalidate();
    }

    /**
     * Reserves the track's width at the right so the text stays clear of it; the extra gap is
     * added only when there is text.
     */
    @Override
    public int getCompoundPaddingRight() {
        int padding = super.getCompoundPaddingRight() + trackWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    /**
     * Returns the amount of padding to apply between the text and the switch.
     * 
     * @return amount of padding in pixels
     */
    public int getSwitchPadding() {
        return switchPadding;
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    public Drawable getTrackDrawable() {
        return trackDrawable;
    }

    /**
     * Skips any state-change animation on both drawables so they show their current state at once.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        thumbDrawable.jumpToCurrentState();
        trackDrawable.jumpToCurrentState();
    }

    /**
     * Asks for one extra slot so CHECKED_STATE_SET can be merged without growing the array.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int switchLeft = this.switchLeft;
        int switchTop = this.switchTop;
        int switchRight = this.switchRight;
        int switchBottom = this.switchBottom;
        // Track first; the thumb is then drawn on top within a clip inset by the track's padding.
        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);
        canvas.save();
        trackDrawable.getPadding(paddingRect);
        int switchInnerLeft = switchLeft + paddingRect.left;
        // Clipping to the track's inner area keeps the thumb's padding from painting over the
        // track edges.
        canvas.clipRect(switchInnerLeft, switchTop, switchRight
                - paddingRect.right, switchBottom);

        thumbDrawable.getPadding(paddingRect);
        // Rounds the float position to the nearest pixel, e.g. 12.6 becomes 13.
        int thumbPos = (int) (thumbPosition + 0.5f);
        // The thumb bounds extend by the thumb's own padding on both sides, so its visible body
        // starts thumbPos pixels into the inner track.
        int thumbLeft = switchInnerLeft - paddingRect.left + thumbPos;
        int thumbRight = switchInnerLeft + thumbPos + thumbWidth
                + paddingRect.right;
        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        thumbDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Reports this class name to accessibility services.
     */
    @Override
    public void onInitializeAccessibilityEvent(
            AccessibilityEvent event) {
        super
                .onInitializeAccessibilityEvent(event);
        event.setClassName(SwitchButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SwitchButton.class.getName());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Snaps the thumb to the end that matches the checked state, dropping any partial drag
        // position.
        thumbPosition = isChecked() ? getThumbScrollRange() : 0;

        // The track sits flush against the right padding.
        int switchRight = getWidth() - getPaddingRight();
        int switchLeft = switchRight - trackWidth;

        int switchTop;
        int switchBottom;
        // Vertical placement follows gravity; anything other than center or bottom is treated as
        // top.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
        default:
        case Gravity.TOP:
            switchTop = getPaddingTop();
            switchBottom = switchTop + trackHeight;
            break;

        case Gravity.CENTER_VERTICAL:
            // Centers within the padded height; e.g. padding 4 and 6 on a height of 50 with a
            // 20-pixel track gives (4 + 44) / 2 - 10 = 14.
            switchTop = ((getPaddingTop() + getHeight() - getPaddingBottom()) / 2)
                    - (trackHeight / 2);
            switchBottom = switchTop + trackHeight;
            break;

        case Gravity.BOTTOM:
            switchBottom = getHeight() - getPaddingBottom();
            switchTop = switchBottom - trackHeight;
            break;
        }

        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        trackDrawable.getPadding(paddingRect);
        // The track's and thumb's intrinsic sizes define the switch; they are stored for layout,
        // hit testing and drawing.
        int trackWidth = trackDrawable.getIntrinsicWidth();
        int trackHeight = trackDrawable.getIntrinsicHeight();
        int thumbWidth = thumbDrawable.getIntrinsicWidth();
        this.thumbWidth = thumbWidth;

        switch (widthMode) {
        default:
        case MeasureSpec.EXACTLY:
            break;
        case MeasureSpec.AT_MOST:
            widthSize = Math.min(widthSize, trackWidth);
            break;

        case MeasureSpec.UNSPECIFIED:
            break;
        }

        switch (heightMode) {
        default:
        case MeasureSpec.EXACTLY:
            break;

        case MeasureSpec.AT_MOST:
            heightSize = Math.min(heightSize, trackHeight);
            break;

        case MeasureSpec.UNSPECIFIED:
            break;
        }

        this.trackWidth = trackWidth;
        this.trackHeight = trackHeight;
        
        // The base measure covers the text and compound padding, which already includes trackWidth
        // through getCompoundPaddingRight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        // Makes the view at least as tall as the track, keeping the measured width and its state
        // bits.
        if (measuredHeight < trackHeight) {
            setMeasuredDimension(getMeasuredWidthAndState(), trackHeight);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(
            AccessibilityEvent event) {
        super
                .onPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the tracker, so the velocity is ready when a drag ends.
        velocityTracker.addMovement(event);
        final int action = event.getActionMasked();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            float x = event.getX();
            float y = event.getY();
            if (isEnabled()) {
                downX = x;
                downY = y;
                int left = switchLeft;
                // The thumb hit box is widened by touchSlop on each side and spans the track's
                // height plus the slop above and below.
                int top = switchTop - touchSlop;

                thumbDrawable.getPadding(paddingRect);
                int thumbLeft = left + (int) (thumbPosition + 0.5f) - touchSlop;
                int thumbRight = thumbLeft + thumbWidth + paddingRect.left
                        + paddingRect.right + touchSlop;
                int thumbBottom = switchBottom + touchSlop;

                // Only a down inside that box arms a drag; a down elsewhere leaves touchMode
                // unchanged.
                if (x > thumbLeft && x < thumbRight && y > top && y < thumbBottom) {
                    touchMode = 1; // start drag
                }

            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            switch (touchMode) {
            case 1: {
                float x = event.getX();
                float y = event.getY();

                // Movement past touchSlop on either axis starts the drag, and the parent is told
                // not to intercept, so a scrolling container cannot take over the gesture.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    touchMode = 2; // start dragging
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Resets the reference point, so the slop distance is not added to the thumb's
                    // first move.
                    downX = x;
                    downY = y;
                    return true;
                }
                break;
            }

            case 2: {
                float x = event.getX();
                // Moves the thumb by the delta since the last applied event, clamped to 0..range;
                // e.g. range 50, position 45, delta +10 gives 50.
                float newPos = Math.max(0, Math.min(x - downX + thumbPosition,getThumbScrollRange()));
                if (newPos != thumbPosition) {
                    thumbPosition = newPos;
                    downX = x;
                    invalidate();
                }
                // Drag moves are consumed even when the clamp leaves the position unchanged.
                return true;
            }
            }
            break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (touchMode == 2) {
                touchMode = 0;
                // Only an up on an enabled view settles by gesture; a cancel, or a disabled view,
                // keeps the current state.
                int settle = event.getAction() == MotionEvent.ACTION_UP
                        && isEnabled() ? 1 : 0;
                // CompoundButton gets a cancel in place of the up, so it ends the gesture without
                // performing a click.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancelEvent);
                cancelEvent.recycle();

                if (settle == 1) {
                    // Velocity is in pixels per second; a fling faster than the system minimum
                    // decides by direction, rightward meaning checked, and slower releases go by
                    // the thumb's half.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    boolean isChecked;
                    if (Math.abs(xVelocity) > minFlingVelocity) {
                        isChecked = xVelocity > 0;
                    } else {
                        isChecked = getTargetCheckedState();
                    }
                    setChecked(isChecked);
                } else {
                    // Reapplying the current state snaps the thumb back to its end.
                    setChecked(isChecked());
                }
            } else {
                // A tap toggles only when the up lands exactly on the recorded down point. Any
                // movement, even within touchSlop, or a cancel leaves the state unchanged.
                if (action == MotionEvent.ACTION_UP && 0 == downX - event.getX()
                                && 0 == downY - event.getY()) {
                    SwitchButton.this.setChecked(!isChecked());
                }
                // Ends any armed drag and discards the collected movement.
                touchMode = 0;
                velocityTracker.clear();
            }
            break;
        }
        }
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Snapping here leaves the thumb at an end after any caller, touch handling included.
        thumbPosition = checked ? getThumbScrollRange() : 0;
        
        // The track swaps only when both variants are supplied; otherwise the base track stays.
        if(checkedTrackDrawable != null && uncheckedTrackDrawable != null){
        	if(checked)
        		this.trackDrawable = checkedTrackDrawable;
        	else
        		this.trackDrawable = uncheckedTrackDrawable;
        }
        
        invalidate();
    }

    /**
     * Sets the amount of padding between the text and the switch.
     * 
     * @param switchPadding
     *            amount of padding in pixels
     */
    public void setSwitchPadding(int switchPadding) {
        this.switchPadding = switchPadding;
        // Padding changes the compound padding and so the measured size, hence the layout request.
        requestLayout();
    }

    /**
     * Sets the thumb drawable.
     * 
     * @param thumb
     *            the drawable used for the thumb
     */
    public void setThumbDrawable(Drawable thumb) {
        // The new thumb's width takes effect at the next measure.
        thumbDrawable = thumb;
        requestLayout();
    }

    /**
     * Sets the thumb drawable resource.
     * 
     * @param resId
     *            the in-package resource identifier
     */
    public void setThumbResource(int resId) {
        setThumbDrawable(getContext().getResources().getDrawable(resId));
    }

    /**
     * Sets the track drawable.
     * 
     * @param track
     *            the drawable used for the track
     */
    public void setTrackDrawable(Drawable track) {
        trackDrawable = track;
        requestLayout();
    }

    /**
     * Sets the track drawable resource.
     * 
     * @param resId
     *            the in-package resource identifier
     */
    public void setTrackResource(int resId) {
        setTrackDrawable(getContext().getResources().getDrawable(resId));
    }

    /**
     * Lets invalidations from the thumb and track drawables redraw this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (who == thumbDrawable || who == trackDrawable);
    }
}
