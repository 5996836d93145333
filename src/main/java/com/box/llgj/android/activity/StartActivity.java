/*
 * Splash screen that shows an ad image or a default picture, runs a few startup requests, and
 * after a fixed 2.5 second delay opens either the main screen or the welcome guide. onCreate picks
 * the destination from the login and guide-seen flags, then starts the requests: visit record and
 * traffic query for logged-in users, phone-number lookup otherwise, and an ad-list refresh at most
 * every 15 minutes. Every response arrives through updateUI, which tells requests apart by
 * matching reqfortag against each action's request code. The background thread calls toActivity
 * after the delay whether or not any response has arrived.
 */
package com.box.llgj.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.box.util.ApnUtil;
import com.box.util.BitmapUtil;
import com.box.util.Logger;
import com.box.util.NetworkUtils;
import com.box.external.download.TextResponse;
import com.box.llgj.R;
import com.box.llgj.android.action.ResultForwardAction;
import com.box.llgj.android.action.SignedPostAction;
import com.box.llgj.android.action.TrafficQueryAction;
import com.box.llgj.android.cache.AppPreferences;
import com.box.llgj.android.entity.AdBean;
import com.box.llgj.android.entity.UserFlow;
import com.box.llgj.android.helper.ApiRequests;
import com.box.llgj.android.helper.DateUtil;
import com.box.llgj.android.task.NetworkProbeTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Runnable so the activity itself is the delayed-navigation task run on the field
 * thread.
 */
public class StartActivity extends BaseActivity implements Runnable {
    private final String TAG = "StartActivity";
    @ViewInject(id = R.id.start_app_iv)
    private ImageView homeIv;
    @ViewInject(id = R.id.hideIv)
    private ImageView hideIv;

    @ViewInject(id = R.id.logo_iv)
    private ImageView logoiv;
    private TrafficQueryAction flowInfoAction;
    private SignedPostAction addVisitRecord;
    private ResultForwardAction ctwapAction;
    private SignedPostAction getPhoneAction;
    private SignedPostAction getAdAction;
    /**
     * Destination read by toActivity on the worker thread, so it must be final before the thread's
     * 2.5 second sleep ends.
     */
    private Intent intent;
    private Thread thread;
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_startapp);

        MobclickAgent.onEvent(mContext, "v3_start");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

        ViewUtils.inject(this);
        BitmapUtil.setImageAndSize(logoiv, logoiv.getLayoutParams(), R.drawable.loadlogo, 429, 107);
        BitmapUtil.setLayoutSize(homeIv, homeIv.getLayoutParams(), 768, 990);
        // Must be created before initAd, which starts this thread in its finally block; reversing
        // the two calls would start a null thread.
        thread = new Thread(this);
        initAd();
        // Default target; both branches below replace it, choosing the main screen only once the
        // guide has been seen.
        intent = new Intent(this, WelComeGuideActivity.class);
        if (spu.checkLogin(this)) {
            addVisitRecord = ApiRequests.buildAddVisitRecord(this, mBaseHandler);
        }
        if (spu.checkLogin(this)) {
            if (spu.getGuideActivity())
                intent = new Intent(this, MainFragmentActivity.class);
            else
                intent = new Intent(this, WelComeGuideActivity.class);

            // Traffic data is queried only for logged-in users; anonymous users get a phone lookup
            // instead.
            readData();
        } else {
            if (spu.getGuideActivity())
                intent = new Intent(this, MainFragmentActivity.class);
            else
                intent = new Intent(this, WelComeGuideActivity.class);

            // 号码不对：号码由用户验证后设置，不再自动获取
            if (!spu.getNoAutoReadPhone())
                getPhoneByNet(true);
        }
    }

    private void toActivity() {
        // recycleAndFinish then closes the splash, so Back from the next screen does not return
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        recycleAndFinish();
    }

    public void initAd() {
        try {
            long now = new Date().getTime();
            // Picks, sorted on YXJ, the first cached ad whose start KSSJ is before now and whose
            // end JSSJ is after now; with no match the bundled picture is shown.
            AdBean bean = dbUtils.findFirst(Selector.from(AdBean.class).orderBy("YXJ", true).where(WhereBuilder.b("KSSJ", "<", now).and("JSSJ", ">", now)));
            if (bean != null) {
                bitmapUtils.display(homeIv, bean.getANDROID_TPDZ());
            } else {
                homeIv.setImageResource(R.drawable.loadpic);
            }

            long time = AppPreferences.getInstance(this).getLastGetAdvHttpTime();
            // -1 means the ad list was never fetched; e.g. a fetch 10 minutes ago gives 600000 ≤
            // 900000, so no request is made.
            if (time != -1 && now - time <= 900000) {
                // 未过去15分钟
            } else {
                // 已经超过15分钟，请求网络
                AppPreferences.getInstance(this).setLastGetAdvHttpTime(now);
                getAdAction = ApiRequests.buildUserRequest(getBaseContext(), "khd_app_loading_view",
                        mBaseHandler);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // In finally so the navigation thread starts even when the database query throws and
            // no ad is shown.
            thread.start();
        }
    }

    /**
     * 获取手机号码
     * 
     * @param isStart 是否来自启动，为 true 且处于 ctwap 网络时通过 ctwap 获取
     */
    private void getPhoneByNet(boolean isStart) {

        // 如果来自启动 并且 ctwap网络
        if (isStart && ApnUtil.getApnType(this).equals("ctwap")) {
            // The ctwap probe returns plain text, which updateUI reads as a number, "-1", or
            // something else.
            ctwapAction = new ResultForwardAction(this, mBaseHandler);
            ctwapAction.startRequest(new NetworkProbeTask(this, new TextResponse()));
        } else {
            // Also the fallback path: updateUI calls it with isStart false when the ctwap result
            // is unusable, so the probe is never repeated.
            getPhoneAction = ApiRequests.buildPhoneByImsi(this, mBaseHandler);
        }
    }

    private void readData() {
        if (spu.isFlowUpdateDue(this)) {
            flowInfoAction = new TrafficQueryAction(this, mBaseHandler);
            flowInfoAction.queryAssets();
        }
    }

    @Override
    protected void updateUI(String result, int reqfortag, boolean isError) {
        cancelProgressDialog();
        try {
            if (!isError) {
                if (ctwapAction != null && ctwapAction.getRequestCode() == reqfortag) {// ctwap获取电话号码
                    // A valid mobile number logs the user in; "-1" clears the ZjTel flag; any
                    // other text falls back to the IMSI lookup.
                    if (NetworkUtils.isMobileNumber(result)) {
                        spu.saveLogin(StartActivity.this, result);
                    } else if (result.equals("-1")) {
                        spu.setZjTelUser(false);
                    } else {
                        getPhoneByNet(false);
                    }
                    Logger.logInfo(TAG, "ctwap获取值：" + result);
                } else if (getPhoneAction != null && getPhoneAction.getRequestCode() == reqfortag) { // 通过接口获取电话号码
                    // Set before parsing, so the lookup counts as done even if the JSON below
                    // throws.
                    spu.setReadedPhone(true);
                    Logger.logInfo(TAG, "getPhoneAction获取值：" + result);
                    JSONObject json = new JSONObject(result);
                    JSONArray jar = json.optJSONArray("resultSet");
                    // Only the first resultSet entry is read, and its RESULT is saved only if it
                    // is a valid mobile number.
                    JSONObject resultJsonObject = jar.getJSONObject(0);
                    if (resultJsonObject != null) {
                        String phoneNum = resultJsonObject.optString("RESULT");
                        if (NetworkUtils.isMobileNumber(phoneNum)) {
                            spu.saveLogin(StartActivity.this, phoneNum);
                        }
                        Logger.logInfo(TAG, "getPhoneAction获取值：" + phoneNum);
                    }
                } else if (flowInfoAction != null && flowInfoAction.getRequestCode() == reqfortag) {
                    Logger.logInfo(TAG, "lljzAction获取值：" + result);
                    // A null parse result leaves the application, cache and preferences holding
                    // their previous traffic data.
                    UserFlow userflow = UserFlow.jsonToObject(result);
                    if (userflow != null) {
                        application.setUserFlow(userflow);
                        cacheDataUtil.setUserFlow(userflow);
                        spu.saveUserFlow(userflow, result);
                    }
                } else if (getAdAction != null && getAdAction.getRequestCode() == reqfortag) {
                    JSONObject json = new JSONObject(result);
                    JSONArray jar = json.optJSONArray("resultSet");
                    // An empty resultSet means no current ads, so stored ads and cached images are
                    // dropped and the default picture shows next launch.
                    if (jar.length() > 0) {

                        JSONObject jo = jar.getJSONObject(0);
                        String tpdz = jo.getString("TPDZ");

                        // The first item's TPDZ serves as a change marker: if it is already
                        // stored, the whole list is assumed unchanged and the database is kept as
                        // is.
                        List<AdBean> list = dbUtils.findAll(Selector.from(AdBean.class).where(WhereBuilder.b("TPDZ", "=", tpdz)));

                        if (list == null || list.size() <= 0) {
                            dbUtils.deleteAll(AdBean.class);
                            bitmapUtils.clearCache();

                            List<AdBean> dataList = new ArrayList<AdBean>();
                            for (int i = 0; i < jar.length(); i++) {
                                JSONObject item = jar.getJSONObject(i);
                                AdBean bean = new AdBean();
                                // Start and end times are stored as epoch milliseconds so initAd
                                // can compare them with the current time; a date that fails to
                                // parse ends the update in the catch below.
                                bean.setKSSJ(DateUtil.parseDate(item.getString("KSSJ"), "yyyy-MM-dd HH:mm:ss.S").getTime());
                                bean.setJSSJ(DateUtil.parseDate(item.getString("JSSJ"), "yyyy-MM-dd HH:mm:ss.S").getTime());
                                bean.setYXJ(item.getString("YXJ"));
                                bean.setLJDZ(item.getString("LJDZ"));
                                bean.setANDROID_TPDZ(item.getString("ANDROID_TPDZ"));
                                bean.setXTPDZ(item.getString("XTPDZ"));
                                bean.setTPDZ(item.optString("TPDZ"));
                                bean.setMS(item.optString("MS"));
                                dataList.add(bean);
                            }
                            dbUtils.saveAll(dataList);
                        }
                    } else {
                        dbUtils.deleteAll(AdBean.class);
                        bitmapUtils.clearCache();
                    }
                } else if (addVisitRecord != null && addVisitRecord.getRequestCode() == reqfortag) {
                    Log.i("czc", result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // Fixed splash length; an interruption still reaches toActivity through finally.
            Thread.sleep(2500);
            System.out.println(1);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            toActivity();
        }
    }
}
