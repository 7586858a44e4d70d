/*
 * Mutable holder bundling a drag mode code, the view being dragged and a vertical scroll offset,
 * set together by the constructor and changed one at a time through setters.
 */
package com.valvalio.ec.unitdesk.models;

import android.view.View;

import java.io.Serializable;

public class DragPostsView implements Serializable {


    private static final long serialVersionUID = 1L;
    private int dragMode;

    private View dragItemView;

    private int scrollY;

    /**
     * Stores the three arguments as given, with no checks, so the view may be null.
     */
    public DragPostsView(int dragMode, View dragItemView, int scrollY) {
        super();
        this.dragMode = dragMode;
        this.dragItemView = dragItemView;
        this.scrollY = scrollY;
    }

    public int getDragMode() {
        return dragMode;
    }

    public void setDragMode(int dragMode) {
        this.dragMode = dragMode;
    }


    public View getDragItemView() {
        return dragItemView;
    }

    public void setDragItemView(View dragItemView) {
        this.dragItemView = dragItemView;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

}
