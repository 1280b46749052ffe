/*
 * Keeps a pull view just outside one edge of this LinearLayout, held there by a negative margin,
 * and reveals it by scrolling the layout's own content instead of moving the child.
 * setPullContentView measures and inserts the view and works out the thresholds.
 * onInterceptTouchEvent takes over a gesture once isScroll accepts its slope, its direction and
 * the position of the bound content view. onTouchEvent then feeds moves to handleMoveEvent; on
 * release, showPullView animates through the Scroller and computeScroll to the shown or hidden
 * offset. The fields distance, mCurrentDistance and isPullViewShow carry the state between calls,
 * and MyHandler reports each result to ScrollInsterface.
 */
package com.fenneLin.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 可向上、向下、向左、向右拉出pullview的布局。
 * 支持屏幕滑动和边缘滑动两种触发方式，可设置pullview的显示或隐藏比例、回弹距离、滑动斜率以及是否显示滑动过程。
 */
public class ScrollableLinearLayout extends LinearLayout implements View.OnTouchListener {

	/**
	 * Edge width in dp for Touch_Margin; init converts it to pixels, so at density 2 it becomes 80
	 * px in mMarginThreshold.
	 */
	private static final int MARGIN_THRESHOLD = 40;

	/**
	 * DOWN keeps the pull view above the top edge, and its offsets are negative Y. UP keeps it
	 * below the bottom with positive Y. LEFT keeps it past the right edge with positive X, and
	 * RIGHT keeps it past the left edge with negative X.
	 */
	public static final int PULL_DIRECTION_DOWN = 10;
	public static final int PULL_DIRECTION_LEFT = 12;
	public static final int PULL_DIRECTION_RIGHT = 13;
	// 滑动方向向上
	public static final int PULL_DIRECTION_UP = 11;

	/**
	 * Settle modes passed to showPullView: AUTO decides from the release distance, while the two
	 * forced modes always animate to one end.
	 */
	private static final int SHOW_HEADER_TYPE_AUTO = 1;
	private static final int SHOW_HEADER_TYPE_FORCE_HIDDEN = 3;
	private static final int SHOW_HEADER_TYPE_FORCE_SHOW = 2;

	/**
	 * Touch modes are read only by isScroll, for horizontal directions while the pull view is
	 * hidden.
	 */
	public static final int Touch_Fullscreen = 0x01;

	public static final int Touch_Margin = 0x02;
	// 任何滑动方式都无法滑动
	public static final int Touch_None = 0x00;

	/**
	 * Signed offset along the pull axis, as computed by the last handleMoveEvent or set to the
	 * settle target by showPullView; movePostCheck and showPullView read it as the release
	 * position.
	 */
	private int distance;
	/**
	 * Set by showPullContentView and cleared by MyHandler when the settle message arrives; while
	 * either force flag is set, touches are swallowed without effect.
	 */
	boolean isForceHidden;

	boolean isForceShow;

	/**
	 * Whether the pull view counts as shown; showPullView updates it only after comparing it with
	 * the new state.
	 */
	private boolean isPullViewShow;

	/**
	 * True from ACTION_DOWN until the finger leaves the touch slop, so tiny moves reaching
	 * onTouchEvent do not start a drag.
	 */
	private boolean mAlwaysInTapRegion;

	// 当前滑动距离
	private int mCurrentDistance;

	// 动画持续时间
	private int mDuration;

	/**
	 * Delivers the show and hide callbacks on the looper, with a delay when a settle animation is
	 * running.
	 */
	private MyHandler mHandler;

	// 用于xml中滑动view布局的添加
	private LayoutInflater mInflater;

	/**
	 * Raw screen coordinates of the down point, used for slop and slope tests and for the edge
	 * check; mLastDownX and mLastDownY hold local coordinates used for drag distance.
	 */
	private int mLastMotionX;
	// 最后一次再按下位置
	private int mLastMotionY;

	/**
	 * Pixel width of the edge strip for Touch_Margin; setTouchMargin replaces the default.
	 */
	private int mMarginThreshold;

	/**
	 * When set, onTouchEvent hands every event to it and skips the built-in drag.
	 */
	private OuterTouchDelegate mOuterTouchDelegate;

	// headview
	private View mPullView;

	// head高度
	private int mPullViewHeight;

	// 滑动回调接口
	ScrollInsterface mScrollInterface;
	/**
	 * Drives the settle animation; computeScroll pulls each frame from it.
	 */
	private Scroller mScroller;

	/**
	 * Platform touch slop in pixels; movement below it in both axes is treated as a tap.
	 */
	private int mTouchSlop;

	// 滑动隐藏距离间隔，用于松手后的回弹距离(根据设定距离)
	private int mHiddenGap = 0;
	// 根据HeadView.length的比例进行的设置
	private double mHiddenGapRatio = 0;
	// head移动路径，默认为DIRECTION_DOWM
	private int mPullDirection = 10;
	/**
	 * When false, neither interception nor drag runs; setScrollable also switches the layout
	 * between hidden-edge and inline.
	 */
	private boolean isScrollable = true;
	// 按下后是否触摸在pullview上
	private boolean isTouchOnPullView = false;
	
	/**
	 * Read by onTouch: when true, a gesture that starts on the pull view can still be intercepted.
	 */
	private boolean isTouchPullViewCanScroll = false;

	/**
	 * When false, initPullView reads the pull view's current measured size instead of measuring it
	 * first.
	 */
	private boolean isMeasurePullView = true;
	// 是否显示滑动过程
	private boolean isShowMovePath = true;
	// 松手后pullview的显示方式
	private int mShowPullViewType = SHOW_HEADER_TYPE_AUTO;
	// 显示的比例
	private double mShowRatio = 1;
	// 隐藏的比例
	private double mHiddenRatio = 1;
	// 横向滑动阈值
	private double mHorizalSlope = 1;
	// 竖向滑动阈值
	private double mVerticalSlope = 0.8;
	// 触发touch方式　默认为全屏
	private int mTouchMode = Touch_Fullscreen;

	/**
	 * Largest drag offset in pixels; initPullView and requestHeadViewLayoutHeight reset it to the
	 * pull view size.
	 */
	private int maxPullOutHeight;
	// 为了进行最高值验证而用的支持变量
	private int minHiddenPullViewHeight;
	/**
	 * Release offset beyond which the view shows; initPullView defaults it to two thirds of the
	 * size, e.g. 100 of 150 px.
	 */
	private int minShowPullViewHeight;
	/**
	 * Local down coordinates; they are reset to 0 on release and when a delegate takes the event.
	 */
	private float mLastDownY = 0;
    private float mLastDownX = 0;
    /**
     * Offset = half the finger travel since down + mCurrentDistance, plus mHiddenGap in the pull
     * sign, clamped to maxPullOutHeight. Example for DOWN with gap 20 and max 150: a 100 px drag
     * down from rest gives deltaY -100, distance -50, then -70.
     */
    void handleMoveEvent(MotionEvent event){
    	if(PULL_DIRECTION_DOWN==mPullDirection){
    		int deltaY = (int) (mLastDownY-event.getY());
			// 滑动距离减半，降低拉动的灵敏度
			distance = deltaY/2;
			distance += mCurrentDistance;
			// A drag past the rest position pins content at -mHiddenGap and returns before
			// movePostCheck, so no callback fires for it.
			if (distance > 0) {
				distance = 0;
				distance -= mHiddenGap;
				scroll(0, distance);
				return ;
			}
			// The gap is added only while the finger is below its down point.
			if (deltaY < 0) {
				distance -= mHiddenGap;
			}
			// Caps the pull at maxPullOutHeight; with 150, a computed -200 becomes -150.
			distance = Math.max(distance, maxPullOutHeight * -1);
			scroll(0, distance);
    	}else if(PULL_DIRECTION_UP==mPullDirection){
    		distance = (int) (mLastDownY-event.getY());
			distance /= 2;
			distance += mCurrentDistance;
			// UP, LEFT and RIGHT pin at 0 rather than at the gap when pushed past rest; they add
			// the gap on every other move.
			if (distance <= 0) {
				distance=0;
				scroll(0, 0);
				return;
			}
			distance += mHiddenGap;
			distance = Math.min(distance, maxPullOutHeight * 1);
			scroll(0, distance);
    	}else if(PULL_DIRECTION_LEFT==mPullDirection){
    		distance = (int) (mLastDownX-event.getX());
			distance /= 2;
			distance += mCurrentDistance;
			if (distance <= 0) {
				distance=0;
				scroll(0, 0);
				return;
			}
			distance += mHiddenGap;
			distance = Math.min(distance, maxPullOutHeight * 1);
			scroll(distance, 0);
 		}else if(PULL_DIRECTION_RIGHT==mPullDirection){
    		distance = (int) (mLastDownX-event.getX());
			distance /= 2;
			distance += mCurrentDistance;
			if (distance >= 0) {
				distance=0;
				scroll(0, 0);
				return;
			}
			distance -= mHiddenGap;
			distance = Math.max(distance, maxPullOutHeight * -1);
			scroll(distance, 0);
 		}
    	// Reached only by moves not pinned at rest, so listeners hear on each move whether a
    	// release now would show.
    	movePostCheck();
    }
    
    
	/**
	 * what 0 means hidden and 1 means shown; obj carries whether the state flipped, and a null obj
	 * counts as false.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			boolean isChange = false;
			// The settle has ended, so a forced show or hide no longer blocks touch handling.
			isForceHidden = isForceShow = false;
			if(msg.obj != null){
				isChange = (Boolean) msg.obj;
			}
			switch (what) {
			case 0:	
				onPreHidden(isChange);
				break;
			case 1:
				onPreShow(isChange);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Both constructors share init; the XML constructor reads no custom attributes.
	 */
	public ScrollableLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	/**
	 * Tests each ratio for lying strictly inside (0,1): 1 = both inside, 2 = neither, 3 = show
	 * only, 4 = hidden only. A NaN fails both tests and yields -1, which matches no case in
	 * setShowOrHiddenPullViewRatio.
	 */
	private int checkRatio(double mShowRatio2, double mHiddenRatio2) {
		if ((0 < mShowRatio2 && mShowRatio2 < 1)
				&& (0 < mHiddenRatio2 && mHiddenRatio2 < 1)) {
			return 1;
		} else if ((0 >= mShowRatio2 || mShowRatio2 >= 1)
				&& (0 >= mHiddenRatio2 || mHiddenRatio2 >= 1)) {
			return 2;
		} else if ((0 < mShowRatio2 && mShowRatio2 < 1)
				&& (0 >= mHiddenRatio2 || mHiddenRatio2 >= 1)) {
			return 3;
		} else if ((0 >= mShowRatio2 || mShowRatio2 >= 1)
				&& (0 < mHiddenRatio2 && mHiddenRatio2 < 1)) {
			return 4;
		} else {
			return -1;
		}
	}

	/**
	 * Size along the pull axis, from the last measure; it is 0 if the view is unmeasured or the
	 * direction is unknown.
	 */
	private int getPullViewHieght() {
		int valueHieght = 0;
		if (PULL_DIRECTION_DOWN == mPullDirection
				|| PULL_DIRECTION_UP == mPullDirection) {
			valueHieght = mPullView.getMeasuredHeight();
		} else if (PULL_DIRECTION_LEFT == mPullDirection
				|| PULL_DIRECTION_RIGHT == mPullDirection) {
			valueHieght = mPullView.getMeasuredWidth();
		}
		return valueHieght;
	}

	/**
	 * Sets a 200 ms settle time and converts the edge threshold from dp to pixels.
	 */
	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		mScroller = new Scroller(context);
		mHandler = new MyHandler();
		mDuration = 200;
		isPullViewShow = false;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginThreshold = ((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MARGIN_THRESHOLD, context
						.getResources().getDisplayMetrics()));
	}

	/**
	 * The touch listener goes on the whole subtree so that onTouch can flag gestures that start on
	 * the pull view. Thresholds come from the measured size, and any ratio stored before the size
	 * was known becomes mHiddenGap here if no pixel gap is set.
	 */
	private void initPullView(boolean isShow) {
		if (isMeasurePullView) {
			measureView(mPullView);
		}
		setViewTouchListener(mPullView);
		int showY = 0;
		int showX = 0;
		int hiddenY = 0;
		int hiddenX = 0;
		mPullViewHeight = getPullViewHieght();
		maxPullOutHeight = mPullViewHeight;
		// Integer math: a 150 px view gives show 100 and hidden 50; a 100 px view gives show 66
		// and hidden 34.
		minShowPullViewHeight = ((int) ((double) (mPullViewHeight * 2) / 3D));
		minHiddenPullViewHeight = mPullViewHeight - minShowPullViewHeight;
		if (0 == mHiddenGap) {
			setmHiddenGap(mHiddenGapRatio);
		}
		// addView rejects a child that still has a parent, so a view reused across calls is
		// detached first.
		if (mPullView.getParent() != null) {
			((ViewGroup) mPullView.getParent()).removeView(mPullView);
		}
		if (PULL_DIRECTION_DOWN == mPullDirection) {
			LayoutParams lp = new LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					mPullViewHeight);
			lp.topMargin = -mPullViewHeight;
			lp.leftMargin = 0;
			// DOWN and RIGHT insert the view as the first child; UP and LEFT append it.
			addView(mPullView, 0, lp);
			showY = -mPullViewHeight;
			hiddenY = -mHiddenGap;
		} else if (PULL_DIRECTION_UP == mPullDirection) {
			LayoutParams lp = new LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					mPullViewHeight);
			lp.gravity = Gravity.BOTTOM;
			lp.bottomMargin = -mPullViewHeight;
			lp.leftMargin = 0;
			addView(mPullView, lp);
			showY = mPullViewHeight;
			hiddenY = mHiddenGap;
		} else if (PULL_DIRECTION_LEFT == mPullDirection) {
			LayoutParams lp = new LayoutParams(mPullViewHeight,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.RIGHT;
			lp.rightMargin = -mPullViewHeight;
			lp.topMargin = 0;
			addView(mPullView, lp);
			showX = mPullViewHeight;
			hiddenX = mHiddenGap;
		} else if (PULL_DIRECTION_RIGHT == mPullDirection) {
			LayoutParams lp = new LayoutParams(mPullViewHeight,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.LEFT;
			lp.leftMargin = -mPullViewHeight;
			lp.topMargin = 0;
			addView(mPullView, 0, lp);
			showX = -mPullViewHeight;
			hiddenX = -mHiddenGap;
		}
		requestLayout();
		// A shown start sets mCurrentDistance so the next drag begins from the full offset. A
		// hidden start leaves the offset at ±mHiddenGap, which exposes that many pixels.
		if (isShow) {
			isPullViewShow = true;
			// 只有滑动方向上的偏移不为0
			mCurrentDistance = showX + showY;
			scrollTo(showX, showY);
			sendMessage(1, true, 0);
		} else {
			if (mHiddenGap != 0) {
				scrollTo(hiddenX, hiddenY);
			}
			// Duration 0 posts the message without delay; the callback still runs later, from the
			// looper.
			sendMessage(0, true, 0);
		}
	}

	/**
	 * Called with (dy, dx) from the down point. Vertical pulls need |dy|/|dx| at least
	 * mVerticalSlope: dy 30, dx 20 gives 1.5 and passes; dy 10, dx 20 gives 0.5 and fails. dx 0
	 * gives Infinity, which passes.
	 */
	private boolean isScroll(int firstInterval, int secondInterval,
			boolean isHeadViewShow) {
		boolean isScroll = false;
		boolean isUpperOrigniented = PULL_DIRECTION_DOWN == mPullDirection
				|| PULL_DIRECTION_UP == mPullDirection;
		if (isUpperOrigniented) {
			// isUp holds whether the direction is PULL_DIRECTION_DOWN, so the list must be at its
			// top; otherwise it must be at its bottom.
			boolean isUp = PULL_DIRECTION_DOWN == mPullDirection;
			int firstAbsInternal = Math.abs(firstInterval);
			int secondAbsInternal = Math.abs(secondInterval);
			// 因为上下滑动默认slope<0.8滑动阈值，所以判断范围应该是大于0.8
			if (!((double) firstAbsInternal / secondAbsInternal < mVerticalSlope)) {
				// While shown, any move steep enough is taken, whichever way it goes.
				if (isHeadViewShow) {
					isScroll = true;
				} else {
					View scrollBindView = getScrollContentView();
					// With no bound view, a hidden vertical pull is never intercepted.
					if (null != scrollBindView) {
						if (scrollBindView instanceof AbsListView) {
							AbsListView lv = (AbsListView) scrollBindView;
							final int firstVisiblePos = lv
									.getFirstVisiblePosition();
							final int childCount = lv.getChildCount();
							final int visibleItemCount = childCount;
							final int firstVisibleTop = childCount > 0 ? lv
									.getChildAt(0).getTop() : 0;

							if (isUp) {
								final int firstVisibleItem = firstVisiblePos;
								final int childCount2 = visibleItemCount;
								final int firstVisibleItemTop = firstVisibleTop;
								isScroll = isScrollDirectionRight(firstInterval)
										&& (childCount2 <= 0 || (firstVisibleItem == 0 && firstVisibleItemTop >= lv
												.getPaddingTop()));
							} else {
								// getChildAt(-1) returns null for an empty list, and the
								// childCount test short-circuits before it is used. The bottom is
								// compared with this layout's height, not the list's.
								final int lastVisibleItem = lv.getLastVisiblePosition();
								final View bottomChildView = lv
										.getChildAt(childCount - 1);
								isScroll = isScrollDirectionRight(firstInterval)
										&& (childCount <= 0 || (lastVisibleItem == lv
												.getCount() - 1 && bottomChildView
												.getBottom() <= ScrollableLinearLayout.this
												.getHeight() - lv.getPaddingBottom()));
							}
						} else if (scrollBindView instanceof ViewGroup) {
							if (scrollBindView instanceof ScrollView) {
								ScrollView sv = (ScrollView) scrollBindView;
								// For DOWN the ScrollView must be at scrollY 0; for UP it must be
								// scrolled to its child's bottom plus padding minus its height.
								isScroll = isUp ? isScrollDirectionRight(firstInterval)
										&& sv.getScrollY() <= 0
										: isScrollDirectionRight(firstInterval)
												&& sv.getScrollY() >= (sv.getChildCount() > 0 ? sv.getChildAt(0).getBottom()
														+ sv.getPaddingBottom() : 0) - sv.getHeight();
							} else {
								isScroll = isScrollDirectionRight(firstInterval);
							}
						} else {
							isScroll = isScrollDirectionRight(firstInterval);
						}
					}
				}
			}

		} else if (PULL_DIRECTION_RIGHT == mPullDirection
				|| PULL_DIRECTION_LEFT == mPullDirection) {
			// 如果滑动方向超过了阈值，那么不允许滑动。
			if (!((double) Math.abs(firstInterval) / Math.abs(secondInterval) > mHorizalSlope)) {
				if (isHeadViewShow) {
					// While shown, only moves against the reveal direction, including dx 0, are
					// taken, so the view can be pushed back.
					isScroll = !isScrollDirectionRight(secondInterval);
				} else {
					// 边缘滑动时只有从对应边缘开始的滑动才有效
					if (mTouchMode == Touch_Margin) {
						if (PULL_DIRECTION_RIGHT == mPullDirection
								&& mLastMotionX > getLeft() + mMarginThreshold) {
							return false;
						}
						if (PULL_DIRECTION_LEFT == mPullDirection
								&& mLastMotionX < getRight()
										- mMarginThreshold) {
							return false;
						}
					} else if (mTouchMode == Touch_None) {
						return false;
					}
					View scrollBindView = getScrollContentView();
					if (null != scrollBindView) {
						if (scrollBindView instanceof AbsListView) {
							isScroll = isScrollDirectionRight(secondInterval);
						} else if (scrollBindView instanceof ViewGroup) {
							if (scrollBindView instanceof ScrollView) {
								isScroll = isScrollDirectionRight(secondInterval);
							} else if (scrollBindView instanceof ViewPager) {
								ViewPager vp = (ViewPager) scrollBindView;
								boolean top = false;
								if (vp.getTag() == null) {
									top = true;
								} else if (((Integer) vp.getTag()) == 0) {
									top = true;
								}
								if (top) {
									isScroll = isScrollDirectionRight(secondInterval);
								} else {
									isScroll = false;
								}
							} else {
								isScroll = isScrollDirectionRight(secondInterval);
							}
						} else {
							isScroll = isScrollDirectionRight(secondInterval);
						}
					}
				}
			}
		}
		return isScroll;
	}

	/**
	 * True when the sign of interval matches the reveal drag: positive for DOWN and RIGHT,
	 * negative for UP and LEFT. An unknown direction gives false.
	 */
	private boolean isScrollDirectionRight(int interval) {
		boolean isRight = false;
		if (PULL_DIRECTION_DOWN == mPullDirection
				|| PULL_DIRECTION_RIGHT == mPullDirection) {
			isRight = interval > 0;
		} else if (PULL_DIRECTION_UP == mPullDirection
				|| PULL_DIRECTION_LEFT == mPullDirection) {
			isRight = interval < 0;
		}
		return isRight;
	}

	/**
	 * A positive layout height measures exactly; any other height is unbounded, so the view takes
	 * its natural height. The width spec is derived from a zero parent spec.
	 */
	private void measureView(View child) {
		android.view.ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Stops any running settle so the drag takes over, then applies the AUTO rule without
	 * animating. Example with size 150, show 100, hidden 50: hidden at 120 shows; shown at 90
	 * hides, since 90 does not exceed 100.
	 */
	private void movePostCheck() {
		mScroller.forceFinished(true);
		boolean isShow = false;
		int distanceNow = distance;
		if (PULL_DIRECTION_DOWN == mPullDirection
				|| PULL_DIRECTION_UP == mPullDirection) {
			if (Math.abs(distanceNow) > minShowPullViewHeight
					&& (!isPullViewShow || Math.abs(distanceNow) > (mPullViewHeight - minHiddenPullViewHeight))) {
				isShow = true;
			}
		} else if (PULL_DIRECTION_RIGHT == mPullDirection
				|| PULL_DIRECTION_LEFT == mPullDirection) {
			if (Math.abs(distanceNow) > minShowPullViewHeight
					&& (!isPullViewShow || Math.abs(distanceNow) > mPullViewHeight
							- minHiddenPullViewHeight)) {
				isShow = true;
			}
		}
		if (isShow) {
			// The XOR tells the listener whether the state would flip relative to isPullViewShow.
			onPreShow(isShow ^ isPullViewShow);
		} else {
			onPreHidden(isShow ^ isPullViewShow);
		}
	}

	/**
	 * Turns the pull view into an ordinary inline child: no negative margin, size = height (or its
	 * current size when 0), content scroll 0.
	 */
	private void restoreLayout(int height) {
		LayoutParams lp = (LayoutParams) mPullView.getLayoutParams();
		if (height == 0) {
			height = lp.height;
		}
		if (PULL_DIRECTION_DOWN == mPullDirection) {
			lp.topMargin = 0;
			lp.height = height;
		} else if (PULL_DIRECTION_UP == mPullDirection) {
			lp.bottomMargin = 0;
			lp.height = height;
		} else if (PULL_DIRECTION_LEFT == mPullDirection) {
			lp.rightMargin = 0;
			lp.width = height;
		} else if (PULL_DIRECTION_RIGHT == mPullDirection) {
			lp.leftMargin = 0;
			lp.width = height;
		}
		requestLayout();
		scrollTo(0, 0);
	}

	/**
	 * Any positive duration delays by mDuration; the argument is only tested against zero.
	 */
	private void sendMessage(int arg, Object obj, int duration) {
		Message msg = Message.obtain();
		msg.what = arg;
		msg.obj = obj;
		if (duration > 0) {
			mHandler.sendMessageDelayed(msg, mDuration);
		} else {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Reapplies the hidden-edge margins from the stored size, then the shown or hidden offset as
	 * initPullView does, without adding the view again.
	 */
	private void setLayout(boolean isShowPullView) {
		int showY = 0;
		int showX = 0;
		int hiddenY = 0;
		int hiddenX = 0;
		LayoutParams lp = (LayoutParams) mPullView.getLayoutParams();
		if (PULL_DIRECTION_DOWN == mPullDirection) {
			lp.topMargin = -mPullViewHeight;
			lp.leftMargin = 0;
			showY = -mPullViewHeight;
			hiddenY = -mHiddenGap;
		} else if (PULL_DIRECTION_UP == mPullDirection) {
			lp.gravity = Gravity.BOTTOM;
			lp.bottomMargin = -mPullViewHeight;
			lp.leftMargin = 0;
			showY = mPullViewHeight;
			hiddenY = mHiddenGap;
		} else if (PULL_DIRECTION_LEFT == mPullDirection) {
			lp.gravity = Gravity.RIGHT;
			lp.rightMargin = -mPullViewHeight;
			lp.topMargin = 0;
			showX = mPullViewHeight;
			hiddenX = mHiddenGap;
		} else if (PULL_DIRECTION_RIGHT == mPullDirection) {
			lp.gravity = Gravity.LEFT;
			lp.leftMargin = -mPullViewHeight;
			lp.topMargin = 0;
			showX = -mPullViewHeight;
			hiddenX = -mHiddenGap;
		}
		requestLayout();
		if (isShowPullView) {
			isPullViewShow = true;
			// 只有滑动方向上的偏移不为0
			mCurrentDistance = showX + showY;
			scrollTo(showX, showY);
			sendMessage(1, true, 0);
		} else {
			if (mHiddenGap != 0) {
				scrollTo(hiddenX, hiddenY);
			}
			sendMessage(0, true, 0);
		}
	}

	private void setScrollEnable(boolean isScrollable) {
		if (isScrollable) {
			setLayout(isPullViewShow);
		} else {
			restoreLayout(0);
		}
	}

	/**
	 * Recurses through nested groups; returning false in onTouch leaves each view's own handling
	 * intact, though it replaces any touch listener the views had.
	 */
	private void setViewTouchListener(View topParent) {
		topParent.setOnTouchListener(this);
		if (topParent instanceof ViewGroup) {
			int size = ((ViewGroup) topParent).getChildCount();
			for (int i = 0; i < size; i++) {
				View v = ((ViewGroup) topParent).getChildAt(i);
				if (v instanceof ViewGroup) {
					setViewTouchListener(v);
				} else {
					v.setOnTouchListener(this);
				}
			}
		}
	}

	/**
	 * 设置滑动方式：Touch_Fullscreen 整个控件内均可触发滑动，Touch_Margin 只在设定的边缘范围内触发滑动，
	 * Touch_None 不可滑动
	 * 
	 * @param touchMode
	 *            滑动方式
	 */
	public void SetTouchMode(int touchMode) {
		this.mTouchMode = touchMode;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * 获取动画效果持续时间
	 * 
	 * @return
	 */
	public long getDuration() {
		return mDuration;
	}

	/**
	 * 获取头部view
	 * 
	 * @return
	 */
	public View getPullContentView() {
		return mPullView;
	}

	/**
	 * 获取头部view的高度
	 * 
	 * @return int 高度px值
	 */
	public int getPullViewDistance() {
		return mPullViewHeight;
	}

	/**
	 * Supplies the content view whose scroll position isScroll checks; it is null without a
	 * ScrollInsterface.
	 */
	public View getScrollContentView() {
		return null == mScrollInterface ? null : mScrollInterface
				.getCurrentScrollBindView();
	}

	public int getmHiddenGap() {
		return mHiddenGap;
	}


	public double getmHorizalSlope() {
		return mHorizalSlope;
	}

	public int getmPullDirection() {
		return mPullDirection;
	}


	public double getmVerticalSlope() {
		return mVerticalSlope;
	}

	/**
	 * 设置是否测量头部view
	 * 
	 * @param isMeasurePullView
	 */
	public void isMeasureHeadView(boolean isMeasurePullView) {
		this.isMeasurePullView = isMeasurePullView;
	}

	/**
	 * pull view是否显示
	 * 
	 * @return
	 */
	public boolean isPullViewShow() {
		return isPullViewShow;
	}

	/**
	 * 获取是否可滚动
	 * @return
	 */
	public boolean isScrollable() {
		return isScrollable;
	}


	public boolean isTouchPullViewCanScroll() {
		return isTouchPullViewCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean isIntercept = false;
		// Disabled or forced states leave every event to the children.
		if (!isScrollable||isForceHidden||isForceShow) {
			return false;
		}
		final int action = event.getAction();
		final int xPos = (int) event.getRawX();
		final int yPos = (int) event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 记录下拉的位置
			mLastDownX=event.getX();
			mLastDownY=event.getY();
			mLastMotionY = yPos;
			mLastMotionX = xPos;
			isTouchOnPullView = false;
			mAlwaysInTapRegion = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// 处理拦截move事件,对touch范围进行分析
			int firstYInternal = yPos - mLastMotionY;
			int firstXInternal = xPos - mLastMotionX;
			// Under the slop in both axes the move stays with the children.
			if (Math.abs(firstYInternal) < mTouchSlop
					&& Math.abs(firstXInternal) < mTouchSlop) {
				break;
			}
			mAlwaysInTapRegion=false;
			// Once this returns true, the rest of the gesture goes to onTouchEvent.
			isIntercept = isScroll(firstYInternal, firstXInternal,
					isPullViewShow)&&!isTouchOnPullView;
			break;
		}
		return isIntercept;
	}

	void onPreHidden(boolean isChangeDentity) {
		if (null != mScrollInterface) {
			mScrollInterface.onPreHidden(isChangeDentity);
		}
	}

	void onPreShow(boolean isChangeDentity) {
		if (null != mScrollInterface)
			mScrollInterface.onPreShow(isChangeDentity);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(isTouchPullViewCanScroll){
			isTouchOnPullView=false;
		}else{
			isTouchOnPullView=true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isForceHidden||isForceShow||!isScrollable) {
			return true;
		}
		if(mOuterTouchDelegate!=null){
			mLastDownY = 0;
			mLastDownX = 0;
			// 交由外部代理处理touch事件
			return mOuterTouchDelegate.onTouchEvent(event);
		}
		int firstXInternal,firstYInternal;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Still true only when events arrive here without interception, for example when no
			// child consumed the down; a drag starts only after the slop.
			if (mAlwaysInTapRegion) {
				firstYInternal = (int) (event.getRawY() - mLastMotionY);
				firstXInternal = (int) (event.getRawX() - mLastMotionX);
				if (Math.abs(firstYInternal) < mTouchSlop && Math.abs(firstXInternal) < mTouchSlop) {
					break;
				}
				mAlwaysInTapRegion = false;
			}
				 handleMoveEvent(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手时根据滑动距离通知显示或隐藏
			movePostCheck();
			mLastDownY = 0;
			mLastDownX = 0;
			showPullView(mShowPullViewType);
        	break;
		}
		return true;
	}

	/**
	 * 设置headview的高度
	 * 
	 * @param pullViewHeight
	 *            高度px值
	 */
	public void requestHeadViewLayoutHeight(int pullViewHeight) {
		int y=0,x=0;
		this.mPullViewHeight = pullViewHeight;
		maxPullOutHeight = mPullViewHeight;
		setShowOrHiddenPullViewRatio(mShowRatio, mHiddenRatio);
		if (!isScrollable) {
			restoreLayout(pullViewHeight);
		}else{
			LayoutParams lp = (LayoutParams) mPullView.getLayoutParams();
			if (PULL_DIRECTION_DOWN == mPullDirection) {
				lp.height = pullViewHeight;
				lp.topMargin = -mPullViewHeight;
				y = -this.mPullViewHeight;
			} else if (PULL_DIRECTION_UP == mPullDirection) {
				lp.height = pullViewHeight;
				lp.bottomMargin = -mPullViewHeight;
				y = this.mPullViewHeight;
			} else if (PULL_DIRECTION_LEFT == mPullDirection) {
				lp.width = pullViewHeight;
				lp.rightMargin = -mPullViewHeight;
				x = this.mPullViewHeight;
			} else if (PULL_DIRECTION_RIGHT == mPullDirection) {
				lp.width = pullViewHeight;
				lp.leftMargin = -mPullViewHeight;
				x = -this.mPullViewHeight;
			}
				if(isPullViewShow){
					// 只有滑动方向上的偏移不为0
					mCurrentDistance = x + y;
					scrollTo(x, y);
				}
		}
	}

	/**
	 * With isShowMovePath false the drag still updates distance, but the content does not move.
	 */
	void scroll(int scrollX, int scrollY) {
		if (isShowMovePath) {
			scrollTo(scrollX, scrollY);
		}
	}

	/**
	 * 设置滑动动画持续时间,一般作为展示过程动画时间
	 * 
	 * @param duration
	 *            持续时间，单位ms
	 */
	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	/**
	 * 设置下滑高度比率
	 * 
	 * @param ratio
	 *            以当前 pullheight高度为基准
	 */
	public void setMaxPullDownHeightRatio(double ratio) {
		// Needs the pull size first: 150 × 1.5 gives 225. initPullView and
		// requestHeadViewLayoutHeight overwrite it.
		maxPullOutHeight = (int) (mPullViewHeight * ratio);
	}

	public void setMyTouchDelegate(OuterTouchDelegate otD) {
		this.mOuterTouchDelegate = otD;
	}

	/**
	 * 设置头部view
	 * 
	 * @param layoutId
	 * @param isShow
	 */
	public void setPullContentView(int layoutId,boolean isShow) {
		// Inflating with this as parent but not attached gives the view this layout's params;
		// initPullView adds it.
		mPullView = mInflater.inflate(layoutId, this, false);
		initPullView(isShow);
	}

	/**
	 * 设置头部view
	 * 
	 * @param view
	 * @param isShow
	 */
	public void setPullContentView(View view,boolean isShow) {
		mPullView = view;
		initPullView(isShow);
	}

	/**
	 * 设置是否可滑动
	 * 
	 * @param isScrollable
	 */
	public void setScrollable(boolean isScrollable) {
		// Acts only on a real change; the layout switches between hidden-edge and inline.
		if (this.isScrollable != isScrollable) {
			this.isScrollable = isScrollable;
			setScrollEnable(isScrollable);
		}
	}

	/**
	 * 设置是否可滑动
	 * 
	 * @param isScrollable
	 * @param needAnimation
	 */
	public void setScrollable(boolean isScrollable, boolean needAnimation) {
		if (needAnimation) {
			setScrollable(isScrollable);
		} else {
			// Without animation only the flag changes; margins and scroll stay as they were.
			this.isScrollable = isScrollable;
		}
	}

	/**
	 * 设置是否显示滑动过程
	 * 
	 * @param isShowMove
	 */
	public void setShowMovePath(boolean isShowMove) {
		// When false, AUTO settles are not animated either; forced shows and hides still are.
		this.isShowMovePath = isShowMove;
	}

	/**
	 * 设置headview的可显示和可隐藏的高度，只有小于headview高度的值才会生效
	 * 
	 * @param isShowHeight
	 * @param isUnShowHeight
	 */
	public void setShowOrHiddenPullViewGap(int isShowHeight,
			int isUnShowHeight) {
		// Values at or above the pull size are ignored. A later initPullView, or a ratio inside
		// (0,1) applied by requestHeadViewLayoutHeight, overwrites them.
		if (mPullViewHeight > isShowHeight) {
			this.minShowPullViewHeight = isShowHeight;
		}
		if (mPullViewHeight > isUnShowHeight) {
			this.minHiddenPullViewHeight = isUnShowHeight;
		}
	}

	/**
	 * 设置PullViewHeight可显示和隐藏的比例，范围(0,1)，超出范围的比例不生效
	 * 
	 * @param showRatio
	 * @param hiddenRatio
	 */
	public void setShowOrHiddenPullViewRatio(double showRatio,
			double hiddenRatio) {
		// Ratios are stored so requestHeadViewLayoutHeight can reapply them. With size 150 and
		// only show 0.6 valid, show becomes 90 and hidden 60; if neither is valid, the thresholds
		// are kept.
		mShowRatio = showRatio;
		mHiddenRatio = hiddenRatio;
		switch (checkRatio(showRatio, hiddenRatio)) {
		case 1:
			minShowPullViewHeight = ((int) (mPullViewHeight * showRatio));
			minHiddenPullViewHeight = ((int) (mPullViewHeight * hiddenRatio));
			break;
		case 2:
			break;
		case 3:
			minShowPullViewHeight = ((int) (mPullViewHeight * showRatio));
			minHiddenPullViewHeight = mPullViewHeight - minShowPullViewHeight;
			break;
		case 4:
			minHiddenPullViewHeight = ((int) (mPullViewHeight * hiddenRatio));
			minShowPullViewHeight = mPullViewHeight - minHiddenPullViewHeight;
			break;
		}
	}

	/**
	 * 设置滑动模式需要的边距
	 * 
	 * @param marginThreshold
	 *            ： 边缘触发距离，当设置为边缘滑动时有效
	 */
	public void setTouchMargin(int marginThreshold) {
		// Pixels, not dp.
		this.mMarginThreshold = marginThreshold;
	}

	/**
	 * 设置触摸pullview时是否仍可拖动，默认为false
	 * 
	 * @param isTouchPullViewCanScroll
	 */
	public void setTouchPullViewCanScroll(boolean isTouchPullViewCanScroll) {
		this.isTouchPullViewCanScroll = isTouchPullViewCanScroll;
	}

	/**
	 * 设置除显示距离以外的回弹距离占据整个headview的高度的百分比 范围为(0,1)
	 * 
	 * @param ratioHiddenPullViewGap
	 */
	public void setmHiddenGap(double ratioHiddenPullViewGap) {
		// Before the size is known, only the ratio is stored for initPullView to apply. Afterwards
		// a ratio inside (0,1) sets the gap at once (150 × 0.2 = 30); any other value is ignored.
		if (0 != mPullViewHeight) {
			if (0 < ratioHiddenPullViewGap && ratioHiddenPullViewGap < 1) {
				mHiddenGap = ((int) (mPullViewHeight * ratioHiddenPullViewGap));
			}
		} else {
			mHiddenGapRatio = ratioHiddenPullViewGap;
		}
	}

	/**
	 * 设置除显示距离以外的回弹距离
	 * 
	 * @param mHiddenPullViewGap
	 */
	public void setmHiddenGap(int mHiddenPullViewGap) {
		// Pixels; a nonzero gap makes initPullView skip the stored ratio.
		this.mHiddenGap = mHiddenPullViewGap;
	}

	/**
	 * 设置认定为水平滑动斜率，越大越容易水平滑动
	 * 
	 * @param mHorizalSlope
	 */
	public void setmHorizalSlope(double mHorizalSlope) {
		this.mHorizalSlope = mHorizalSlope;
	}

	/**
	 * 一般不会更改此方法
	 * 
	 * @param mPullDirection
	 */
	public void setmPullDirection(int mPullDirection) {
		// Read wherever the view is placed or dragged, so set it before setPullContentView;
		// changing it later does not move an inserted view.
		this.mPullDirection = mPullDirection;
	}

	/**
	 * 设置跟scrollablelinearlayout相关的回调listener
	 * 
	 * @param mScrollInterface
	 */
	public void setmScrollInterface(ScrollInsterface mScrollInterface) {
		// Also enables vertical interception while hidden, since isScroll needs its bound view.
		this.mScrollInterface = mScrollInterface;
	}

	/**
	 * 设置认定为竖直滑动斜率
	 * 
	 * @param mVerticalSlope
	 */
	public void setmVerticalSlope(double mVerticalSlope) {
		this.mVerticalSlope = mVerticalSlope;
	}

	/**
	 * 强制隐藏或者展示headview，参数为false时只进行隐藏操作，参数为true时只进行展示操作
	 * 
	 * @param isExec
	 */
	public void showPullContentView(boolean isExec) {
		// Only an actual change is performed. The force flags block touch handling until the
		// settle's message arrives.
		if (isPullViewShow) {
			if (!isExec) {
				isForceHidden=true;
				showPullView(SHOW_HEADER_TYPE_FORCE_HIDDEN);
			}
		} else {
			if (isExec) {
				isForceShow=true;
				showPullView(SHOW_HEADER_TYPE_FORCE_SHOW);
			}
		}
	}

	/**
	 * The parameter is a show type that shadows the offset field; this.distance is the start. The
	 * Scroller delta is target − start. DOWN example, size 150, gap 30: release at -120 shows with
	 * dy -30, ending at -150; release at -60 hides with dy +30, ending at -30.
	 */
	void showPullView(int distance) {
		mScroller.forceFinished(true);
		boolean isShow = false;
		int distanceNow = this.distance;
		int target = mCurrentDistance;
		int startX = 0, endX = 0;
		if (PULL_DIRECTION_DOWN == mPullDirection
				|| PULL_DIRECTION_UP == mPullDirection) {
			int defaultSign = 1;
			// 使 向下时 distance更小 和showview时distance更大
			if (PULL_DIRECTION_DOWN == mPullDirection) {
				defaultSign = -1;
			}
			switch (distance) {
			case SHOW_HEADER_TYPE_AUTO:
				if (Math.abs(distanceNow) <= minShowPullViewHeight) {
					// The hidden rest is ±mHiddenGap on screen, while mCurrentDistance becomes 0;
					// handleMoveEvent adds the gap back on the next drag.
					startScroll(startX, distanceNow, endX, -distanceNow
							+ defaultSign * mHiddenGap, mDuration, isShowMovePath);
					isShow = false;
					target = 0;
				} else {
					if (!isPullViewShow
							|| Math.abs(distanceNow) > (mPullViewHeight - minHiddenPullViewHeight)) {
						startScroll(startX, distanceNow, endX, defaultSign
								* (mPullViewHeight - defaultSign * distanceNow),
								mDuration, isShowMovePath);
						isShow = true;
						target = defaultSign * mPullViewHeight;
					} else if (isPullViewShow) {
						startScroll(0, distanceNow, endX,
								-distanceNow + defaultSign * mHiddenGap,
								mDuration, isShowMovePath);
						isShow = false;
						target = 0;
					}
				}
				break;
			// Forced modes pass true, so they animate even when isShowMovePath is off.
			case SHOW_HEADER_TYPE_FORCE_SHOW:
				startScroll(startX, distanceNow, endX, defaultSign
						* (mPullViewHeight - defaultSign * distanceNow),
						mDuration, true);
				target = defaultSign * mPullViewHeight;
				isShow = true;
				break;
			case SHOW_HEADER_TYPE_FORCE_HIDDEN:
				startScroll(startX, distanceNow, endX, -distanceNow + defaultSign
						* mHiddenGap, mDuration, true);
				target = 0;
				isShow = false;
				break;
			}
		} else if (PULL_DIRECTION_RIGHT == mPullDirection
				|| PULL_DIRECTION_LEFT == mPullDirection){
			// Same rules on the X axis; RIGHT uses the negative sign, as DOWN does.
			int defaultSign = 1;
			// 使 向右时 distance更小 和showview时 distance更大
			if (PULL_DIRECTION_RIGHT == mPullDirection) {
				defaultSign = -1;
			}
			switch (distance) {
			case SHOW_HEADER_TYPE_AUTO:
				if (Math.abs(distanceNow) <= minShowPullViewHeight) {
					startScroll(distanceNow, 0, -distanceNow
							+ mHiddenGap * defaultSign, 0, mDuration,
							isShowMovePath);
					isShow = false;
					target = 0;
				} else {
					if (!isPullViewShow
							|| Math.abs(distanceNow) > (mPullViewHeight - minHiddenPullViewHeight)) {
						startScroll(distanceNow, 0, defaultSign
								* (mPullViewHeight - defaultSign * distanceNow), 0,
								mDuration, isShowMovePath);
						isShow = true;
						target = defaultSign * mPullViewHeight;
					} else if (isPullViewShow) {
						startScroll(distanceNow, 0,
								-distanceNow + mHiddenGap * defaultSign, 0,
								mDuration, isShowMovePath);
						isShow = false;
						target = 0;
					}
				}
				break;
			case SHOW_HEADER_TYPE_FORCE_SHOW:
				startScroll(distanceNow, 0, defaultSign
						* (mPullViewHeight - defaultSign * distanceNow), 0,
						mDuration, true);
				target = defaultSign * mPullViewHeight;
				isShow = true;
				break;
			case SHOW_HEADER_TYPE_FORCE_HIDDEN:
				startScroll(distanceNow, 0, -distanceNow + defaultSign
						* mHiddenGap, 0, mDuration, true);
				target = 0;
				isShow = false;
				break;
			}
		}
		// Storing the target in both fields lets the next drag and the next release start from the
		// settled offset.
		mCurrentDistance = target;
		this.distance=target;
		if (isShow) {
			// The delay of mDuration lets the animation end before listeners run and before the
			// force flags clear.
			sendMessage(1, isShow ^ isPullViewShow, mDuration);
		} else {
			sendMessage(0, isShow ^ isPullViewShow, mDuration);
		}
		// Updated only after the XOR has compared the old state with the new one.
		isPullViewShow = isShow;
		invalidate();
	}

	/**
	 * With isShowMove false no animation starts and the content stays where it is.
	 */
	void startScroll(int startX, int startY, int dx, int dy, int duration,
			boolean isShowMove) {
		if (isShowMove) {
			mScroller.startScroll(startX, startY, dx, dy, duration);
		}
	}

	/**
	 * Receives every event that reaches onTouchEvent once it is set.
	 */
	public static interface OuterTouchDelegate {
		public boolean onTouchEvent(MotionEvent event);
	}

	/**
	 * Supplies the content view for the edge checks and receives show or hide callbacks;
	 * isChangeDentity is true when the state flips, and also for the first placement.
	 */
	public static interface ScrollInsterface {
		/**
		 * 获取head和view绑定的scrollview
		 * 
		 * @return
		 */
		public View getCurrentScrollBindView();

		/**
		 * Called directly from movePostCheck during drags and release, and through MyHandler after
		 * placements and settles.
		 */
		public void onPreHidden(boolean isChangeDentity);

		public void onPreShow(boolean isChangeDentity);
	}
}
