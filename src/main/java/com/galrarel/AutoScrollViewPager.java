/*
 * Extends ViewPager so that it advances pages on its own through a Handler message loop that
 * reschedules itself after each page change. replaceScroller swaps ViewPager's internal scroller
 * for a FactorScroller by reflection, so automatic changes and finger swipes can use different
 * duration multipliers. Touches can pause and resume the loop, and slideBorderMode decides what a
 * swipe past either end does. onPageScrolled works with ViewPagerAdapter's extra copy pages:
 * settling on a copy jumps without animation to the matching real page, and the indicator dots are
 * animated through the adapter.
 */
package com.galrarel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
	
	/**
	 * automatic scroll interval
	 */
	private long interval = 1500;
	
	/**
	 * automatic scroll direction
	 */
	private int direction = 1;
	
	/**
	 * When false, scrollToNext stops at either end instead of wrapping round.
	 */
	private boolean cycle = true;
	
	/**
	 * When true, a touch down pauses a running loop and the following up resumes it.
	 */
	private boolean stopScrollWhenTouch = true;
	
	/**
	 * 0: none, 1: jump to the other end, 2: hand over to parent
	 */
	private int slideBorderMode = 0;
	
	private boolean borderAnimation = true;
	
	/**
	 * Scroller duration multiplier applied only to pages changed by ScrollHandler. With 6, a
	 * scroll ViewPager would run for 200 ms takes 1200 ms.
	 */
	private double autoScrollDurationFactor = 6;
	
	/**
	 * Multiplier put back on the scroller after each automatic page change, so finger swipes use
	 * it.
	 */
	private double swipeScrollDurationFactor = 1;
	
	private Handler scrollHandler;
	
	private boolean autoScrolling = false;
	
	/**
	 * Set only when a touch down paused a running loop, so an up event restarts scrolling only if
	 * the touch was what stopped it.
	 */
	private boolean stoppedByTouch = false;
	
	/**
	 * Used by the border modes: downTouchX holds the X of the last down event and lastTouchX holds
	 * the current event's X.
	 */
	private float lastTouchX = 0;
	
	private float downTouchX = 0;
	
	/**
	 * Stays null if the reflection in replaceScroller throws.
	 */
	private FactorScroller scroller = null;

	
	public AutoScrollViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void sendScrollMessage(long delayTimeInMills) {
	/** remove messages before, keeps one message is running at most **/
		scrollHandler.removeMessages(0);
		scrollHandler.sendEmptyMessageDelayed(0, delayTimeInMills);		
	}
	
	
	/**
	 * Cached adapter count, which includes the two copy pages ViewPagerAdapter adds when there is
	 * more than one real page.
	 */
	private int pageCount;
	private ViewPagerAdapter adapter;
	/**
	 * Index among real pages, copies excluded, of the page shown before; it names the dot to
	 * shrink.
	 */
	private int lastPosition;
	private int fromPage = 0, toPage = 0;
	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);

		// An offset of 0 means the pager has settled on a page. Example with 3 real pages, so
		// pageCount is 5: settling on item 4, the copy of the first page, jumps to item 1 and
		// grows dot 0 while shrinking dot 2. Settling on item 0, the copy of the last page, jumps
		// to item 3 and grows dot 2 while shrinking dot 0.
		if (positionOffset == 0 && pageCount > 1) {

			if (pageCount > 1) {
				// the first and last pages are extra copies, jump to the real page
				if (position == pageCount - 1) {
					setCurrentItem(1, false);
					fromPage = 0;
					toPage = pageCount - 3;
					lastPosition = 0;
					adapter.animateIndicator(fromPage, toPage);
				} else if (position == 0) {
					setCurrentItem(pageCount - 2, false);
					fromPage = pageCount - 3;
					toPage = 0;
					lastPosition = pageCount - 3;
					adapter.animateIndicator(fromPage, toPage);
				} else {

					// Settling on the first real page while lastPosition is still 0 would name dot
					// 0 both to grow and to shrink, so dot 1 is shrunk instead.
					if (position - 1 == 0 && lastPosition == 0) {
						lastPosition = 1;
					}
					// The real page index is the pager position minus the leading copy.
					fromPage = position - 1;
					toPage = lastPosition;
					lastPosition = position - 1;
					adapter.animateIndicator(fromPage, toPage);
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);

		// stop auto scrolling while touched and restart it on release
		if (stopScrollWhenTouch) {
			
			// Only a running loop is paused; a touch on an idle pager leaves it idle after
			// release.
			if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
				
				stoppedByTouch = true;
				stopAutoScroll();
				
			} else if (ev.getAction() == MotionEvent.ACTION_UP && stoppedByTouch) {
				
				stoppedByTouch = false;
				startAutoScroll();
			}
			
		}
		
		if (slideBorderMode == 2 || 
				slideBorderMode == 1) {
			lastTouchX = ev.getX();
			
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downTouchX = lastTouchX;
			}
			
			int currentItem = getCurrentItem();
			PagerAdapter adapter = getAdapter();
			int pageCount = adapter == null ? 0 : adapter.getCount();
			
			// swiping past the first or last page:
			//	hand over to the parent or jump to the other end.
			if ((currentItem == 0 && downTouchX <= lastTouchX) || 
					(currentItem == pageCount - 1 && downTouchX >= lastTouchX)) {
				
				if (slideBorderMode == 2) {
					// Mode 2 lets the parent take over the gesture.
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					if (pageCount > 1) {
						// pageCount - currentItem - 1 maps item 0 to the last item and the last
						// item to 0; with 5 pages, 0 goes to 4.
						setCurrentItem(pageCount - currentItem - 1, borderAnimation);
					}
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			
				return super.dispatchTouchEvent(ev);
			}
		}
		
		// keep the parent from intercepting, otherwise this view
		// does not receive ACTION_UP to start auto scroll.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
	


	/**
	 * Needs setAdapter to have stored a ViewPagerAdapter first. The message is posted even with
	 * one page or fewer, and each tick then does nothing but reschedule. Example first delay with
	 * default settings and a last scroller duration of 600 ms: 1500 + 600 / 6 * 1 = 1600 ms.
	 */
	public void startAutoScroll() {
		
		pageCount = adapter.getCount();
		if (pageCount > 1) {
			autoScrolling = true;
		} else {
			autoScrolling = false;
		}
		
		sendScrollMessage(
				(long) (interval + scroller.getDuration() / autoScrollDurationFactor * swipeScrollDurationFactor));
	}
	
	/**
	 * stop auto scroll
	 */
	public void stopAutoScroll() {
		autoScrolling = false;
		scrollHandler.removeMessages(0);
	}
	

	public int getDirection() {
		// Any value other than 0 reads back as 1, matching scrollToNext, which goes backwards only
		// for 0.
		return (direction == 0 ? 0: 1);
	}
	

	public long getInterval() {
		return interval;
	}
	

	public int getSlideBorderMode() {
		return slideBorderMode;
	}
	

	public void scrollToNext() {
		PagerAdapter adapter = getAdapter();
		int currentItem = getCurrentItem();
		int totalCount;
		// With no adapter or fewer than two pages there is nothing to scroll to.
		if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
			return;
		}
		
		int nextItem = (direction == 0 ? currentItem - 1 : currentItem + 1);
		
		// Example going forward with 5 pages from item 4: nextItem 5 equals the count, so with
		// cycle on the pager moves to item 0, animated only if borderAnimation is set.
		if (nextItem < 0) {
			if (cycle) {
				setCurrentItem(totalCount - 1, borderAnimation);
			}
		} else if (nextItem == totalCount) {
			if (cycle) {
				setCurrentItem(0, borderAnimation);
			}
		} else {
			setCurrentItem(nextItem, true);
		}
	}
	

	private void init() {
		scrollHandler = new ScrollHandler(this);
		replaceScroller();
	
	}
	
	/**
	 * reflect the mScroller property of ViewPager and replace it.
	 */
	private void replaceScroller() {
		try {
			// Reads ViewPager's private static sInterpolator so the new scroller eases the same
			// way, then installs it as mScroller. On any exception the stack trace is printed and
			// scroller stays null.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			
			
			scroller = new FactorScroller(getContext(), 
							(Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
					
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// The cast means any adapter set here must be a ViewPagerAdapter.
		this.adapter = (ViewPagerAdapter)getAdapter();
		pageCount = this.adapter.getCount();
	}
	
	
	/**
	 * duration factor used while scrolling automatically
	 * @param value
	 */
	public void setAutoScrollDurationFactor(double  value) {
		autoScrollDurationFactor = value;
	}
	
	public void setBorderAnimation(boolean animation) {
		this.borderAnimation = animation;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}
	
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	public void setScrollDurationFactor(int durationFactor) {
		// Lasts only until the next ScrollHandler tick, which sets the auto factor for its own
		// page change and then the swipe factor.
		scroller.setDurationFactor(durationFactor);
	}
	
	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}
	
	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}
	
	public void setSwipeScrollDurationFactor(double swipeScrollDurationFactor) {
		this.swipeScrollDurationFactor = swipeScrollDurationFactor;
	}

	
	private static class ScrollHandler extends Handler {

		/** do not make it a strong reference since it may lead a memory leak **/
		private final WeakReference<AutoScrollViewPager> viewPager;
		
		public ScrollHandler(AutoScrollViewPager viewPager) {
			this.viewPager = new WeakReference<AutoScrollViewPager>(viewPager);
		}	

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 0:
			/** get the viewPager instance to avoid NPE  **/
				AutoScrollViewPager pager = viewPager.get();
				if (pager != null) {
					// The auto factor is in force only around the programmatic page change, and
					// the swipe factor is put back straight after it for user drags.
					pager.scroller.setDurationFactor(pager.autoScrollDurationFactor);
					pager.scrollToNext();
					pager.scroller.setDurationFactor(pager.swipeScrollDurationFactor);
					
					// After a smooth page change, getDuration is that of the automatic scroll just
					// started, already scaled, so the next tick waits for it plus interval. The
					// loop repeats until stopAutoScroll removes the message or the pager is
					// collected.
					pager.sendScrollMessage(pager.interval + pager.scroller.getDuration());
				}
				break;
			default:
				break;
			}
		}
	}


}
