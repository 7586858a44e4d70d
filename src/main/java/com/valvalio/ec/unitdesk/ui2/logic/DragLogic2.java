/*
 * Drags desktop posts: a translucent copy of the touched item's bitmap is added to the
 * WindowManager as a floating ImageView, moved with the finger, then removed on release. The drop
 * is then passed to one of three callback interfaces, chosen by drag mode. Callers run actionDown,
 * actionMove and actionUp in that order; startDrag sets the start position, mode and category
 * list, and moves draw nothing until it has run. Drops that change grouping or add a template post
 * send ApiClient requests that answer on the shared Handler, and the pending-group maps are read
 * from and written back to ITransferData.
 */
package com.valvalio.ec.unitdesk.ui2.logic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.DragPostsView;
import com.valvalio.ec.unitdesk.models.http.PostsInst;
import com.valvalio.ec.unitdesk.models.http.param.StrInst;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui2.activity.InstTypeListActivity2;
import com.valvalio.ec.unitdesk.ui2.widget.CustomViewPager;
import com.valvalio.ec.unitdesk.ui2.widget.ElasticScrollView2;
import com.valvalio.ec.unitdesk.ui2.widget.ExpansGroupLayout2;
import com.valvalio.ec.unitdesk.utils.CommonUtil;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.ViewSize;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DragLogic2 {
    public static final String TAG = "DragLogic2";
    public static final int DRAG_MODE_DEFAULT = 0;
    // dragMode: 1000-normal, 1001-category, 1002-template, 1003-group(expans)
    public static final int DRAG_MODE_NORMAL = 1000;
    public static final int DRAG_MODE_CATEGORY = 1001;
    public static final int DRAG_MODE_TEMPLATE = 1002;
    public static final int DRAG_MODE_GROUP = 1003;
    // client action to save new posts to group
    public static final int ADD_GROUP_INST = 20007;

    /**
     * Each of these codes is both an updateType that updatePostsRequest branches on and the
     * message code handed to ApiClient with the shared handler.
     */
    public static final int UPDATE_INST_CFG = 50003;
    public static final int UPDATE_INST_CFG_FROM_GRP = 60010;
    public static final int UPDATE_INST_CFG_MEM_TO_GRP = 60012;
    public static final int MERGER_BEFORE_SPLIT = 60013;

    /**
     * The activity opens pages and progress dialogs; context is the application context, used for
     * the floating ImageView, dimensions and strings.
     */
    private Activity activity;
    private Context context;
    private CommonApplication application;
    /**
     * Copied from CommonApplication once in the constructor and sent with every add or update
     * request.
     */
    private String staffId;
    private String areaCode;

    /**
     * Passed to ApiClient and to the progress dialogs, so responses arrive on it under the codes
     * above.
     */
    private Handler handler;

    // interface, posts transfer to current tab page
    private ITransferData transferData;
    // dragImageView
    private ImageView dragImageView;
    /**
     * The on-screen item being dragged; every method casts its tag to BaseWordPosts, so the tag
     * must be one. The actionDown, actionMove and actionUp calls each replace it.
     */
    private View dragItemView;
    /**
     * Created once and reused for every drag; x and y hold the floating image's top-left, which
     * the end methods read as the drop point.
     */
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;

    /**
     * Set true only after the floating image is added and cleared at the end of every end method;
     * drop handling runs only while it is true.
     */
    private boolean inDragMode;
    // posts category list;
    private ArrayList<BaseWordPosts> postsCategoryList;
    /**
     * Taken from the DragPostsView in startDrag; actionUp switches template mode back to normal
     * before ending the drag.
     */
    private int dragMode;
    /**
     * Set by actionMove when a group-mode item is dragged into the top or bottom exit zone and
     * removed from its group. It sends actionUp to endGroupDrag, where dragOutFromExpansGroup runs
     * once and the flag is reset.
     */
    private boolean endDragModeGroup;

    /**
     * Touch-down position, subtracted from eventX/eventY so the image moves by the finger's offset
     * rather than jumping to it.
     */
    public float touchStartX, touchStartY;
    /**
     * Floating image origin in window coordinates, computed per mode in startDrag.
     */
    private int startX, startY;
    /**
     * eventY from the previous move, compared with the new one to tell the direction of travel for
     * auto-scrolling.
     */
    private int lastY;
    /**
     * actionMove reads these fields, not its MotionEvent, so the caller must store the current
     * position here before each actionMove call.
     */
    public float eventX, eventY;
    private ViewSize viewSize;
    /**
     * Screen metrics from ViewSize, read once at construction; postsHeight sizes the group exit
     * zone.
     */
    private int screenHeight;
    private int statusBarHeight;
    private int postsHeight;
    private Resources resources;
    /**
     * Both maps are fetched again from transferData each time they are used and set back after
     * updatePostsRequest. The first maps a posts id to a group id; the second maps a posts id to a
     * posts waiting for update.
     */
    private ConcurrentHashMap<Long, Long> memoryDragToGroupMap;
    private ConcurrentHashMap<Long, BaseWordPosts> updateGroupIdforDeleteMap;

    /**
     * Needs an Activity because the WindowManager used for the floating image is taken from it.
     */
    public DragLogic2(Activity activity, Handler handler, ITransferData transferData) {
        this.handler = handler;
        this.activity = activity;
        this.context = this.activity.getApplicationContext();
        this.application = CommonApplication.getInstance();
        this.staffId = application.staffId;
        this.areaCode = application.areaCode;
        this.transferData = transferData;

        viewSize = ViewSize.getInstance(activity);
        statusBarHeight = viewSize.statusBarHeight;
        screenHeight = viewSize.screenHeight;
        postsHeight = viewSize.postsHeight;

        windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        this.resources = context.getResources();
    }

    /*
     * start Drag
     */
    public void startDrag(ArrayList<BaseWordPosts> postsCategoryList, Bitmap dragBitmap,
            DragPostsView dragPostsView) {
        // Kept for later lookups of the current tab's category and of a dragged posts' parent
        // category.
        this.postsCategoryList = postsCategoryList;
        dragItemView = dragPostsView.getDragItemView();
        /**
         * DragMode:1000-NormalMode, 1001-CategoryMode,
         * 1002-TemplateMode,1003-Group
         */
        dragMode = dragPostsView.getDragMode();

        // The posts' startX/startY are the item's screen position.
        BaseWordPosts dragPosts = (BaseWordPosts) dragItemView.getTag();
        startX = dragPosts.startX; // dragItem position
        // Each mode removes different offsets to get window coordinates: group removes only the
        // scroll offset, template and category remove the status bar, and normal removes both.
        // Example in normal mode: startY 400, status bar 50, scrollY 120 gives 230. For any other
        // mode startY keeps its previous value.
        if (dragMode == DRAG_MODE_GROUP) {
            startX += resources.getDimensionPixelSize(R.dimen.drag_lay_pading_left_2);
            startY = dragPosts.startY - dragPostsView.getScrollY();
        } else if (dragMode == DRAG_MODE_TEMPLATE) {
            startX = addTemplateStartX(startX);
            startY = dragPosts.startY - statusBarHeight;
        } else if (dragMode == DRAG_MODE_CATEGORY) {
            startY = dragPosts.startY - statusBarHeight;
        } else if (dragMode == DRAG_MODE_NORMAL) {
            startY = dragPosts.startY - statusBarHeight - dragPostsView.getScrollY();
        }
        // Prints the dragged function name and start position to standard output.
        System.out.println("我是被拖拽:" + dragPosts.funcName + ",startX:" + startX + ",startY:" + startY);
        loadDragImageView(dragBitmap);
    }

    /*
     * loadDragImageView
     */
    public void loadDragImageView(Bitmap dragBitmap) {
        // Top-left gravity makes x and y plain offsets from the window's top-left corner, matching
        // startX/startY.
        this.windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.windowParams.x = startX;
        this.windowParams.y = startY;
        this.windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.windowParams.alpha = 0.8f; // 透明度
        this.windowParams.format = PixelFormat.TRANSPARENT;
        dragImageView = new ImageView(context);
        dragImageView.setImageBitmap(dragBitmap);
        // Each end method removes this view and nulls the field, so one drag adds exactly one
        // view.
        windowManager.addView(dragImageView, this.windowParams);
        setInDragMode(true);
    }

    /*
     * update View Position again
     */
    public void updateViewPosition(float eventX, float eventY, float touchStartX, float touchStartY) {
        // New position is the start plus the finger's travel. Example: startX 100, touchStartX 40,
        // eventX 90 gives x 150.
        this.windowParams.x = (int) (startX + eventX - touchStartX);
        this.windowParams.y = (int) (startY + eventY - touchStartY);
        // actionMove calls this only when dragImageView is non-null, so the view is attached here.
        windowManager.updateViewLayout(dragImageView, this.windowParams);
    }

    /*
     * if dragMode is DRAG_MODE_TEMPLATE, then compute add position to tag template posts.
     */
    private int addTemplateStartX(int startX) {
        // Template items sit inside padding and a content margin. Example: startX 200, padding 10,
        // margin 6 gives 216.
        startX += (resources.getDimensionPixelSize(R.dimen.drag_lay_pading_left_2) + resources
                .getDimensionPixelSize(R.dimen.posts_content_margin_left_top));
        return startX;
    }

    /*
     * set endDragModeGroup
     */
    public boolean isEndDragModeGroup() {
        return endDragModeGroup;
    }

    public void setEndDragModeGroup(boolean endDragModeGroup) {
        this.endDragModeGroup = endDragModeGroup;
    }

    /*
     * end ScrollView or no pass PostsView
     */
    public void endGroupDrag(int dragMode, int scrollHeight, View dragItemView,
            EndGroupDragCallback endGroupDragCallback) {
        // Removing the floating image comes first so it disappears even when there is no item to
        // drop.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        if (dragItemView != null) {
            dragItemView.setVisibility(View.VISIBLE);
            BaseWordPosts dragPosts = (BaseWordPosts) dragItemView.getTag();
            if (inDragMode) {
                // END_GROUP_DRAG_IN carries the window params so the receiver can place the posts
                // at the drop coordinates.
                if (dragMode == DRAG_MODE_GROUP) {
                    endGroupDragCallback.handleEndGroupDrag(EndGroupDragCallback.END_GROUP_DRAG_IN,
                            windowParams, dragPosts);
                } else {
                    // Outside group mode, nothing is sent unless the item left a group during the
                    // move.
                    if (endDragModeGroup) {
                        setEndDragModeGroup(false);
                        dragOutFromExpansGroup(dragPosts, endGroupDragCallback);
                    }
                }
            }
            // CLEAR is sent whenever an item exists, even outside drag mode, so the receiver can
            // always reset its state.
            endGroupDragCallback.handleEndGroupDrag(EndGroupDragCallback.END_GROUP_CLEAR, windowParams,
                    dragPosts);
        }
        this.dragItemView = dragItemView;
        setInDragMode(false);
    }

    /*
     * end ScrollView or no pass PostsView
     */
    public void endGroupDrag(int dragMode, ExpansGroupLayout2 expansLayout, View dragItemView,
            EndGroupDragCallback endGroupDragCallback) {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        if (dragItemView != null) {
            dragItemView.setVisibility(View.VISIBLE);
            BaseWordPosts dragPosts = (BaseWordPosts) dragItemView.getTag();
            if (inDragMode) {
                if (dragMode == DRAG_MODE_GROUP) {
                    // The group layout re-places the posts itself; the group's scroll offset is
                    // added to turn window y into content y. Example: window y 300, scrollY 200
                    // gives 500.
                    expansLayout.invalidatePosts(dragPosts, windowParams.x,
                            windowParams.y + expansLayout.scrollView.getScrollY());
                } else {
                    if (endDragModeGroup) {
                        setEndDragModeGroup(false);
                        dragOutFromExpansGroup(dragPosts, endGroupDragCallback);
                    }
                }
            }
            // Sent whenever an item exists, the same as in the other overload.
            endGroupDragCallback.handleEndGroupDrag(EndGroupDragCallback.END_GROUP_CLEAR, windowParams,
                    dragPosts);
        }
        this.dragItemView = dragItemView;
        setInDragMode(false);
    }

    /*
     * end template drag content
     */
    public void endTempalateDrag(BaseWordPosts categoryPosts, int scrollHeight,
            EndTemplateDragCallback endTemplateDragCallback) {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        if (dragItemView != null) {
            // Only a drop made during drag mode adds the template posts; CLEAR follows either way.
            if (inDragMode) {
                BaseWordPosts dragPosts = (BaseWordPosts) dragItemView.getTag();
                addTemplatePosts(endTemplateDragCallback, categoryPosts, dragPosts);
            }
            endTemplateDragCallback.handleEndTemplateDrag(EndTemplateDragCallback.END_TEMPLATE_CLEAR,
                    null);
        }
        setInDragMode(false);
    }

    /*
     * end normal drag
     */
    public void endNormalDrag(EndNoramlDragCallback endNormalDragCallback, int scrollHeight) {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        if (dragItemView != null) {
            // For posts whose time is 4, the scroll offset is applied; otherwise it stays 0.
            int dragTime = 0;
            BaseWordPosts dragPosts = (BaseWordPosts) dragItemView.getTag();
            if (dragPosts.time == 4) {
                dragTime = scrollHeight;
            }
            dragItemView.setVisibility(View.VISIBLE);
            if (inDragMode) {
                // Posts with a parent are placed in content coordinates by adding back the status
                // bar and scroll offset. Example: window y 230, status bar 50, scrollHeight 120
                // gives 400, the reverse of startDrag's subtraction.
                if (dragPosts.parentId > 0) {
                    // showSize "11" is checked before time 4, so a posts matching both goes to
                    // INVALIDATE_1X1.
                    if ("11".equals(dragPosts.showSize)) {
                        endNormalDragCallback
                                .handleInvalidatePostsData(
                                        EndNoramlDragCallback.INVALIDATE_1X1,
                                        dragPosts,
                                        windowParams.x,
                                        windowParams.y + statusBarHeight
                                                + scrollHeight);
                    } else if (dragPosts.time == 4) {
                        endNormalDragCallback
                                .handleInvalidatePostsData(
                                        EndNoramlDragCallback.INVALIDATE_TIME_4,
                                        dragPosts,
                                        windowParams.x,
                                        windowParams.y + statusBarHeight
                                                + dragTime);
                    } else {
                        endNormalDragCallback
                                .handleInvalidatePostsData(
                                        EndNoramlDragCallback.INVALIDATE_NORMAL,
                                        dragPosts,
                                        windowParams.x,
                                        windowParams.y + statusBarHeight
                                                + scrollHeight);
                    }
                } else {
                    // Posts with parentId 0 or less get INVALIDATE_CATEGORY with no scroll offset
                    // added.
                    endNormalDragCallback
                            .handleInvalidatePostsData(
                                    EndNoramlDragCallback.INVALIDATE_CATEGORY,
                                    dragPosts,
                                    windowParams.x,
                                    windowParams.y + statusBarHeight);
                }
            }
            // CLEAR with 0,0 always ends the sequence, so a drop sends at most one positional code
            // followed by CLEAR.
            endNormalDragCallback.handleInvalidatePostsData(
                    EndNoramlDragCallback.INVALIDATE_CLEAR, dragPosts, 0, 0);
        }
        setInDragMode(false);
    }

    /*
     * Interface EndNoramlDragCallback
     */
    public interface EndNoramlDragCallback {
        /**
         * Codes passed as actionType; they are compared only with this interface's constants.
         */
        int INVALIDATE_CATEGORY = 2000;
        int INVALIDATE_TIME_4 = 2001;
        int INVALIDATE_NORMAL = 2002;
        int INVALIDATE_CLEAR = 2003;
        int INVALIDATE_1X1 = 2004;

        void handleInvalidatePostsData(int actionType, BaseWordPosts dragPosts, int x, int y);
    }

    /*
     * Interface EndGroupDragCallback
     */
    public interface EndGroupDragCallback {
        /**
         * DRAG_IN comes from endGroupDrag, DRAG_OUT from updatePostsRequest after a request is
         * queued, and CLEAR at the end of each group drop.
         */
        int END_GROUP_DRAG_IN = 2000;
        int END_GROUP_DRAG_OUT = 2001;
        int END_GROUP_CLEAR = 2003;

        void handleEndGroupDrag(int actionType, WindowManager.LayoutParams params, BaseWordPosts posts);
    }

    /*
     * Interface EndTemplateDragCallback
     */
    public interface EndTemplateDragCallback {
        /**
         * UP is sent by actionUp before the drop is handled, ADD by sendAddPostsRequest before its
         * request, and CLEAR at the end.
         */
        int END_TEMPLATE_DRAG_UP = 3000;
        int END_TEMPLATE_DRAG_ADD = 3001;
        int END_TEMPLATE_CLEAR = 3002;

        void handleEndTemplateDrag(int actionType, BaseWordPosts posts);
    }

    /*
     * add template posts to desktop
     */
    private void addTemplatePosts(EndTemplateDragCallback endTemplateDragCallback, BaseWordPosts categoryPosts,
            BaseWordPosts dragPosts) {
        // The grid position is reset so the new posts is placed from the start of the category.
        dragPosts.col = 0;
        dragPosts.row = 0;
        dragPosts.index = 0;
        // The current tab's category is the target; if it is null or a recommended category,
        // nothing is added, though the caller still sends CLEAR.
        BaseWordPosts currentCategory = postsCategoryList.get(transferData.getCurrentTabIndex());
        if (currentCategory != null && !currentCategory.isRecommend) { // current addPosts
                                                                       // not
                                                                       // to category repcommend
            // if reInstType is more than one, to choose.
            // else to add icon to category.
            if (null != dragPosts.reInstType && dragPosts.reInstType.size() > 1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("new_posts", dragPosts);
                bundle.putSerializable("posts_cate", currentCategory);

                CommonUtil.jumpToPage(activity, InstTypeListActivity2.class, bundle, true,
                        INST_TYPE_REQUEST_CODE, false);
            } else {
                sendAddPostsRequest(endTemplateDragCallback, dragPosts, currentCategory);
            }
        }
    }

    /**
     * Request code given to jumpToPage when the type-choice page is opened.
     */
    static final int INST_TYPE_REQUEST_CODE = 20;

    /*
     * Send request about add posts
     */
    private void sendAddPostsRequest(EndTemplateDragCallback endTemplateDragCallback, BaseWordPosts postsFrom,
            BaseWordPosts postsTo) {
        // The callback learns of the add before the progress dialog and request start.
        endTemplateDragCallback.handleEndTemplateDrag(EndTemplateDragCallback.END_TEMPLATE_DRAG_ADD,
                postsFrom);
        CommonUtil.showCommonProgressDialog(activity, handler, "添加磁贴", true);
        Gson gson = new GsonBuilder().create();
        // The id and index are inserted as raw numbers, and the title is serialized through Gson
        // so it is quoted and escaped. Example: postsId 7, index 2, title Work gives
        // {"categoryId":7,"sortNum":2,"categoryName":"Work"}.
        String postsCategoryJSON = "{\"categoryId\":" + postsTo.postsId + ",\"sortNum\":"
                + postsTo.index + ",\"categoryName\":" + GsonInstrumentation.toJson(gson, postsTo.title) + "}";
        StrInst instTo = new StrInst(postsFrom.realShowSize, postsFrom.clickUrl, postsFrom.serviceCode,
                postsFrom.bgColor, postsFrom.funcId, "", "", postsFrom.index, postsFrom.defShowUrl,
                postsFrom.insttypeId, postsFrom.clientUri, postsFrom.bindAccountServiceCode,
                postsFrom.appDownloadAddress);
        String postsGroupJSON = "{\"\":\"\",\"sortNum\":\"\",\"groupDesc\":\"\",\"groupName\":\"\"}";
        // The result comes back on the handler under ADD_GROUP_INST.
        ApiClient.addGroupInst(handler, ADD_GROUP_INST, staffId, "android", areaCode, postsCategoryJSON,
                GsonInstrumentation.toJson(gson, instTo), postsGroupJSON,
                context.getString(R.string.DESKCFG_ACTION_ADD_GROUP_INST));
    }

    /*
     * drag to expansView
     */
    private void dragOutFromExpansGroup(BaseWordPosts dragPosts,
            EndGroupDragCallback endGroupDragCallback) {
        // The position fields are reset before the posts is placed back into its category.
        dragPosts.col = 0;
        dragPosts.row = 0;
        dragPosts.index = 0;
        dragPosts.postsIndex = 0;
        BaseWordPosts currentCategory = null;
        // Finds the first category whose postsId equals the posts' parentId; if that category is
        // recommended, currentCategory stays null and no request is sent.
        for (BaseWordPosts categoryObj : postsCategoryList) {
            if (categoryObj.postsId == dragPosts.parentId) {
                if (!categoryObj.isRecommend) {
                    currentCategory = categoryObj;
                }
                break;
            }
        }
        if (currentCategory != null) { // use transfrerData replace
            memoryDragToGroupMap = transferData.getMemoryDragToGroupMap();
            updateGroupIdforDeleteMap = transferData.getUpdateGroupIdMapforDelete();

            // A posts recorded in the memory map goes back into its remembered group.
            if (memoryDragToGroupMap.containsKey(dragPosts.postsId)) {
                dragPosts.parentId = currentCategory.postsId;
                dragPosts.groupId = memoryDragToGroupMap.get(dragPosts.postsId);
                updatePostsRequest(UPDATE_INST_CFG_MEM_TO_GRP, currentCategory, dragPosts,
                        endGroupDragCallback);
            } else if (updateGroupIdforDeleteMap.size() > 0) {
                dragPosts.parentId = currentCategory.postsId;
                dragPosts.groupId = 0;
                dragPosts.parentObj = currentCategory;
                updatePostsRequest(MERGER_BEFORE_SPLIT, currentCategory, dragPosts,
                        endGroupDragCallback);
            } else {
                dragPosts.parentId = currentCategory.postsId;
                dragPosts.groupId = 0;
                updatePostsRequest(UPDATE_INST_CFG, currentCategory, dragPosts, endGroupDragCallback);
            }
        }
    }

    /*
     * Send request about update posts
     */
    public void updatePostsRequest(int updateType, BaseWordPosts categoryPosts, BaseWordPosts postsFrom,
            EndGroupDragCallback endGroupDragCallback) {
        // Read again so changes made through transferData since the last drag are seen.
        memoryDragToGroupMap = transferData.getMemoryDragToGroupMap();
        updateGroupIdforDeleteMap = transferData.getUpdateGroupIdMapforDelete();

        // Removed before the list is built, so the dragged posts is in the MERGER_BEFORE_SPLIT
        // list once, with its new place.
        updateGroupIdforDeleteMap.remove(postsFrom.postsId);

        // The progress dialog starts before the request is queued.
        CommonUtil.showCommonProgressDialog(activity, handler, "更新磁贴", false);
        Gson gson = new GsonBuilder().create();
        ArrayList<PostsInst> instList = new ArrayList<PostsInst>();

        if (updateType == UPDATE_INST_CFG_MEM_TO_GRP) {
            // The dragged posts always gets 0 in the third argument, while pending entries in the
            // merge case pass their own postsIndex.
            PostsInst instTo = new PostsInst(postsFrom.postsId, postsFrom.groupId, 0, postsFrom.parentId);
            instList.add(instTo);
            // The list JSON goes in a different argument slot for each type: here and for the
            // other single-posts types it is the ninth argument, but the eleventh for the merge.
            ApiClient.updateOrDelCFG(handler, UPDATE_INST_CFG_MEM_TO_GRP, staffId, areaCode,
                    "android", null, null, null, GsonInstrumentation.toJson(gson, instList), null, null,
                    context.getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
            // Cleared once the request is queued, so a later drag does not reuse the remembered
            // group.
            memoryDragToGroupMap.clear();
        } else if (updateType == MERGER_BEFORE_SPLIT) {
            instList.add(new PostsInst(postsFrom.postsId, postsFrom.groupId, 0, postsFrom.parentId));
            Set<Long> keys = updateGroupIdforDeleteMap.keySet();
            // After the dragged posts, each pending entry becomes one PostsInst that keeps its own
            // postsIndex. The map is not cleared here.
            for (Iterator<Long> it = keys.iterator(); it.hasNext();) {
                long postsId = it.next();
                // Example: pending map {5→A, 9→B} with dragged posts 12 gives the list [12, then 5
                // and 9 in the map's iteration order], which ConcurrentHashMap does not fix.
                PostsInst instTo = new PostsInst(updateGroupIdforDeleteMap.get(postsId).postsId,
                        updateGroupIdforDeleteMap.get(postsId).groupId,
                        updateGroupIdforDeleteMap.get(postsId).postsIndex,
                        updateGroupIdforDeleteMap.get(postsId).parentId);
                instList.add(instTo);
            }

            ApiClient.updateOrDelCFG(handler, MERGER_BEFORE_SPLIT, staffId, areaCode, "android", null,
                    null, null, null, null, GsonInstrumentation.toJson(gson, instList),
                    context.getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
        } else if (updateType == UPDATE_INST_CFG) {
            PostsInst instTo = new PostsInst(postsFrom.postsId, postsFrom.groupId, 0, postsFrom.parentId);
            instList.add(instTo);
            ApiClient.updateOrDelCFG(handler, UPDATE_INST_CFG, staffId, areaCode, "android", null,
                    null, null, GsonInstrumentation.toJson(gson, instList), null, null,
                    context.getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
        } else if (updateType == UPDATE_INST_CFG_FROM_GRP) {
            PostsInst instTo = new PostsInst(postsFrom.postsId, postsFrom.groupId, 0, postsFrom.parentId);
            instList.add(instTo);
            // dragOutFromExpansGroup never picks this type; it reads staff and area from the
            // application at call time instead of using the copied fields.
            ApiClient.updateOrDelCFG(handler, UPDATE_INST_CFG_FROM_GRP, application.staffId,
                    application.areaCode, "android", null, null, null, GsonInstrumentation.toJson(gson, instList),
                    null, null, context.getString(R.string.DESKCFG_ACTION_DELETE_AND_UPDATE));
        }
        // write the maps back to transferData
        transferData.setMemoryDragToGroupMap(memoryDragToGroupMap);
        transferData.setUpdateGroupIdMapforDelete(updateGroupIdforDeleteMap);
        // DRAG_OUT is sent as soon as the request is queued, without waiting for its response;
        // with an unknown updateType no request is sent, but the maps are still written back and
        // DRAG_OUT still fires.
        endGroupDragCallback.handleEndGroupDrag(EndGroupDragCallback.END_GROUP_DRAG_OUT, windowParams,
                postsFrom);

    }

    /*
     * actionDown
     */
    public void actionDown(MotionEvent event, View dragItemView, ElasticScrollView2 currentPageScroll,
            ExpansGroupLayout2 expansGroupLayout) {
        touchStartX = event.getX();
        touchStartY = event.getY();
        this.dragItemView = dragItemView;
        // All blocking of parent touch interception happens only on API level 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (currentPageScroll != null) {
                currentPageScroll.requestDisallowInterceptTouchEvent(true);
            }
            CustomViewPager customViewPager = null;
            if (transferData != null) {
                customViewPager = transferData.getCustomViewPager();
            }
            requestDisPagerScroll(true, customViewPager);
            // In group mode, expansGroupLayout must be non-null.
            if (dragMode == DRAG_MODE_GROUP) {
                expansGroupLayout.scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /*
     * actionMove
     */
    public void actionMove(MotionEvent event, View dragItemView, ElasticScrollView2 currentPageScroll,
            ExpansGroupLayout2 expansLayout) {
        this.dragItemView = dragItemView;
        if (dragImageView != null) {
            if (dragMode == DRAG_MODE_GROUP) {
                expansLayout.scrollView.requestDisallowInterceptTouchEvent(true);
                // Auto-scrolls the group 50px per move when the previous y is within 220dp of an
                // edge and the finger keeps heading toward it. Example: height 1920 at density 3
                // gives a 660px band, so lastY 1300 moving to 1310 scrolls down.
                if (lastY > (screenHeight - DensityUtil.dip2px(context, 120)
                        - DensityUtil.dip2px(context, 100)) && (eventY > lastY)) {
                    expansLayout.scrollView.scrollBy(0, 50);
                } else if (lastY < (DensityUtil.dip2px(context, 120) + DensityUtil.dip2px(context, 100))
                        && (eventY < lastY)) {
                    expansLayout.scrollView.scrollBy(0, -50);
                }
                // Checked on every move: if the image top comes within 50dp of the top, or its top
                // plus two posts heights passes 50dp above the bottom, the item is removed from
                // the group and flagged as dragged out.
                int delPostsPadding = DensityUtil.dip2px(context, 50);
                if (windowParams.y < (delPostsPadding) || (windowParams.y + postsHeight * 2) > (screenHeight - delPostsPadding)) {
                    expansLayout.delPosts(dragItemView);
                    expansLayout.callback.exitExpansGroup(expansLayout.groupInsData);
                    setEndDragModeGroup(true);
                }
            } else {
                if (currentPageScroll != null) {
                    currentPageScroll.requestDisallowInterceptTouchEvent(true);
                }
                CustomViewPager customViewPager = null;
                if (transferData != null) {
                    customViewPager = transferData.getCustomViewPager();
                }
                requestDisPagerScroll(true, customViewPager);
            }
            // Updated after the comparison, so the next move is compared with this one.
            lastY = (int) eventY;
            updateViewPosition(eventX, eventY, touchStartX, touchStartY);
        }
    }

    /*
     * actionUp
     */
    public void actionUp(View dragItemView, ElasticScrollView2 currentPageScroll,
            ExpansGroupLayout2 expansLayout, EndGroupDragCallback mEndDragCallback,
            EndNoramlDragCallback mEndNoramlDragCallback, EndTemplateDragCallback mEndTemplateDragCallback) {
        this.dragItemView = dragItemView;
        if (this.dragItemView != null) {
            if (currentPageScroll != null) {
                currentPageScroll.setVerticalFadingEdgeEnabled(false);
            }
            CustomViewPager customViewPager = null;
            if (transferData != null) {
                customViewPager = transferData.getCustomViewPager();
            }
            requestDisPagerScroll(false, customViewPager);
            // Group drags and items that left a group both end through the group path.
            if (dragMode == DRAG_MODE_GROUP || endDragModeGroup) {
                if (dragMode == DRAG_MODE_GROUP) {
                    expansLayout.scrollView.setVerticalFadingEdgeEnabled(false);
                }
                endGroupDrag(dragMode, expansLayout, dragItemView, mEndDragCallback);
            } else if (dragMode == DRAG_MODE_TEMPLATE) {
                // The template drop is then handled as a normal drag; currentPageScroll must be
                // non-null on this path.
                dragMode = DRAG_MODE_NORMAL;
                mEndTemplateDragCallback.handleEndTemplateDrag(
                        EndTemplateDragCallback.END_TEMPLATE_DRAG_UP, null);
                BaseWordPosts currentCategory = postsCategoryList.get(transferData.getCurrentTabIndex());
                endTempalateDrag(currentCategory, currentPageScroll.getScrollY(), mEndTemplateDragCallback);
            } else {
                // A missing scroll view counts as offset 0.
                endNormalDrag(mEndNoramlDragCallback, currentPageScroll == null ? 0 : currentPageScroll.getScrollY());
            }
        }
    }

    /**
     * 设置是否可以左右滑动，横向拖拽时不允许滑动栏拖动
     */
    private void requestDisPagerScroll(boolean disFlag, CustomViewPager customViewPager) {
        // Only posts whose time is 4 change the pager: true blocks paging and false, sent from
        // actionUp, allows it again.
        BaseWordPosts dragPosts = null;
        if (dragItemView != null && customViewPager != null) {
            dragPosts = (BaseWordPosts) dragItemView.getTag();
            if (dragPosts.time == 4 && customViewPager != null) {
                customViewPager.disScroll(disFlag);
            }
        }
    }

    /**
     * @return the inDragMode
     */
    public boolean isInDragMode() {
        return inDragMode;
    }

    /**
     * @param inDragMode the inDragMode to set
     */
    public void setInDragMode(boolean inDragMode) {
        this.inDragMode = inDragMode;
    }

    /**
     * @return the dragMode
     */
    public int getDragMode() {
        return dragMode;
    }

    /**
     * @param dragMode the dragMode to set
     */
    public void setDragMode(int dragMode) {
        this.dragMode = dragMode;
    }
}
