/*
 * Collects feedback text and an email address, checks the text, and sends both through a request
 * built by ActionFactory. Tapping submit first logs an analytics event, then submitFeedback
 * validates the text and opens a progress dialog. The reply reaches updateUI, which matches the
 * request id and parses the reply into Data. The progress dialog is cancelled in updateUI's
 * finally block whatever the result.
 */
package com.box.llgj.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.view.ui.BaseActivity;
import com.box.common.util.Logger;
import com.box.llgj.R;
import com.box.llgj.activity.action.ActionFactory;
import com.box.llgj.entity.Data;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.request.FeedbackRequest;
import com.box.llgj.util.MessageUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 应用反馈
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 请求意见反馈
	 */
	private FeedbackRequest feedbackRequest;

	/**
	 * 反馈意见
	 */
	private EditText commentInput;

	/**
	 * 电子邮箱
	 */
	private EditText emailInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(
				new BackClickListener(this));
		commentInput = (EditText) findViewById(R.id.feedback_comment);
		emailInput = (EditText) findViewById(R.id.feedback_email);
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}

	/**
	 * 意见反馈
	 */
	private void submitFeedback() {
		// Both inputs are trimmed, so whitespace-only feedback counts as empty. The email is not
		// checked and may be empty.
		String feedback = commentInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		if (TextUtils.isEmpty(feedback)) {
			MessageUtil.showMessage(this, "您反馈的信息不能为空");
		} else if (feedback.length() > 500) {
			MessageUtil.showMessage(this, "信息量太大了，不如分开提交吧");
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.dialog_send_feedback));
			progressDialog.show();
			// Kept so updateUI can tell this request's reply apart by its id.
			feedbackRequest = ActionFactory.createFeedbackRequest(this,
					feedback, email, baseHandler);
		}
	}

	@Override
	protected void updateUI(String result, int requestId, boolean netError) {
		try {
			if (netError) {
				MessageUtil.showMessage(this, result);
			} else {
				if (feedbackRequest != null
						&& feedbackRequest.getRequestId() == requestId) {
					Data data = Data.jsonToObject(result);
					// A code of 0 logs the reply, thanks the user and exits. Any other code shows
					// the server's message and the screen stays open.
					if (data.getCode() == 0) {
						Logger.log("FeedBackActivity", data.getMsg());
						MessageUtil.showMessage(this, "你的反馈意见已成功提交，感谢参与！");
						exitActivity();
					} else {
						MessageUtil.showMessage(this, data.getMsg());
					}
				}
			}
		} catch (JSONException e) {
			// Only JSON errors are caught here; any other exception still propagates after the
			// finally block cancels the dialog.
			Logger.log("FeedBackActivity", e.getMessage(), e);
		} finally {
			cancelProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			// The event is recorded before validation, so rejected attempts are counted too.
			MobclickAgent.onEvent(getApplicationContext(),
					"more_feedback_submit");
			submitFeedback();
			break;
		default:
			break;
		}
	}

}
