/*
 * A fast-scroll track for a RecyclerView with a bar and a section bubble that slide along this
 * view's height. Touching or dragging moves both to the finger, scrolls the list to the matching
 * adapter position and shows the bubble with a grow-and-fade animation. Lifting the finger hides
 * the bubble after a delay. Ordinary list scrolling moves the bar and bubble to match the first
 * visible item, and labels the bubble from an adapter that implements FastOnScrolledListener.
 * Scrolling by touch has no effect until setRecyclerView has been called. All position math uses
 * the height recorded in onSizeChanged.
 */
package com.talravik.app.view.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talravik.app.R;

public class FastScroller extends LinearLayout {

  /**
   * Milliseconds between lifting the finger and starting the hide animation.
   */
  private static final int HANDLE_HIDE_DELAY = 400;
  private static final int HANDLE_ANIMATION_DURATION = 100;
  private static final String SCALE_X = "scaleX";
  private static final String SCALE_Y = "scaleY";
  private static final String ALPHA = "alpha";
  /**
   * Pixels from the bottom within which the bar counts as being at the end of the track.
   */
  private static final int TRACK_SNAP_RANGE = 5;
  private final ScrollListener scrollListener;
  /**
   * A single shared Runnable lets removeCallbacks cancel a hide that is still pending.
   */
  private final HandleHider handleHider = new HandleHider();
  private RecyclerView recyclerView;
  private View scroll_bar;
  private Button section_circle;
  private int height;
  /**
   * Holds only a running hide animation and is set back to null when that animation ends or is
   * cancelled.
   */
  private AnimatorSet currentAnimator = null;

  private class HandleHider implements Runnable {
    @Override
    public void run() {
      hideHandle();
    }
  }

  /**
   * There is no one-argument constructor, so this view is only built through inflation or with
   * explicit attrs.
   */
  public FastScroller(Context context, AttributeSet attrs) {
    super(context, attrs);
    scrollListener = new ScrollListener();
    initialise(context);
  }

  public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    scrollListener = new ScrollListener();
    initialise(context);
  }

  private void initialise(Context context) {
    setOrientation(HORIZONTAL);
    setClipChildren(false);
    LayoutInflater.from(context).inflate(R.layout.include_fastscroller, this);
    scroll_bar = findViewById(R.id.fastscroller_bar);
    section_circle = (Button) findViewById(R.id.fastscroller_circle);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Stays 0 until the first layout.
    height = h;
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_DOWN:
        // Cancelling a running hide fires its cancel listener, which sets the bubble INVISIBLE.
        // The check below then regrows it, so a touch during the fade brings the bubble back.
        setPosition(event.getY());
        if (currentAnimator != null) {
          currentAnimator.cancel();
        }
        getHandler().removeCallbacks(handleHider);
        if (section_circle.getVisibility() == INVISIBLE) showHandle();
        setRecyclerViewPosition(event.getY());
        return true;

      case MotionEvent.ACTION_UP:
        // Only ACTION_UP schedules the hide. Other actions, including ACTION_CANCEL, go to the
        // superclass.
        getHandler().postDelayed(handleHider, HANDLE_HIDE_DELAY);
        return true;
    }
    return super.onTouchEvent(event);
  }

  public void setRecyclerView(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    recyclerView.addOnScrollListener(scrollListener);
  }

  public void tearDownRecyclerView() {
    if (recyclerView != null && scrollListener != null) {
      recyclerView.removeOnScrollListener(scrollListener);
    }
  }

  private void setRecyclerViewPosition(float y) {
    if (recyclerView != null) {
      int itemCount = recyclerView.getAdapter().getItemCount();
      float proportion;

      // setPosition has already run for this touch, so the bar reflects the finger. A bar at the
      // top maps to the first item and a bar near the bottom maps to the last. Otherwise, with
      // height 1000, y 250 and 200 items, the proportion is 0.25 and the target is item 50.
      if (scroll_bar.getY() == 0) {
        proportion = 0f;
      } else if (scroll_bar.getY() + scroll_bar.getHeight() >= height - TRACK_SNAP_RANGE) {
        proportion = 1f;
      } else {
        proportion = y / (float) height;
      }

      // A proportion of 1 with 200 items gives 200, which is clamped to the last index, 199.
      int targetPos = getValueInRange(0, itemCount - 1, (int) (proportion * (float) itemCount));
      recyclerView.scrollToPosition(targetPos);
    }
  }

  /**
   * Clamps the value into [min, max]. For example, (0, 199, 200) gives 199 and (0, 199, -3) gives
   * 0.
   */
  private int getValueInRange(final int min, final int max, final int value) {
    final int minimum = Math.max(min, value);
    return Math.min(minimum, max);
  }

  private class ScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
      // Get the current view
      View firstVisibleView = recyclerView.getChildAt(0);
      // Adapter position of the topmost attached child.
      int firstVisiblePosition = recyclerView.getChildAdapterPosition(firstVisibleView);
      int visibleRange = recyclerView.getChildCount();
      int lastVisiblePosition = firstVisiblePosition + visibleRange;
      int itemCount = recyclerView.getAdapter().getItemCount();

      // Only vertical scrolls move the bar, and only while this view is not focused. For example,
      // with first visible item 50 of 200 and height 1000, y is 250.
      if (dy != 0 && !isFocused()) {
        setPosition(getHeight() * ((float) firstVisiblePosition / (float) itemCount));
      }
      // The label is refreshed on every callback, including horizontal scrolls, from the topmost
      // child.
      updateSectionCircle(getSectionTitle(rv, 0));
    }
  }

  private void setPosition(float y) {
    // The fraction is scaled to the height minus each item's own height so its bottom stays inside
    // the view. For example, with height 1000, bar height 100 and y 500, the bar goes to 0.5 × 900
    // = 450.
    float position = y / height;
    int handleHeight = scroll_bar.getHeight();
    scroll_bar.setY(getValueInRange(0, height - handleHeight, (int) ((height - handleHeight) * position)));

    int bubbleHeight = section_circle.getHeight();
    section_circle.setY(getValueInRange(0, height - bubbleHeight, (int) ((height - bubbleHeight) * position)));
  }

  private void showHandle() {
    AnimatorSet animatorSet = new AnimatorSet();

    // Pivoting at the bottom-right corner makes the bubble grow out of that corner.
    section_circle.setPivotX(section_circle.getWidth());
    section_circle.setPivotY(section_circle.getHeight());
    section_circle.setVisibility(VISIBLE);
    // Scale and alpha run from 0 to 1 together over 100 ms. This set is not stored in
    // currentAnimator, so a touch does not cancel it.
    Animator growerX = ObjectAnimator.ofFloat(section_circle, SCALE_X, 0, 1).setDuration(HANDLE_ANIMATION_DURATION);
    Animator growerY = ObjectAnimator.ofFloat(section_circle, SCALE_Y, 0, 1).setDuration(HANDLE_ANIMATION_DURATION);
    Animator alpha = ObjectAnimator.ofFloat(section_circle, ALPHA, 0, 1).setDuration(HANDLE_ANIMATION_DURATION);

    animatorSet.playTogether(growerX, growerY, alpha);
    animatorSet.start();
  }

  private void hideHandle() {
    currentAnimator = new AnimatorSet();

    section_circle.setPivotX(section_circle.getWidth());
    section_circle.setPivotY(section_circle.getHeight());
    Animator shrinkerX = ObjectAnimator.ofFloat(section_circle, SCALE_X, 1, 0).setDuration(HANDLE_ANIMATION_DURATION);
    Animator shrinkerY = ObjectAnimator.ofFloat(section_circle, SCALE_Y, 1, 0).setDuration(HANDLE_ANIMATION_DURATION);
    Animator alpha = ObjectAnimator.ofFloat(section_circle, ALPHA, 1, 0).setDuration(HANDLE_ANIMATION_DURATION);

    currentAnimator.playTogether(shrinkerX, shrinkerY, alpha);
    // Both ending and cancelling leave the bubble INVISIBLE, the state that onTouchEvent checks
    // before showing it again.
    currentAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        section_circle.setVisibility(INVISIBLE);
        currentAnimator = null;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        section_circle.setVisibility(INVISIBLE);
        currentAnimator = null;
      }
    });
    currentAnimator.start();
  }

  private String getSectionTitle(RecyclerView rv, int position) {
    // An adapter that does not implement the interface gets an exception printed on each call and
    // a null result, which leaves the bubble text unchanged.
    if (rv.getAdapter() instanceof FastOnScrolledListener) {
      FastOnScrolledListener listener = (FastOnScrolledListener) rv.getAdapter();
      View child = rv.getChildAt(position);
      // An empty list has no child at the position, so null is returned.
      if (child != null) {
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
        return listener.getSectionString(holder);
      }
    } else {
      try {
        throw new ClassNotFoundException(rv.getAdapter().toString() + " must implement "
            + FastOnScrolledListener.class.getSimpleName());
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  private void updateSectionCircle(String section) {
    if (section != null) {
      section_circle.setText(section.toUpperCase());
    }
  }

  /**
   * Implemented by the adapter to supply the bubble label for a given view holder. The label is
   * shown uppercased.
   */
  public interface FastOnScrolledListener {
    String getSectionString(RecyclerView.ViewHolder holder);
  }
}
