package com.valvalio.ec.unitdesk.ui2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.net.ApiClient;
import com.valvalio.ec.unitdesk.ui.widget.ExpansGroupLayout;
import com.valvalio.ec.unitdesk.ui2.activity.UniDeskActivity2;
import com.valvalio.ec.unitdesk.utils.DensityUtil;
import com.valvalio.ec.unitdesk.utils.StringUtils;
import com.valvalio.ec.unitdesk.utils.cache.ImageLoader;
import com.valvalio.ec.unitdesk.web.TestWebView;
import com.blueware.agent.android.util.OneapmWebViewClient;

/**
 * One tile of the style-2 desktop, a template tile or the frame of a group. The tile's look comes
 * from defShowUrl ("1" text, an http address a web page, "3" a task list, else an icon); its tag is
 * its BaseWordPosts, and every load method returns the view itself. Desktop tiles ask the server for
 * their badge count, which comes back to the handler under the desktop's codes.
 */
public class WordPostsItemView extends RelativeLayout {

	public static final int STYLE_NORMAL = 10001;
	public static final int STYLE_TEMPLATE = 10002;
	public static final int STYLE_1X1 = 10011;
	public static final int STYLE_DEF4 = 1004;

	/**
	 * The desktop's reply codes of the badge requests, in the order ExpansGroupLayout.requestCount
	 * reads them.
	 */
	public static final int[] COUNT_CODES = { UniDeskActivity2.QUERY_TODO_NUM, UniDeskActivity2.QUERY_NT_NUM,
			UniDeskActivity2.QUERY_MSG_NUM, UniDeskActivity2.QUERY_WEAGENT_NUM, UniDeskActivity2.QUERY_MAIL_NUM,
			UniDeskActivity2.GET_NUM, UniDeskActivity2.QUERY_TASK_LIST };

	public interface ClickDeletePostsListener {
		void clickDeletePosts(BaseWordPosts baseWordPosts);
	}

	public interface ClickLongPostsListener {
		boolean clickLongPosts(BaseWordPosts baseWordPosts);
	}

	private final BaseWordPosts posts;
	private final int style;
	private final Handler handler;
	private View postsContent;
	private ClickDeletePostsListener clickDeletePostsListener;
	private ClickLongPostsListener clickLongPostsListener;

	public WordPostsItemView(Context context, BaseWordPosts posts, int style, Handler handler) {
		super(context);
		this.posts = posts;
		this.style = style;
		this.handler = handler;
		setTag(posts);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return clickLongPostsListener != null && clickLongPostsListener.clickLongPosts(WordPostsItemView.this.posts);
			}
		});
	}

	public void setClickDeletePostsListener(ClickDeletePostsListener clickDeletePostsListener) {
		this.clickDeletePostsListener = clickDeletePostsListener;
	}

	public void setClickLongPostsListener(ClickLongPostsListener clickLongPostsListener) {
		this.clickLongPostsListener = clickLongPostsListener;
	}

	/**
	 * A template keeps the size its place in the template pager was given.
	 */
	public View loadTemplateStyle(int width, int height) {
		return loadPostsStyle(false, posts.endX - posts.startX, posts.endY - posts.startY);
	}

	/**
	 * width and height are those of a posts unit; showSize's digits count half units.
	 */
	public View loadPostsNormalStyle(boolean isEditing, int width, int height) {
		if (posts.widthTime > 0 && posts.heightTime > 0) {
			return loadPostsStyle(isEditing, width * posts.widthTime / 2, height * posts.heightTime / 2);
		}
		return loadPostsStyle(isEditing, width * 2, height);
	}

	public View loadPosts1x1Style(boolean isEditing, int width, int height) {
		return loadPostsStyle(isEditing, width, height);
	}

	public View loadPostsDef4Style(boolean isEditing, int width, int height) {
		return loadPostsStyle(isEditing, width, height);
	}

	/**
	 * The frame of a group: a pager of its members above a page indicator.
	 */
	public View loadGroupStyle(int width, int height) {
		LayoutInflater.from(getContext()).inflate(R.layout.posts_group_st2, this, true);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		return this;
	}

	/**
	 * Builds the tile at the given size.
	 */
	public View loadPostsStyle(boolean isEditing, int width, int height) {
		int resource = R.layout.word_posts_3;
		String defShowUrl = posts.defShowUrl;
		if (!StringUtils.isEmpty(defShowUrl)) {
			if ("1".equals(defShowUrl)) {
				resource = R.layout.word_posts_1;
			} else if (defShowUrl.contains("http")) {
				resource = R.layout.word_posts_2;
			} else if ("3".equals(defShowUrl)) {
				resource = R.layout.word_posts_44;
			}
		}
		LayoutInflater.from(getContext()).inflate(resource, this, true);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		postsContent = findViewById(R.id.posts_content);

		View iconDel = findViewById(R.id.ic_del);
		iconDel.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		iconDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickDeletePostsListener != null) {
					clickDeletePostsListener.clickDeletePosts(posts);
				}
			}
		});

		final ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
		if (resource == R.layout.word_posts_2 || (resource == R.layout.word_posts_3 && !StringUtils.isEmpty(posts.iconName))) {
			loadingImg.setBackgroundResource(R.anim.loading);
			final AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getBackground();
			loadingImg.post(new Runnable() {
				@Override
				public void run() {
					animationDrawable.start();
				}
			});
		} else {
			loadingImg.setVisibility(View.GONE);
		}

		if (resource == R.layout.word_posts_2) {
			TestWebView webview = (TestWebView) findViewById(R.id.webview);
			int margin = DensityUtil.dip2px(getContext(), 5);
			int webWidth = width - margin * 3;
			int webHeight = height - margin;
			webview.setLayoutParams(new RelativeLayout.LayoutParams(webWidth, webHeight));
			webview.setOwnTouch(false);
			webview.setWebViewClient(new OneapmWebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					stopLoading(loadingImg);
				}
			});
			webview.loadUrl(defShowUrl + "&height=" + DensityUtil.px2dip(getContext(), webHeight) + "&width="
					+ DensityUtil.px2dip(getContext(), webWidth));
		} else {
			((TextView) findViewById(R.id.post_title)).setText(posts.title);
		}

		if (!StringUtils.isEmpty(posts.bgColor)) {
			int color = Color.parseColor("#" + posts.bgColor);
			postsContent.setBackgroundColor(color);
			for (int id : new int[] { R.id.tv1, R.id.tv2, R.id.tv3 }) {
				TextView tv = (TextView) findViewById(id);
				if (tv != null) {
					tv.setTextColor(color);
				}
			}
		}

		if (resource == R.layout.word_posts_3 && !StringUtils.isEmpty(posts.iconName)) {
			ApiClient.loadImage(Constants.getInstance().iconUrl + posts.iconName,
					(ImageView) findViewById(R.id.ic_posts), new ImageLoader.ImageLoaderCallback() {
						@Override
						public void callback(Bitmap bitmap, ImageView imageView) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageResource(R.drawable.ico_default);
							}
							stopLoading(loadingImg);
						}
					});
		}

		if (style != STYLE_TEMPLATE) {
			ExpansGroupLayout.requestCount(getContext(), handler, posts, COUNT_CODES);
		}
		return this;
	}

	private static void stopLoading(ImageView loadingImg) {
		if (loadingImg.getBackground() instanceof AnimationDrawable) {
			((AnimationDrawable) loadingImg.getBackground()).stop();
		}
		loadingImg.setVisibility(View.GONE);
	}

	/**
	 * Frames the tile, for example in green while it is chosen for a batch move or delete.
	 */
	public void switchBackground(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	/**
	 * Shows a badge count on a tile view (one of these or a tile of an expanded group); 0 or text
	 * that is no number hides it.
	 */
	public static void showCount(View tile, String count) {
		TextView badge = tile == null ? null : (TextView) tile.findViewById(R.id.posts_count);
		if (badge == null) {
			return;
		}
		int n = 0;
		try {
			n = Integer.parseInt(count.trim());
		} catch (Exception e) {
		}
		badge.setText(String.valueOf(n));
		badge.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
	}
}
