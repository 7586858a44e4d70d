/*
 * Shows the institution types carried in the "new_posts" extra as a list, copies the tapped type's
 * values onto that post, and returns the post and the "posts_cate" extra to the caller under
 * result code 10001. initData uses the list view, so initView must run first.
 */
package com.valvalio.ec.unitdesk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.models.BaseWordPosts;
import com.valvalio.ec.unitdesk.models.http.ReInstType;
import com.valvalio.ec.unitdesk.ui.adapter.InstTypeAdapter;
import com.valvalio.ec.unitdesk.utils.StringUtils;

import java.util.ArrayList;

public class InstTypeListActivity extends BaseActivity {
	ListView instTypeListView;
	InstTypeAdapter adapter;
	/**
	 * Backs the adapter. It stays empty unless both extras are present and the post has a
	 * reInstType list.
	 */
	ArrayList<ReInstType> elements = new ArrayList<ReInstType>();
	BaseWordPosts newPosts;
	BaseWordPosts postsCate;
	public static final int RESULT_CODE = 10001;

	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void initView() {
		setContentView(R.layout.inst_type_list);
		instTypeListView = (ListView) findViewById(R.id.inst_type_list);

	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		newPosts = (BaseWordPosts) bundle.getSerializable("new_posts");
		postsCate = (BaseWordPosts) bundle.getSerializable("posts_cate");
		// With no category extra the list is left empty, even if the post carries types.
		if (postsCate != null && newPosts != null && newPosts.reInstType != null) {
			elements.addAll(newPosts.reInstType);
		}
		
		adapter = new InstTypeAdapter(ctx, elements);
		instTypeListView.setAdapter(adapter);
		instTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The title and click URL are replaced only by non-empty values. The three service
				// fields below are always copied, even when null.
				ReInstType instType=elements.get(position);
				if(!StringUtils.isEmpty(instType.insttypeName)){
				newPosts.title=instType.insttypeName;
				}
				if(!StringUtils.isEmpty(instType.clickUrl)){
					newPosts.clickUrl=instType.clickUrl;
				}

				newPosts.serviceCode = instType.serviceCode;
				newPosts.insttypeId = instType.insttypeId;
				newPosts.serviceParam = instType.serviceParam;
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("new_posts", newPosts);
				bundle.putSerializable("posts_cate", postsCate);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_CODE, intent);
				finish();
			}

		});

	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
