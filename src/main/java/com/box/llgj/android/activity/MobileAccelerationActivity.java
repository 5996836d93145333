/*
 * Shows memory use on a progress ball and, on the button, runs AccelerationTask. The task animates
 * the used amount down, kills background processes through ProcessCleaner, then animates back up
 * to the amount used after cleaning. totalmemory and usedmemory are read at creation and shared
 * with the task, which rewrites usedmemory while it runs. Each published megabyte value drives the
 * used text, the freed percentage and the ball fill in onProgressUpdate.
 */
package com.box.llgj.android.activity;

import android.app.ActivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.helper.ProcessCleaner;
import com.box.llgj.android.helper.SpanFormatter;
import com.box.llgj.android.view.MobileAccelerationView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobileAccelerationActivity extends BaseActivity implements
		View.OnClickListener {

	private Button accelerationButton; // 加速按钮

	private long totalmemory; // 总内存数 M
	private long usedmemory; // 已用内存数 M

	private TextView memoryOptimization; // 内存优化
	private TextView usedMemory; // 当前已用内存
	private TextView prompt; // 提示语

	private ProcessCleaner processCleaner; // 后台进程工具

	private AccelerationTask mTask;

	/**
	 * Milliseconds per frame; with 38 frames, one sweep takes about 38 × 62 = 2356 ms.
	 */
	private static final int ANIM_INTERVAL = 62; // 动画间隔时间

	private int valueSize;
	private int unitSize;

	SpanFormatter textFormatter;

	private MobileAccelerationView mobileView;
	
	@ViewInject(id=R.id.Title_Bar)
	private RelativeLayout rlTitle;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mobile_acceleration);
		ViewUtils.inject(this);
		MobclickAgent.onEvent(mContext, "v3_sjjs_jm");
		Date date=new Date();
		// Hours 6 to 17 pick color_4394EB and every other hour picks color_071A3A, using the
		// device's local time.
		if(date.getHours()>=6&&date.getHours()<18){	
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_4394EB));
			
		}else{			
			rlTitle.setBackgroundColor(getResources().getColor(R.color.color_071A3A));
		}
		
		processCleaner = new ProcessCleaner(this);
		valueSize = (int) mContext.getResources().getDimension(
				R.dimen.font_size_20);
		unitSize = (int) mContext.getResources().getDimension(
				R.dimen.font_size_14);
		totalmemory = processCleaner.getTotalMemory();
		// Used memory is total minus available; initView needs both values before it runs.
		usedmemory = totalmemory - processCleaner.getAvailableMemory();
		textFormatter = new SpanFormatter();
		mobileView = (MobileAccelerationView) findViewById(R.id.progress_bar);
		initView();
	}

	/**
	 * 初始化加速图表和按钮样式
	 */
	private void initView() {
		this.prompt = (TextView) findViewById(R.id.mobile_Accelerated_prompt);
		/* 判断提示语 */
		String promptStr = "";
		// 1500 of 3000 M gives 0.5 and the good prompt, while 2400 of 3000 gives 0.8 and the
		// orange warning.
		if (usedmemory / (float) totalmemory <= 0.6) {
			promptStr = "您手机状态良好，继续保持吧";
		} else if (usedmemory / (float) totalmemory > 0.6) {
			prompt.setTextColor(getResources().getColor(R.color.color_FFA646));
			promptStr = "内存占用过多，请立即清理";
		}

		/* 调整加速球上移距离 */
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mobileView
				.getLayoutParams();
		rlp.topMargin = BitmapUtil.scaleWidth(mContext, 80);
		mobileView.setLayoutParams(rlp);
		mobileView.setProgress(usedmemory / (float) totalmemory);

		/* 设置提示语 */
		prompt.setText(promptStr);

		/* 设置已用内存 */
		this.usedMemory = (TextView) findViewById(R.id.used_memory);
		this.usedMemory.setText(this.textFormatter.buildSizedText(""
				+ usedmemory, "M", valueSize, unitSize));
		/* 设置优化文本 */
		this.memoryOptimization = (TextView) findViewById(R.id.memory_optimization);
		this.memoryOptimization.setText(this.textFormatter.buildSizedText("0",
				"%", valueSize, unitSize));
		/* 调整控件尺寸 */
		ImageView mBackImage = (ImageView) findViewById(R.id.btn_back);
		mBackImage.setOnClickListener(this);
		BitmapUtil.setLayoutSize(mBackImage, mBackImage.getLayoutParams(),
				119, 84);
		BitmapUtil
				.setLayoutSize(
						findViewById(R.id.left),
						findViewById(R.id.left).getLayoutParams(),
						254, 154);
		BitmapUtil
				.setLayoutSize(
						findViewById(R.id.right),
						findViewById(R.id.right).getLayoutParams(),
						254, 154);
		BitmapUtil
				.setLayoutSize(
						findViewById(R.id.progress_bar),
						findViewById(R.id.progress_bar)
								.getLayoutParams(), 514, 352);
		accelerationButton = (Button) findViewById(R.id.btn_acceleration);
		accelerationButton.setOnClickListener(this);
		BitmapUtil.setLayoutSize(accelerationButton,
				accelerationButton.getLayoutParams(), -1, 105);
	}

	/**
	 * 加速球动画
	 */
	class AccelerationTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * afterKillMemory is used memory measured after the kill. animationState becomes 1 for the
		 * second sweep, and clearState becomes 1 when cleaning freed nothing.
		 */
		private long afterKillMemory;
		private final int FOR_NUM = 38;
		private int animationState = 0;
		private int clearState = 0;
		/**
		 * Volatile because onCancelled clears it on the main thread while the loops in
		 * doInBackground read it on a worker thread.
		 */
		private volatile boolean running = true;

		@Override
		protected void onCancelled() {
			running = false;
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {

			accelerationButton.setEnabled(false);
			prompt.setText("正在清理系统占用内存");
			prompt.setTextColor(getResources()
					.getColor(R.color.color_5B5959));
			accelerationButton.setText("正在加速");
			accelerationButton
					.setBackgroundResource(R.drawable.btn_radious_gray_mobileaccress);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Measured again here, so the start value reflects memory at the press rather than at
			// creation.
			usedmemory = totalmemory - processCleaner.getAvailableMemory();
			appProcessInfo = processCleaner.backgroundProcesses;
			// 以动画的形式显示进度

			for (int i = 1; i <= FOR_NUM; i += 1) {
				// Counts down from usedmemory to 0 in 38 steps, so 1900 M gives 1850, 1800, and so
				// on down to 0; the cast applies to usedmemory before the multiply.
				publishProgress((int) usedmemory * (FOR_NUM - i) / FOR_NUM);
				try {
					Thread.sleep(ANIM_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A cleared flag ends this sweep early and skips the kill, and the second sweep
				// then stops after its first frame.
				if (!running) {
					break;
				}
			}
			if (running) {

				processCleaner.killBackgroundApps();// 清理进程
			}
			animationState = 1;
			afterKillMemory = totalmemory - processCleaner.getAvailableMemory();
			// Used memory that has not dropped sets clearState to 1, which selects the best-state
			// message in onPostExecute.
			if (afterKillMemory >= usedmemory) {
				clearState = 1;
			}
			for (int i = 1; i <= FOR_NUM; i += 1) {
				// Counts up to afterKillMemory, so 1520 M gives 40, 80, and so on up to 1520.
				publishProgress((int) (afterKillMemory * i / FOR_NUM));
				try {
					Thread.sleep(ANIM_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!running) {
					break;
				}
			}
			// Stored so the next press animates down from the cleaned value.
			usedmemory = afterKillMemory;

			System.gc();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int usedValue = values[0];
			usedMemory.setText(textFormatter.buildSizedText(new StringBuilder()
					.append(usedValue).toString(), "M", valueSize, unitSize));
			// Runs only in the second sweep with both amounts positive, and the percentage rises
			// with usedValue to the share freed. With used 1900 and after 1520, the last frame
			// gives 1520 × 380 × 100 / (1520 × 1900) = 20%. A negative result, when memory grew,
			// is not shown.
			if ((animationState == 1) && (usedmemory - usedValue >= 0)
					&& afterKillMemory * usedmemory > 0) {
				int value = (int) Math.ceil(usedValue
						* (usedmemory - afterKillMemory) * 100L
						/ (afterKillMemory * usedmemory));
				if (value >= 0) {
					memoryOptimization.setText(textFormatter.buildSizedText(
							new StringBuilder().append(value).toString(), "%",
							valueSize, unitSize));
				}
			}

			if (totalmemory > 0) {
				// The fill is the value as a fraction of total, so 1520 of 3800 gives 0.4.
				mobileView.setProgress(usedValue / Float.valueOf(totalmemory));
				Log.i("内存值",
						""
								+ (usedValue / Float.valueOf(totalmemory)
										.floatValue()));
			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {

			accelerationButton.setEnabled(true);
			// clearState 0 reports a successful clean, and 1 reports the best-state text.
			if (clearState == 0) {
				prompt.setText("已成功清理您的内存");
			} else if (clearState == 1) {
				prompt.setText("已清理至最佳状态");
			}
			prompt.setTextColor(getResources()
					.getColor(R.color.color_5B5959));
			accelerationButton.setText("加速完成");
			accelerationButton
					.setBackgroundResource(R.drawable.btn_radious_bule);
		}
	}

	@Override
	protected void updateUI(String result, int requestCode, boolean isError) {

	}

	List<ActivityManager.RunningAppProcessInfo> appProcessInfo = new ArrayList<ActivityManager.RunningAppProcessInfo>();
	String path = "/data/local/tmp/";
	private final File junkFiles = new File(path);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_acceleration:
			MobclickAgent.onEvent(mContext, "v3_sjjs_btn");
			// A previous run is told to stop through its flag before a new AccelerationTask
			// starts.
			if (mTask != null) {
				mTask.onCancelled();
			}
			mTask = new AccelerationTask();
			mTask.execute(new Void[0]);
			break;
		}
	}
}
