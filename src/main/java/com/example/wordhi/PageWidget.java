/*
 * Swipe page-turning view. doTouchEvent records the down point, and swipe() decides the direction
 * once per gesture and tells the ITouchEvent callbacks. onDraw then slides the current and next
 * page bitmaps together by the horizontal drag. On release it calls turn(), redraws the BookPage
 * into the caller's canvas and refreshes. The bitmaps come from setBitmaps and the width from
 * setWH, while mTurning, mHandled and mIsNext carry one gesture's state from event to event.
 */
package com.example.wordhi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 翻页控件：显示当前页，左滑翻到下一页，右滑翻到上一页，翻页时两页一起平移
 */
public class PageWidget extends View {
	/** 小于这个距离（像素）算点击，与BookPage判断宝物点击的距离一致 */
	private static final int TOUCH_SLOP = 10;

	private int mWidth;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	private float mDownX;
	private float mDownY;
	private float mOffsetX;
	/** 本次手势已经开始翻页 */
	private boolean mTurning;
	/** 本次手势已经处理过（翻页或第一页/最后一页的提示） */
	private boolean mHandled;
	private boolean mIsNext;

	public PageWidget(Context context) {
		super(context);
	}

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页平移只用到宽度 */
	public void setWH(int w, int h) {
		mWidth = w;
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null) {
			return;
		}
		if (mTurning && mNextPageBitmap != null) {
			// 下一页从右边滑入，上一页从左边滑入
			float offset = Math.max(-mWidth, Math.min(mWidth, mOffsetX));
			// The offset is clamped to one page width: with mWidth 480, a drag of -600 draws the
			// current page at -480 and the next page at 0.
			canvas.drawBitmap(mCurPageBitmap, offset, 0, null);
			canvas.drawBitmap(mNextPageBitmap, mIsNext ? offset + mWidth : offset - mWidth, 0, null);
		} else {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
		}
	}

	public boolean doTouchEvent(MotionEvent event, ITouchEvent handle, BookPage page, Canvas curCanvas) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			// Each ACTION_DOWN resets the gesture state, so a turn or edge hint from the previous
			// gesture does not carry over.
			mOffsetX = 0;
			mTurning = false;
			mHandled = false;
			handle.onDown();
			break;
		case MotionEvent.ACTION_MOVE:
			swipe(event, handle, page);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The up event also goes through swipe(), so a flick whose only large movement arrives
			// with the up still decides a direction.
			swipe(event, handle, page);
			if (mTurning) {
				mTurning = false;
				handle.turn(mIsNext);
				page.draw(curCanvas);
				// Points the next-page field at the current bitmap, so both fields hold the same
				// object until setBitmaps is called again.
				mNextPageBitmap = mCurPageBitmap;
				postInvalidate();
			}
			break;
		}
		// Returns true for every event while the view is enabled, including events it does not act
		// on.
		return true;
	}

	/**
	 * 横向滑动超过TOUCH_SLOP时决定翻页方向，一次手势只决定一次
	 */
	private void swipe(MotionEvent event, ITouchEvent handle, BookPage page) {
		float dx = event.getX() - mDownX;
		float dy = event.getY() - mDownY;
		// Fires at most once per gesture, and only when horizontal movement is at least TOUCH_SLOP
		// and larger than vertical movement. For example, dx -15 with dy 4 picks the next page,
		// while dx 9, or dx 12 with dy 20, decides nothing.
		if (!mHandled && Math.abs(dx) >= TOUCH_SLOP && Math.abs(dx) > Math.abs(dy)) {
			mHandled = true;
			mIsNext = dx < 0;
			// At the first or last page only the hint callback runs and mTurning stays false, so
			// the page never moves for the rest of this gesture.
			if (mIsNext && page.isLastPage()) {
				handle.isLastPage();
			} else if (!mIsNext && page.isFirstPage()) {
				handle.isFirstPage();
			} else {
				mTurning = true;
				if (mIsNext) {
					handle.onleft();
				} else {
					handle.onRight();
				}
			}
		}
		// Once a turn has started, every later event updates the offset even if the finger
		// reverses; the direction stays as first decided.
		if (mTurning) {
			mOffsetX = dx;
			postInvalidate();
		}
	}

	public interface ITouchEvent {
		void onleft();

		void onRight();

		void isFirstPage();

		void isLastPage();

		void turn(boolean isNext);

		void onDown();
	}
}
