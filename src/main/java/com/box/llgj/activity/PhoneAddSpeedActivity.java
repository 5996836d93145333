/*
 * Runs a staged phone check-up and then a speed-up on one screen, driven by a single button whose
 * label selects the mode. Each click starts a ScanTask that counts 0 to 99 with 20 ms pauses.
 * updateScanProgress turns each count into scan text for memory, cache and system in turn. At the
 * last count the accelerating flag chooses between check-up results and speed-up results, which
 * report memory freed after clearing cache.
 */
package com.box.llgj.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.llgj.R;
import com.box.llgj.canvas.view.RoundRectDrawable;
import com.box.llgj.helper.MemoryUtil;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.util.CacheManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机体检加速页面
 */
public class PhoneAddSpeedActivity extends BaseActivity {
	private ProgressBar progressBar;
	private Button actionButton;
	private TextView titleText;
	private TextView contentText;
	/**手机内存*/
	private TextView memoryText;
	/**手机缓存*/
	private TextView cacheText;
	/**系统*/
	private TextView systemText;
	private TextView scanText;//正在为您的手机扫描...
	private TextView scanResultText;
	private RelativeLayout progressLayout;
	private ImageView rotateImage;
	
	/** true判定正在加速,false正在体检 */
	private boolean accelerating; 
	private TextView topLineText;
	/**
	 * Total memory read once in initViews; the check-up result subtracts the available memory from
	 * it to show memory in use.
	 */
	private long memoryTotal;
	private long memoryBefore;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_phone_speed);
		initViews();
	}
	
	
	
	private void initViews(){
		findViewById(R.id.btn_back).setOnClickListener(
				new BackClickListener(this));
		RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.layout_pa_content);
		int cornerRadius = (int)getResources().getDimension(R.dimen.sjjs_image_bj_radius);
		// RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
		// bottom-left, so the left corners use the dimension radius and the right corners use 10.
		float[] outerRadii = { cornerRadius, cornerRadius, 10, 10, 10, 10,  cornerRadius, cornerRadius };
		RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable drawable = new RoundRectDrawable(rr);
		drawable.getPaint().setColor(getResources().getColor(R.color.package_buy_detial_bg));
		contentLayout.setBackgroundDrawable(drawable);
		titleText = (TextView) findViewById(R.id.title);
		contentText = (TextView) findViewById(R.id.tv_pa_content);
		contentText.setText(R.string.pa_content_prompt1);
		progressLayout = (RelativeLayout) findViewById(R.id.layout_pbpa);
		scanText = (TextView) findViewById(R.id.tv_sm);
		scanResultText = (TextView) findViewById(R.id.tv_sm_nr);
		memoryText = (TextView) findViewById(R.id.nc_tv);
		cacheText = (TextView) findViewById(R.id.hc_tv);
		systemText = (TextView) findViewById(R.id.xt_tv);
		progressBar = (ProgressBar) findViewById(R.id.pb_pa);
		actionButton = (Button) findViewById(R.id.btn_pa);
		actionButton.setOnClickListener(actionClickListener);
		memoryTotal = MemoryUtil.getTotalMemory(getApplicationContext());
		rotateImage = (ImageView)findViewById(R.id.iv_pa_content1);
		
		}
	
	/** 
	 * 页面按钮监听事件
	 */
	View.OnClickListener actionClickListener = new View.OnClickListener() {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// A new ScanTask is built on every click, since an AsyncTask can be executed only
			// once.
			ScanTask task = new ScanTask();
			switch (v.getId()) {
			case R.id.btn_pa:
				topLineText = (TextView)findViewById(R.id.topline);
				topLineText.setVisibility(View.VISIBLE);
				rotateImage.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.VISIBLE);
				CacheManager cacheManager = new CacheManager(getApplicationContext());
				List<String> cacheApps = new ArrayList<String>();
				if (cacheApps != null && cacheApps.size() > 0) {
					cacheApps.clear();
				}
				List<String> appInstalled = cacheManager.getInstalledApps();
				// The label picks the mode: "开始体检" runs a check-up and renames the button to
				// "马上加速", so every later click runs the speed-up.
				if (actionButton.getText().equals("开始体检")) {
					MobclickAgent.onEvent(getApplicationContext(), "home_speedup_check");
					accelerating = false;
					scanResultText.setText(R.string.sjjs_sm_ing);
					// The 2400 ms spin runs a little longer than the task's 100 steps of 20 ms,
					// about 2 seconds.
					startRotateAnimation(2400);
					task.execute(new Integer[] { 10 });
					contentText.setText(R.string.pa_content_prompt1);
					actionButton.setText("马上加速");
				} else {
					MobclickAgent.onEvent(getApplicationContext(), "home_speedup_now");
					accelerating = true;
					contentText.setText(R.string.pa_content_prompt2);
					startRotateAnimation(2400);
					task.execute(new Integer[] { appInstalled.size() });
					rotateImage.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	private void startRotateAnimation(int duration){
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		rotate.setDuration(duration);
		rotate.setInterpolator(new LinearInterpolator());
		rotateImage.startAnimation(rotate);
	}
	
	/**
	 * 定义异步线程处理体检加速
	 */
	public class ScanTask extends AsyncTask {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(Object... params) {
			return doScan((Integer[]) params);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			onScanResult((Integer) result);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			updateScanProgress((Integer[]) values);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 手机体检：100
		 */
		protected Integer doScan(Integer... params) {
			// Counts 0 to 99, publishing each value and sleeping 20 ms between values; the result
			// is always 0.
			int total = 100;
			for (int i = 0; i < total; i++) {
				progressBar.setProgress(i);
				publishProgress(new Integer[] { i });
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return 0;

		}

		/**
		 * 根据不同进度显示界面不同展示内容
		 */
		protected void updateScanProgress(Integer... values) {
			// Stages by value: 0–30 memory, 31–60 cache, 61–98 system, and above 98 the results.
			// Within a stage the arrows cycle on value mod 3, so 7 gives ">>" and 9 gives ">".
			if (values[0] <= 30) {
				String flag = "";
				if (values[0] % 3 == 0) {
					flag = ">";
				} else if (values[0] % 3 == 1) {
					flag = ">>";
				} else if (values[0] % 3 == 2) {
					flag = ">>>";
				}
				scanText.setText("正在为您的手机扫描" + flag);
				memoryText.setText("正在对您的手机内存扫描" + flag);
			} else if (values[0] > 30 && values[0] <= 60) {
				memoryText.setText("正在对您的手机内存扫描(完成)");
				String flag = "";
				if (values[0] % 3 == 0) {
					flag = ">";
				} else if (values[0] % 3 == 1) {
					flag = ">>";
				} else if (values[0] % 3 == 2) {
					flag = ">>>";
				}
				scanText.setText("正在为您的手机扫描" + flag);
				cacheText.setText("正在对您的手机缓存扫描"+flag);
			} else if (values[0] > 60 && values[0] <= 98) {
				cacheText.setText("正在对您的手机缓存扫描(完成)");
				String flag = "";
				if (values[0] % 3 == 0) {
					flag = ">";
				} else if (values[0] % 3 == 1) {
					flag = ">>";
				} else if (values[0] % 3 == 2) {
					flag = ">>>";
				}
				scanText.setText("正在为您的手机扫描" + flag);
				systemText.setText("正在对您的系统扫描" + flag);
			} else if (values[0] > 98) {
				// doScan stops at 99, so this branch runs exactly once, on the last update.
				if (accelerating) {
					// Available memory is read before and after clearCacheFiles, and the gain is
					// shown with an "M" suffix. For example, 500 before and 620 after shows 120,
					// while zero or a drop shows the no-cleanable-memory text.
					memoryBefore = MemoryUtil.getAvailableMemory(getApplicationContext());
					showNoCacheFound();
					clearCacheFiles();
					long memoryAfter = MemoryUtil.getAvailableMemory(getApplicationContext());
					actionButton.setVisibility(View.VISIBLE);
					actionButton.setText("马上加速");
					progressBar.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					contentText.setText(R.string.pa_content_prompt3);
					long memoryFreed= memoryAfter - memoryBefore;
					if(memoryFreed<=0){
						memoryText.setText("您的手机内存状态良好,没有可清理的内存");
					}else{
						memoryText.setText(Html
								.fromHtml("已释放 <font color=\"#ff0000\">"
										+ memoryFreed
										+ "M</font> 的手机内存"));
					}
					cacheText.setText("没有可清理的缓存垃圾");
					systemText.setText("已全面优化您的系统");
					titleText.setText("加速结果");
				} else {
					systemText.setText("正在对您的系统扫描(完成)");
					memoryBefore = MemoryUtil.getAvailableMemory(getApplicationContext());
					showNoCacheFound();
					actionButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					// Memory in use is total minus available; for example, 2048 total and 800
					// available shows 1248.
					memoryText.setText("检查到您的内存占用"+(memoryTotal -memoryBefore)+"M");
					systemText.setText("检查到您的系统需要优化");
					// The scan lines are hidden and the prompt shown, so the results take the
					// place of the progress view.
					scanText.setVisibility(View.GONE);
					scanResultText.setVisibility(View.GONE);
					contentText.setVisibility(View.VISIBLE);
					titleText.setText("体检结果");
				}

			}
			super.onProgressUpdate(values);
		}

		/**
		 * 扫描完成
		 */
		protected void onScanResult(Integer integer) {
			super.onPostExecute(integer);
		}

	}
	/**
	 * 清理缓存
	 */
	@SuppressLint("NewApi")
	public void clearCacheFiles() {
		// The clearing itself is done by a new CacheManager built on this activity.
		CacheManager accelerateService = new CacheManager(this);
		accelerateService.clearCache();
	}

	/**
	 * 显示没有发现缓存文件
	 */
	public void showNoCacheFound() {
		// Called in both result paths; the speed-up path then overwrites this text with its own
		// cache message.
		cacheText.setText("没有发现缓存文件");
	}

	@Override
	protected void updateUI(String result, int action, boolean hasError) {
		
	}

}
