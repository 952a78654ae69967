/*
 * A ListView whose rows can be SlideDelView items: while sliding is enabled, every touch is also
 * handed to the row pressed at ACTION_DOWN, and a release after a horizontal move of more than 5
 * dp is turned into a cancel so the list fires no item click. getAdapter hides any header wrapper.
 */
package ctrip.android.qrcode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import ctrip.business.util.DeviceInfoUtil;

public class SlideDelListView extends ListView {
	private static final String TAG = SlideDelListView.class.getName();

	private SlideDelView slideView;
	private boolean canSlide = true;

	private float downX = 0, deltaX = 0;

	public SlideDelListView(Context context) {
		super(context);
	}

	public SlideDelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideDelListView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		// Once headers or footers are added ListView wraps the adapter, so this hands back the
		// caller's own adapter.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With sliding off, every event goes to the list unchanged.
		if (canSlide) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int position = pointToPosition((int) ev.getX(), (int) ev.getY());
					if (position != INVALID_POSITION) {
						// pointToPosition returns an adapter position, while children are indexed
						// from the first visible row.
						View child = getChildAt(position - getFirstVisiblePosition());
						if (child instanceof SlideDelView)
							slideView = (SlideDelView) child;
					}
					break;
			}

			if (slideView != null)
				slideView.onRequireTouchEvent(ev);

			float x = ev.getX();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = x;
					deltaX = 0;
					break;

				case MotionEvent.ACTION_UP:
					downX = 0;
					// A horizontal slide must not trigger an item click, not even the one the list
					// posts for a quick release: the list sees it as cancelled.
					if (Math.abs(deltaX) > DeviceInfoUtil.getPixelFromDip(5)) {
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(ev);
						return true;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					// deltaX holds the latest distance from the press; example: down at x 100,
					// move to 130 gives 30, above 15 px (5 dp at 3x density), so the release is
					// cancelled.
					deltaX = x - downX;
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public boolean isCanSlide() {
		return canSlide;
	}

	public void setCanSlide(boolean canSlide) {
		this.canSlide = canSlide;
	}
}
