package horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayDeque;

/**
 * Stand-in for the outside HorizontalListView widget (package horizontallistview) that the app
 * used without shipping it; written from its callers (MessagePostManActivity,
 * HorizontalListAdapter). Lays out the adapter's views left to right, recycles them, scrolls on a
 * horizontal drag, reports a tap with performItemClick and the adapter position, and follows the
 * adapter's data set. A wrap_content height is the height of the first item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Adapter position of the leftmost child, and its left edge relative to the left padding. */
	private int firstPosition;
	private int firstLeft;
	private boolean dataChanged;
	private int childHeightSpec;
	private final ArrayDeque<View> recycled = new ArrayDeque<View>();
	/** Views got from the adapter during one layout pass, by position, not yet placed. */
	private final SparseArray<View> pending = new SparseArray<View>();
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				firstLeft -= (int) distanceX;
				layoutChildren();
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = firstPosition + i;
						return performItemClick(child, position, adapter.getItemId(position));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		recycled.clear();
		firstPosition = 0;
		firstLeft = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// nothing is selected in this list
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			childHeightSpec = heightMeasureSpec;
			View child = getChildCount() > 0 ? getChildAt(0) : adapter.getView(0, recycled.poll(), this);
			measureItem(child);
			if (child.getParent() == null) {
				recycled.add(child);
			}
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
	}

	private void layoutChildren() {
		childHeightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			if (dataChanged) {
				recycled.add(getChildAt(i));
			} else {
				measureItem(getChildAt(i));
				pending.put(firstPosition + i, getChildAt(i));
			}
		}
		removeAllViewsInLayout();
		dataChanged = false;

		int count = adapter == null ? 0 : adapter.getCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (firstPosition >= count) {
			firstPosition = 0;
			firstLeft = 0;
		}
		fixFirst(count);
		// the last item ends before the right edge: pull the items back to the right
		int x = firstLeft;
		for (int pos = firstPosition; x < width && pos < count; pos++) {
			x += obtain(pos).getMeasuredWidth();
		}
		if (x < width) {
			firstLeft += width - x;
			fixFirst(count);
		}

		x = firstLeft;
		for (int pos = firstPosition; x < width && pos < count; pos++) {
			View child = obtain(pos);
			pending.remove(pos);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			int childLeft = getPaddingLeft() + x;
			child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		for (int i = 0; i < pending.size(); i++) {
			recycled.add(pending.valueAt(i));
		}
		pending.clear();
	}

	/** Moves firstPosition so that its item covers the left edge, and stops at the first item. */
	private void fixFirst(int count) {
		while (firstLeft > 0 && firstPosition > 0) {
			firstPosition--;
			firstLeft -= obtain(firstPosition).getMeasuredWidth();
		}
		if (firstPosition == 0 && firstLeft > 0) {
			firstLeft = 0;
		}
		while (firstPosition < count - 1 && firstLeft + obtain(firstPosition).getMeasuredWidth() <= 0) {
			firstLeft += obtain(firstPosition).getMeasuredWidth();
			firstPosition++;
		}
	}

	/** The measured view for the position, kept in pending until it is placed or recycled. */
	private View obtain(int position) {
		View child = pending.get(position);
		if (child == null) {
			child = adapter.getView(position, recycled.poll(), this);
			measureItem(child);
			pending.put(position, child);
		}
		return child;
	}

	private void measureItem(View child) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
			child.setLayoutParams(lp);
		}
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width),
				getChildMeasureSpec(childHeightSpec, getPaddingTop() + getPaddingBottom(), lp.height));
	}
}
