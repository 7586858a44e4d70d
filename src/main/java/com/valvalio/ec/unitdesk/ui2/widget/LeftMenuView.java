/*
 * Builds a side menu from the left_menu layout and reports clicks on its knowledge, setting and
 * user rows to one MenuItemClickListener. Touch handling on the knowledge and setting rows only
 * swaps each row's icon between the pressed and normal drawables. It returns false, so the click
 * still fires afterwards. loadUserInfo shows the application's user name once both the name and
 * the staff id are set.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.utils.StringUtils;

public class LeftMenuView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Must be set through setMenuItemClickListener before any row is clicked, because onClick
	 * calls it without a null check.
	 */
	private MenuItemClickListener menuItemClickListener;
    
    /**
     * 查询布局
     */
    private LinearLayout mKnowledgeLinearLayout;
    
    /**
     * 设置布局
     */
    private LinearLayout mSettingLinearLayout;
    
    /**
     * 查询图标
     */
    private ImageView mKnowledgeImageView;
    
    /**
     * 设置图标
     */
    private ImageView mSettingImageView;
    
    
    /**
     * 用户布局
     */
    private LinearLayout mUserLinearLayout;
    
    private LayoutInflater mLayoutInflater;
    private View mMenuView;

    public LeftMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMenuView();
    }

    public LeftMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMenuView();
    }

    public LeftMenuView(Context context) {
        super(context);
        initMenuView();
    }

    private void initMenuView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot true, so mMenuView is this layout itself and the lookups
        // below search its inflated children.
        mMenuView = mLayoutInflater.inflate(R.layout.left_menu, this, true);
        
        mKnowledgeLinearLayout = (LinearLayout) mMenuView.findViewById(R.id.knowledge_outside_layout);
        mSettingLinearLayout = (LinearLayout) mMenuView.findViewById(R.id.setting_layout);
        
        mKnowledgeImageView = (ImageView) mMenuView.findViewById(R.id.knowledge_img);
        mSettingImageView = (ImageView) mMenuView.findViewById(R.id.setting_img);
        
        mUserLinearLayout = (LinearLayout) mMenuView.findViewById(R.id.user_layout);
        
        // Only the knowledge and setting rows get the touch listener; the user row has no pressed
        // icon and is wired for clicks alone.
        mKnowledgeLinearLayout.setOnTouchListener(this);
        mSettingLinearLayout.setOnTouchListener(this);
        
        mKnowledgeLinearLayout.setOnClickListener(this);
        mSettingLinearLayout.setOnClickListener(this);
        mUserLinearLayout.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        if (v.getId() == R.id.knowledge_outside_layout) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mKnowledgeImageView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.knowledge_press));
                    break;
                case MotionEvent.ACTION_MOVE:
                    
                    // Restores the normal icon once the row no longer reports pressed, e.g. after
                    // the finger slid off it, instead of waiting for the finger to lift.
                    if (!mKnowledgeLinearLayout.isPressed()) {
                        mKnowledgeImageView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.knowledge));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mKnowledgeImageView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.knowledge));
                    break;
            }
        } else if (v.getId() == R.id.setting_layout) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mSettingImageView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.settings_press));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mSettingLinearLayout.isPressed()) {
                        mSettingImageView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.settings));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mSettingImageView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.settings));
                    break;
            }
        }
        // Returning false leaves the event to the row's own handling, which keeps its pressed
        // state and raises onClick.
        return false;
    }

	@Override
	public void onClick(View v) {
		// Every row passes itself as v with a null tag, so the receiver must tell the rows apart
		// from v.
		menuItemClickListener.itemClick(v, null);
	}
	
	
	/**
	 * 加载用户信息
	 * 
	 * @param app
	 * @return 加载成功 || 加载失败
	 */
	public boolean loadUserInfo(CommonApplication app){
		boolean retVal = false;
		// Both the name and the staff id must be non-empty for a true result, though only the name
		// is displayed.
		if (!StringUtils.isEmpty(app.userName) && !StringUtils.isEmpty(app.staffId)) {
			if (!StringUtils.isEmpty(app.userName)) {
				// Looked up among this view's children on each call, then given the application's
				// current name.
				TextView user_name = (TextView) this.findViewById(R.id.user_name);
				user_name.setText(app.userName);
			}
			retVal = true;
		}
		
		return retVal;
	}
	

	public void setMenuItemClickListener(MenuItemClickListener itemClickListener) {
		this.menuItemClickListener = itemClickListener;
	}
}
