package com.elsavio.Activities.Swipe;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** A list row: the adapter's content view, dragged left to uncover the menu buttons on its right. */
public class SwipeMenuLayout extends FrameLayout {

    private final View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private final SwipeMenuExpandableListView mListView;
    private final int mMenuWidth;
    private final int mTouchSlop;

    private int mGroupPosition;
    private int mChildPosition;
    private boolean mSwipeEnabled;

    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mSwiping;
    // How far the content is moved to the left, 0 (closed) to mMenuWidth (open).
    private float mOffset;

    SwipeMenuLayout(Context context, View contentView, SwipeMenu menu,
                    SwipeMenuExpandableListView listView) {
        super(context);
        mContentView = contentView;
        mMenu = menu;
        mListView = listView;
        mMenuWidth = menu.getWidth();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The menu is added first so that the content is drawn over it.
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            ImageView button = new ImageView(context);
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setImageDrawable(item.getIcon());
            button.setBackground(item.getBackground());
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(mMenuView, new LayoutParams(mMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.END));
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOffset(0);
    }

    View getContentView() {
        return mContentView;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getGroupPosition() {
        return mGroupPosition;
    }

    int getChildPosition() {
        return mChildPosition;
    }

    /** Points the row at a position (child -1 for a group row) and shows it closed. */
    void bind(int groupPosition, int childPosition, boolean swipable) {
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        mSwipeEnabled = swipable && mMenuWidth > 0;
        mSwiping = false;
        close();
    }

    /** Slides the row fully open, closing any other open row of the list. */
    public void open() {
        setOffset(mMenuWidth);
        mListView.onRowOpened(this);
    }

    /** Slides the row back to closed. */
    public void close() {
        setOffset(0);
        mListView.onRowClosed(this);
    }

    public boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * Follows one touch event, in this row's coordinates. Returns true while the gesture is a
     * horizontal swipe of this row.
     */
    boolean onSwipe(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mStartOffset = mOffset;
                mSwiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = mDownX - x;
                if (!mSwiping && mSwipeEnabled && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(y - mDownY))
                    mSwiping = true;
                if (mSwiping)
                    setOffset(mStartOffset + dx);
                return mSwiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping)
                    return false;
                mSwiping = false;
                if (mOffset > mMenuWidth / 2f)
                    open();
                else
                    close();
                return true;
        }
        return false;
    }

    /** Lets a swipe work when touch events are sent to the row itself. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onSwipe(event.getActionMasked(), event.getX(), event.getY())
                || super.onTouchEvent(event);
    }

    private void setOffset(float offset) {
        mOffset = Math.max(0, Math.min(mMenuWidth, offset));
        mContentView.setTranslationX(-mOffset);
        // Stuck to the screen, the menu stays put and is uncovered; otherwise it slides in with
        // the content from beyond the right edge.
        if (mListView.getMenuStickTo() == SwipeMenuExpandableListView.STICK_TO_SCREEN)
            mMenuView.setTranslationX(0);
        else
            mMenuView.setTranslationX(mMenuWidth - mOffset);
        // Hidden while closed, so it can be neither seen nor tapped through the content.
        mMenuView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }
}
