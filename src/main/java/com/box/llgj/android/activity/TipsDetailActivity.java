/*
 * Shows one traffic tip read from the "tipsContent" TipsParcel extra: its title in the title bar
 * and its HTML content in a JavaScript-enabled WebView. The title bar color switches between a day
 * and a night shade by the current hour. The back button is the only handled click and simply
 * finishes the activity.
 */
package com.box.llgj.android.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.llgj.R;
import com.box.llgj.android.entity.Tips;
import com.box.llgj.android.parcel.TipsParcel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 流量提示详情
 * 
 */
public class TipsDetailActivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(id = R.id.Title_Bar)
    private RelativeLayout rlTitle;
    private ImageView mImgBtnLeft;
    private TextView mTitleText;
    private Tips contentDetial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_traffictips);
        ViewUtils.inject(this);
        Date time = new Date();
        // Hours 6 to 17 count as day; e.g. 18:00 already uses the night color.
        if (time.getHours() >= 6 && time.getHours() < 18)
            rlTitle.setBackgroundColor(this.getResources().getColor(
                    R.color.color_4394EB));
        else
            rlTitle.setBackgroundColor(this.getResources().getColor(
                    R.color.color_071A3A));

        MobclickAgent.onEvent(mContext, "v3_lltsxq_jm");

        // The launching intent must carry this extra; if it is absent the parcel is null and
        // getTips throws.
        TipsParcel tipsParcel = getIntent().getParcelableExtra("tipsContent");
        contentDetial = tipsParcel.getTips();
        init();

    }

    /**
     * The annotation silences the lint warning for enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        mImgBtnLeft = (ImageView) this.findViewById(R.id.btn_back);
        mImgBtnLeft.setOnClickListener(this);
        BitmapUtil.setImageAndSize(mImgBtnLeft,
                mImgBtnLeft.getLayoutParams(), R.drawable.app_fh, 119, 84);
        WebView webView = (WebView) findViewById(R.id.webView_tips);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // SINGLE_COLUMN lays the content out to fit the screen width, avoiding sideways scrolling.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mTitleText = ((TextView) findViewById(R.id.title));
        mTitleText.setText(contentDetial.getTitle());
        // The stored content is an HTML fragment, so it is wrapped in a body tag and loaded with
        // no base URL as UTF-8 HTML.
        String data = " " + "<body>" + contentDetial.getContent() + "</body>";
        webView.loadDataWithBaseURL(null,data, "text/html", "utf-8", null);
    }

    @Override
    protected void updateUI(String result, int reqfortag, boolean isError) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                this.finish();
                break;

            default:
                // Only fires when assertions are enabled; otherwise an unknown click does nothing.
                assert false : "View's ID was not found: " + view.getId();
                break;
        }

    }

}
