/*
 * Builds a list of usage estimates, such as minutes of browsing or numbers of songs and books,
 * from the amount that TrafficStats.getTraffic returns. onCreate wires the views first, then
 * loadSuggestions takes the list from buildSuggestions and hands it to SuggestListAdapter.
 * buildSuggestions picks a key and a type id from spu. Type 1 scales the amount by per-activity
 * factors from AppConstants, and type 2 treats it as time. Any other type hides the data area,
 * shows the empty area and returns an empty list. The two clampToZero overloads turn negative
 * results into zero.
 */
package com.box.llgj.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.view.ui.BaseActivity;
import com.box.common.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.adapter.SuggestListAdapter;
import com.box.llgj.application.PublicApplication;
import com.box.llgj.common.AppConstants;
import com.box.llgj.entity.Suggest;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.traffic.TrafficStats;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FlowSYGuide extends BaseActivity {

    // 图片资源
    private Bitmap logoBitmap;
    /**
     * Shown only when the type id is neither 1 nor 2; its starting visibility comes from the
     * layout.
     */
    private RelativeLayout emptyLayout;
    private FrameLayout dataLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_surplus_guide);
        initViews();
        // Must follow initViews, because buildSuggestions may toggle emptyLayout and dataLayout,
        // which are null until initViews assigns them.
        loadSuggestions();
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(
                new BackClickListener(this));
        emptyLayout = (RelativeLayout) findViewById(R.id.noshow_rl);
        dataLayout = (FrameLayout) findViewById(R.id.datashow_fl);
        // 无数据提示图片资源
        logoBitmap = BitmapUtil.readBitmap(this, R.drawable.syxq_icon_logo);
        ((ImageView) findViewById(R.id.noshow_logo))
                .setImageBitmap(logoBitmap);
    }

    /**
     * 剩余流量可上网指南
     */
    private void loadSuggestions() {
        // 剩余流量建议
        ListView listView = (ListView) findViewById(R.id.listView);
        // For a type other than 1 or 2 this list is empty, so the adapter shows no rows while the
        // empty layout is displayed.
        List<Suggest> list = buildSuggestions();
        SuggestListAdapter adapter = new SuggestListAdapter(this, list);
        listView.setAdapter(adapter);
    }

    /**
     * 建议项
     *
     * @return
     */
    private List<Suggest> buildSuggestions() {
        // Entries are added in a fixed order, which is the order the list displays them.
        List<Suggest> suggestions = new ArrayList<Suggest>();

        String channel = PublicApplication.getPublicApplication(
                getApplicationContext()).resolveChannel(spu);
        String key;
        int flowTypeId;

        // The "ChinaNet" settings are used only when that channel is active and its type is 1 or
        // 2. Otherwise the "gprs" key and type apply, even on the "ChinaNet" channel, so a
        // "ChinaNet" type of 0 falls back to the gprs type.
        if (channel.equals("ChinaNet")
                && (spu.getChinaNetType() == 1
                || spu.getChinaNetType() == 2)) {
            key = "ChinaNet";
            flowTypeId = spu.getChinaNetType();
        } else {
            key = "gprs";
            flowTypeId = spu.getGprsType();
        }

        if (flowTypeId == 1) {
            // 按流量计
            float gprsTraffic = TrafficStats.getTraffic(spu, key, flowTypeId);
            // Divided by 1024 once, before any factor is applied. For example, a reading of 51200
            // becomes 50.
            gprsTraffic /= 1024;
            // new BigDecimal(float) widens to double and keeps the exact binary value. Any tiny
            // error this adds disappears in the truncation and rounding below.
            BigDecimal gprsKB = new BigDecimal(gprsTraffic);
            Suggest sug;
            // -1 less than ; 1 more than ; 0 equel to;
            int isLessHour;
            StringBuffer buffer = null;

            // 浏览网页
            sug = new Suggest();
            sug.setSuggestName("浏览网页");
            sug.setAppImage(R.drawable.sg_wy);
            // Every duration entry in this branch follows the same pattern. The product is read as
            // minutes; below MINUTES_PER_HOUR it prints as whole minutes, truncated by intValue.
            // At or above it, it is divided and rounded half-even to whole hours. If
            // MINUTES_PER_HOUR holds 60, then 59.9 gives "约59分钟", 150 gives 2.5 and then "约2小时",
            // and 210 gives 3.5 and then "约4小时".
            BigDecimal tmp = gprsKB.multiply(AppConstants.WEB_FACTOR);
            // BigDecimal.compareTo returns -1, 0 or 1. An exact match counts as an hour, so 60
            // shows "约1小时".
            isLessHour = tmp.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                // intValue truncates toward zero before the clamp, so a value such as -0.5 already
                // gives 0.
                buffer = new StringBuffer("约").append(
                        clampToZero(tmp.intValue())).append("分钟");
            } else {
                buffer = new StringBuffer("约").append(
                        tmp.divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN).toString())
                        .append("小时");
            }
            sug.setSuggestTime(buffer.toString());
            suggestions.add(sug);

            // 聊微信
            sug = new Suggest();
            sug.setSuggestName("聊微信");
            sug.setAppImage(R.drawable.sg_wl);
            tmp = gprsKB.multiply(AppConstants.CHAT_FACTOR);
            isLessHour = tmp.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                buffer = new StringBuffer("约").append(
                        clampToZero(tmp.intValue())).append("分钟");
            } else {
                buffer = new StringBuffer("约").append(
                        tmp.divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN).toString())
                        .append("小时");
            }
            sug.setSuggestTime(buffer.toString());
            suggestions.add(sug);

            // 看新闻
            sug = new Suggest();
            sug.setSuggestName("看新闻");
            sug.setAppImage(R.drawable.sg_xw);
            tmp = gprsKB.multiply(AppConstants.NEWS_FACTOR);
            isLessHour = tmp.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                buffer = new StringBuffer("约").append(
                        clampToZero(tmp.intValue())).append("分钟");
            } else {
                buffer = new StringBuffer("约").append(
                        tmp.divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN).toString())
                        .append("小时");
            }
            sug.setSuggestTime(buffer.toString());
            suggestions.add(sug);

            // 下应用
            DecimalFormat df = new DecimalFormat("#");
            sug = new Suggest();
            sug.setSuggestName("下应用");
            sug.setAppImage(R.drawable.sg_xyy);
            sug.setSuggestTime("约"
                    + df.format(clampToZero(gprsKB.doubleValue()
                    * AppConstants.APP_FACTOR.doubleValue())) + "M");
            suggestions.add(sug);

            // 刷微博
            sug = new Suggest();
            sug.setSuggestName("刷微博");
            sug.setAppImage(R.drawable.sg_wb);
            // Count entries truncate through intValue, so 7.9 shows as 7; no hour conversion
            // applies.
            sug.setSuggestTime("约"
                    + clampToZero(gprsKB.multiply(AppConstants.WEIBO_FACTOR)
                    .intValue()) + "条");
            suggestions.add(sug);

            // 看视频
            sug = new Suggest();
            sug.setSuggestName("看视频");
            sug.setAppImage(R.drawable.sg_sp);
            tmp = gprsKB.multiply(AppConstants.VIDEO_FACTOR);
            isLessHour = tmp.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                buffer = new StringBuffer("约").append(
                        clampToZero(tmp.intValue())).append("分钟");
            } else {
                buffer = new StringBuffer("约").append(
                        tmp.divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN).toString())
                        .append("小时");
            }
            sug.setSuggestTime(buffer.toString());
            suggestions.add(sug);

            // 用地图
            sug = new Suggest();
            sug.setSuggestName("用地图");
            sug.setAppImage(R.drawable.sg_dt);
            tmp = gprsKB.multiply(AppConstants.MAP_FACTOR);
            isLessHour = tmp.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                buffer = new StringBuffer("约").append(
                        clampToZero(tmp.intValue())).append("分钟");
            } else {
                buffer = new StringBuffer("约").append(
                        tmp.divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN).toString())
                        .append("小时");
            }
            sug.setSuggestTime(buffer.toString());
            suggestions.add(sug);

            // 聊qq
            sug = new Suggest();
            sug.setSuggestName("聊qq");
            sug.setAppImage(R.drawable.sg_qq);
            tmp = gprsKB.multiply(AppConstants.QQ_FACTOR);
            isLessHour = tmp.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                buffer = new StringBuffer("约").append(
                        clampToZero(tmp.intValue())).append("分钟");
            } else {
                buffer = new StringBuffer("约").append(
                        tmp.divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN).toString())
                        .append("小时");
            }
            sug.setSuggestTime(buffer.toString());
            suggestions.add(sug);

            // 听音乐
            sug = new Suggest();
            sug.setSuggestName("听音乐");
            sug.setAppImage(R.drawable.sg_yy);
            sug.setSuggestTime("约"
                    + clampToZero(gprsKB.multiply(AppConstants.MUSIC_FACTOR)
                    .intValue()) + "首");
            suggestions.add(sug);

            // 看小说
            sug = new Suggest();
            sug.setSuggestName("看小说");
            sug.setAppImage(R.drawable.sg_xs);
            sug.setSuggestTime("约"
                    + clampToZero(gprsKB.multiply(AppConstants.NOVEL_FACTOR)
                    .intValue()) + "本");
            suggestions.add(sug);
        } else if (flowTypeId == 2) {
            // 按时长计
            float time = TrafficStats.getTraffic(spu, key, flowTypeId);
            // For example, 5400 becomes 90 minutes, which is at least an hour; 90 / 60 = 1.5
            // rounds half-even to "约2小时".
            BigDecimal mobileMI = new BigDecimal(time / 60);
            Suggest sug;
            // -1 less than ; 1 more than ; 0 equel to;
            int isLessHour;

            // 浏览网页
            sug = new Suggest();
            sug.setSuggestName("浏览网页");
            sug.setAppImage(R.drawable.sg_wy);
            // Browsing, chat, news, video and map entries in this branch all show the same
            // duration; no per-activity factor is applied.
            isLessHour = mobileMI.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                sug.setSuggestTime("约"
                        + clampToZero(mobileMI.intValue()) + "分钟");
            } else {
                sug.setSuggestTime("约"
                        + mobileMI
                        .divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN)
                        .toString() + "小时");
            }
            suggestions.add(sug);

            // 聊微信
            sug = new Suggest();
            sug.setSuggestName("聊微信");
            sug.setAppImage(R.drawable.sg_wl);
            isLessHour = mobileMI.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                sug.setSuggestTime("约"
                        + clampToZero(mobileMI.intValue()) + "分钟");
            } else {
                sug.setSuggestTime("约"
                        + mobileMI
                        .divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN)
                        .toString() + "小时");
            }
            suggestions.add(sug);

            // 看新闻
            sug = new Suggest();
            sug.setSuggestName("看新闻");
            sug.setAppImage(R.drawable.sg_xw);
            isLessHour = mobileMI.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                sug.setSuggestTime("约"
                        + clampToZero(mobileMI.intValue()) + "分钟");
            } else {
                sug.setSuggestTime("约"
                        + mobileMI
                        .divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN)
                        .toString() + "小时");
            }
            suggestions.add(sug);

            // 下应用
            BigDecimal mobileOMG = new BigDecimal(Double.valueOf(time * 0.6F
                    / 60).doubleValue());
            DecimalFormat mobileMiDF = new DecimalFormat("#");
            sug = new Suggest();
            sug.setSuggestName("下应用");
            sug.setAppImage(R.drawable.sg_xyy);
            // Rounded half-up to a whole number, so 2.5 becomes 3, unlike the half-even rounding
            // of the hour entries.
            sug.setSuggestTime("约"
                    + clampToZero(mobileOMG
                    .multiply(AppConstants.APP_FACTOR)
                    .setScale(0,
                            java.math.BigDecimal.ROUND_HALF_UP)
                    .intValue()) + "M");
            suggestions.add(sug);

            // 刷微博
            sug = new Suggest();
            sug.setSuggestName("刷微博");
            sug.setAppImage(R.drawable.sg_wb);
            // Uses the same base as the entry above with a different factor, again rounded
            // half-up.
            sug.setSuggestTime("约"
                    + clampToZero(mobileOMG
                    .multiply(AppConstants.WEIBO_FACTOR)
                    .setScale(0,
                            java.math.BigDecimal.ROUND_HALF_UP)
                    .intValue()) + "条");
            suggestions.add(sug);

            // 看视频
            mobileMI = new BigDecimal(time / 60);
            sug = new Suggest();
            sug.setSuggestName("看视频");
            sug.setAppImage(R.drawable.sg_sp);
            isLessHour = mobileMI.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                sug.setSuggestTime("约"
                        + clampToZero(mobileMI.intValue()) + "分钟");
            } else {
                sug.setSuggestTime("约"
                        + mobileMI
                        .divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN)
                        .toString() + "小时");
            }
            suggestions.add(sug);

            // 用地图
            sug = new Suggest();
            sug.setSuggestName("用地图");
            sug.setAppImage(R.drawable.sg_dt);
            isLessHour = mobileMI.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                sug.setSuggestTime("约"
                        + clampToZero(mobileMI.intValue()) + "分钟");
            } else {
                sug.setSuggestTime("约"
                        + mobileMI
                        .divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN)
                        .toString() + "小时");
            }
            suggestions.add(sug);

            // 聊qq
            sug = new Suggest();
            sug.setSuggestName("聊qq");
            sug.setAppImage(R.drawable.sg_qq);
            isLessHour = mobileMI.compareTo(AppConstants.MINUTES_PER_HOUR);
            if (isLessHour == -1) {
                sug.setSuggestTime("约"
                        + clampToZero(mobileMI.intValue()) + "分钟");
            } else {
                sug.setSuggestTime("约"
                        + mobileMI
                        .divide(AppConstants.MINUTES_PER_HOUR, 0,
                                BigDecimal.ROUND_HALF_EVEN)
                        .toString() + "小时");
            }
            suggestions.add(sug);

            // 听音乐
            mobileOMG = new BigDecimal(Double.valueOf(time * 0.6F / 60)
                    .doubleValue());
            sug = new Suggest();
            sug.setSuggestName("听音乐");
            sug.setAppImage(R.drawable.sg_yy);
            sug.setSuggestTime("约"
                    + clampToZero(mobileOMG
                    .multiply(AppConstants.MUSIC_FACTOR)
                    .setScale(0,
                            java.math.BigDecimal.ROUND_HALF_UP)
                    .intValue()) + "首");
            suggestions.add(sug);

            // 看小说
            sug = new Suggest();
            sug.setSuggestName("看小说");
            sug.setAppImage(R.drawable.sg_xs);
            sug.setSuggestTime("约"
                    + clampToZero(mobileOMG
                    .multiply(AppConstants.NOVEL_FACTOR)
                    .setScale(0,
                            java.math.BigDecimal.ROUND_HALF_UP)
                    .intValue()) + "本");
            suggestions.add(sug);
        } else {
            // 显示无数据提示
            dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        return suggestions;
    }

    /**
     * 整数值小于0值置为0
     *
     * @param value
     * @return
     */
    private int clampToZero(int value) {
        // Used for the intValue results, so truncated negatives show as 0.
        return value < 0 ? 0 : value;
    }

    /**
     * double值小于0值置为0
     *
     * @param value
     * @return
     */
    private double clampToZero(double value) {
        // Used only for the double product in the app-download entry. Values of 0 and above pass
        // through unchanged.
        return value < 0 ? 0 : value;
    }

    /**
     * Left empty because this screen sends no requests, so a callback has nothing to refresh.
     */
    @Override
    protected void updateUI(String json, int requestId, boolean netError) {
    }

}
