/*
 * Shows the list of traffic tips. It shows a progress dialog, fills the list from the CacheStore
 * cache if one exists, and otherwise asks the server. The server reply is parsed, added to the
 * list and cached. Tapping a row opens TipDetailActivity with a parcelable copy of that tip.
 */
package com.box.llgj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.view.ui.BaseActivity;
import com.box.common.util.CacheStore;
import com.box.llgj.R;
import com.box.llgj.action.FeedbackRequest;
import com.box.llgj.activity.request.ActionFactory;
import com.box.llgj.adapter.TipsAdapter;
import com.box.llgj.entity.Content;
import com.box.llgj.entity.ContentParcelable;
import com.box.llgj.entity.Data;
import com.box.llgj.ui.BackClickListener;
import com.box.llgj.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 流量小贴士列表
 */
public class FlowTipsActivity extends BaseActivity {
	/**
	 * The adapter shares this list. Each change to it is followed by notifyDataSetChanged.
	 */
	private List<Content> tipList = new ArrayList<Content>();

	private TipsAdapter tipsAdapter;

	FeedbackRequest tipsAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flow_tips);

		initList();
		// loadTips uses tipsAdapter, so initList must run first.
		loadTips();
	}

	private void initList() {
		// 返回
		findViewById(R.id.btn_back)
				.setOnClickListener(new BackClickListener(this));

		final ListView tipsList = (ListView) findViewById(R.id.Flow_list_tip);
		tipsAdapter = new TipsAdapter(this, tipList, tipsList);
		tipsList.setAdapter(tipsAdapter);
		tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes tipList directly, which is the same list the adapter shows.
				Content content = tipList.get(position);
				intent.putExtra("content", new ContentParcelable(content));

				intent.setClass(FlowTipsActivity.this, TipDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	private void loadTips() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.dialog_load_prompt));
		progressDialog.show();

		Content mContent = new Content();
		List<Content> resultsList = new ArrayList<Content>();
		CacheStore storage = CacheStore.getInstance(this);
		JSONArray localArray = storage.getTips();
		// On a cache hit no request is sent, tipsAction stays null, and updateUI never takes its
		// parse branch.
		if (localArray != null) {
			try {
				resultsList = mContent.jsonToObjectFromResultSet(
						this, localArray);
				tipList.addAll(resultsList);
				cancelProgressDialog();
				tipsAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			tipsAction = ActionFactory.fetchTips(this, baseHandler);
		}
	}

	@Override
	protected void updateUI(String response, int requestId, boolean netError) {
		try {
			// After a network error the response text is shown as a message and the request-id
			// check still runs. Any parse failure is caught, and the finally block always closes
			// the dialog.
			if (netError) {
				MessageUtil.showMessage(this, response);
			}

			if (tipsAction != null && tipsAction.getRequestId() == requestId) {

				Content mContent = new Content();
				Data data = Data.jsonToObject(response);
				List<Content> resultsList = mContent
						.jsonToObjectFromResultSet(this, data.getResultSet());
				tipList.addAll(resultsList);
				tipsAdapter.notifyDataSetChanged();

				CacheStore storage = CacheStore.getInstance(this);
				// The raw result set is cached, so the next visit takes the cache path in
				// loadTips.
				storage.saveTips(data.getResultSet());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cancelProgressDialog();
		}
	}
}
