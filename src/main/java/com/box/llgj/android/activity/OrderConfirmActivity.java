/*
 * Shows the packages the user picked and their combined price and count, and submits them as one
 * order, with an SMS verification code when one is required. onCreate builds the list and totals
 * from the intent, and row deletions recompute the totals from the same list the adapter holds.
 * Button clicks start the code request or the order request, and every network reply comes back
 * through updateUI, which tells them apart by request code. After a successful order, a repeating
 * alarm is scheduled, traffic is re-queried every two minutes for five rounds, and an SMS observer
 * refreshes data when a matching confirmation message arrives.
 */
package com.box.llgj.android.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.util.StringUtils;
import com.box.util.ViewUtil;
import com.box.llgj.R;
import com.box.llgj.android.action.UrlRequestAction;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.action.TrafficQueryAction;
import com.box.llgj.android.adapter.PackageRefuelAdapter;
import com.box.llgj.android.cache.PageInfoCache;
import com.box.llgj.android.callback.DetailsDeleteListener;
import com.box.llgj.android.cache.CacheStore;
import com.box.llgj.android.entity.PackageRefuel;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.sms.SmsColumns;
import com.box.llgj.android.sms.SmsInfo;
import com.box.llgj.android.sms.SmsObserver;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.AlarmHelper;
import com.box.llgj.android.helper.SpanFormatter;
import com.box.llgj.android.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for confirming a package order; it also receives row-delete callbacks from the package
 * adapter.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener ,DetailsDeleteListener
{
    private static final String TAG =  "OrderConfirmActivity";    
    /**
     * Seconds left on the code-button countdown; -1 means no countdown is running, and getVcode
     * only sends a request in that state.
     */
    private int waitSeconds = -1;
	private Timer vCodeTimer;
    private Timer mTimer;
    /**
     * Counts the two-minute traffic polling ticks so the polling timer can stop itself after five
     * refreshes.
     */
    private int count;
	
    /**
     * Code sent with the order; it keeps its value between submit attempts and can be filled from
     * the stored order code.
     */
    private String validCode;
    @ViewInject(id = R.id.app_back)
	private ImageButton appBackBtn;
	@ViewInject(id = R.id.order_detial)
	private ListView ordeDetialLV;
	@ViewInject(id = R.id.total_num_tv)
	private TextView totalNumTv;
	@ViewInject(id = R.id.total_price_tv)
	private TextView totalPriceTv;
	@ViewInject(id = R.id.confirm_btn)
	private Button confirmBtn;
	@ViewInject(id = R.id.txt_input_vcode)
    private TextView txtInputVcode;
	@ViewInject(id = R.id.v_code_rl)
	private RelativeLayout vCodeRl;
	@ViewInject(id = R.id.v_code_et)
	private EditText vCodeEt;
	@ViewInject(id = R.id.get_v_code_bt)
	private Button getVcodeBt;
	@ViewInject(id = R.id.order_sm)
	private TextView smText;
	@ViewInject(id = R.id.title)
	private RelativeLayout rlTitle;
	@ViewInject(id = R.id.total_xx)
	private RelativeLayout totaiXxRl;
	
	private SignedPostAction vCodeAction;
	private UrlRequestAction orderPackageAction; // 订购流量包请求
	private TrafficQueryAction flowInfoAction;
	private List<PackageRefuel> orderList;
	
	private Resources resources;
	/**
	 * Package category read from the intent; it picks the description text and is handed to the
	 * adapter.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_confirm);
        ViewUtils.inject(this);
        com.umeng.analytics.MobclickAgent.onEvent(mContext, "v3_qrdg_jm");
        resources = getResources();
        Date date = new Date();
		// Picks the title colour from the hour of day: from 6 up to 17 it uses the first colour,
		// at any other hour the second.
		if(date.getHours()>=6&&date.getHours()<18){
			rlTitle.setBackgroundColor(this.getResources().getColor(R.color.color_4394EB));//蓝色
		}else{
			rlTitle.setBackgroundColor(this.getResources().getColor(R.color.color_071A3A));//黑色
		}
		initView();
		initViewsListener();
		this.initViewData();
    }
	
	private void initView(){
		ViewUtils.inject(this);
		smText.setMovementMethod(ScrollingMovementMethod.getInstance());
	    appBackBtn.setImageBitmap(BitmapUtil.decodeBitmap(this, R.drawable.app_fh));
	    appBackBtn.setOnClickListener(this);
	    
	    // Sizes are given in design units and scaled through BitmapUtil; -1 keeps the width
	    // matching the parent.
	    BitmapUtil.setLayoutSize(totaiXxRl, totaiXxRl.getLayoutParams(), -1, 102);
	    totaiXxRl.setPadding(BitmapUtil.scaleWidth(this, 88),0,BitmapUtil.scaleWidth(this, 88),0);
	    
	    // The phone number is shown as a list header that cannot be selected, so it scrolls with
	    // the package rows.
	    TextView head=new TextView(this);
	    head.setTextSize(18f);
	    head.setText(application.getPhoneNumber());
	    head.setTextColor(resources.getColor(R.color.color_1ABC9C));
	    head.setBackgroundDrawable(resources.getDrawable(R.drawable.line_flow_confirm_detail_head));
	    
	    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
	    head.setGravity(Gravity.CENTER_VERTICAL);
	    head.setPadding(BitmapUtil.scaleWidth(this, 34), 0, 0, 0);
	    BitmapUtil.setLayoutSize(head, lp, -1, 102);
		ordeDetialLV.addHeaderView(head, null, false);
		
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)ordeDetialLV.getLayoutParams();
		llp.setMargins(BitmapUtil.scaleWidth(this, 20),BitmapUtil.scaleHeight(this, 20),BitmapUtil.scaleWidth(this, 20),BitmapUtil.scaleHeight(this, 14));
		ordeDetialLV.setLayoutParams(llp);
		
		LinearLayout.LayoutParams llp2 = (LinearLayout.LayoutParams)txtInputVcode.getLayoutParams();
	    llp2.setMargins(BitmapUtil.scaleWidth(this, 50), 0,0,0);
	    txtInputVcode.setLayoutParams(llp2);
		
	    LinearLayout.LayoutParams llp3 = (LinearLayout.LayoutParams)vCodeRl.getLayoutParams();
	    llp3.setMargins(BitmapUtil.scaleWidth(this, 20),BitmapUtil.scaleHeight(this, 10), BitmapUtil.scaleWidth(this, 20), BitmapUtil.scaleHeight(this, 20));
	    BitmapUtil.setLayoutSize(vCodeRl, llp3, -1, 104);
	    BitmapUtil.setLayoutSize(vCodeEt, vCodeEt.getLayoutParams(), 558, 96);
	    ViewUtil.addHintToggleOnFocus(vCodeEt);
	    BitmapUtil.setLayoutSize(getVcodeBt, getVcodeBt.getLayoutParams(), 152, 94);
	    
	    LinearLayout.LayoutParams llp4 = (LinearLayout.LayoutParams)confirmBtn.getLayoutParams();
	    llp4.setMargins(BitmapUtil.scaleWidth(this, 20), 0, BitmapUtil.scaleWidth(this, 20), 0);
	    BitmapUtil.setLayoutSize(confirmBtn, llp4, -1, 102);
	}
	
	private void initViewsListener(){
		confirmBtn.setOnClickListener(this);
		getVcodeBt.setOnClickListener(this);
	}
	
	@SuppressWarnings("unchecked")
	private void initViewData(){
		// A missing or non-numeric "type" extra throws here, before any view data is set.
		type = Integer.parseInt(getIntent().getStringExtra("type"));
		switch(type){
		case 4:
			smText.setText(mContext.getResources().getString(R.string.desc4));
			break;
		case 5:
			smText.setText(mContext.getResources().getString(R.string.desc5));
			break;
		case 6:
			smText.setText(mContext.getResources().getString(R.string.desc6));
			break;
		case 7:
			smText.setText(mContext.getResources().getString(R.string.desc7));
			break;
		case 8:
			smText.setText(mContext.getResources().getString(R.string.desc8));
			break;
		case 9:
			smText.setText(mContext.getResources().getString(R.string.desc9));
			break;
		case 10:
			smText.setText(mContext.getResources().getString(R.string.desc10));
			break;
		default:
			smText.setText(mContext.getResources().getString(R.string.desc4));
			break;
		}
		// The same list instance goes to the adapter, so rows the adapter deletes are seen later
		// by getOrderInfos.
		orderList=(ArrayList<PackageRefuel>)getIntent().getSerializableExtra("orderList");
		PackageRefuelAdapter adapter=new PackageRefuelAdapter(this, orderList, type, this);
		ordeDetialLV.setAdapter(adapter);
		// An empty list gives null, so the totals keep their layout text and nothing is cached.
		String orderStr[]=getOrderInfos();
		if(orderStr!=null){
			saveOrder(false);
			totalPriceTv.setText(orderStr[1]);
			totalNumTv.setText(orderStr[2]);
		}
		getVcodeBt.setText("获取\n验证码");
		// The code input is hidden when no code is required; otherwise a new code is requested
		// automatically if the last code SMS was more than 24 hours ago.
		if(!spu.isNeedVerificationCode()){
			txtInputVcode.setVisibility(View.GONE);
			vCodeRl.setVisibility(View.GONE);
		}else{
			if(new Date().getTime()-spu.getVerificationSmsTime()>(24 * 60 * 60 * 1000)){
				getVcode();
			}
		}
	}


	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.app_back:
			     this.finish();
			     break;
			case R.id.get_v_code_bt://获取验证码
				 com.umeng.analytics.MobclickAgent.onEvent(mContext, "v3_qrdg_yzm_btn");
				 getVcode();
				 break;
			case R.id.confirm_btn:
				//用户点击确认
				com.umeng.analytics.MobclickAgent.onEvent(mContext, "v3_qrdg_buy_sureBtn");
				 submitOrder();
				 break;
			default:
				break;
		}
	}
	
	/**
	 * Runs on the main thread once per timer tick. It shows 60 down to 1 followed by the retry
	 * text, then restores the button when the value reaches 0. Each tick lowers the counter, so it
	 * ends at -1.
	 */
	final private Handler countdownHandler = new Handler(){
        public void handleMessage(Message msg) {
        	if(waitSeconds<=0){
        		getVcodeBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_code_radious1));
        		getVcodeBt.setText("获取\n验证码");
        		getVcodeBt.setEnabled(true);
        	}else{
        		SpanFormatter sf=new SpanFormatter();
        		String time= String.valueOf(waitSeconds);
        		getVcodeBt.setText(sf.buildEnlargedText(time,"s\n重新获取",0,time.length()));
        	}
        	waitSeconds--;
        } 
    };

    /**
     * Restarts the one-second countdown from 60; the first tick fires after 1 ms, so the button
     * updates almost at once.
     */
    private void waitVcodeBtn(){
        waitSeconds = 60;
        // An earlier timer may not have seen its cancelling tick yet
        if (vCodeTimer != null) vCodeTimer.cancel();
        vCodeTimer = new Timer();
        vCodeTimer.schedule(new CountdownTask(), 1, 1 * 1000);
    }

    /**
     * Runs on the timer thread and only posts ticks; once the handler has brought waitSeconds
     * below 0, the next tick cancels the timer.
     */
    private class CountdownTask extends java.util.TimerTask { 
        @Override
        public void run() {
        	if(waitSeconds<0){
        		vCodeTimer.cancel();
        	}else{
         	    Message message = new Message();
                message.what = waitSeconds; 
                countdownHandler.sendMessage(message);
        	}
        } 
    };
    
    
	/**
	 * Does nothing while a countdown runs. With at least one package, it sends the code request,
	 * starts the countdown and disables the button until the handler re-enables it.
	 */
	private void getVcode() {
		if(waitSeconds <0){
			if(orderList!=null&&orderList.size()>0){
				vCodeAction = ApiRequests.buildGetBuyKey(getBaseContext(), application.getPhoneNumber(), mBaseHandler);
	    		
	    		waitVcodeBtn();
	    		
	    		getVcodeBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_code_radious));
	    		getVcodeBt.setEnabled(false);
			}else{
				ToastUtil.show(getBaseContext(),resources.getString(R.string.order_confirm_no_list));
			}
		}
	}
	
	/**
	 * Sends the order for every listed package. The progress dialog cannot be dismissed by the
	 * user; updateUI closes it when the order reply arrives.
	 */
	private void submitOrder() {
		if(orderList!=null&&orderList.size()>0){
		// When a code is required, the typed value replaces validCode, and an empty field stops
		// the submit here.
		if(spu.isNeedVerificationCode()){
				validCode = vCodeEt.getText().toString();
				if (null == validCode || validCode.length() <= 0) {
					ToastUtil.show(this, "请输入短信验证码！");
					return;
				}
			}
			// With no code required and none typed, the code stored by an earlier successful order
			// is used.
			if(TextUtils.isEmpty(validCode)){
				validCode = spu.getOrderVerificationCode();
			}
			
			cancelProgressDialog();
			dlg = new ProgressDialog(this);
			dlg.setMessage(resources.getString(R.string.order_confirm_request));
			dlg.setCancelable(false);
			dlg.show();
			String[] orderStr = getOrderInfos();
			if(orderStr != null)
			{    
				
				// orderStr[0] is the package codes joined by "-", for example "A-B" for two
				// packages.
				orderPackageAction = ApiRequests.buildTransitOrder(this, orderStr[0], validCode, mBaseHandler);
				//流量包详情清数据
				PageInfoCache.pages=null;
			}
		}else{
			ToastUtil.show(getBaseContext(),resources.getString(R.string.order_confirm_no_list));
		}
	}
	
	//clear为true时清除缓存的流量包数据，否则缓存当前订单列表
	private void saveOrder(boolean clear){
		if(clear){
			//清除流量包数据
			cacheDataUtil.cacheOrderPackages(null);
		}else{
			// The list is serialised and then parsed back, so that only the "resultSet" array is
			// cached; a parse failure is printed and the cache is left unchanged.
			String orderData=PackageRefuel.listToJson(orderList);
			try {
				JSONArray jsonArray = new JSONObject(orderData).getJSONArray("resultSet");
				cacheDataUtil.cacheOrderPackages(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called after a row is removed. It recomputes the totals from the shared list, and when the
	 * list is empty it disables both buttons and shows zero totals.
	 */
	@Override
	public void onDeleteDetails(int position) {
		com.umeng.analytics.MobclickAgent.onEvent(mContext, "v3_qrdg_dd_delete");
		String orderStr[] = getOrderInfos();
		if(orderStr==null){
			cacheDataUtil.cacheOrderPackages(null);
			//无流量包可订购
			getVcodeBt.setEnabled(false);
			confirmBtn.setEnabled(false);
			confirmBtn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_corner_enable));
			totalPriceTv.setText("0"+"元");
			totalNumTv.setText("0"+"个");
			//流量包详情清数据
			PageInfoCache.pages=null;
		}else{
			saveOrder(false);
			totalPriceTv.setText(orderStr[1]);
			totalNumTv.setText(orderStr[2]);
		}
	}
	
	/**
	 * Returns null for a null or empty list; otherwise it returns {joined codes, formatted total
	 * price, count}. For example, prices "10" and "5.5" with codes A and B give {"A-B", "15.50",
	 * "2"}.
	 */
	private String[] getOrderInfos(){
		String[] data = null;
		if(orderList != null && orderList.size()>0){
			data = new String[3];
			StringBuffer strBuffer = new StringBuffer();
	        float totalPrice = 0;
	        int totalNum = orderList.size();
	        for(int i=0;i<totalNum;i++){
	        	PackageRefuel packageRefuel = orderList.get(i);
		    	// Prices are kept as strings, so a price that is not numeric throws
		    	// NumberFormatException here.
		    	totalPrice+=Float.valueOf(packageRefuel.getDiscountPrice());
		    	strBuffer.append(packageRefuel.getDiscountCoding()).append("-");
		    }
		    // Drops the trailing "-" added after the last code.
		    data[0] = strBuffer.substring(0, strBuffer.length()-1).toString();
		    data[1] = new DecimalFormat("###,###,###.00").format(totalPrice);
		    data[2] = String.valueOf(totalNum);
		}
		return data;
	}
	
	/**
	 * Sends each reply to the branch whose stored action has the same request code; any exception,
	 * including a JSON parse error, is only logged.
	 */
	@Override
	protected void updateUI(String response, int requestCode, boolean error) 
	{
		try {
			if(vCodeAction!=null&&vCodeAction.getRequestCode() == requestCode){
				if(error){
					// Setting 0 lets the next countdown tick restore the button, so the user can
					// retry right away.
					waitSeconds=0;
					ToastUtil.show(this, response);
				}else{
					// Only one SMS observer is kept on the application; the old one is
					// unregistered before this one, which fills in the code field, takes its
					// place.
					if (application.smsObserver != null && application.contentResolver != null) {
						application.contentResolver.unregisterContentObserver(application.smsObserver);
					}
					application.contentResolver = this.getContentResolver();
					application.smsObserver = new SmsObserver(
							application.contentResolver, mSmsHandler, 1,new Date().getTime());
					application.contentResolver.registerContentObserver(
							SmsColumns.CONTENT_URI, true,
							application.smsObserver);
					// This time feeds the 24-hour check in initViewData.
					spu.setVerificationSmsTime(new Date().getTime());
					
					ToastUtil.show(this,resources.getString(R.string.order_confirm_send_vcode));
				}
			}else if (orderPackageAction != null && orderPackageAction.getRequestCode() == requestCode) {
				if (dlg != null && dlg.isShowing()) {
					dlg.cancel();
				}
				if (error) {
					ToastUtil.show(this, response);
				} else {
					JSONObject json = new JSONObject(response);
					int code = json.optInt("code", -1);
					// Code 0 means the order was accepted; -1 and -2 get their own messages, and
					// any other code gets a generic message.
					if (code == 0) {
						ToastUtil.show(this, "已受理您的订购订单，订购结果以提醒通知为准！");
						if (!TextUtils.isEmpty(validCode)) {
						    spu.setOrderVerificationCode(validCode);
						}
						// Clears the cached packages and records the verification date before the
						// polling and alarm steps start.
						saveOrder(true);
						
						spu.recordVerificationDate();
						
						// 开启定时查询
						AlarmHelper.scheduleDefaultAlarm(this,
							AlarmHelper.createMessageMonitorIntent(this),
									0,60000L);
						// 设置查询时间
						CacheStore cacheStore = CacheStore.getInstance(this);
						// Stored as the same 60-second interval passed to the alarm just above.
						cacheStore.setPushAlarmIntervalMillis(60000L);
						
						// 定时刷新流量
						loadTraffic();
						// Replaces the code-filling observer with one that watches for order
						// confirmation messages.
						if (application.smsObserver != null && application.contentResolver != null) {
							application.contentResolver.unregisterContentObserver(application.smsObserver);
						}
						application.contentResolver = this.getContentResolver();
						application.smsObserver = new SmsObserver(
								application.contentResolver, mOrderHandler, 1,new Date().getTime());
						application.contentResolver.registerContentObserver(
								SmsColumns.CONTENT_URI, true,
								application.smsObserver);
						recycleAndFinish(true);
					} else if(code == -1){
						ToastUtil.show(this, "服务器异常，请稍候重试！");
					}else if(code == -2){
						// A -2 while no code was required means the stored code was rejected: the
						// input is shown and the stored code cleared, so the next submit must use
						// a typed code.
						if(!spu.isNeedVerificationCode()){
						    txtInputVcode.setVisibility(View.VISIBLE);
						    vCodeRl.setVisibility(View.VISIBLE);
						    spu.clearVerificationCode();
						}
						ToastUtil.show(this, "您输入的验证码不正确，请重新输入！");
					} else{
						ToastUtil.show(this, "暂时不能订购流量包，请稍候再试！");
					}
				}
			}

			else if (flowInfoAction != null && flowInfoAction.getRequestCode() == requestCode) {
				// New flow data is kept only when total3gFlow has grown; a null current flow
				// throws, and the outer catch logs it.
				if (!error) {
					UserFlow userFlowNew = UserFlow.jsonToObject(response);
					UserFlow userFlowOld = application.getUserFlow();

					if (userFlowNew != null
							&& userFlowNew.total3gFlow > userFlowOld.total3gFlow) {
						application.setUserFlow(userFlowNew);
						cacheDataUtil.setUserFlow(userFlowNew);
						spu.saveUserFlow(userFlowNew, response);
					}
				} 
			}
		} catch (Exception e) {
	        Log.e(TAG, e.getMessage(), e);
        }
	}


    /**
     * First runs two minutes after an order, then every two minutes. Ticks 1 to 5 refresh, and the
     * sixth tick cancels the timer, about twelve minutes in.
     */
    private void loadTraffic() {
        count = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                count++;
                if (count <= 5) {
                    refreshData();
                } else {
                    mTimer.cancel();
                }
            }

        }, 1000 * 60 * 2, 1000 * 60 * 2);

    }

    /**
     * Only the assets query is stored in flowInfoAction, so only its reply is matched in updateUI;
     * the detail query's action is not kept. This is called on the timer thread as well as from
     * the main thread.
     */
    public void refreshData() {
        flowInfoAction = new TrafficQueryAction(this, mBaseHandler);
        flowInfoAction.queryAssets();
        new TrafficQueryAction(this, mBaseHandler).queryAssetDetail();
    }

    /**
     * Fills the code field only when the message comes from sender "10006" and a code can be
     * extracted from its body.
     */
    public Handler mSmsHandler = new Handler() {
    	
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            SmsInfo smsInfo = (SmsInfo) msg.obj;
            String v_code = StringUtils.extractCode(smsInfo.getBody());
            
            if ( smsInfo.getAddress().equals("10006") 
            		&& !TextUtils.isEmpty(v_code) ) {
                     vCodeEt.setText(v_code);
            } 
        }
    };
    
    public Handler mOrderHandler = new Handler() {
    	
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            SmsInfo smsInfo = (SmsInfo) msg.obj;
            // Refreshes data when sender "10006" reports a successful package order, or when
            // sender "10001" reports a package as opened, each matched by substrings of the body.
            if ( (smsInfo.getAddress().equals("10006") 
            		&& smsInfo.getBody().contains("成功订购") && smsInfo.getBody().contains("流量包")) 
            		|| (smsInfo.getAddress().equals("10001") 
            		&& smsInfo.getBody().contains("已开通") && smsInfo.getBody().contains("流量包"))) {
                     refreshData();
            } 
        }
    };


	/**
	 * Unregisters the application's SMS observer before the base class finishes the screen.
	 */
	@Override
	public void recycleAndFinish(){
		if (application.smsObserver != null && application.contentResolver != null) {
			application.contentResolver.unregisterContentObserver(application.smsObserver);
		}
		super.recycleAndFinish();
	}
	
	/**
	 * Finishes this screen through the application's activity stack; the flag is not read.
	 */
	public void recycleAndFinish(boolean isFinish){
		application.getActivityStack().finishActivity(this);
	}
}
