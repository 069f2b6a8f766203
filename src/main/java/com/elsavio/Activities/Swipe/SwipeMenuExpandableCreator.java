package com.elsavio.Activities.Swipe;

/** Fills each new row's swipe menu: createGroup for group rows, createChild for child rows. */
public interface SwipeMenuExpandableCreator {

    void createGroup(SwipeMenu menu);

    void createChild(SwipeMenu menu);
}
