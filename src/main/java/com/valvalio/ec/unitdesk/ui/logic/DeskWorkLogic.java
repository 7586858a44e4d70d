/*
 * Lays out the work desktop's categories, tiles and group tiles by computing pixel coordinates on
 * BaseWordPosts objects and inflating their views into the activity's layouts. All state lives in
 * lists and maps on the shared UniDeskActivity: mPostsMap holds the tiles of each category,
 * mGroupListMap the members of each group, and mPostsCate the categories, alongside the layout
 * maps. Each method changes those collections first and then resizes or animates views to match.
 * addPostsGroupLogic puts a group tile at the head of a category, reflows the other tiles, then
 * builds the group view and its member pages. dragPostsToGroup moves a tile into an existing
 * group, while packupCate and expansCate collapse and restore one category and shift every later
 * category.
 */
package com.valvalio.ec.unitdesk.ui.logic;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.activity.UniDeskActivity;
import com.valvalio.ec.unitdesk.ui.widget.GrpViewGroup;
import com.valvalio.ec.unitdesk.ui.widget.OnScreenListener;
import com.valvalio.ec.unitdesk.ui.widget.PageIndicator;
import com.valvalio.ec.unitdesk.ui.widget.PostsViewGroup;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.Log;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.valvalio.ec.unitdesk.utils.cache.ImageLoader;
import com.valvalio.ec.unitdesk.web.TestWebView;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.util.OneapmWebViewClient;

import java.util.ArrayList;
import java.util.Collections;

/** 
 * 
* @ClassName: DeskWorkLogic 
* @Description: 工作桌面逻辑
*/
public class DeskWorkLogic {
	public static final String TAG = "DeskWorkLogic";
	/**
	 * Process-wide singleton: the sizes passed to the first getInstance call stay fixed until
	 * release clears this field.
	 */
	public static DeskWorkLogic instance;
	/**
	 * Every method reads and mutates collections on this activity; release sets it to null, so any
	 * method called afterwards through a kept reference throws NullPointerException.
	 */
	UniDeskActivity ctx;
	/**
	 * Pixel sizes fixed at construction: postsWidth and postsHeight are one cell of the two-column
	 * grid, cateHeight is the base added to category and container heights, and cateTopHeight
	 * offsets a category's first tile below its top.
	 */
	int postsWidth;
	int postsHeight;
	int screenWidth;
	int cateHeight;
	int cateTopHeight;
	private DeskWorkLogic(){
		
	}
	private DeskWorkLogic(UniDeskActivity act,int postsWidth,
			int postsHeight,int screenwidth,int cateHeight,int cateTopHeight) {
		this.postsWidth = postsWidth;
		this.postsHeight = postsHeight;
		this.ctx = act;
		this.screenWidth = screenwidth;
		this.cateHeight = cateHeight;
		this.cateTopHeight = cateTopHeight;
	}
	
	/**
	 * Not synchronized; the size arguments are used only when no instance exists and are ignored
	 * on every later call.
	 */
	public static DeskWorkLogic getInstance(UniDeskActivity act,int postsWidth,
			int postsHeight,int screenwidth,int cateHeight,int cateTopHeight){
		if(instance == null)
			instance = new DeskWorkLogic(act,postsWidth,postsHeight,
					screenwidth,cateHeight,cateTopHeight);
		return instance;
	}
	/**
	 * 
	 * <p>Title: release</p>
	 * <p>Description: 释放资源 </p> void
	 */
	public void release(){
		// Clearing the static field lets the next getInstance build a fresh object with new sizes.
		instance = null;
		ctx = null;
	}
	/**
	 * 
	* @Title: dragPostsToGroup 
	* @Description: 拖动一个PostsObj节点到组节点
	* @param dragObj
	* @param posts
	* @param cate
	* @param x
	* @param y
	 */
	public void dragPostsToGroup(BaseWordPosts dragObj,BaseWordPosts posts,BaseWordPosts cate,int x,int y){
		//1老类目中移除该节点,下方节点上移,相应的视图进行移动
		Collections.sort(ctx.mPostsMap.get(dragObj.parentId));//排序
		// The loop uses dragObj.index as a list position, so it relies on the sort above leaving
		// each tile at the position equal to its index.
		ArrayList<BaseWordPosts> sourceObjs = ctx.mPostsMap.get(dragObj.parentId);
		// Walking down from the end, each tile after dragObj takes its predecessor's index before
		// that predecessor changes; with indexes 0..4 and dragObj at 2, tile 4 becomes 3 and tile
		// 3 becomes 2, closing the gap.
		for(int i = sourceObjs.size()-1;i>dragObj.index;i--){
			BaseWordPosts tmpPosts = sourceObjs.get(i);
			tmpPosts.index = sourceObjs.get(i-1).index;
			ctx.updatePostsMap.put(tmpPosts.postsId, tmpPosts);
		}
		// Removed only after the shift so the loop above still sees dragObj at its old position.
		ctx.mPostsMap.get(dragObj.parentId).remove(dragObj);
		BaseWordPosts oldCate = null;
		// Finds the category that owned the tile; oldCate stays null if no category's postsId
		// matches parentId.
		for(int i=0;i<ctx.mPostsCate.size();i++){
			BaseWordPosts tmpCate = ctx.mPostsCate.get(i);
			if( tmpCate.postsId == dragObj.parentId){
				oldCate = tmpCate;
				break;
			}
		}
		// The source category is redrawn from the tiles collected in updatePostsMap while
		// dragObj.parentId still names the old category; addPostsToGroupLayout reassigns it later.
		ctx.reFillPostsContainer(oldCate, ctx.updatePostsMap,dragObj,x,y);
		ctx.invalidatePostsEnd(dragObj.parentId,dragObj);
		
		// dragObj becomes member 0 of the target group, so every existing member moves one
		// postsIndex along and is recorded in updateGroupIdMapforDel.
		dragObj.groupId = posts.groupId;
		dragObj.postsIndex = 0;
		for(BaseWordPosts gp : ctx.mGroupListMap.get(posts.groupId)){
			gp.postsIndex++;
			ctx.updateGroupIdMapforDel.put(gp.postsId, gp);
		}
		// Group members share the group tile's vertical span and index, so the dropped tile copies
		// them from posts.
		dragObj.startY = posts.startY;
		dragObj.endY = posts.endY;
		dragObj.index = posts.index;
		ctx.mGroupListMap.get(posts.groupId).add(0, dragObj);
		Collections.sort(ctx.mGroupListMap.get(posts.groupId));//排序
		ctx.updateGroupIdMapforDel.put(dragObj.postsId, dragObj);
		//添加group视图
		this.addPostsToGroupLayout(dragObj, cate, cate.postsId,0,0,true);
	}
	/**
	 * 
	 * <p>Title: addPostsGroupLayout</p>
	 * <p>Description: 添加组节点布局</p>
	 * @param newPosts
	 * @param parentCate
	 * @param cateId
	 * @param onDragX
	 * @param onDragY void
	 */
	public void addPostsGroupLayout(BaseWordPosts newPosts,BaseWordPosts parentCate,
			long cateId,int onDragX,int onDragY){
		
		// The group container is two cells plus one margin wide and two cells high; with
		// postsWidth 200, margin 10 and postsHeight 200 it is 410 by 400 pixels.
		View viewGroup = ctx.mInflater.inflate(R.layout.posts_group, null);
		viewGroup.setTag(newPosts);
		ctx.mGroupLayoutMap.put(newPosts.groupId, viewGroup);
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(postsWidth*2 + ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin),
				postsHeight*2 ));
		// Assumes the category layout's first child is a LinearLayout whose second child is the
		// PostsViewGroup; any other structure fails the casts.
		RelativeLayout cateLayout = (RelativeLayout)ctx.cateLayoutMap.get(cateId);
		LinearLayout llay = (LinearLayout)cateLayout.getChildAt(0);
		PostsViewGroup group = (PostsViewGroup)llay.getChildAt(1);
		PageIndicator mGrpIndicator = (PageIndicator)viewGroup.findViewById(R.id.page_indicator);
		mGrpIndicator.setStyleMode(1);
		// The pager gets the cell sizes, screen width, page indicator and the activity's scroll
		// view.
		GrpViewGroup grpView = (GrpViewGroup)viewGroup.findViewById(R.id.group_llayout);
		grpView.setOneTimeWidth(postsWidth);
		grpView.setOneTimeHeight(postsHeight);
		grpView.setmScreenWidth(screenWidth);
		grpView.setPageIndicator(mGrpIndicator);
		grpView.setScrollView(ctx.scrollView);
		group.addView(viewGroup);
		
		newPosts.parentId = cateId;
		newPosts.parentObj = parentCate;
		ArrayList<BaseWordPosts> postsList = ctx.mPostsMap.get(cateId);
		// Category height is cateHeight plus the span from the first tile's startY to the last
		// tile's endY; with cateHeight 60, first startY 100 and last endY 520 that is 480. This
		// relies on postsList being sorted, as addPostsGroupLogic leaves it.
		if(postsList.size() > 0){
			ViewGroup.LayoutParams lp = cateLayout.getLayoutParams();
			lp.height = cateHeight + postsList.get(postsList.size() - 1).endY - postsList.get(0).startY;
			cateLayout.setLayoutParams(lp);
		}else{//如果是第一个节点,再读设定初始类目高
			ViewGroup.LayoutParams lp = cateLayout.getLayoutParams();
			lp.height = cateHeight;
			cateLayout.setLayoutParams(lp);
		}
		//做节点的移动效果
		if(onDragX > 0 && onDragY > 0){
			// Runs only when both drop coordinates are positive, so callers pass 0,0 to skip it;
			// the offsets are the drop point minus the tile's computed start.
			ctx.moveAnimation(viewGroup, onDragX - newPosts.startX, 0, onDragY - newPosts.startY, 0);
		}
		// After sorting, the target category's endY is recomputed, and each later category keeps
		// its height but starts at its predecessor's endY; a later 300-pixel category after an
		// endY of 700 becomes 700..1000, and its tiles are then refreshed.
		Collections.sort(ctx.mPostsCate);//排序
		int index = -1;
		for(int i =0;i<ctx.mPostsCate.size();i++){
			BaseWordPosts cate = ctx.mPostsCate.get(i);
			if(cate.postsId == cateId){//该类目点高要发生变化,后面的类目点需要循环变化
				index = i;
				if(postsList.size() > 0){
					cate.endY = cateTopHeight + cate.startY + postsList.get(postsList.size() - 1).endY - postsList.get(0).startY;
				}else{
					cate.endY = cate.startY + cateHeight;
				}
			}else if(index > -1){
				int height = cate.endY - cate.startY;
				cate.startY = ctx.mPostsCate.get(i-1).endY;
				cate.endY = cate.startY + height;
				ctx.invalidatePostsCoordIfCateCoordChanged(cate.postsId);
			}
		}
		// Container height spans from the first category's top to the last one's bottom, plus
		// cateHeight.
		if(ctx.mPostsCate.size() > 0){
			LinearLayout.LayoutParams cateLp= (LinearLayout.LayoutParams)ctx.cateContainer.getLayoutParams();
			cateLp.height = ctx.mPostsCate.get(ctx.mPostsCate.size() - 1).endY - ctx.mPostsCate.get(0).startY + cateHeight;
			ctx.cateContainer.setLayoutParams(cateLp);
		}
        ctx.cateContainer.requestLayout();
		ctx.mGroupLayoutMap.put(newPosts.groupId, viewGroup);
	}
	/*工作桌面绘制相关方法*/
	public void addPostsToGroupLayout(final BaseWordPosts newPosts,final BaseWordPosts parentCate,
			long cateId,int onDragX,int onDragY,boolean isEditing){
		// The layout comes from defShowUrl: "1" picks word_posts_1, any value containing "http"
		// picks the web layout, "3" picks word_posts_44, and anything else, including empty, keeps
		// word_posts_3.
		int resource = R.layout.word_posts_3;
		
		// 根据展示样式加载应用
		if(!StringUtils.isEmpty(newPosts.defShowUrl)){
			if("1".equals(newPosts.defShowUrl)){
				resource = R.layout.word_posts_1;
			}else if(newPosts.defShowUrl.contains("http")){
				resource = R.layout.word_posts_2;
			}else if("3".equals(newPosts.defShowUrl)){ // 4*4
				resource = R.layout.word_posts_44;
			}
		}
		final View view = ctx.mInflater.inflate(resource, null);
		view.setTag(newPosts);
		
		LinearLayout iconDel = (LinearLayout)view.findViewById(R.id.ic_del);
		final View postsContent = view.findViewById(R.id.posts_content);
		final ImageView loadingImg = ((ImageView)view.findViewById(R.id.loading_img));
		// The loading frames start from a posted Runnable so start runs on the UI thread after the
		// view has been queued; the same drawable is stopped by whichever loader finishes.
		loadingImg.setBackgroundResource(R.anim.loading);
		final AnimationDrawable animationDrawable =
				(AnimationDrawable)loadingImg.getBackground();
		loadingImg.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
		if(resource == R.layout.word_posts_2){
			// web方式加载
			final TestWebView webview = (TestWebView)view.findViewById(R.id.webview);
			// Width and height stay 0 unless the tile has time 4; then width is two cells plus
			// margin less 5dp and 10dp. At postsWidth 200, margin 10 and 5dp = 10px this gives
			// 410-10-20 = 380, and height is 400-10 = 390.
			int width = 0;
			int height = 0;
			if(newPosts.time == 4) { // 4*4
				 // 4*4的时候宽度根据4*4组件得到
				width = (postsWidth*2  + ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin)) - DensityUtil.dip2px(ctx, 5) - DensityUtil.dip2px(ctx, 5)*2; // 宽度需要小5特殊化
				height = (postsHeight*2) - DensityUtil.dip2px(ctx, 5);
			}
			webview.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
			webview.setOwnTouch(false);
			// The size is appended in dp with "&", so defShowUrl is expected to already carry a
			// query string.
			webview.loadUrl(newPosts.defShowUrl + "&height="+DensityUtil.px2dip(ctx, height) + "&width="+DensityUtil.px2dip(ctx, width));
			Log.e(TAG, newPosts.defShowUrl + "&height="+DensityUtil.px2dip(ctx, height) + "&width="+DensityUtil.px2dip(ctx, width));
			// The client is attached after loadUrl; its onPageFinished hides the loading image,
			// and onPageStarted only delegates to the superclass.
			webview.setWebViewClient(new OneapmWebViewClient(){
				@Override
				public void onPageFinished(WebView webView, String url) {
					super.onPageFinished(webView, url);
					animationDrawable.stop();
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap bitmap) {
					super.onPageStarted(view, url, bitmap);
				}
				
			});
		}else{
			// Every non-web layout shows the tile title instead of a page.
			final TextView postTitle = (TextView)view.findViewById(R.id.post_title);
			postTitle.setText(newPosts.title);
		}
		// 应用背景色
		if(!StringUtils.isEmpty(newPosts.bgColor)){
			Log.e(TAG, newPosts.bgColor);
			postsContent.setBackgroundColor(Color.parseColor("#"+newPosts.bgColor));
            TextView tv1 = (TextView)view.findViewById(R.id.tv1);
            TextView tv2 = (TextView)view.findViewById(R.id.tv2);
            TextView tv3 = (TextView)view.findViewById(R.id.tv3);
			if(null != tv1) tv1.setTextColor(Color.parseColor("#"+newPosts.bgColor));
			if(null != tv2) tv2.setTextColor(Color.parseColor("#"+newPosts.bgColor));
			if(null != tv3) tv3.setTextColor(Color.parseColor("#"+newPosts.bgColor));
		}
		// 加载图标
		if(resource == R.layout.word_posts_3){
			final ImageView icon = (ImageView)view.findViewById(R.id.ic_posts);
			if(!StringUtils.isEmpty(newPosts.iconName)){
				ImageLoader.ImageLoaderCallback callback = new ImageLoader.ImageLoaderCallback() {
					
					@Override
					public void callback(Bitmap bitmap, ImageView imageview) {
						if(bitmap != null){
							imageview.setImageBitmap(bitmap);
						}else{
							imageview.setImageBitmap(BitmapFactoryInstrumentation.decodeResource(ctx.getResources(), R.drawable.ico_default));
						}
						animationDrawable.stop();
						loadingImg.clearAnimation();
						loadingImg.setVisibility(View.GONE);
					}
				};
				ApiClient.loadImage(Constants.getInstance().iconUrl + newPosts.iconName,
						icon,callback);
				
			}	
		}
		
		// The delete badge is only ever shown here, never hidden, so a tile built outside editing
		// keeps the layout's default visibility.
		if(isEditing)
			iconDel.setVisibility(View.VISIBLE);
		
		//如果是组节点
		if(newPosts.time == 4){
			view.setLayoutParams(new ViewGroup.LayoutParams(postsWidth*2 + ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin1),
					postsHeight*2 ));
		}
		
		view.setClickable(true);
		// When a group container exists for this groupId, the tile becomes another page of its
		// pager; the page count is reset to the child count and the indicator snaps to page 0.
		final View viewGroup = ctx.mGroupLayoutMap.get(newPosts.groupId);
		if(viewGroup != null){
			PageIndicator mGrpIndicator = (PageIndicator)viewGroup.findViewById(R.id.page_indicator);
			mGrpIndicator.setStyleMode(1);
			GrpViewGroup grpView = (GrpViewGroup)viewGroup.findViewById(R.id.group_llayout);
			grpView.setOneTimeWidth(postsWidth);
			grpView.setOneTimeHeight(postsHeight);
			grpView.setmScreenWidth(screenWidth);
			grpView.setPageIndicator(mGrpIndicator);
			grpView.setScreenListener(new OnScreenListener() {
				
				@Override
				public void onScreenChanged(int screen) {
					
				}
			});
			grpView.addView(view);
			grpView.setmScreenCount(grpView.getChildCount());
			mGrpIndicator.onSnapScreen(grpView.getChildCount(), 0);
		}
		
		// Parent links and postsLayoutMap are updated even when no group container was found.
		newPosts.parentId = cateId;
		newPosts.parentObj = parentCate;
		ctx.postsLayoutMap.put(newPosts.postsId, view);
	    //注册点击事件
	    iconDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ctx.isShowTemp || ctx.isShowTempList 
						|| ctx.isExpansGroup)
					return;
				
				View delInstView = ctx.mInflater.inflate(R.layout.del_category_dialog, null);
				TextView tip = (TextView)delInstView.findViewById(R.id.tip);
				tip.setText(ctx.getString(R.string.del_inst_tip));
				// The dialog is the screen width less two dialog margins wide and 180dp high.
				final Dialog dialog = CommonUtil.showDialog(ctx,delInstView,screenWidth-ctx.getResources().getDimensionPixelSize(R.dimen.dialog_margin)*2,
						DensityUtil.dip2px(ctx,180));	
				
				Button confirm = (Button)delInstView.findViewById(R.id.confirmBtn);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm deletes only time-4 tiles; for others it just dismisses the
						// dialog. A group with a member list is backed up first, into
						// delRecommendInsts for a recommended category or into delGroupIdsMap
						// (postsId to groupId) otherwise.
						if(newPosts.time == 4){//如果是组节点,则删除该组节点
							ctx.delView = viewGroup;
							if(ctx.mGroupListMap.get(newPosts.groupId) != null){//如果该组节点已有内容,删除需要做备份
								if(parentCate.isRecommend){//如果是在混合类目下删除推荐应用
									ctx.delRecommendInsts.add(newPosts);
								}else{
									ctx.delGroupIdsMap.put(newPosts.postsId, newPosts.groupId);
								}
							}
							
							ctx.delAnimation(UniDeskActivity.DEL_GROUP);
						}
						if(null != dialog){
							dialog.dismiss();
						}
					}
				});
				
				Button cancel = (Button)delInstView.findViewById(R.id.cancelBtn);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(null != dialog){
							dialog.dismiss();
						}
					}
				});
			}
		});
	    //长按事件
	    view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(ctx.isShowTemp || ctx.isShowTempList 
						|| ctx.isExpansGroup)
					return false;
				return 	ctx.onGroupLongClick();
			}
		});
	    //单击事件
	    view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ctx.isShowTemp || ctx.isShowTempList 
						|| ctx.isExpansGroup)
					return ;
				ctx.onGroupClick(newPosts,parentCate.isRecommend);
			}
		});
		//init data
		ctx.initPostsDataInGrp(newPosts,animationDrawable,loadingImg,resource);
	}
	/*工作桌面显示引用类方法*/
	//添加一个PostsGroup
    public void addPostsGroupLogic(BaseWordPosts newPosts,long cateId,int onDragX,int onDragY){
		// Creates the category's tile list on first use so the insert below always has a list.
		if(!ctx.mPostsMap.containsKey(cateId)){
			ArrayList<BaseWordPosts>  postsList = new ArrayList<BaseWordPosts>();
			ctx.mPostsMap.put(cateId, postsList);
		}
		ArrayList<BaseWordPosts>  postsList = ctx.mPostsMap.get(cateId);
		// Sorting before inserting at position 0 makes the new tile first and every existing tile
		// one place later, which is why index is bumped in the loop.
		Collections.sort(postsList);
		postsList.add(0, newPosts);
		//得到所属类目
		BaseWordPosts parentCate = null;
		// cateId must match a category in mPostsCate; parentCate is dereferenced below without a
		// null check.
		for(BaseWordPosts cate : ctx.mPostsCate){
			if(cate.postsId == cateId){
				parentCate = cate;
				break;
			}
		}
		//处理posts坐标数据
		BaseWordPosts lastPosts = null;
		int lastStartY = 0 ;
		int lastEndY = 0;
		// Column rule: the first tile is column 0, row 0. A later tile starts a new row in column
		// 0 if the previous one is full width (time 4, time 2 or time 1 with showSize "41"), the
		// previous one sat in column 1, or this one is full width. Otherwise it takes column 1 on
		// the same row.
		for(int i =0;i<postsList.size();i++){//循环重新计算各节点坐标
			BaseWordPosts posts = postsList.get(i);
			int oldstartX = posts.startX;
			int oldstartY = posts.startY;
			if(i==0){
				posts.col = i%2;
				posts.row = i/2;
			}else{
				posts.index = posts.index +1;//上一条发生变化
				lastPosts = postsList.get(i-1);
				lastStartY = lastPosts.startY;
				lastEndY = lastPosts.endY;
				if(lastPosts.time == 4){
					posts.col =0;
					posts.row =lastPosts.row +1;
				}else if( lastPosts.time == 2){
					posts.col =0;
					posts.row =lastPosts.row +1;
				}else if(lastPosts.time == 1 && "41".equals(lastPosts.showSize)){
					posts.col =0;
					posts.row =lastPosts.row +1;
				}else if(lastPosts.col == 1){
					posts.col =0;
					posts.row =lastPosts.row +1;
				}else if(posts.time == 4){
					posts.col =0;
					posts.row =lastPosts.row +1;
				}else if( posts.time == 2){
					posts.col =0;
					posts.row =lastPosts.row +1;
				}else if(posts.time == 1 && "41".equals(posts.showSize)){
					posts.col =0;
					posts.row =lastPosts.row +1;
				}else{
					posts.col =1;
					posts.row =lastPosts.row ;
				}
 			}
			
	   	    // The first tile sits cateTopHeight below the category top. A plain single cell after
	   	    // a plain single cell in column 0 shares its startY; every other tile starts one
	   	    // margin below the previous endY.
	   	    if(i == 0){
	   	    	posts.startY = parentCate.startY + cateTopHeight;
	   	    }else if(lastPosts.time == 1 && !("41".equals(lastPosts.showSize))){
	   	    	if(lastPosts.col == 0){//上一条也是列0
	   	    		if( posts.time ==1 && !("41".equals(posts.showSize))){//该条是列0
	   	    			posts.startY = lastStartY;
	   	    		}else{//该条非列0
	   	    			posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) +lastEndY;
	   	    		}
	   	    	}else{//上一条非列0
   	    			posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) +lastEndY;
	   	    	}
	   	    }else{//上一条非类目列
	   	    	posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) + lastEndY;
	   	    }
			
	   	    //纵坐标末
		   	if(posts.time == 1 && ("41".equals(posts.showSize))){
		   		posts.endY = posts.startY+postsHeight/2;
		   	}else if(posts.time ==1 || posts.time ==2){
		   		posts.endY = posts.startY+postsHeight;
		   	}else if(posts.time ==4){
		   		posts.endY = posts.startY+postsHeight*2;
		   	}
		   	//横坐标初
		   	posts.startX = posts.col*(postsWidth+ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin)) 
		   			+ parentCate.startX ;
		   	//横坐标末
		   	//如果宽度为41
		   	if(posts.time == 1 && ("41".equals(posts.showSize))){
		   		posts.endX = posts.startX+postsWidth*2 + ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin);
		   	}else if(posts.time == 1){
		   		posts.endX = posts.startX+postsWidth;
		   	}else if(posts.time == 2 || posts.time ==4){
		   		posts.endX = posts.startX+postsWidth*2 + ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin);
		   	}
		   	Log.e(TAG, posts.startX +"    ,   "+ posts.startY);
		   	Log.e(TAG, posts.endX +"    ,   "+ posts.endY);
		   	//处理组节点
		   	if(posts.time == 4){
		   		ArrayList<BaseWordPosts> listInGrp = ctx.mGroupListMap.get(posts.groupId);
		   		for(BaseWordPosts pInGrp : listInGrp){
		   			pInGrp.startY = posts.startY;
		   			pInGrp.endY = posts.endY;
		   		}
		   	}
		   	// Only the shifted existing tiles are recorded and animated from old to new position,
		   	// using the group container for group tiles; the new tile at 0 gets its animation from
		   	// addPostsGroupLayout.
		   	if(i > 0 ){
		   		ctx.updatePostsMap.put(posts.postsId, posts);
		   		View postsView = ctx.postsLayoutMap.get(posts.postsId);
		   		if(posts.time == 4)
		   			postsView = ctx.mGroupLayoutMap.get(posts.groupId);
		   		ctx.moveAnimation(postsView, oldstartX - posts.startX, 0, oldstartY - posts.startY, 0);
		   	}
		}
		//在视图中加入组节点
		addPostsGroupLayout(postsList.get(0),parentCate,cateId,onDragX,onDragY);
		//如果组节点下有应用,根据组节点中的应用列表加入组节点视图
		for(BaseWordPosts gPosts : ctx.mGroupListMap.get(postsList.get(0).groupId)){
			addPostsToGroupLayout(gPosts,parentCate,parentCate.postsId,0,0,true);
		}
	}
	/**
	 * 
	 * <p>Title: packupCate</p>
	 * <p>Description:折叠类目 </p>
	 * @param cateIndex void
	 */
	public void packupCate(int cateIndex){
		// Categories before cateIndex are untouched; only cateIndex and later ones change.
		Collections.sort(ctx.mPostsCate);//排序
		for(int i=0;i<ctx.mPostsCate.size();i++){
			if(i>=cateIndex){
				BaseWordPosts cate = ctx.mPostsCate.get(i);
				if(i == cateIndex){//收缩时需要记录各类目高度
					// The full height is saved so expansCate can restore it. The category then
					// shrinks to cateTopHeight.
					ctx.mCatesHeightMap.put(cate.postsId, cate.endY - cate.startY);
					int tmpHeight = cateTopHeight;
					cate.endY = cate.startY + tmpHeight;
					//布局的高度也需要修改
					ctx.cateLayoutMap.get(cate.postsId).setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, tmpHeight));
				}else{
					// A later category keeps its height and moves up; if the collapsed category
					// goes from 400..900 to 400..480, a 300-pixel next category moves from
					// 900..1200 to 480..780.
					int tmpHeight = cate.endY - cate.startY;
					BaseWordPosts lastCate = ctx.mPostsCate.get(i-1);
					cate.startY = lastCate.endY;
					cate.endY = cate.startY +tmpHeight;
				}
					
				if( i > cateIndex){
					// Only Y values of later categories' tiles are rebuilt, using the same rules
					// as addPostsGroupLogic; columns and X stay as they were, and empty or missing
					// lists are skipped.
					ArrayList<BaseWordPosts> postsList = ctx.mPostsMap.get(cate.postsId);
					if(postsList == null || postsList.size() <= 0)
						continue;
				   Collections.sort(postsList);
				   for(int index = 0;index<postsList.size();index++){
					   BaseWordPosts posts = postsList.get(index);
					   if(index == 0){
						   posts.startY = cate.startY + cateTopHeight;
					   }else{
						   BaseWordPosts lastPosts = postsList.get(index-1);
						   int lastStartY = lastPosts.startY;
						   int lastEndY = lastPosts.endY;
						   if(lastPosts.time == 1 && !("41".equals(lastPosts.showSize))){
							   if(lastPosts.col == 0){//上一条也是列0
		   	    		       		if( posts.time ==1 && !("41".equals(posts.showSize))){//该条是列0
	   	    			                posts.startY = lastStartY;
		   	    		       		}else{//该条非列0
	   	    			                posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) +lastEndY;
		   	    		       		}
		   	    	            }else{//上一条非列0
	   	    			            posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) +lastEndY;
		   	    	            }
						   }else{
							   posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) +lastEndY;
						   }
					   }
					   //纵坐标末
					   if(posts.time == 1 && ("41".equals(posts.showSize))){
					   		posts.endY = posts.startY+postsHeight/2;
					   }else if(posts.time ==1 || posts.time ==2){
					   		posts.endY = posts.startY+postsHeight;
					   }else if(posts.time ==4){
					   		posts.endY = posts.startY+postsHeight*2;
					   }
					   //处理组节点
		   	           if(posts.time == 4){
		   		           ArrayList<BaseWordPosts> listInGrp = ctx.mGroupListMap.get(posts.groupId);
		   		           for(BaseWordPosts pInGrp : listInGrp){
		   			           pInGrp.startY = posts.startY;
		   			           pInGrp.endY = posts.endY;
		   		           }
		   	           }
				   }
				}
			}
		}
		// The container height is updated whenever there is a category.
		if(ctx.mPostsCate.size() > 0){
			LinearLayout.LayoutParams cateLp= (LinearLayout.LayoutParams)ctx.cateContainer.getLayoutParams();
			cateLp.height = ctx.mPostsCate.get(ctx.mPostsCate.size() - 1).endY - ctx.mPostsCate.get(0).startY + cateHeight;
			ctx.cateContainer.setLayoutParams(cateLp);
		}
	}
	/**
	 * 
	 * <p>Title: expansCate</p>
	 * <p>Description: 展开类目</p>
	 * @param cateInfo void
	 */
	public void expansCate(BaseWordPosts cateInfo){
		// Does nothing unless packupCate saved a height for this category.
		if(ctx.mCatesHeightMap.size() < 1 || !ctx.mCatesHeightMap.containsKey(cateInfo.postsId))
			return;
		// cateInfo.index is used as a position in mPostsCate, which relies on that list still
		// being in the order packupCate sorted it into.
		int cateIndex = cateInfo.index;
		for(int i=0;i<ctx.mPostsCate.size();i++){
			if(i>=cateIndex){
				BaseWordPosts cate = ctx.mPostsCate.get(i);
				if(i == cateIndex){//展开时需要恢复各原高度
					if(ctx.mCatesHeightMap.containsKey(cate.postsId)){
						cate.endY = cate.startY + ctx.mCatesHeightMap.get(cate.postsId);
					}else{
						cate.endY = cate.startY + cateTopHeight;
					}
					//重新设置布局的高度
					ctx.cateLayoutMap.get(cate.postsId).setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, cate.endY - cate.startY));
					// Removing the saved height makes a second expand of the same category a
					// no-op.
					ctx.mCatesHeightMap.remove(cate.postsId);
				}else{
					int tmpHeight = cate.endY - cate.startY;
					BaseWordPosts lastCate = ctx.mPostsCate.get(i-1);
					cate.startY = lastCate.endY;
					cate.endY = cate.startY +tmpHeight;
				}
				ArrayList<BaseWordPosts> postsList = ctx.mPostsMap.get(cate.postsId);
				// The tiles of each later category are moved with the same Y rules as in
				// packupCate.
				if( i > cateIndex && postsList != null && postsList.size() > 0){
				   Collections.sort(postsList);
				   for(int index = 0;index<postsList.size();index++){
					   BaseWordPosts posts = postsList.get(index);
					   if(index == 0){
						   posts.startY = cate.startY + cateTopHeight;
					   }else{
						   BaseWordPosts lastPosts = postsList.get(index-1);
						   int lastStartY = lastPosts.startY;
						   int lastEndY = lastPosts.endY;
						   if(lastPosts.time == 1 && !("41".equals(lastPosts.showSize))){
							   if(lastPosts.col == 0){//上一条也是列0
		   	    		       		if( posts.time ==1 && !("41".equals(posts.showSize))){//该条是列0
	   	    			                posts.startY = lastStartY;
		   	    		       		}else{//该条非列0
	   	    			                posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) +lastEndY;
		   	    		       		}
		   	    	            }else{//上一条非列0
	   	    			            posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) +lastEndY;
		   	    	            }
						   }else{
							   posts.startY =  ctx.getResources().getDimensionPixelSize(R.dimen.work_space_margin) +lastEndY;
						   }
					   }
					   //纵坐标末
					   if(posts.time == 1 && ("41".equals(posts.showSize))){
					   		posts.endY = posts.startY+postsHeight/2;
					   }else if(posts.time ==1 || posts.time ==2){
					   		posts.endY = posts.startY+postsHeight;
					   }else if(posts.time ==4){
					   		posts.endY = posts.startY+postsHeight*2;
					   }
					   //处理组节点
		   	           if(posts.time == 4){
		   		           ArrayList<BaseWordPosts> listInGrp = ctx.mGroupListMap.get(posts.groupId);
		   		           for(BaseWordPosts pInGrp : listInGrp){
		   			           pInGrp.startY = posts.startY;
		   			           pInGrp.endY = posts.endY;
		   		           }
		   	           }
				   }
				}
			}
		}
		// Container height spans from the first category's top to the last one's bottom, plus
		// cateHeight.
		if(ctx.mPostsCate.size() > 0){
			LinearLayout.LayoutParams cateLp= (LinearLayout.LayoutParams)ctx.cateContainer.getLayoutParams();
			cateLp.height = ctx.mPostsCate.get(ctx.mPostsCate.size() - 1).endY - ctx.mPostsCate.get(0).startY + cateHeight;
			ctx.cateContainer.setLayoutParams(cateLp);
		}
	}

}
