/*
 * Collects a feedback text and an optional email address, checks them, and sends the text with
 * device details added through ApiRequests.buildAddSuggest. mBaseHandler routes the reply to
 * updateUI, which accepts only the reply whose request code matches the stored action. A progress
 * dialog is shown while the request runs and is cancelled in updateUI on every path. Submission
 * starts from onClick.
 */
package com.box.llgj.android.fragments;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.box.util.DimenUtil;
import com.box.util.Logger;
import com.box.util.ViewUtil;
import com.box.llgj.R;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.entity.Feedback;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.TrafficUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class FeedBackFragment extends BaseFragment {
	/**
	 * 反馈内容限制长度
	 */
	private static final int CONTENT_MAX_LENGTH = 150;

	private static final String TAG = "FeedBackFragment";

	@ViewInject(id = R.id.editFeedbackContent)
	private EditText mFeedbackContentEV;

	/**
	 * TextView for letting user know input content limit
	 */
	@ViewInject(id = R.id.tvContentRemind)
	private TextView mContentRemindTV;

	@ViewInject(id = R.id.editEmailAdress)
	private EditText mFeedbackEmailAdressEV;

	/**
	 * TextView to remind email format.
	 */
	@ViewInject(id = R.id.tvEmailRemaind)
	private TextView mEmailRemindTV;

	private SignedPostAction mFeedbackAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(getActivity(), "v3_yjfk_jm");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_layout_feedback,
				container, false);
		// Injection must come before the ViewUtil calls below, because they use the injected
		// fields.
		ViewUtils.inject(this, view);
		ViewUtil.addHintToggleOnFocus(mFeedbackContentEV);
		// Caps the content while the user types and shows the limit notice in mContentRemindTV.
		// submit still checks the length again.
		ViewUtil.limitInputLength(mFeedbackContentEV, CONTENT_MAX_LENGTH,
				mContentRemindTV, R.string.feedback_content_beyond_limit);
		ViewUtil.addHintToggleOnFocus(mFeedbackEmailAdressEV);
		return view;
	}

	/**
	 * Checks run in order and stop at the first failure: empty content, content longer than 150
	 * characters, then the email, which is checked only if one was typed. Both inputs are trimmed
	 * first, so content made only of spaces counts as empty, and 151 characters left after
	 * trimming is rejected.
	 */
	private void submit() {
		String feedbackContent = mFeedbackContentEV.getText().toString()
				.trim();
		String emailAdress = mFeedbackEmailAdressEV.getText().toString().trim();
		if (TextUtils.isEmpty(feedbackContent)) {
			Toast.makeText(getActivity(), R.string.feedback_content_null,
					Toast.LENGTH_LONG).show();
		} else if (feedbackContent.length() > CONTENT_MAX_LENGTH) {
			Toast.makeText(getActivity(),
					R.string.feedback_content_beyond_limit, Toast.LENGTH_LONG)
					.show();
		} else if (!TextUtils.isEmpty(emailAdress)
				&& !TrafficUtils.isValidEmail(emailAdress)) {
			Toast.makeText(getActivity(), R.string.feedback_email_address_wrong,
					Toast.LENGTH_LONG).show();
		} else {
			// A fresh dialog replaces dlg, so the cancelProgressDialog call in updateUI closes
			// this one.
			dlg = new ProgressDialog(getActivity());
			dlg.setMessage(getResources().getString(R.string.feedback_dealing));
			dlg.show();
			// Device details are added after validation, so the 150-character limit applies only
			// to the user's text. The returned action is kept so updateUI can match its request
			// code.
			mFeedbackAction = ApiRequests.buildAddSuggest(getActivity(),
					feedbackContent + getPhoneInfo(), emailAdress, mBaseHandler);
		}
	}

	/**
	 * Builds a suffix with model, OS release, screen size and app version name/code. If the
	 * package lookup fails, the stack trace is printed and the text ends right after the version
	 * label.
	 */
	private String getPhoneInfo() {
		StringBuilder phoneInfo = new StringBuilder();
		phoneInfo.append("->附：");
		phoneInfo.append("手机型号：");
		phoneInfo.append(android.os.Build.MODEL);
		phoneInfo.append(",系统版本：");
		phoneInfo.append(android.os.Build.VERSION.RELEASE);// 系统版本
		phoneInfo.append(",分辨率：");

		// Width and height are read from DimenUtil's static fields at call time.
		phoneInfo.append(DimenUtil.screenWidth + "x" + DimenUtil.screenHeight);// 分辨率
		phoneInfo.append(",当前软件版本：");

		PackageManager pm = getActivity().getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			phoneInfo.append(pi.versionName);// 当前软件版本名
			phoneInfo.append("/");
			phoneInfo.append(pi.versionCode); // 当前软件版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return phoneInfo.toString();
	}

	@Override
	protected void updateUI(String str, int requestId, boolean isNetError) {
		try {
			// A reply that comes after the page was left has no screen to show on
			if (getActivity() == null) return;
			// On a network error the text passed in is shown to the user as it is.
			if (isNetError) {
				cancelProgressDialog();
				Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
			} else {
				// Replies whose id does not match the last submitted action are ignored.
				if (mFeedbackAction != null
						&& mFeedbackAction.getRequestCode() == requestId) {
					Feedback feedback = Feedback.jsonToObject(str);
					// Code 0 means accepted: the content box is cleared but the email is kept for
					// the next submission. Any other code shows the network-problem toast.
					if (feedback.getCode() == 0) {
						Logger.logInfo(TAG, feedback.getMsg());
						Toast.makeText(getActivity(), R.string.feedback_dealed,
								Toast.LENGTH_LONG).show();
						mFeedbackContentEV.setText("");
					} else {
						Toast.makeText(getActivity(), R.string.bad_network,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			// A reply that cannot be parsed is only logged; the user sees no message, and the
			// finally block still closes the dialog.
			Logger.logError(TAG, e.getMessage(), e);
		} finally {
			cancelProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this id triggers a submission; the analytics event is logged before validation, so
		// rejected attempts are counted too.
		case R.id.right_imageview:
			MobclickAgent.onEvent(getActivity(), "v3_yjfk_tj");
			submit();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FeedBackFragment.class.getName());
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FeedBackFragment.class.getName());
		MobclickAgent.onPause(getActivity());
	}
}
