/*
 * Hosts the home screen inside a left-side sliding menu, where the content area shows one
 * BaseFragment at a time. The fragment is swapped when the menu fragment calls onSwitchFragment,
 * or when back is pressed with the menu open. On create it injects views, builds the content and
 * menu fragments, and may send a version request and a phone-binding request. The JSON replies to
 * those requests arrive in mHandler, matched by each action's request code. The title text decides
 * the right-hand icon, and the update dialog built in mHandler uses this activity as its click
 * listener, so its buttons land in onClick.
 */
package com.box.llgj.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.util.Logger;
import com.box.util.NavBarUtils;
import com.box.util.ViewUtil;
import com.box.llgj.R;
import com.box.llgj.android.action.ApkDownloadAction;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.application.ApplicationEx;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.dao.NoticeDao;
import com.box.llgj.android.entity.AdBean;
import com.box.llgj.android.fragments.BaseFragment;
import com.box.llgj.android.fragments.LeftMenuFragment;
import com.box.llgj.android.fragments.MainFragment;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.WarningDialog;
import com.box.llgj.android.util.ToastUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ImgViewInject;
import com.lidroid.xutils.view.annotation.MarginsInject;
import com.lidroid.xutils.view.annotation.PaddingInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragmentActivity extends SlidingFragmentActivity implements
		View.OnClickListener, LeftMenuFragment.OnSwitchFragmentListener, SlidingMenu.OnOpenedListener {

	private final String TAG = MainFragmentActivity.class.getName();

	protected SlidingMenu mSlidingMenu;

	/**
	 * The fragment now in main_content_container; onClick passes unmatched clicks to it and
	 * onBackPressed checks its exact class to choose between opening the menu and exiting.
	 */
	private BaseFragment mContentFragment;

	@ViewInject(id = R.id.titlbar_title)
	private TextView mTitleTV;

	protected DbUtils dbUtils;

	/**
	 * Filled by ViewUtils.inject together with the image, padding and margin given in the
	 * annotations; its click opens the sliding menu.
	 */
	@PaddingInject(right = 60, bottom = 20, top = 20)
	@ImgViewInject(id = R.id.left_imgeview, src = R.drawable.app_sz)
	@MarginsInject(left = 16)
	private ImageView mLeftImageView;

	@ImgViewInject(id = R.id.right_imageview, src = R.drawable.sy_xx)
	@MarginsInject(right = 16)
	private ImageView mRightImageView;

	private ApkDownloadAction mDownloadAction;

	/**
	 * Set from DOWNURL in the version reply and read when the dialog's second button starts the
	 * download.
	 */
	private String apkDownUrl;

	/**
	 * Kept so mHandler can tell replies apart by request code; stays null when initDatas did not
	 * send the request, as does userBindAction.
	 */
	private SignedPostAction getVersionAction;

	private LeftMenuFragment leftMenuFragment;

	private SignedPostAction userBindAction;
	
	private AppPreferences prefs;
	
	private NoticeDao noticeDao;
	
	public BitmapUtils bitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Has to follow setContentView, since the annotated fields are looked up in the inflated
		// layout.
		ViewUtils.inject(this);

		ApplicationEx.getInstance().getActivityStack().addActivity(this);
		NavBarUtils.hideNavigationBar(getWindow().getDecorView());
		
		prefs = AppPreferences.getInstance(this);
		
		if(getIntent().getBooleanExtra("guide", false)) {
			prefs.setGuideActivity(true);
		}
		
		noticeDao = NoticeDao.getInstance(this);
		
		bitmapUtils = new BitmapUtils(this);
		// Opens llgj.db, from which loadImage reads the stored AdBean rows.
		dbUtils= DbUtils.create(this, "llgj.db");
		dbUtils.configAllowTransaction(true);
		mRightImageView = (ImageView) findViewById(R.id.right_imageview);

		mLeftImageView.setOnClickListener(this);
		mRightImageView.setOnClickListener(this);

		// initSlidingMenu runs before initDatas so leftMenuFragment is set before a version reply
		// reaches mHandler and calls updateNewVersionBadge on it.
		initSlidingMenu();

		initDatas();
		loadImage();
	}
	private void loadImage(){
		try {
			// Each stored ad image address is handed to bitmapUtils with a new ImageView that is
			// never attached to the layout, so only the loading itself matters here; a DbException
			// is printed and no images are requested.
			List<AdBean> list = dbUtils.findAll(Selector.from(AdBean.class).orderBy("YXJ",true));
			if(list!=null && list.size()>0) {
				for(int i=0;i<list.size();i++) {
					bitmapUtils.display(new ImageView(MainFragmentActivity.this), list.get(i).getANDROID_TPDZ());
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 实例化菜单
	 */
	private void initSlidingMenu() {
		// The content fragment is committed first, then the behind view is set so its
		// framRightMenu container exists before the menu fragment is placed into it.
		mContentFragment = new MainFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_container, mContentFragment)
				.commit();

		setBehindContentView(R.layout.fram_right_menu);

		FragmentTransaction mFragTransaction = getSupportFragmentManager()
				.beginTransaction();
		leftMenuFragment = new LeftMenuFragment();
		mFragTransaction.replace(R.id.framRightMenu, leftMenuFragment);
		mFragTransaction.commit();

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// The behind offset is how much of the content stays visible while the menu is open, here
		// 370 design pixels (of the 768 wide design) converted to screen pixels.
		int mBehindWidth = BitmapUtil.scaleWidth(this, 370);
		mSlidingMenu.setBehindOffset(mBehindWidth);
		mSlidingMenu.setFadeDegree(0.35f);
		// Only an edge margin of the content starts a drag, and a behind scroll scale of 0 keeps
		// the menu still while the content slides over it.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.0f);
		// onOpened then runs each time the menu finishes opening.
		mSlidingMenu.setOnOpenedListener(this);
	}

	/**
	 * Compares the shown title with app_name rather than keeping an id, so it depends on
	 * onInitTitle having set the text first. On the home title it shows sy_xx with an unread badge
	 * capped at "99": 150 unread shows 99, 7 shows 7, and 0 shows the plain icon. Any other title
	 * shows sy_tj.
	 */
	private void updateRightImage() {
		if (mTitleTV.getText().toString().equals(this.getResources().getString(R.string.app_name))){
			
			long uc = noticeDao.countUnread();
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sy_xx);

			if (uc > 0) {
				String msg = uc > 99 ? "99" : String.valueOf(uc);
				mRightImageView.setImageBitmap(BitmapUtil.drawBadge(bitmap, msg));
			} else {
				mRightImageView.setImageBitmap(bitmap);
			}

		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sy_tj);
			mRightImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Only for a logged-in user: sends the binding request until a reply with code 1 records it,
	 * and clears the saved verification code once the stored order verification date is over 30
	 * days old. Separately, it sends the version request while the remind flag is set.
	 */
	private void initDatas() {
		if (prefs.checkLogin(this)) {
			if (prefs.isRecordPhoneBind() == false) {
				userBindAction = ApiRequests.buildUserCollection(this, mHandler);
			}
			// DAY_IN_MILLIS * 30 is 2,592,000,000 ms, so a date 31 days back clears the code and
			// one 29 days back keeps it.
			if (System.currentTimeMillis() - prefs.getOrderVerificationDate()  > DateUtils.DAY_IN_MILLIS * 30) {
				prefs.clearVerificationCode();
			}
		}

		if (prefs.isRemindVersion()) {
			getVersionAction = ApiRequests.buildGetVersion(this, mHandler);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the badge follows the current unread count whenever the activity
		// returns to the foreground.
		updateRightImage();
		MobclickAgent.onPageStart(MainFragmentActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MainFragmentActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onSwitchFragment(BaseFragment fragment) {
		mContentFragment = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_container, mContentFragment)
				.commit();
		mSlidingMenu.showContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_imgeview:
			MobclickAgent.onEvent(getBaseContext(), "v3_menu_btn");
			mSlidingMenu.showMenu(true);
			break;

		// This id and button_tow dismiss the dialog field set in mHandler; only button_tow then
		// downloads from apkDownUrl through the shared ioService.
		case R.id.button_one:
			MobclickAgent.onEvent(getBaseContext(), "v3_down_apk_cancle");
			dialog.dismiss();
			break;

		case R.id.button_tow:
			MobclickAgent.onEvent(getBaseContext(), "v3_down_apk_sure");
			dialog.dismiss();
			mDownloadAction = new ApkDownloadAction(this,
					ApplicationEx.getInstance().ioService, apkDownUrl);
			mDownloadAction.startDownload(null);
			break;

		// Every other id, including the right icon, goes to the current content fragment.
		default:

			mContentFragment.onClick(v);
			break;

		}
	}

	/**
	 * True for 2000 ms after the first back press on MainFragment; a second press inside that
	 * window exits.
	 */
	private boolean isExit = false;

	@Override
	public void onBackPressed() {
		// With the menu open, back resets the content to a new MainFragment under the app_name
		// title and closes the menu. On any other fragment it opens the menu, and on MainFragment
		// it runs the two-press exit.
		if (mSlidingMenu.isMenuShowing()) {
			// 返回首页
			mContentFragment = new MainFragment();
			// onInitTitle also refreshes the right icon, because it calls updateRightImage after
			// setting the text.
			onInitTitle(R.string.app_name);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content_container, mContentFragment)
					.commit();
			mSlidingMenu.showContent();
		} else {
			if (!mContentFragment.getClass().getName()
					.equals(MainFragment.class.getName())) {
				mSlidingMenu.showMenu(true);
			} else {
				if (!isExit) {
					isExit = true;
					ToastUtil.showToastRes(this,
							R.string.repeat_back_key_to_exit);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isExit = false;
						}
					}, 2000);
				} else {
					ApplicationEx.getInstance().getActivityStack().finishAll();
				}
			}
		}
	}

	/**
	 * Handles replies on the thread that created the activity; arg1 of -1 marks a failed request
	 * and is ignored. Any parse error, such as a missing or empty resultSet, is logged and skips
	 * the lines after it, so the remind flag stays set.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				boolean isError = msg.arg1 == -1;
				if (!isError) {

					if (getVersionAction != null
							&& getVersionAction.getRequestCode() == msg.what) {

						JSONObject jsonParames = new JSONObject((String) msg.obj);
						JSONArray datas = jsonParames.optJSONArray("resultSet");

						JSONObject data = datas.getJSONObject(0);

						int newVersionCode = data.optInt("VERSIONCODE", 0);

						String message = data.optString("VERSIONCONTENT");
						String versionName = data.optString("VERSIONNAME");
						apkDownUrl = data.optString("DOWNURL");

						// Saved before the comparison, so the stored new version code updates even
						// when no dialog appears.
						prefs.setNewVersionCode(newVersionCode);

						int versionCode = MainFragmentActivity.this
								.getPackageManager()
								.getPackageInfo(MainFragmentActivity.this.getPackageName(),
										0).versionCode;

						// The dialog appears only for a strictly higher code: 12 against an
						// installed 11 shows it, but 11 against 11 does not.
						if (newVersionCode > versionCode) {

							String[] btns = { "取消", "确定" };

							String[] content = {versionName + " ", message};

							SpannableString style = getStyleByLlxxUIText(content);
							dialog = WarningDialog.showWarningDialog(
									MainFragmentActivity.this,
									"更新提示",
									style,
									btns,
									MainFragmentActivity.this);

						}

						// Cleared after any parsed reply, newer or not, so initDatas skips the
						// check on later creates.
						prefs.setRemindVersion(false);
						leftMenuFragment.updateNewVersionBadge();
					} else if (userBindAction != null
							&& userBindAction.getRequestCode() == msg.what) {
						JSONObject jsonParames = new JSONObject((String) msg.obj);
						int code = jsonParames.optInt("code", 0);
						// Any other code leaves the flag unset, so initDatas sends the binding
						// request again next time.
						if (code == 1) {
							prefs.setRecordPhoneBind(true);
						}
					}

				}
			} catch (Exception e) {
				Logger.logError(TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * Assigned only when an update dialog is shown.
	 */
	private Dialog dialog;

	@Override
	public void onOpened() {

		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && manager.isActive()
				&& getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		if (prefs.getReceiveTrafficSuggest() == 1) {
			leftMenuFragment.setTrafficSettingsMenState("打开");
		} else {
			leftMenuFragment.setTrafficSettingsMenState("关闭");
		}

	}

	/**
	 * Joins texts[0] and texts[1] with a newline and styles each part separately, so the newline
	 * stays unstyled. For example, "2.1 " and "Fixes" give a 10-character string with the first
	 * style over 0 to 4 and the second over 5 to 10. Needs at least two elements.
	 */
	private SpannableString getStyleByLlxxUIText(String[] texts) {
		Resources resources = getResources();
		int color_1Size = texts[0].length();
		int color_2Size = texts[1].length();

		int font_size_16 = (int) (resources
				.getDimension(R.dimen.font_size_16));
		int font_size_14 = (int) (resources
				.getDimension(R.dimen.font_size_14));
		int color_005E85 = resources.getColor(R.color.color_005E85);
		int tips_list_text_color = resources
				.getColor(R.color.tips_list_text_color);

		SpannableString style = new SpannableString(texts[0] + "\n" + texts[1]);
		style.setSpan(new AbsoluteSizeSpan(font_size_16, false), 0,
				color_1Size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(color_005E85), 0, color_1Size,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(font_size_14, false),
				color_1Size + 1, color_1Size + color_2Size + 1,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(tips_list_text_color),
				color_1Size + 1, color_1Size + color_2Size + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
	}

	/**
	 * isGuide starts true, so the home_zz overlay appears on this instance's first onStart only.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// 教学模式
		if(isGuide){
			ViewUtil.showOverlayImage(this, R.id.my_content_view,
					R.drawable.home_zz);
				isGuide=false;
		}
		
	}

	/**
	 * arg0 is ignored; only the visibility is applied.
	 */
	public void onInitLeftView(int arg0, int visibility) {
		mLeftImageView.setVisibility(visibility);

	}

	/**
	 * Does nothing, since onInitTitle controls the right icon's visibility.
	 */
	public void onInitRightView(int arg0, int visibility) {

	}

	@Override
	public void onInitTitle(int titleId) {
		// The app_name and right_feedback titles keep the right icon visible; any other title
		// hides it.
		if (titleId == R.string.app_name) {
			mRightImageView.setVisibility(View.VISIBLE);
		} else if (titleId == R.string.right_feedback) {
			mRightImageView.setVisibility(View.VISIBLE);
		} else {
			mRightImageView.setVisibility(View.GONE);
		}
		mTitleTV.setText(titleId);

		// Must run after setText, because updateRightImage reads the title text.
		updateRightImage();

	}
	private boolean isGuide=true;
}
