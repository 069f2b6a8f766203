/*
 * Turns the rows a subclass builds into swipeable rows for SwipeMenuExpandableListView.
 * getGroupView and getChildView pass the subclass the content view found inside a recycled
 * SwipeMenuLayout. They keep that layout when the subclass reports that it reused that exact view.
 * Otherwise they build a new layout around a fresh menu, which the list view's creator fills. Each
 * returned row is then bound to its position and swipability, which also closes it. setListView
 * must run before any row is built, as the list view's setAdapter does, because mListView supplies
 * the menu creator.
 */
package com.elsavio.Activities.Swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

/** Adapter for SwipeMenuExpandableListView: wraps each row view the subclass builds in a swipe row. */
public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Null until setListView runs; it is read whenever a new row layout has to be built.
     */
    private SwipeMenuExpandableListView mListView;

    void setListView(SwipeMenuExpandableListView listView) {
        mListView = listView;
    }

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    /** Returns the group's row view; convertView is a recycled row view of the same type or null. */
    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
                                                               View convertView, ViewGroup parent);

    /** Returns the child's row view; convertView is a recycled row view of the same type or null. */
    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition,
                                                               boolean isLastChild, View convertView,
                                                               ViewGroup parent);

    public abstract ArrayList<Integer> getCurrentEditTextContent();

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        ContentViewWrapper content = getGroupViewAndReUsable(groupPosition, isExpanded,
                row == null ? null : row.getContentView(), parent);
        // A new layout is built when there is nothing to recycle, when the subclass says its view
        // is not the recycled one, or when it returned a different view object; keeping the old
        // layout in those cases would show stale content.
        if (row == null || !content.isReUsable() || row.getContentView() != content.getView()) {
            SwipeMenu menu = new SwipeMenu();
            mListView.getMenuCreator().createGroup(menu);
            row = new SwipeMenuLayout(parent.getContext(), content.getView(), menu, mListView);
        }
        // A child position of -1 marks a group row; bind also resets the swipe state and closes
        // the row, so a recycled layout never carries an open menu over to a new position.
        row.bind(groupPosition, -1, isGroupSwipable(groupPosition));
        return row;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        ContentViewWrapper content = getChildViewAndReUsable(groupPosition, childPosition,
                isLastChild, row == null ? null : row.getContentView(), parent);
        if (row == null || !content.isReUsable() || row.getContentView() != content.getView()) {
            SwipeMenu menu = new SwipeMenu();
            mListView.getMenuCreator().createChild(menu);
            row = new SwipeMenuLayout(parent.getContext(), content.getView(), menu, mListView);
        }
        row.bind(groupPosition, childPosition, isChildSwipable(groupPosition, childPosition));
        return row;
    }
}
