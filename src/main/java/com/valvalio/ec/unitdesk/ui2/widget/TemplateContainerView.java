/*
 * Builds a full-screen, paged picker of desktop templates. The list constructor turns each
 * DeskTopFuncTmp into a BaseWordPosts and attaches this view to the given desktop layout. call()
 * wires the back button and the callback. Once the pager height is known, either at once in call()
 * or from the first onPreDraw, every post is given a screen index, row, column and pixel
 * rectangle. The callback then receives each post to place it in the pager, and the indicator is
 * reset to the first screen.
 */
package com.valvalio.ec.unitdesk.ui2.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.http.DeskTopFuncTmp;
import com.valvalio.ec.unitdesk.ui.widget.OnScreenListener;
import com.valvalio.ec.unitdesk.ui.widget.PageIndicator;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.valvalio.ec.unitdesk.utils.ViewSize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateContainerView extends RelativeLayout implements View.OnClickListener,ViewTreeObserver.OnPreDrawListener{

	private int mScreenWidth;
	
	private int mTemplateWidth;
	private int mTemplateHeight;
	
	/**
	 * While false, onPreDraw reads the pager height, sets this and lays out; later pre-draw passes
	 * then do nothing.
	 */
	private boolean tempateHasMeasured;
	
	/**
	 * Pager height in pixels; a post whose theoryGroupHeight exceeds it starts the next screen.
	 */
	private int templateGroupHeight;
	
	/**
	 * Screen index of the last post after layout, 0 for an empty list; the pager is given this
	 * plus one screens.
	 */
	int templateMaxScreen = 0;
	
	Activity activity;
	
	private TemplateContainerPager templateContainerPager;
	private View mContainerView;
	private ImageView mBackImageView;
	private PageIndicator mPageIndicator;
	
	private List<DeskTopFuncTmp> mTemplateList;
	
	ViewSize viewSize;
	private RelativeLayout desktopLayout;
	/**
	 * Collections handed in by call(); this class only clears them.
	 */
	private ArrayList<BaseWordPosts> mTemplate;
	private ConcurrentHashMap<Integer, View> mTemplateMap;
	
	TemplateContainerCallback templateContainerCallback;
	/**
	 * Kept in step by the pager's screen listener and reset to 0 after each layout.
	 */
	private int mCurrentScreen;
	
	/**
	 * These constructors only pass the application context up; activity, viewSize and the child
	 * views stay unset, so call() needs an instance from the list constructor.
	 */
	public TemplateContainerView(Activity activity, AttributeSet attrs, int defStyle) {
		super(activity.getApplicationContext(), attrs, defStyle);
	}
	
	public TemplateContainerView(Activity activity, AttributeSet attrs) {
		super(activity.getApplicationContext(), attrs);
	}
	
    public TemplateContainerView(Activity activity,List<DeskTopFuncTmp> templateList, RelativeLayout desktopLayout) {
        super(activity.getApplicationContext());
        this.activity = activity;
        mTemplateList = templateList;
        this.desktopLayout = desktopLayout;
        viewSize = ViewSize.getInstance(activity);
    	DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
		
		int xCells = viewSize.xCells;
		// Two 10dp side margins plus one workspace margin between each pair of cells; e.g. with a
		// 1080px screen, 10dp = 30px, a 24px margin and 4 cells: 60 + 72 = 132, and (1080 - 132) /
		// 4 = 237px per template.
		int horizontalMargin = DensityUtil.dip2px(getContext(), 10)*2+getResources().getDimensionPixelSize(R.dimen.template_work_space_margin)*(xCells-1);
    	mTemplateWidth = (mScreenWidth-horizontalMargin)/xCells;
    	mTemplateHeight = getResources().getDimensionPixelSize(R.dimen.template_height);
		
        initView();
    }
    
    private void initView(){
    	// With attachToRoot true, inflate returns the root, so mContainerView is this view itself,
    	// which is then added to desktopLayout.
    	mContainerView = LayoutInflater.from(getContext()).inflate(R.layout.template_pop_st2, this, true);
    	mBackImageView = (ImageView) mContainerView.findViewById(R.id.back_img);
    	mPageIndicator = (PageIndicator) mContainerView.findViewById(R.id.page_indicator);
        templateContainerPager = (TemplateContainerPager) mContainerView.findViewById(R.id.temp_llayout);
        templateContainerPager.setOneTimeWidth(mTemplateWidth);
        templateContainerPager.setOneTimeHeight(mTemplateHeight);
        templateContainerPager.setScreenWidth(mScreenWidth);
        templateContainerPager.setPageIndicator(mPageIndicator);
        templateContainerPager.setStatusBarHeight(viewSize.statusBarHeight);
        templateContainerPager.setScreenListener(new OnScreenListener() {
			
			@Override
			public void onScreenChanged(int screen) {
				mCurrentScreen = screen;
			}
		});
        
        desktopLayout.addView(mContainerView);
    	// After addView the parent has supplied RelativeLayout params, which are widened so the
    	// picker fills the desktop layout.
    	RelativeLayout.LayoutParams lp = (LayoutParams) mContainerView.getLayoutParams();
    	lp.width = LayoutParams.MATCH_PARENT;
    	lp.height = LayoutParams.MATCH_PARENT;
		mContainerView.setLayoutParams(lp);
		
    	templateInst = new ArrayList<BaseWordPosts>();
    	int len = mTemplateList.size();
    	for(int i=0; i<len; i++){
    		DeskTopFuncTmp funTemp = mTemplateList.get(i);
    		String realShowSize = funTemp.showSize;
    		// The source object's "22" is rewritten to "41" before the post is built, while
    		// realShowSize keeps the original value; both are passed to the post.
    		if("22".equals(funTemp.showSize)){
    			funTemp.showSize = "41";
    		}
    		// The random id is Math.random() times 1e9 cast to long, so 0 to 999,999,999, and the
    		// icon name is funcId plus ".png".
    		BaseWordPosts postsTemp = new BaseWordPosts(0, 1, 0, 0, i, 0, funTemp.bgColor, 0, funTemp.funcName, funTemp.funcDesc, 
    				(long) (Math.random() * 1000000000), funTemp.paramFormat, funTemp.clickUrl, funTemp.funcId+".png", funTemp.defShowUrl, 
    				funTemp.funcId, funTemp.showSize, realShowSize, "", 0, null,
    				null, funTemp.clientUri, funTemp.funcName, funTemp.bindAccountServiceCode, funTemp.appDownloadAddressAndroid, funTemp.isRepeat);
    		// The first reInstType entry overrides the click URL (only when it is non-empty),
    		// service code, institution type id and service parameter; the whole list is copied to
    		// the post only when it has more than one entry.
    		if(funTemp.reInstType!=null&&funTemp.reInstType.size()>0){
				if(!StringUtils.isEmpty(funTemp.reInstType.get(0).clickUrl)){
					postsTemp.clickUrl = funTemp.reInstType.get(0).clickUrl;
				}
				postsTemp.serviceCode = funTemp.reInstType.get(0).serviceCode;
				postsTemp.insttypeId = funTemp.reInstType.get(0).insttypeId;
				postsTemp.serviceParam = funTemp.reInstType.get(0).serviceParam;
				if(funTemp.reInstType.size()>1){
					postsTemp.reInstType = new ArrayList<>();
					postsTemp.reInstType.addAll(funTemp.reInstType);
				}
    		}
			// Only a funcCode of exactly "1" marks a new template; null or any other value gives
			// false.
			if(funTemp.funcCode!=null&&funTemp.funcCode.equals("1")){
				postsTemp.isNewTemplate = true;
			}else{
				postsTemp.isNewTemplate = false;
			}
			templateInst.add(postsTemp);
    	}
    }
    
    /**
     * Needs a non-null callback, since layout calls it for every post; the map and list passed in
     * are emptied.
     */
    public void call(boolean tempateHasMeasured, ConcurrentHashMap<Integer, View> mTemplateMap, ArrayList<BaseWordPosts> mTemplate,
    		TemplateContainerCallback templateContainerCallback){
    	this.templateContainerCallback = templateContainerCallback;
    	this.tempateHasMeasured = tempateHasMeasured;
    	this.mTemplate = mTemplate;
    	this.mTemplateMap = mTemplateMap;
    	
		mBackImageView.setOnClickListener(this);
		mTemplate.clear();
		mTemplateMap.clear();
		if(tempateHasMeasured){
			// When the caller reports the pager as already measured, its current height is used
			// and layout runs now instead of waiting for a draw pass.
			templateGroupHeight = templateContainerPager.getHeight();
			addTemplatePostsToContainer(templateContainerCallback);
		}
		// The listener is added on each call and not removed here; onPreDraw always returns true,
		// so drawing is never cancelled.
		ViewTreeObserver observer = templateContainerPager.getViewTreeObserver();
		observer.addOnPreDrawListener(this);// exe the onPreDraw after this
    }
    
    private List<BaseWordPosts> templateInst;
	private void addTemplatePostsToContainer(TemplateContainerCallback templateContainerCallback) {
		// lay out template positions
		initTemplatePostsPosition(templateInst, templateContainerPager);
		
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
	
	public interface TemplateContainerCallback{
		public void callbackAddTemplate(TemplateContainerPager templateContainerPager, BaseWordPosts templatePosts);
	}

	@Override
	public boolean onPreDraw() {
		if(!tempateHasMeasured){// the tempateHasMeasured is false, only first time run into this
			templateGroupHeight = templateContainerPager.getHeight();
			tempateHasMeasured = true;
			addTemplatePostsToContainer(templateContainerCallback);
		}
		return true;
	}
    
	// currentPosts need height
	private int theoryGroupHeight(BaseWordPosts previousPosts, BaseWordPosts currentPosts){
		int unitTemplateHeight = viewSize.templateHeight/2;
		int topHeight = viewSize.cateTopHeight+viewSize.statusBarHeight+DensityUtil.dip2px(getContext(), 10);
		int needHeight = currentPosts.heightTime*unitTemplateHeight+getResources().getDimensionPixelSize(R.dimen.template_work_space_margin);
		
		// Time 4 posts always count as three unit heights, whatever heightTime holds.
		if(currentPosts.time==4){
			needHeight = unitTemplateHeight*3+getResources().getDimensionPixelSize(R.dimen.template_work_space_margin);
		}
		
		int groupHeight = -1;
		if(CommonUtil.is1x1Posts(previousPosts)){
			if(previousPosts.col==3 || CommonUtil.is4xXPosts(currentPosts)){
				// start drawing from left top corner
				groupHeight = previousPosts.endY+needHeight-topHeight;
			}else{
				groupHeight = previousPosts.endY-topHeight;
			}
		}else{
			groupHeight = previousPosts.endY+needHeight-topHeight;
		}
		return groupHeight;
	}
	
	/**
	 * init the template position in the User Place
	 * @param templatePostsList
	 * @param templateContainerPager
	 */
	protected void initTemplatePostsPosition(List<BaseWordPosts> templatePostsList, TemplateContainerPager templateContainerPager) {
		
		// Layout constants: the first row starts below the status bar, 10dp and the title bar; two
		// template widths are centred horizontally; a 1x1 cell is half a template wide and half a
		// template high plus 10dp.
		int topMargin = viewSize.statusBarHeight+DensityUtil.dip2px(getContext(), 10)+getResources().getDimensionPixelSize(R.dimen.top_title_height);
		int leftMargin = (viewSize.screenWidth - viewSize.templateWidth*2)/2;
		int unitHeight = viewSize.templateHeight/2+DensityUtil.dip2px(getContext(), 10);
		int unitWidth = viewSize.templateWidth/2;
		
		BaseWordPosts previousPosts = null;
		BaseWordPosts currentPosts = null;
		// The first pass of each iteration assigns screen, row and column; the second assigns
		// pixel coordinates, which relies on screenIndex from the first pass and endY of the
		// previous post.
		for (int index = 0; index < templatePostsList.size(); index++) {
			currentPosts = templatePostsList.get(index);
			currentPosts.index = index; //data init
			if(previousPosts==null){
				previousPosts = currentPosts;
			}
			// like the group concept
			if(index==0){
				currentPosts.col = index;//data init
				currentPosts.row = index;//data init
				currentPosts.screenIndex = index;//data init
			}else{
				if(theoryGroupHeight(previousPosts, currentPosts) <= templateGroupHeight){
					currentPosts.screenIndex = previousPosts.screenIndex;
					
					if(CommonUtil.is4xXPosts(currentPosts)){ // new row and start dropping from left boundary
						currentPosts.col = 0;//data init
						currentPosts.row = previousPosts.row+1;//data init
					}else if(CommonUtil.is1x1Posts(currentPosts)){
						// 1.last group has 4 templates, currentPosts is a start
						if(previousPosts.col==3){
							currentPosts.col = 0;//data init
							currentPosts.row = previousPosts.row+1;//data init
						}
						// 2.last group is not full, currentPosts follows previousPosts in it
						else{
							// A 1x1 after a 4xX post takes column 0 and keeps the previous row
							// number.
							if(CommonUtil.is4xXPosts(previousPosts)){ // follow last row
								currentPosts.col = 0;//data init
								currentPosts.row = previousPosts.row;//data init
							}else if(CommonUtil.is1x1Posts(previousPosts)){
								currentPosts.col = previousPosts.col+1;//data init
								currentPosts.row = previousPosts.row;//data init
							}else if(CommonUtil.is2x2Posts(previousPosts)){
								
							}
						}
					}else if(CommonUtil.is2x2Posts(currentPosts)){
						
					}
				}else{ // go to next screen
					currentPosts.col = 0;//data init
					currentPosts.row = 0;//data init
					currentPosts.screenIndex  = previousPosts.screenIndex+1;//data init
				}
			}
			
			if(index==0){
				restart(currentPosts, leftMargin, topMargin, unitWidth, unitHeight);
			}else{
				// Same test as above with the same inputs, so it matches the branch taken in the
				// first pass.
				if(theoryGroupHeight(previousPosts, currentPosts) <= templateGroupHeight){
					if(CommonUtil.is4xXPosts(currentPosts)){
						
						// X coordinates span all screens side by side; e.g. with a 1080px screen
						// and 40px left margin, a post on screen 1 starts at 1080 + 40 = 1120.
						currentPosts.startX = viewSize.screenWidth*currentPosts.screenIndex + leftMargin;// data init
						currentPosts.endX = currentPosts.startX + viewSize.postsWidth*2;// data init
						
						if(CommonUtil.is4xXPosts(previousPosts)){
							currentPosts.startY = previousPosts.endY;
							if(!StringUtils.isEmpty(currentPosts.showSize)){
								// Multiplication comes before division, so postsHeight 301 with
								// heightTime 3 gives 903 / 2 = 451; time 4 posts use heightTime
								// only when defShowUrl is "4", otherwise one and a half post
								// heights.
								if(currentPosts.time==4){
									if(currentPosts.defShowUrl.equals("4")){
										currentPosts.endY = currentPosts.startY + viewSize.postsHeight*currentPosts.heightTime/2;// data init
									}else{
										currentPosts.endY = currentPosts.startY + viewSize.postsHeight*3/2;// data init
									}
								}else{
									currentPosts.endY = currentPosts.startY + viewSize.postsHeight*currentPosts.heightTime/2;// data init
								}
							}
						}else if(CommonUtil.is1x1Posts(previousPosts)){
							currentPosts.startY = previousPosts.endY;//data init
							if(!StringUtils.isEmpty(currentPosts.showSize)){
								if(currentPosts.time==4){
									if(currentPosts.defShowUrl.equals("4")){
										currentPosts.endY = currentPosts.startY + viewSize.postsHeight*currentPosts.heightTime/2;// data init
									}else{
										currentPosts.endY = currentPosts.startY + viewSize.postsHeight*3/2;// data init
									}
								}else{
									currentPosts.endY = currentPosts.startY + viewSize.postsHeight*currentPosts.heightTime/2;// data init
								}
							}
						}
					}else if(CommonUtil.is1x1Posts(currentPosts)){
						if(CommonUtil.is4xXPosts(previousPosts)){
							currentPosts.startX = currentPosts.screenIndex*viewSize.screenWidth+ leftMargin;//data init
							currentPosts.endX = currentPosts.startX+unitWidth;//data init
							currentPosts.startY = previousPosts.endY;//data init
							currentPosts.endY = currentPosts.startY+unitHeight;//data init
						}else if(CommonUtil.is1x1Posts(previousPosts)){
							if(previousPosts.col==3){
								currentPosts.startX = currentPosts.screenIndex*viewSize.screenWidth+ leftMargin;//data init
								currentPosts.endX = currentPosts.startX+unitWidth;//data init
								currentPosts.startY = previousPosts.endY;//data init
								currentPosts.endY = currentPosts.startY+unitHeight;//data init
							}else{
								// A 1x1 in a row that is not full sits right of the previous cell
								// and shares its vertical span.
								currentPosts.startX = previousPosts.endX;//data init
								currentPosts.endX = currentPosts.startX+unitWidth;//data init
								currentPosts.startY = previousPosts.startY;//data init
								currentPosts.endY = previousPosts.endY;//data init
							}
						}else if(CommonUtil.is2x2Posts(previousPosts)){
							
						}
					}else if(CommonUtil.is2x2Posts(currentPosts)){
						
					}
				}else{
					restart(currentPosts, leftMargin, topMargin, unitWidth, unitHeight);
				}
			}
			previousPosts = currentPosts;
		}
		// An empty list gives screen 0, so the pager still gets one screen.
		templateMaxScreen = currentPosts == null ? 0 : currentPosts.screenIndex;
		templateContainerPager.setScreenCount(templateMaxScreen+1);
		// Iterates templateInst, the list built in initView, which is also the list laid out
		// above.
		for(BaseWordPosts templatePosts : templateInst){
			templateContainerCallback.callbackAddTemplate(templateContainerPager, templatePosts);
		}	
		mCurrentScreen = 0;
		mPageIndicator.onSnapScreen(templateMaxScreen+1, mCurrentScreen);
	}

	/**
	 * Places the post at the top-left of its own screen; 4xX posts span two post widths, 1x1 posts
	 * one cell, and 2x2 posts get only a start point.
	 */
	private void restart(BaseWordPosts currentPosts, int leftMargin, int topMargin, int unitWidth, int unitHeight) {
		currentPosts.startX = viewSize.screenWidth*currentPosts.screenIndex + leftMargin;// data init
		currentPosts.startY = topMargin;// data init
		
		if(CommonUtil.is4xXPosts(currentPosts)){
			currentPosts.endX = currentPosts.startX + viewSize.postsWidth*2;// data init
			if(!StringUtils.isEmpty(currentPosts.showSize)){
				if(currentPosts.time==4){
					if(currentPosts.defShowUrl.equals("4")){
						currentPosts.endY = currentPosts.startY + viewSize.postsHeight*currentPosts.heightTime/2;// data init
					}else{
						currentPosts.endY = currentPosts.startY + viewSize.postsHeight*3/2;// data init
					}
				}else{
					currentPosts.endY = currentPosts.startY + viewSize.postsHeight*currentPosts.heightTime/2;// data init
				}
			}
		}else if(CommonUtil.is1x1Posts(currentPosts)){
			currentPosts.endX = currentPosts.startX+unitWidth;//data init
			currentPosts.endY = currentPosts.startY+unitHeight;//data init		
		}else if(CommonUtil.is2x2Posts(currentPosts)){
			
		}
	}

	
}
