/*
 * Slides its single content view sideways through scrollX, between 0 (shut) and the delete area's
 * width (open). The parent list feeds touch events into onRequireTouchEvent. A drag moves the row
 * directly, and a release settles it with a 200 ms Scroller animation that computeScroll steps.
 * The listener hears each status change once.
 */
package ctrip.android.qrcode.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import ctrip.android.qrcode.R;

/**
 * A history row that slides left, by a horizontal drag passed on from SlideDelListView, to show the
 * delete area at the right end of its content.
 */
public class SlideDelView extends FrameLayout {
	public static final int STATUS_SHUT = 0;
	public static final int STATUS_MOVING = 1;
	public static final int STATUS_OPEN = 2;

	private final Scroller scroller;
	private View contentView;
	private int holderWidth;
	private int status = STATUS_SHUT;
	private float lastX;
	private OnSlideListener onSlideListener;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	public SlideDelView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public void setContentView(View view) {
		contentView = view;
		addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	public int getStatus() {
		return status;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content is wider than the row by its delete area, which stays hidden until slid in.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width is read from the layout params, so the delete area needs a fixed pixel width
		// for the slide range to be right.
		View holder = contentView.findViewById(R.id.record_delete_area);
		holderWidth = holder == null ? 0 : holder.getLayoutParams().width;
		contentView.measure(MeasureSpec.makeMeasureSpec(width + holderWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(width, contentView.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
	}

	public void onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger left raises scrollX, clamped to 0..holderWidth. For example,
				// scrollX 150, lastX 300 and x 220 give 230, which is cut to 200 for a 200 px
				// area.
				int scrollX = Math.max(0, Math.min(holderWidth, (int) (getScrollX() + lastX - x)));
				if (scrollX != getScrollX()) {
					scrollTo(scrollX, 0);
					setStatus(STATUS_MOVING);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (status == STATUS_MOVING) {
					// The row opens once at least half of the delete area shows: with holderWidth
					// 200, scrollX 100 opens and 99 shuts.
					slideTo(getScrollX() * 2 >= holderWidth ? holderWidth : 0);
				}
				break;
		}
		// lastX is stored for every action, so the first MOVE after DOWN measures from the touch
		// point.
		lastX = x;
	}

	public void shrink() {
		if (getScrollX() != 0 || status != STATUS_SHUT) {
			slideTo(0);
		}
	}

	private void slideTo(int scrollX) {
		scroller.startScroll(getScrollX(), 0, scrollX - getScrollX(), 0, 200);
		invalidate();
		// Status is set to the target right away, before the animation ends.
		setStatus(scrollX == 0 ? STATUS_SHUT : STATUS_OPEN);
	}

	private void setStatus(int newStatus) {
		if (status != newStatus) {
			status = newStatus;
			if (onSlideListener != null) {
				onSlideListener.onSlide(this, newStatus);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
