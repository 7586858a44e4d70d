/*
 * Lays out children in two modes, keyed on the showSize of the BaseWordPosts each child carries as
 * its tag. Tiles with showSize "11" fill a grid four to a row, in the order they appear among the
 * children. All other tiles sit below that grid, in the column given by their col, at a height
 * that getTop works out. onLayout first collects and sorts every tag, so that getTop can add up
 * the heights of the large tiles that sort before a given index. The rowHeight field carries the
 * grid height from the small-tile branch into getTop. oneTimeWidth sets the column width of large
 * tiles, so it should be set before layout.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;

import java.util.ArrayList;
import java.util.Collections;

public class PostsViewGroup2 extends ViewGroup {

    private static final String TAG = "PostsViewGroup2";

    /**
     * Column width for large tiles. Until setOneTimeWidth is called it stays 0, so each large
     * tile's left edge is only col times the margin.
     */
    private int oneTimeWidth = 0;
    private int oneTimeHeight = 0;
    /**
     * Set by the small-tile branch during onLayout and read by getTop. It keeps its last value
     * from one layout pass to the next.
     */
    private int rowHeight; //每行的高度

    private Context context;

    public PostsViewGroup2(Context context) {
        super(context);
        this.context = context;
    }

    public PostsViewGroup2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PostsViewGroup2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public int getOneTimeHeight() {
        return oneTimeHeight;
    }

    public void setOneTimeHeight(int oneTimeHeight) {
        this.oneTimeHeight = oneTimeHeight;
    }

    public int getOneTimeWidth() {
        return oneTimeWidth;
    }

    public void setOneTimeWidth(int oneTimeWidth) {
        this.oneTimeWidth = oneTimeWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the full spec size in both directions whatever the spec mode, so under
        // wrap_content the group fills all the space its parent offers. Children are measured with
        // the same specs.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every child must carry a BaseWordPosts tag, or the cast throws. The list is sorted by
        // that type's own ordering, and getTop walks it by position.
        ArrayList<BaseWordPosts> postList = new ArrayList<BaseWordPosts>();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            BaseWordPosts wordPosts = (BaseWordPosts) childView.getTag();
            postList.add(wordPosts);
        }
        Collections.sort(postList);

        // one counts the small tiles seen so far, and smallPosition is the column of the next one.
        // For example, the 5th small tile finds smallPosition 4, resets it to 0, and gets top
        // postHeight * (4 / 4) = postHeight.
        int one = 0;
        int smallPosition = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childMeasureHeight = childView.getMeasuredHeight();
            int childMeasureWidth = childView.getMeasuredWidth();
            int workSpaceMargin = getResources().getDimensionPixelSize(R.dimen.work_space_margin);
            BaseWordPosts wordPosts = (BaseWordPosts) childView.getTag();

            int childLeft;
            int childTop;

            if (wordPosts.showSize.equals("11")) {
                one++;
                if (smallPosition == 4) {
                    smallPosition = 0;
                }
                // 小尺寸条目每行排4个
                int postHeight = childView.getLayoutParams().height;
                System.out.println("childView width:" + childView.getWidth() + ",childView height:" + childView.getHeight());

                // Counts every started row. With postHeight 100, small tiles 1 to 4 give 100 and
                // tiles 5 to 8 give 200. Large tiles see rowHeight as it stands when they are
                // reached in child order.
                rowHeight = (one + 3) / 4 * postHeight;

                int postWidth = childView.getLayoutParams().width;
                // Columns step by the layout-params width, with no margin between them. With a
                // width of 150, the four columns start at 0, 150, 300 and 450.
                childLeft = postWidth * smallPosition;
                childTop = postHeight * ((one - 1) / 4);
                childView.layout(childLeft, childTop, childLeft + childMeasureWidth, childTop + childMeasureHeight);
                smallPosition++;
            } else {
                // For example, col 2 with oneTimeWidth 200 and a margin of 10 gives left = 400 +
                // 20 = 420.
                childLeft = wordPosts.col * oneTimeWidth + wordPosts.col * workSpaceMargin;
                // wordPosts.index is used as a position in the sorted list, not as a child
                // position.
                childTop = getTop(postList, wordPosts.index);
                childView.layout(childLeft, childTop, childLeft + childMeasureWidth, childTop + childMeasureHeight);
            }
        }
    }

    /**
     * Returns rowHeight plus the height (endY minus startY) of each non-"11" entry that comes
     * before index in the sorted list. For index 0 the result is rowHeight alone.
     */
    private int getTop(ArrayList<BaseWordPosts> postList, int index) {
        int top = rowHeight;
        for (int i = 0; i < index; i++) {
            BaseWordPosts wordPosts = postList.get(i);
            if (!"11".equals(wordPosts.showSize)) {
                top += (wordPosts.endY - wordPosts.startY);
            }
        }
        return top;
    }
}
