/*
 * Single-method callback that supplies the View shown while dragging.
 */
package com.valvalio.ec.unitdesk.ui2.logic;

import android.view.View;

public interface DragViewCallback {
    /**
     * 设置拖拽时的View
     */
    public abstract View loadDragView();
}
