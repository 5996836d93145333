/*
 * Keeps app settings, login state and daily traffic counters in one SharedPreferences file, held
 * by a single instance that the first getInstance call creates. Getters read the file with a
 * default per key, and setters write through one shared editor and commit at once. checkLogin
 * compares the current subscriber ID with the one saveLogin stored, and clears this file and
 * CacheStore when they differ; isServiceSaved and isFlowUpdateDue call it. saveUserFlow,
 * resetTodayTraffic and settleFlow rewrite the daily counters and the before_gprs_flow figure,
 * with FlowCalculator.getTotalQuota given this same instance. Verification state cycles through
 * isNeedVerificationCode, recordVerificationDate and clearVerificationCode.
 */
package com.box.llgj.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.box.util.DateUtils;
import com.box.util.Logger;
import com.box.util.NetworkUtils;
import com.box.llgj.android.entity.TrafficSet;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.traffic.FlowCalculator;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Callers reach the single instance through getInstance, since the constructor is private.
 */
public class AppPreferences {
	/**
	 * Set once in the constructor. Every getter reads from it.
	 */
	private SharedPreferences prefs;
	/**
	 * One editor is reused by every setter, so puts from different methods share it until the next
	 * commit.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Built by the first getInstance call and never replaced afterwards.
	 */
	private static AppPreferences instance;
	
	private final String readedPhoneKey = "is_readed_phone";		//是否读取过手机号跟imsi
	/**
	 * Only saveLogin sets this to true. It is gone after clearAll, which makes checkLogin return
	 * false.
	 */
	private final String loginValidKey = "is_login_valid";
	private final String zjTelUserKey = "IS_ZJ_TEL_USER";			// 是否中国电信用户
	private final String accountPhoneKey = "account_phone";
	/**
	 * Holds the subscriber ID captured by saveLogin. checkLogin compares the device's current ID
	 * against it to detect a card change.
	 */
	private final String accountImsiKey = "account_imsi";
	private final String validPhoneCodeKey = "valid_phone_code";
	
	public final String guideActivityKey = "guide_activity_v3";
	public final String guideMaskKey = "guide_mask";
	/**
	 * Goes from false to true the first time saveUserFlow runs.
	 */
	private final String trafficCheckKey = "traffic_check_v3";		//标记是否流量核对过
	private final String userFlowInfoKey = "json_user_flow_info";	//用户的流量获取信息组织的JSONString
	private final String notiNumKey = "NOTI_NUM";	//通知数
	private final String adKey = "AD";
	
	public final String warningGetTypeKey = "warning_get_type_v3";	//预警方式
	private final String receiveTrafficSuggestKey = "is_receive_traffic_suggest";	//节省建议
	private final String trafficSuggestTypeKey = "traffic_suggest_type";	//流量建议方式
	public final String floatWindowsKey = "com.junction.android.traffic.floatwindows";	//流量悬浮窗
	public final String notiWindowsKey = "com.junction.android.traffic.notiwindows";	//通知栏流量
	/**
	 * Threshold written only by saveTrafficSet and read as an int with default 0. It is separate
	 * from the enabled flag under gprsWarningEnabledKey.
	 */
	public final String gprsWarningKey = "gprs_warning";	//流量预警阀值
	public final String wifiWarningKey = "wifi_warning";	//wifi流量预警阀值
	
	private final String trafficTodayKey = "traffic_today";			//今日流量总计
	private final String trafficAppTodayKey = "traffic_app_today";			//今日应用流量
	private final String oldMobileRxKey = "old_mobilerx";					//比较流量数(浮动流量大小)
	private final String oldMobileTxKey = "old_mobiletx";					//比较流量数(浮动流量大小)
	private final String oldWifiRxKey = "old_wifirx";	//比较流量数(通知栏流量大小)
	private final String oldWifiTxKey = "old_wifitx";	//比较流量数(通知栏流量大小)
	private final String receiveNewsKey = "is_receive_news";	//是否接收新闻
	private final String historyAppSearchKey = "history_app_search";	//历史应用搜索
	
	private final String serviceSaveKey = "is_service_save";	//是否精简功能 
	private final String gprsWarningEnabledKey = "is_gprs_warning";	//是否流量预警
	private final String wifiWarningEnabledKey = "is_wifi_warning";	//是否WIFI流量预警
	private final String windowFloatHeightKey = "window_float_height";		//悬浮窗高度
	private final String windowFloatWidthKey = "window_float_width";		//悬浮窗宽度
	
	private final String newVersionCodeKey = "new_version_code";	//新版本版本号
	private final String remindVersionKey = "is_remind_version";	//是否提示新版本
	private final String needVerificationCodeKey = "is_need_verification_code";	//是否需要获取验证码
	private final String orderVerificationCodeKey = "order_verification_code";	//验证码
	private final String orderVerificationDateKey = "order_verification_date";	//验证时间
	private final String verificationSmsTimeKey = "is_send_verification_sms_time";	//短信验证码验证发送时间
	private final String verificationDiscountCodingKey = "is_verification_discount_coding";
	
	
	private final String newPushIdKey = "new_push_id";
	private final String noAutoReadPhoneKey = "no_auto_read_phone";
	private final String lastGetAdvHttpTimeKey = "last_get_adv_http_time";
	private static String recordPhoneBindKey = "isRecordPhoneBind";
	
	/**
	 * Taken only while the constructor opens the file. Getters and setters do not lock it.
	 */
	private final Lock lock = new ReentrantLock();
	private final String trafficIsClearAppKey = "traffic_is_clear_app";		//标记今天是否扫描过系统盘符软件  false为未扫描
	/**
	 * Milliseconds since the epoch, written by saveUserFlow. isFlowUpdateDue measures elapsed time
	 * from it.
	 */
	private final String homeUpdateFlowTimeKey = "home_update_flow_time";	//标记访问服务器更新流量的时间
	
	/**
	 * Opens the per-account file "<account>Box_PrefsFile" through the application context, so the
	 * instance holds no Activity. If opening fails, the error is only logged and prefs and editor
	 * stay null.
	 */
	private AppPreferences(Context context, String account) {
		// TextUtils.isEmpty also treats null as empty, so a null or "" account fails here before
		// the lock is taken.
		if (TextUtils.isEmpty(account)) {
			throw new IllegalArgumentException("account can not be empty.");
		}
		// For example, the default account from getInstance(Context) opens
		// "com.box.share.preference.commonBox_PrefsFile".
		String prefsFileName = account+"Box_PrefsFile";
		lock.lock();
		try {
			Logger.logInfo("SharedPreferencesUtil", "内部应用访问");
			// MODE_PRIVATE limits the file to this app.
			prefs = context.getApplicationContext().getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
			editor = prefs.edit();		//需要加锁 
		} catch (Exception e) {
			Logger.logError("SharedPreferencesUtil", e.getMessage(), e);
		} finally {
			lock.unlock();
		}
	}
	
	public static AppPreferences getInstance(Context context) {
		// Only takes effect when this is the first getInstance call. Otherwise the existing
		// instance is returned.
		return AppPreferences.getInstance(context, "com.box.share.preference.common");
	}
	
	/**
	 * The first call fixes which file is used. Every later call returns that same instance,
	 * whatever account it passes.
	 */
	public static AppPreferences getInstance(Context context, String account) {
		if(AppPreferences.instance == null) { 		//首次访问时创建实例
			AppPreferences.instance = new AppPreferences(context,account);
		} else if(TextUtils.isEmpty(account)) {
			return AppPreferences.instance; 
		}
		return AppPreferences.instance;
	}
	/**
	 * 清除配置文件
	 */
	public void clearAll(){
		Logger.logInfo("SharedPreferencesUtil", "清除配置文件");
		// Removes every key in this file, so all getters fall back to their defaults afterwards.
		// For example, isRemindVersion becomes true and getTrafficSuggestType becomes 1.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 流量悬浮窗开关
	 */
	public Boolean getFloatWindow(){
		return prefs.getBoolean(floatWindowsKey, false);
	}
	/**
	 * Every setter shares one editor and commits synchronously. Any pending put is written by
	 * whichever commit comes next.
	 */
	public void setFloatWindow(Boolean bool){
		editor.putBoolean(floatWindowsKey, bool);
		editor.commit();
	}
	/**
	 * 通知栏流量开关
	 */
	public Boolean getNotiWindow(){
		return prefs.getBoolean(notiWindowsKey, false);
	}
	public void setNotiWindow(Boolean bool){
		editor.putBoolean(notiWindowsKey, bool);
		editor.commit();
	}
	

	/**
	 * 检查登录是否有效，换卡时清除已保存数据
	 * @param c
	 */
	public Boolean checkLogin(Context c){
		// True only if saveLogin has run since the last clear.
		boolean bool = prefs.getBoolean(loginValidKey, false);
		boolean iCheck = !prefs.contains(accountImsiKey);	//判断是否换了SIM卡
		
		// An empty IMSI counts as the same card only when the login was saved without one.
		String imsi = NetworkUtils.getSubscriberId(c);
		if(!TextUtils.isEmpty(imsi)){
			// The "imsi" default applies when no IMSI was ever stored.
			String iTmp = prefs.getString(accountImsiKey, "imsi");
			// For example, stored A and current A gives true. Current B gives false, and when the
			// login was valid it triggers the clearing below.
			iCheck = iTmp.equals(imsi);
		}
		
		if(bool && !iCheck){	//已保存的数据有效 但卡不相同 需要清除已保存数据
			Logger.logInfo("SharedPreferencesUtil", imsi +"/imsi不同：清除" );
			// Clearing removes loginValidKey too, so later calls return false until saveLogin runs
			// again.
			clearAll();
			CacheStore.getInstance(c).clearCache();
		}
		
		// Also false on the call that did the clearing, because iCheck was false.
		return bool && iCheck;
	}

	/**
	 * 引导页
	 * @return
	 */
	public Boolean getGuideActivity(){
		return prefs.getBoolean(guideActivityKey, false);
	}
	public void setGuideActivity(Boolean bool){
		editor.putBoolean(guideActivityKey, bool);
		editor.commit();
	}
	
	// <editor-fold defaultstate="collapsed"
	// desc="引导Mask，已读标记"
	public Boolean getGuideMask(){
		return prefs.getBoolean(guideMaskKey, false);
	}
	public void setGuideMask(Boolean bool){
		editor.putBoolean(guideMaskKey, bool);
		editor.commit();
	}
	// </editor-fold>	
	
	// <editor-fold defaultstate="collapsed"
	// desc="返回保存的今日流量总计，如手机上传、wifi上传"
	public String getTrafficToday(){
			// Holds the date string written by resetTodayTraffic and settleFlow, not an amount of
			// traffic. It is "" before either has run.
			return prefs.getString(trafficTodayKey, "");
	}
	public String getTrafficAppToday(){
		return prefs.getString(trafficAppTodayKey, "");
	}
	public void setTrafficAppToday(String today){
		editor.putString(trafficAppTodayKey, today);
		editor.commit();
	}
	public Boolean isTrafficClearApp(){
		return prefs.getBoolean(trafficIsClearAppKey, false);
	}
	public void setTrafficClearApp(Boolean bool){
		editor.putBoolean(trafficIsClearAppKey, bool);
		editor.commit();
	}
	public Float getGprsUpToday(){
		// Uses a literal key. resetTodayTraffic and settleFlow zero it under the same literal.
		return prefs.getFloat("gprs_up_today", 0);
	}
	public void setGprsUpToday(Float flow){
		editor.putFloat("gprs_up_today", flow);
		editor.commit();
	}
	public Float getGprsDownToday(){
		return prefs.getFloat("gprs_down_today", 0);
	}
	public void setGprsDownToday(Float flow){
		editor.putFloat("gprs_down_today", flow);
		editor.commit();
	}
	public Float getWifiUpToday(){
		// No setter here. This class only zeroes it, in resetTodayTraffic and settleFlow.
		return prefs.getFloat("wifi_up_today", 0);
	}
	public Float getWifiDownToday(){
		return prefs.getFloat("wifi_down_today", 0);
	}
	public Float getGprsRuntimeToday(){
		return prefs.getFloat("gprs_runtime_today", 0);
	}
	public void setGprsRuntimeToday(Float seconds){
		editor.putFloat("gprs_runtime_today", seconds);
		editor.commit();
	}
	public Float getWifiRuntimeToday(){
		// Like the wifi totals, this class only writes it as 0 during a reset or settlement.
		return prefs.getFloat("wifi_runtime_today", 0);
	}
	// </editor-fold>	
	
	// 结算前的套外剩余流量
	public Float getBeforeGprsFlow(){
		// saveUserFlow writes a value clamped at 0, resetTodayTraffic sets 0, and settleFlow adds
		// a quota to the stored value.
		return prefs.getFloat("before_gprs_flow", 0);
	}
	
	//获取上次登录号码
	public String getAccountPhone(){
		// The number saved by saveLogin. It is "" before any login or after clearAll.
		return prefs.getString(accountPhoneKey, "");
	}
	//获取验证码
	public String getValidPhoneCode(){
		return prefs.getString(validPhoneCodeKey, "");
	}
	public void setValidPhoneCode(String code){
		editor.putString(validPhoneCodeKey, code);
		editor.commit();
	}
	//获取流量建议提醒类型
	public int getTrafficSuggestType(){
		return prefs.getInt(trafficSuggestTypeKey, 1);
	}
	//获取是否接收节省流量的建议
	public int getReceiveTrafficSuggest(){
		// Stored as an int, not a boolean, with default 1. Written here and by saveTrafficSet.
		return prefs.getInt(receiveTrafficSuggestKey, 1);
	}
	public void setReceiveTrafficSuggest(int bool){
		editor.putInt(receiveTrafficSuggestKey, bool);
		editor.commit();
	}
	public boolean getWarningGetType(){
		return prefs.getBoolean(warningGetTypeKey, false);
	}
	public void markWarningGetType(){
		// Only ever writes true. Nothing in this class sets it back except clearAll.
		editor.putBoolean(warningGetTypeKey, true);
		editor.commit();
	}
	
	//设置是否精简功能
	public void setServiceSave(boolean bool){
		editor.putBoolean(serviceSaveKey, bool);
		editor.commit();
	}
	//是否精简功能（前提经过登录）
	public boolean isServiceSaved(Context c){
		// The && short-circuits, so checkLogin, with its possible clearing, runs only when the
		// flag is true.
		return prefs.getBoolean(serviceSaveKey, false) && checkLogin(c);
	}
	
	//是否流量预警
	public boolean isGprsWarning(){
		return prefs.getBoolean(gprsWarningEnabledKey, false);
	}
	public void setGprsWarning(boolean bool){
		editor.putBoolean(gprsWarningEnabledKey, bool);
		editor.commit();
	}
	/**
	 * Writes the enabled flag under wifiWarningEnabledKey, not the threshold that getWifiWarning
	 * returns.
	 */
	public void setWifiWarning(boolean bool){
		editor.putBoolean(wifiWarningEnabledKey, bool);
		editor.commit();
	}
	/**
	 * Threshold stored by saveTrafficSet, 0 when never saved.
	 */
	public int getGprsWarning(){
		return prefs.getInt(gprsWarningKey,0);
	}
	public int getWifiWarning(){
		return prefs.getInt(wifiWarningKey,0);
	}
	//判断是否过期，需要重新更新流量
	public boolean isFlowUpdateDue(Context c){
		Date date = new Date();
		// 5*60*1000L is five minutes in milliseconds, and the test is strictly greater. Saved at
		// t, a check at t+300000 is not due and t+300001 is. With the default 0, the first check
		// is due at once. The && runs checkLogin only when due.
		return date.getTime() - getHomeUpdateFlowTime() > 5*60*1000L 
				&& checkLogin(c); 
	}
	
	public Long getHomeUpdateFlowTime(){
		return prefs.getLong(homeUpdateFlowTimeKey, 0);
	}
	
	public boolean isTrafficChecked(){
		return prefs.getBoolean(trafficCheckKey, false);
	}
	
	/**
	 * 保存更新好的用户流量信息，并记录结算前剩余流量与更新时间
	 * @param userFlow
	 */
	public void saveUserFlow(UserFlow userFlow, String flowInfo){
		// A null input writes nothing, so the old update time stays and isFlowUpdateDue stays due.
		if(userFlow==null) return;
		float beforeGprsFlow;
		float beforeWifiFlow;
		// Type 1 counts by flow. Any other type subtracts the quota from used time instead.
		if(userFlow.type3g == 1){
			beforeGprsFlow = userFlow.used3gFlow 
					- FlowCalculator.getTotalQuota(this, userFlow.type3g != 0, userFlow.type3g);
		}else{
			beforeGprsFlow = userFlow.used3gTime 
				  - FlowCalculator.getTotalQuota(this, userFlow.type3g != 0, userFlow.type3g);
		}
		if(userFlow.typeWifi == 1){
			beforeWifiFlow = userFlow.usedWifiFlow 
				   - FlowCalculator.getTotalQuota(this, userFlow.type3g != 0 , userFlow.typeWifi);
		}else{
			beforeWifiFlow = userFlow.usedWifiTime 
					   - FlowCalculator.getTotalQuota(this, userFlow.type3g != 0 , userFlow.typeWifi);
		}
		
		// Negative results are clamped to 0. For example, used 120 against a quota of 100 stores
		// 20, and used 80 stores 0.
		beforeGprsFlow = beforeGprsFlow < 0 ? 0: beforeGprsFlow;
		// All puts below go out in the single commit at the end, so the info string, remaining
		// flow, check flag and time are written together.
		editor.putString(userFlowInfoKey, flowInfo);
		editor.putFloat("before_gprs_flow", beforeGprsFlow);
		//如果未核对，则将值写入
		if(!isTrafficChecked()){
			editor.putBoolean(trafficCheckKey, true);
		}
		// Records the update time that isFlowUpdateDue compares against.
		editor.putLong(homeUpdateFlowTimeKey, new Date().getTime());
		editor.commit();
	}
	
	public String getUserFlowInfo(){
		return prefs.getString(userFlowInfoKey, "");
	}
	
	/**
	 * 修改日期，并 重置今日流量总计
	 */
	public void resetTodayTraffic(){
		// Changes only before_gprs_flow, the six daily counters and the date under traffic_today.
		// Every other key is kept.
		editor.putFloat("before_gprs_flow", 0F);	//若未接收到后台剩余流量，则显示0
		editor.putFloat("gprs_up_today", 0);
		editor.putFloat("gprs_down_today", 0);
		editor.putFloat("wifi_up_today", 0);
		editor.putFloat("wifi_down_today", 0);
		editor.putFloat("gprs_runtime_today", 0);
		editor.putFloat("wifi_runtime_today", 0);
		// The literal matches trafficTodayKey, which getTrafficToday reads.
		editor.putString("traffic_today", DateUtils.getCurrentDate());
		editor.commit();
	}
	
	/**
	 * 重置今日流量总计，并累加结算前剩余流量
	 */
	public void settleFlow(int type3g,int typeWifi){
		// Reads the stored value first, then adds the quota for type3g. For example, stored 20
		// with a quota of 100 becomes 120, whereas resetTodayTraffic would set it to 0.
		editor.putFloat("before_gprs_flow", getBeforeGprsFlow()+
				FlowCalculator.getTotalQuota(this, type3g != 0, type3g));
		editor.putFloat("gprs_up_today", 0);
		editor.putFloat("gprs_down_today", 0);
		editor.putFloat("wifi_up_today", 0);
		editor.putFloat("wifi_down_today", 0);
		editor.putFloat("gprs_runtime_today", 0);
		editor.putFloat("wifi_runtime_today", 0);
		// Stamps today's date, as resetTodayTraffic does.
		editor.putString("traffic_today", DateUtils.getCurrentDate());
		editor.commit();
	}
	
	
	/**
	 * Stores only the two warning thresholds and the two suggestion settings.
	 */
	public void saveTrafficSet(TrafficSet tSet){
		// tSet must not be null. Otherwise the first getter call throws before any put is made.
		editor.putInt(gprsWarningKey, tSet.getGprsWarning());
		editor.putInt(wifiWarningKey, tSet.getWifiWarning());
		editor.putInt(trafficSuggestTypeKey, tSet.getSuggestType());
		editor.putInt(receiveTrafficSuggestKey, tSet.getIfSuggest());
		editor.commit();
	}
	
	/**
	 * ifFloat is always true and suggestDay is always "1". Neither is read from storage, and
	 * saveTrafficSet does not store them.
	 */
	public TrafficSet getTrafficSet(){
		TrafficSet tSet = new TrafficSet();
		// Each field comes from a getter, so it carries that getter's default (0 or 1) when
		// saveTrafficSet has never run.
		tSet.setGprsWarning(getGprsWarning());
		tSet.setIfFloat(true);
		tSet.setIfSuggest(getReceiveTrafficSuggest());
		tSet.setSuggestDay("1");
		tSet.setSuggestType(getTrafficSuggestType());
		tSet.setWifiWarning(getWifiWarning());
		return tSet;
	}
	public Float getOldMobileRx(){
		return prefs.getFloat(oldMobileRxKey, 0);
	}
	public Float getOldMobileTx(){
		return prefs.getFloat(oldMobileTxKey, 0);
	}
	/**
	 * Both values are written in one commit, so they always change together.
	 */
	public void setOldMobile(float mobileRx,float mobileTx){
		editor.putFloat(oldMobileRxKey, mobileRx);
		editor.putFloat(oldMobileTxKey, mobileTx);
		editor.commit();
	}
	
	public int getNewVersionCode(){
		// Default 0 when no version was recorded.
		return prefs.getInt(newVersionCodeKey, 0);
	}
	public void setNewVersionCode(int versionCode){
		 editor.putInt(newVersionCodeKey, versionCode);
		 editor.commit();
	}
	
	public boolean isRemindVersion(){
		// Defaults to true, so reminders are on until they are turned off.
		return prefs.getBoolean(remindVersionKey, true);
	}
	public void setRemindVersion(boolean bool){
		editor.putBoolean(remindVersionKey, bool);
		editor.commit();
	}
	
	/********************************************对外接口**************************************************************/ 
	/**
	 * 保存登陆信息，如账号
	 * 
	 * @param account
	 */
	public void saveLogin(Context c,String account) {
		Logger.logInfo("SharedPreferencesUtil", "设置手机 号码"+account);
		// The subscriber ID stored here is the one checkLogin later compares against.
		editor.putString(accountImsiKey, NetworkUtils.getSubscriberId(c));	
		editor.putString(accountPhoneKey, account);	
		// Marking the login valid and the phone as read in the same commit as the ID keeps
		// checkLogin's two inputs consistent.
		editor.putBoolean(loginValidKey, true);
		editor.putBoolean(readedPhoneKey, true);
		editor.commit();
	}
	/**
	 * 是否需要获取验证码
	 * @return
	 */
	public boolean isNeedVerificationCode(){
		// Defaults to true, so a fresh install needs a code.
		return prefs.getBoolean(needVerificationCodeKey, true);
	}
	/**
	 * 保存检验码获取日期：当前日期
	 */
	public void recordVerificationDate(){
		// Records only while a code is needed. A second call before clearVerificationCode or
		// setNeedVerificationCode(true) keeps the first timestamp.
		if(isNeedVerificationCode()){
			// Wall-clock milliseconds, read back by getOrderVerificationDate with default 0.
			editor.putLong(orderVerificationDateKey, System.currentTimeMillis() );
			editor.putBoolean(needVerificationCodeKey, false);
			editor.commit();
		}
	}
	
	public void setNeedVerificationCode(boolean flag){
		editor.putBoolean(needVerificationCodeKey, flag);
		editor.commit();
	}
	/**
	 * 获取通知数
	 * @return
	 */
	public long getNotiNum(){
		// Default 0 when no count was stored.
		return prefs.getLong(notiNumKey, 0);
	}
	/**
	 * 设置通知数
	 * @param value
	 */
	public void setNotiNum(long value){
		editor.putLong(notiNumKey, value);
		editor.commit();
	}

	public String getOrderVerificationCode(){
		return prefs.getString(orderVerificationCodeKey, "");
	}
	
	public void setOrderVerificationCode(String orderVerificationCode){
		editor.putString(orderVerificationCodeKey, orderVerificationCode);
		editor.commit();
	}
	
	/**
	 * Empties the code and marks a new one as needed, so recordVerificationDate will record again.
	 */
	public void clearVerificationCode(){
		editor.putString(orderVerificationCodeKey, "");
		editor.putBoolean(needVerificationCodeKey,true);
		editor.commit();
	}
	
	public Long getOrderVerificationDate(){
		// 0 until recordVerificationDate has run.
		return prefs.getLong(orderVerificationDateKey, 0);
	}
	
	public void setVerificationSmsTime(Long orderVerificationDate){
		// Stores whatever time is passed in under the SMS send key, separate from
		// orderVerificationDateKey.
		editor.putLong(verificationSmsTimeKey, orderVerificationDate);
		editor.commit();
	}
	
	public Long getVerificationSmsTime(){
		return prefs.getLong(verificationSmsTimeKey, 0);
	}
	
	/*****************读取电话号码***************/
	public void setReadedPhone(boolean bool){
		editor.putBoolean(readedPhoneKey, bool);
		editor.commit();
	}
	//获取是否读取电话号码
	public boolean isReadedPhone(){
		return prefs.getBoolean(readedPhoneKey, false);
	}
/*****************是否中国电信用户********************/
public boolean isZjTelUser(){
	// Defaults to true when never set.
	return prefs.getBoolean(zjTelUserKey, true);
}
public void setZjTelUser(boolean bool){
	// Overrides the true default that isZjTelUser returns when nothing is stored.
	editor.putBoolean(zjTelUserKey, bool);
	editor.commit();
}

public void setNewPushId(Long id){
	editor.putLong(newPushIdKey, id);
	editor.commit();
}

public Long getNewPushId(){
	// Default 0 when no push ID was saved.
	return prefs.getLong(newPushIdKey,0);
}

public void setNoAutoReadPhone(Boolean b){
	editor.putBoolean(noAutoReadPhoneKey, b);
	editor.commit();
}
public Boolean getNoAutoReadPhone(){
	// Default false, so automatic reading applies until this is set.
	return prefs.getBoolean(noAutoReadPhoneKey, false);
}

public void setLastGetAdvHttpTime(long time){
	// Stored as given. getLastGetAdvHttpTime returns it, or -1 when it was never set.
	editor.putLong(lastGetAdvHttpTimeKey, time);
	editor.commit();
}
public long getLastGetAdvHttpTime(){
	// Returns -1 when never set, unlike the 0 defaults used elsewhere.
	return prefs.getLong(lastGetAdvHttpTimeKey,-1);
}

public void setRecordPhoneBind(boolean bool){
	// Uses the static key shared with isRecordPhoneBind.
	editor.putBoolean(AppPreferences.recordPhoneBindKey, bool);
	editor.commit();
}
public boolean isRecordPhoneBind(){
	// Default false until setRecordPhoneBind runs.
	return prefs.getBoolean(AppPreferences.recordPhoneBindKey, false);
}
}
