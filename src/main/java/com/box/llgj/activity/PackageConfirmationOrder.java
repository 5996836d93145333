/*
 * Shows the flow packages passed in through the intent, lets the user remove entries, and submits
 * one order for what remains, with an SMS verification code gating the first purchase. The package
 * list feeds both the adapter and the price summary, and is joined into a dash-separated code
 * string for ActionFactory.orderPackages. Replies arrive in updateUI, which tells order and code
 * requests apart by comparing request ids. The code is typed either in a dialog or, for a pending
 * order, in inline fields, and a 30-second countdown runs on a background thread that posts ticks
 * to a UI-thread Handler. Purchase flags, the saved code and the pending order JSON are read and
 * written through spu.
 */
package com.box.llgj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.common.util.BitmapUtil;
import com.box.common.util.Logger;
import com.box.common.util.RefreshScheduler;
import com.box.llgj.R;
import com.box.llgj.activity.action.ActionFactory;
import com.box.llgj.adapter.PackageAdapter;
import com.box.llgj.alarm.AlarmHelper;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.FlowPackageInfo;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.request.OrderRequest;
import com.box.llgj.request.VerifyCodeRequest;
import com.box.llgj.util.MessageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PackageConfirmationOrder extends BaseActivity implements OnClickListener{
    
	private Button buyButton;//购买按钮

	/**
	 * The same list instance is handed to PackageAdapter, so removals made here show in the list
	 * view after notifyDataSetChanged.
	 */
	ArrayList<FlowPackageInfo> packageList;
    /**
     * A value of 1 selects the one-time description; any other value, including the default 0,
     * selects the monthly one.
     */
    int orderType;
    
    private OrderRequest orderRequest;//提交订单请求类
    private Dialog verifyDialog;//验证码输入框
    private EditText verifyCodeEdit;//验证码输入框
    private Button sureButton;//输入框中确定按钮
    private Button getCodeButton;//输入框中重新获取按钮
    private VerifyCodeRequest verifyRequest;
    /**
     * Taken from the input field on buy or dialog confirm; submitOrder falls back to the saved
     * code when this is empty.
     */
    private String verifyCode;
    /**
     * Zero means no countdown is running; startCountdown sets it to 30, and Handler ticks then set
     * it to 29 down to 0.
     */
    private int countdownSeconds;//动态展示“n秒”
    
    private final String logTag = "PackageConfirmationOrder";
    /**
     * Set by back or exit so onDestroy can tell a user exit from the system destroying the
     * activity.
     */
    private boolean leaving;//是否由返回键或退出按钮主动离开
    
    private int packageCount;
    /**
     * Read from the "is_un_done_order" extra; when true, the code is entered inline on the page
     * instead of in the dialog.
     */
    private boolean isUnDoneOrder;
    
    
    private PackageAdapter packageAdapter;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_package_sure);
        
        // The caller must supply this list, because size() is read right away on the next lines.
        packageList = (ArrayList<FlowPackageInfo>)getIntent().getSerializableExtra("order_packages");
        orderType = getIntent().getIntExtra("order_type", 0);
        packageCount = packageList.size();
        initViews();
    }
    
    
    /**
     * 初始化activity view
     */
    private void initViews(){
    	((TextView)findViewById(R.id.Flow_user_phone)).setText(application.getPhoneNumber());
    	
		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
    	
    	ListView packageListView = (ListView)findViewById(R.id.pkg_buy_detial);
    	packageAdapter = new PackageAdapter(this, packageList);
    	packageListView.setAdapter(packageAdapter);
    	updatePriceSummary();
    	
    	TextView packageTypeTv = (TextView)findViewById(R.id.package_shuoming);
    	if(orderType == 1)
    		packageTypeTv.setText(R.string.packageonce);
    	else
    		packageTypeTv.setText(R.string.packagemonth);
    	
        buyButton = (Button) findViewById(R.id.Package_Btn_buy);
        buyButton.setOnClickListener(buyClickListener);
        
        initVerifyState();
    }
    
    /**
     * 初始化state 状态
     */
    private void initVerifyState(){
    	isUnDoneOrder = getIntent().getBooleanExtra("is_un_done_order", false);
    	if(isUnDoneOrder){
    		findViewById(R.id.yzmtext).setVisibility(View.VISIBLE);
    		findViewById(R.id.get_ver_code_ll).setVisibility(View.VISIBLE);
    		
    		verifyCodeEdit = (EditText)findViewById(R.id.dialog_waring_edit);
    		getCodeButton = (Button)findViewById(R.id.dialog_get_version);
    		// If a code was already sent and no countdown is running, offer a fresh request;
    		// otherwise start or redraw the countdown, which sends no request for a pending order.
    		if(spu.isVerifyCodeSent() && countdownSeconds == 0){
    			enableGetCodeButton();
    		}else{
    			startCountdown();
    		}
    	}
    }
    
    /**
     * 更新订支付金额和单个数量
     */
    public void updatePriceSummary(){
    	// Each discount price is parsed as a whole number, so prices "10" and "20" display as
    	// "￥30.00"; a non-integer string throws NumberFormatException.
    	int total = 0;
    	for(FlowPackageInfo pck : packageList)
    		total += Integer.parseInt(pck.getDiscountPrice());
    	
    	((TextView)findViewById(R.id.buy_total_size)).setText(new StringBuilder(String.valueOf(packageCount)).append("个").toString());
    	((TextView)findViewById(R.id.buy_total_price)).setText("￥" + total + ".00");
    }
    
    /**
     * 购买按钮监听器
     */
    OnClickListener buyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Package_Btn_buy:
                	if(packageList != null && packageList.size() > 0) {
	                	// A first purchase that is not yet pending opens the dialog, and its
	                	// confirm button submits the order from onClick.
	                	if(spu.isFirstPurchase() && !isUnDoneOrder){
	                		showVerifyDialog();
	                		return;
	                	}
	                	// For a pending first purchase, the inline field must be non-empty before
	                	// submitting.
	                	if(spu.isFirstPurchase()){//待定单，输入验证码
	                		if(verifyCodeEdit.getText().toString().length() <= 0){
	            				MessageUtil.show(getBaseContext(), "请输入验证码！");
	            				return;
	            			}
	                	}
	                	
	                	// The field is null when neither the dialog nor the inline fields were set
	                	// up, so verifyCode keeps its earlier value.
	                	if(verifyCodeEdit != null){
	                		verifyCode = verifyCodeEdit.getText().toString();
	                	}
	                	// Stays disabled until the finally block in updateUI re-enables it, which
	                	// blocks double submission.
	                	buyButton.setEnabled(false);
	                	MobclickAgent.onEvent(getApplicationContext(), "home_addflow_orders_untreated_complate");
	                	submitOrder();
                	} else {
                		MobclickAgent.onEvent(getApplicationContext(), "home_addflow_orders_untreated_delete");
                		MessageUtil.show(PackageConfirmationOrder.this,"您已将选中流量包删除，请重新选择要订购的流量包");
                	}
                    break;
            }
        }
    };
    
    /**
     * 删除包的监听
     * @param flowPackageInfo
     */
    public void removePackage(FlowPackageInfo flowPackageInfo){
    	MobclickAgent.onEvent(getApplicationContext(), "home_addflow_order_delete");
    	// The adapter shares this list, so the count and the total are recomputed right after the
    	// removal.
    	packageList.remove(flowPackageInfo);
    	packageAdapter.notifyDataSetChanged();
    	packageCount = packageList.size();
    	updatePriceSummary();
    }
    
    
    private void submitOrder(){
    	if(TextUtils.isEmpty(verifyCode))
    		verifyCode = spu.getSavedVerifyCode();
    	
    	String codings = buildPackageCodes();
		cancelProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialog_submit_feedback));
        progressDialog.show();
        // Cancelling the previous request leaves only the newest request id for updateUI to match.
        if(orderRequest != null) orderRequest.cancel();
        orderRequest = ActionFactory.orderPackages(this, codings, verifyCode, baseHandler);
    }
    
    
    /**
     * 构建流量包的code信息，可能有多个流量包，用-来隔开
     */
    private String buildPackageCodes(){
    	// For codes "A" and "B" the loop builds "A-B-" and the trailing dash is cut to give "A-B";
    	// an empty list returns "".
    	int size = packageList.size();
    	String codings = "";
    	if(size > 0){
	    	for(int index = 0; index < size; index++){
	    		codings += packageList.get(index).getDiscountCoding() + "-";
	    	}
	    	codings = codings.substring(0, codings.length() - 1);
    	}
    	return codings;
    }
    
    
    /**
     * 显示验证码输入框
     */
    private void showVerifyDialog(){
    	// Saves the list as JSON before the dialog appears; the cancel button and a successful
    	// order both clear it again.
    	spu.savePendingOrder(FlowPackageInfo.listToJson(packageList));
		if (null != verifyDialog && verifyDialog.isShowing())
			verifyDialog.cancel();
		
		verifyDialog = new Dialog(PackageConfirmationOrder.this, R.style.SelfDialog);
		verifyDialog.setCancelable(false);
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_set_vercode, null);
		// The dialog is 90% of the screen width and as tall as its content.
		verifyDialog.addContentView(view, new LayoutParams(Math.round(BitmapUtil.screenWidth * 0.9f), LayoutParams.WRAP_CONTENT));
		String phone = application.getPhoneNumber();
		String accountInfo = "已经向<font color='#FF7201'>" + phone + "</font>的号码发送短信,请在输入框中填写短信中验证码,完成初次购买验证。" ;
        ((TextView)view.findViewById(R.id.dialog_waring_text)).setText(Html.fromHtml(accountInfo));
		sureButton = (Button)view.findViewById(R.id.dialog_sure);
		Button cancelButton = (Button)view.findViewById(R.id.dialog_cancle);
		verifyCodeEdit = (EditText)view.findViewById(R.id.dialog_waring_edit);
		getCodeButton = (Button)view.findViewById(R.id.dialog_get_version);
		if(spu.isVerifyCodeSent() && countdownSeconds == 0){
			enableGetCodeButton();
		}else{
			startCountdown();
		}
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		verifyDialog.show();
    }
    
    /**
     * Read by the countdown thread on each pass; updateUI clears it on any error so the loop stops
     * early.
     */
    public boolean countdownActive = true;
    
    
    private void startCountdown(){
		getCodeButton.setText(highlightSeconds("30秒重新获取"));
		// Starts only when no countdown is running; otherwise it just redraws the seconds left.
		if(countdownSeconds == 0){
			// Marks the countdown as running before its first tick arrives.
			countdownSeconds = 30;
			// Requests a code only outside the pending-order flow and only if none was sent
			// before; later codes come from the listener set in enableGetCodeButton.
			if(!isUnDoneOrder && !spu.isVerifyCodeSent()) 
				verifyRequest = ActionFactory.requestVerifyCode(this, application.getPhoneNumber(), baseHandler);
			getCodeButton.setText(highlightSeconds("30秒\n重新获取"));
			getCodeButton.setClickable(false);
			getCodeButton.setEnabled(false);
	        // Created on the UI thread, so handleMessage runs there and may touch getCodeButton.
	        final Handler handler = new Handler() {
    	        @Override
    	        public void handleMessage(Message msg) {
    	             super.handleMessage(msg);
    	            // The final tick of 0 resets the counter, so the next startCountdown begins a
    	            // full new countdown.
    	            countdownSeconds = msg.what;
    	            if(msg.what > 0) {
    	            	getCodeButton.setText(highlightSeconds(msg.what + "秒\n重新获取"));
    	            } else {
    	            	enableGetCodeButton();
    	            }
    	        }
	        };
	        countdownActive = true;
	        Runnable counter = new Runnable() {
	            @Override
				public void run() {
	            	try{
		            	// Sends ticks 29 down to 1 one second apart, then 0 after one more second,
		            	// for 30 seconds in all; if countdownActive is cleared, the loop ends and
		            	// the 0 tick still follows a second later.
		            	for(int i = 29; i > 0 && countdownActive; i--){
	            			Thread.sleep(1000);// 线程暂停1秒，单位毫秒
	            			Message message = new Message();  
	                        message.what = i;  
	            			handler.sendMessage(message);// 发送消息  
	            		}
		            	Thread.sleep(1000);
		    			Message message = new Message();  
	                    message.what = 0;  
	        			handler.sendMessage(message);// 发送消息  
	            	}
	            	catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}  
        	};  
        	new Thread(counter).start();  
		}else{  
			getCodeButton.setText(highlightSeconds(countdownSeconds + "秒\n重新获取"));
		}
	}
	
	/**
	 * Turns the button back into a code request, and each click requests a new SMS and restarts
	 * the countdown.
	 */
	private void enableGetCodeButton(){
		getCodeButton.setText("获取验证码");
		getCodeButton.setClickable(true);
		getCodeButton.setEnabled(true);
		getCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyRequest = ActionFactory.requestVerifyCode(getBaseContext(), application.getPhoneNumber(), baseHandler);
				startCountdown();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Saves the pending order only while still on a first purchase and when back or exit did
		// not set leaving.
		if(spu.isFirstPurchase() && !leaving){//窗口被销毁且不是用户主动离开时保存待定订单
			spu.savePendingOrder(FlowPackageInfo.listToJson(packageList));
		}
		super.onDestroy();
	}
	
    @Override
    protected void updateUI(String content, int requestCode, boolean error) {
    	try{
    		// Stopping the countdown here makes the thread post its 0 tick, which re-enables the
    		// code button.
    		if(error){
    			MessageUtil.show(PackageConfirmationOrder.this, content);
    			countdownActive = false;
    		} else if(orderRequest != null && (orderRequest.getRequestId() == requestCode)) {
    			Data result = Data.jsonToObject(content);
    			// Code 0 means success, -1 a server error and -2 a wrong code; any other result is
    			// matched on the "already has this package" text.
    			if(result.getCode() == 0){//请求成功
    				if (null != verifyDialog && verifyDialog.isShowing())
    					verifyDialog.cancel();
    				MessageUtil.show(PackageConfirmationOrder.this,"已受理您的订购订单，订购结果以提醒通知为准！");
    				// Saving the code lets a later submitOrder reuse it when no code is typed.
    				if(!TextUtils.isEmpty(verifyCode)) spu.saveVerifyCode(verifyCode);
    				spu.markPurchased();
    				spu.savePendingOrder("");
    				// 订购成功等待一分钟刷新账户，1分钟后刷新账户
    				AlarmHelper.setAlarm(PackageConfirmationOrder.this, AlarmHelper.getRefreshIntent(PackageConfirmationOrder.this), 0, 60 * 1000);
    				RefreshScheduler.getInstance(PackageConfirmationOrder.this).schedule(60 * 1000L);
    				PackageConfirmationOrder.this.finish();
    			}else if(result.getCode() == -1){
    				MessageUtil.show(PackageConfirmationOrder.this,"服务器异常，请稍候重试！");
    			}else if(result.getCode() == -2){
    				MessageUtil.show(PackageConfirmationOrder.this,"您的验证码不正确，请重新输入！");
    			}else if(content.indexOf("已经有该流量包") > 0){
    				MessageUtil.show(PackageConfirmationOrder.this,"您已经有该流量包，无需重复订购!");
    			}else{
    				MessageUtil.show(PackageConfirmationOrder.this,"暂时不能订购流量包，请稍候再试！");
    			}
    		} else if(verifyRequest != null && verifyRequest.getRequestId() == requestCode){
    			// Records that an SMS went out, which initVerifyState and showVerifyDialog check.
    			spu.setVerifyCodeSent(true);
    		}
    	} catch(Exception e){
    		Logger.error(logTag, e.getMessage(), e);
    	} finally{
    		// Re-enables the dialog confirm button only while the dialog is still open; a
    		// successful order has already closed it.
    		if(sureButton != null && verifyDialog != null && verifyDialog.isShowing()){
    			sureButton.setText("确定");
    			sureButton.setEnabled(true);
    		}
    		if(buyButton != null){
    			buyButton.setEnabled(true);
    		}
    		cancelProgressDialog();
    	}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dialog_cancle:
			MobclickAgent.onEvent(getApplicationContext(), "home_addflow_order_buy_cancel");
			verifyDialog.cancel();
			// Cancelling drops the pending order that showVerifyDialog saved.
			spu.savePendingOrder(""); //clear data when pressing the cancel button
			break;
		case R.id.dialog_sure:
			MobclickAgent.onEvent(getApplicationContext(), "home_addflow_order_buy_ok");
			verifyCode = verifyCodeEdit.getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				MessageUtil.show(getBaseContext(),"请输入你收到的短信验证码！");
			} else {
				sureButton.setText("请求中");
				sureButton.setEnabled(false);
				if(orderRequest != null) orderRequest.cancel();
				// Submits through the same orderRequest field, so updateUI matches the reply; no
				// progress dialog is shown on this path.
				orderRequest = ActionFactory.orderPackages(this, buildPackageCodes(), verifyCode, baseHandler);
			}
			break;
		case R.id.dialog_get_version:
			startCountdown();
			break;
		}
	}
    
    /**
     * Enlarges the text before "秒" by 1.5x, for example the "30" in "30秒重新获取"; the string must
     * contain "秒", or the end index is -1 and setSpan throws.
     */
    private Spannable highlightSeconds(String str){
    	Spannable spannable = new SpannableString(str);
		spannable.setSpan(new RelativeSizeSpan(1.5f), 0, str.indexOf("秒"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannable;
    }
    
    @Override
    public void onBackPressed() {
    	// Marks a user exit so onDestroy does not save the pending order.
    	leaving = true;
    	super.onBackPressed();
    }
    @Override
    public void exitActivity() {
    	// Same flag as the back key, then removes this activity through the app's activity stack.
    	leaving = true;
    	application.getActivityStack().finishActivity(this);
    }
    
}
