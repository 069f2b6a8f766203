package com.elsavio.Activities.Swipe;

import java.util.ArrayList;
import java.util.List;

/** The buttons behind one row, in the order they were added (index 0 is leftmost). */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return mItems.get(index);
    }

    /** Sum of the item widths in pixels. */
    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : mItems)
            width += item.getWidth();
        return width;
    }
}
