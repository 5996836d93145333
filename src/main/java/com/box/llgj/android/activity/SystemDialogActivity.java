/*
 * Dialog-styled warning screen that shows the text passed in the "info" extra with two buttons, or
 * three when "isGprs" is true. The window is widened to 94% of the screen. Each button records an
 * analytics event and may open the system settings or the refuel screen; the dialog closes after
 * any button.
 */
package com.box.llgj.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.box.util.DimenUtil;
import com.box.llgj.R;
import com.umeng.analytics.MobclickAgent;

public class SystemDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(mContext, "v3_xttc_jm");
        setContentView(R.layout.dialog_waring);
        // DimenUtil.screenWidth can still be 0 if never set, so the display metrics serve as a
        // fallback.
        int width = DimenUtil.screenWidth;
        if (width == 0) {
            width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        }

        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // E.g. a 1080-pixel screen gives (int)(1080 × 0.94) = 1015 pixels.
        p.width = (int) (width * 0.94f); // 宽度设置为屏幕的0.94
        getWindow().setAttributes(p);

        Intent intent = getIntent();
        boolean isGprs = intent.getBooleanExtra("isGprs", false);
        String info = intent.getStringExtra("info");
        TextView contentText = (TextView) findViewById(R.id.waring_content);
        contentText.setText(info);

        Button button_one = (Button) findViewById(R.id.button_one);
        Button button_two = (Button) findViewById(R.id.button_tow);
        Button button_three = (Button) findViewById(R.id.button_three);

        button_one.setOnClickListener(warningClickListener);
        button_two.setOnClickListener(warningClickListener);
        button_three.setOnClickListener(warningClickListener);

        String[] tmps = null;
        // The GPRS warning adds a third "refuel" button, and all three get a smaller text size so
        // they fit.
        if (isGprs) {
            tmps = new String[] {
                    "继续使用", "设置网络", "流量加油"
            };
            button_one.setTextSize(14);
            button_two.setTextSize(14);
            button_three.setTextSize(14);
        } else {
            tmps = new String[] {
                    "继续使用", "设置网络"
            };
        }
        // Only buttons with a label are made visible; the third keeps its layout visibility when
        // there are two labels.
        for (int i = 0; i < tmps.length; i++) {
            if (i == 0) {
                button_one.setText(tmps[i]);
                button_one.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                button_two.setText(tmps[i]);
                button_two.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                button_three.setText(tmps[i]);
                button_three.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void updateUI(String result, int reqfortag, boolean isError) {

    }

    private final View.OnClickListener warningClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every case falls through to recycleAndFinish below, so "continue" just closes the
            // dialog.
            switch (v.getId()) {
                case R.id.button_one:
                    MobclickAgent.onEvent(mContext, "v3_xttc_jxsy_btn");
                    break;
                case R.id.button_tow:
                    MobclickAgent.onEvent(mContext, "v3_xttc_szwl_btn");
                    Intent in;
                    // Above API 13 the general settings screen opens; older versions go straight
                    // to wireless settings.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                        in = new Intent(Settings.ACTION_SETTINGS);
                    } else {
                        in = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    }
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                    break;

                case R.id.button_three:
                    MobclickAgent.onEvent(mContext, "v3_xttc_jy_btn");
                    // Turns the GPRS warning off before leaving for the refuel screen.
                    spu.setGprsWarning(false);
                    Intent it = new Intent();
                    it.setClass(getBaseContext(), PackageRefuelActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    break;
            }
            recycleAndFinish();
        }
    };

}
