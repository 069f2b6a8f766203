package com.elsavio.Activities.Swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

/** An ExpandableListView whose rows slide left under a horizontal swipe to show their menu buttons. */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /** Menu stick modes: the menu slides in with the row, or stays fixed and is uncovered. */
    static final int STICK_TO_ITEM_RIGHT_SIDE = 0;
    static final int STICK_TO_SCREEN = 1;

    /** Called when a menu button is tapped; return true to keep the row open. */
    public interface OnMenuItemClickListenerForExpandable {
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }

    private SwipeMenuExpandableCreator mMenuCreator;
    private OnMenuItemClickListenerForExpandable mOnMenuItemClickListener;
    private int mMenuStickTo = STICK_TO_ITEM_RIGHT_SIDE;
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;
    private boolean mCancelSent;

    public SwipeMenuExpandableListView(Context context) {
        super(context);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    /** 0 (default): the menu slides in with the row; 1: the menu stays at the right edge. */
    public void setmMenuStickTo(int menuStickTo) {
        mMenuStickTo = menuStickTo;
    }

    public void setAdapter(BaseSwipeMenuExpandableListAdapter adapter) {
        adapter.setListView(this);
        mOpenRow = null;
        mTouchRow = null;
        super.setAdapter(adapter);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable listener) {
        mOnMenuItemClickListener = listener;
    }

    SwipeMenuExpandableCreator getMenuCreator() {
        return mMenuCreator;
    }

    int getMenuStickTo() {
        return mMenuStickTo;
    }

    void onRowOpened(SwipeMenuLayout row) {
        if (mOpenRow != null && mOpenRow != row)
            mOpenRow.close();
        mOpenRow = row;
    }

    void onRowClosed(SwipeMenuLayout row) {
        if (mOpenRow == row)
            mOpenRow = null;
    }

    /** Hands a menu tap to the listener, then closes the row unless the listener returned true. */
    void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = false;
        if (mOnMenuItemClickListener != null)
            keepOpen = mOnMenuItemClickListener.onMenuItemClick(row.getGroupPosition(),
                    row.getChildPosition(), row.getMenu(), index);
        if (!keepOpen)
            row.close();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchRow = rowAt(ev.getY());
            mCancelSent = false;
            // A touch anywhere but on the open row closes it.
            if (mOpenRow != null && mOpenRow != mTouchRow)
                mOpenRow.close();
        }
        // Once the move is a horizontal swipe the list takes the gesture from the row's views.
        if (swipe(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event was already seen in onInterceptTouchEvent.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && swipe(ev)) {
            if (!mCancelSent) {
                // Stops the list's own press, click and scroll handling for this gesture.
                mCancelSent = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean swipe(MotionEvent ev) {
        if (mTouchRow == null)
            return false;
        return mTouchRow.onSwipe(ev.getActionMasked(), ev.getX() - mTouchRow.getLeft(),
                ev.getY() - mTouchRow.getTop());
    }

    private SwipeMenuLayout rowAt(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom() && child instanceof SwipeMenuLayout)
                return (SwipeMenuLayout) child;
        }
        return null;
    }
}
