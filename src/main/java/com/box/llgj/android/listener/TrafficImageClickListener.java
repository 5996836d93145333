/*
 * Maps clicks on five image views to a Umeng event plus a clickImage code from 1 to 5 on
 * PackageInfoActivty; other view ids are ignored.
 */
package com.box.llgj.android.listener;

import android.view.View;

import com.box.llgj.R;
import com.box.llgj.android.activity.PackageInfoActivty;
import com.umeng.analytics.MobclickAgent;

public class TrafficImageClickListener implements View.OnClickListener {
    private PackageInfoActivty activity;

    public TrafficImageClickListener(PackageInfoActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // once, by, free, tc and night give codes 1 through 5; changing a code here changes what
        // the activity receives for that image.
        switch (v.getId()) {
        case R.id.once_image:
            MobclickAgent.onEvent(activity, "v3_wdtc_ycx_click");
            activity.clickImage(1);
            break;
        case R.id.by_image:
            MobclickAgent.onEvent(activity, "v3_wdtc_by_click");
            activity.clickImage(2);
            break;
        case R.id.free_image:
            MobclickAgent.onEvent(activity, "v3_wdtc_mf_click");
            activity.clickImage(3);    
            break;
        case R.id.tc_image:
            MobclickAgent.onEvent(activity, "v3_wdtc_tc_click");
            activity.clickImage(4);
            break;
        case R.id.night_image:
            MobclickAgent.onEvent(activity, "v3_wdtc_yj_click");
            activity.clickImage(5);
            break;
        default:
            break;
        }
    };
}
