package com.valvalio.ec.unitdesk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots under a pager, the current page's dot filled. Style mode 1 (inside a group
 * tile) draws smaller, white dots; mode 0 blue ones.
 */
public class PageIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;
	private int styleMode;

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStyleMode(int styleMode) {
		this.styleMode = styleMode;
		invalidate();
	}

	/** Shows count dots with the current one filled. */
	public void onSnapScreen(int count, int current) {
		this.count = count;
		this.current = current;
		invalidate();
	}

	private float radius() {
		return getResources().getDisplayMetrics().density * (styleMode == 1 ? 2.5f : 4f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius() * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		float gap = r * 4;
		float x = (getWidth() - gap * (count - 1)) / 2;
		int color = styleMode == 1 ? Color.WHITE : Color.rgb(0x1e, 0x88, 0xe5);
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? color : Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color)));
			canvas.drawCircle(x + gap * i, getHeight() / 2f, r, paint);
		}
	}
}
