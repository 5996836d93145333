/*
 * Shows one app-store entry, loaded from AppStoreDao by database id or by app id, renders its
 * description in a WebView, and drives a resumable APK download for it. Download tasks are kept in
 * application.downloadTasks, keyed by the app's download URL, so a task started here outlives the
 * screen; bindDownloadState re-attaches to it when the screen is opened again. downloadListener
 * turns downloader events into progress bar, status text and DownloadProgress updates, while
 * onClick starts, pauses, resumes or deletes the shared task. loadAppFromIntent must succeed
 * before bindDownloadState runs, because it sets currentApp, downloadProgress and apkPath. When no
 * description is cached, a detail request is sent and updateUI stores and shows the reply.
 */
package com.box.llgj.activity;

import net.http.loader.HttpDownloader;
import net.http.loader.task.DownloadCallback;
import net.http.loader.task.FileTask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.view.ui.BaseActivity;
import com.box.core.util.BitmapUtil;
import com.box.core.util.FileManager;
import com.box.core.util.Logger;
import com.box.image.display.DisplayOptions;
import com.box.llgj.R;
import com.box.llgj.activity.action.ActionFactory;
import com.box.llgj.canvas.view.FastWebView;
import com.box.llgj.db.dao.AppStoreDao;
import com.box.llgj.download.DownloadProgress;
import com.box.llgj.entity.Data;
import com.box.llgj.entity.FreeApp;
import com.box.llgj.listener.BackClickListener;
import com.box.llgj.net.AppDetailTask;
import com.box.llgj.util.MessageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStoreDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the pending detail request so updateUI can match its request code and ignore any other
     * reply that reaches baseHandler.
     */
    private AppDetailTask requestTask;
    // 应用信息
    private FreeApp currentApp;

    /**
     * Created in code rather than in the layout, and set to null by releaseWebView; that is why
     * updateUI and onNewIntent check it for null.
     */
    private WebView webView;

    private ImageView           appLogo;
    private TextView            appName, appSize, downCount, downText;
    private LinearLayout        webViewContainer, installLayout;
    /**
     * installLayout holds the start button shown when no download runs, and installedLayout holds
     * the progress bar and controls; every state change in this class shows one of them and hides
     * the other.
     */
    private RelativeLayout      installedLayout;

    // 应用市场数据访问
    private AppStoreDao         appStoreDao;
    private ProgressBar         progressBar;
    private ImageView           pauseButton, resumeButton, cancelButton;
    private TextView            statusText, scaleText;
    private Drawable            pauseIcon, resumeIcon, cancelIcon;
    private DisplayOptions      imageOptions;

    private FileManager         fileManager;
    // 下载器
    HttpDownloader                        downloader     = new HttpDownloader();
    /**
     * Rebuilt for each app in loadAppFromIntent; the download callbacks forward start, percent,
     * pause and stop to it.
     */
    DownloadProgress                      downloadProgress;
    /**
     * Local handle to the task that is also stored in application.downloadTasks; onClick reloads
     * it from the map only while it is null, so it can still point at a task that has since been
     * unregistered.
     */
    FileTask<File>                        downloadTask;
    // 下载路径
    String                                apkPath;
    // 下载进度监听
    DownloadCallback<File> downloadListener = new DownloadCallback<File>() {

        // When the download is a resume, the start value comes from the registered task's percent,
        // otherwise from 0; the view then switches to the in-progress state with the pause button
        // showing.
        @Override
        public void onStart() {
            FileTask<File> task = application.downloadTasks.get(currentApp.getDownUrl());
            if (task != null) {
                downloadProgress.start(task.getProgress());
            } else {
                downloadProgress.start(0);
            }
            statusText.setText("下载中");
            installedLayout.setVisibility(View.VISIBLE);
            installLayout.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.down_zt_bar));
        }

        // The multiplication comes before the division, so the long math keeps the percent: 512 of
        // 2048 bytes gives 100*512/2048 = 25, while 512/2048*100 would give 0.
        @Override
        public void onLoading(long current, long length) {
            Logger.debug("AppStoreDetailActivity", "已下载" + current + ",总下载" + length);
            Long percent = 100 * current / length;
            progressBar.setProgress(percent.intValue());
            scaleText.setText(percent.intValue() + "%");
            downloadProgress.update(percent.intValue());
        }

        @Override
        public void onPause() {
            downloadProgress.pause();
            statusText.setText("已暂停");
            pauseButton.setVisibility(View.INVISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.down_jx_bar));
        }

        @Override
        public void onStop() {
            downloadProgress.stop();
            resetProgress();
        }

        // A failure with code 0 and the message "user stop download thread" comes from a user stop
        // and is ignored here. A 416 reply marks the download finished and opens the file already
        // at apkPath. Any other error resets the view, removes the task from the shared map and
        // shows a message built from the error.
        @Override
        public void onFailure(Throwable error, int errCode, String message) {
            Logger.debug("AppStoreDetailActivity", errCode + "/" + error.getMessage(), error);
            if (errCode != 0 || error.getMessage() == null || !error.getMessage().equals("user stop download thread")) {
                downloadProgress.stop();
                // 416：请求范围无效，按已下载完成处理
                if (errCode == 416) {
                    onDownloadFinished();
                    openApk(new File(apkPath));
                } else {
                    resetProgress();
                    MessageUtil.showToast(getBaseContext(), ActionFactory.getErrorMessage(error));
                }
            }
        }

        // The installer is opened only while the task is still registered and not stopped, so a
        // download that completes after a cancel is not offered for install; the view is marked
        // finished in either case.
        @Override
        public void onSuccess(File file) {
            Logger.debug("AppStoreDetailActivity", file == null ? "null" : file.getAbsolutePath());
            FileTask<File> task = application.downloadTasks.get(currentApp.getDownUrl());
            if (task != null && !task.isStopped()) {
                openApk(file);
            }
            onDownloadFinished();
        }
    };

    /**
     * Views and icons must exist before loadAppFromIntent fills them in, and an intent that
     * matches no stored app closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appstore_detail);
        appStoreDao = AppStoreDao.getInstance(this);
        initViews();
        initIcons();
        if (loadAppFromIntent(getIntent())) {
            bindDownloadState();
        } else {
            finish();
        }
    }

    /**
     * Clears the previous app's description first, then loads the new app and resets the progress
     * view before re-attaching to any task registered for the new URL. If the WebView has already
     * been released, the new intent is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            if (!loadAppFromIntent(intent)) {
                finish();
            } else {
                // 重新绑定新应用的下载状态
                installedLayout.setVisibility(View.GONE);
                installLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                scaleText.setText("0%");
                bindDownloadState();
            }
        }
    }

    /**
     * JavaScript is enabled and caching is turned off, so each description loaded as HTML is
     * rendered fresh.
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        appLogo = (ImageView) findViewById(R.id.app_logo);
        appName = (TextView) findViewById(R.id.app_name);
        appSize = (TextView) findViewById(R.id.app_size);
        downCount = (TextView) findViewById(R.id.app_down_num);
        webViewContainer = (LinearLayout) findViewById(R.id.webView_ll);
        webView = new FastWebView(this);
        webViewContainer.addView(webView);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        installLayout = (LinearLayout) findViewById(R.id.app_install);
        installedLayout = (RelativeLayout) findViewById(R.id.app_installed);

        // 下载进度条
        downText = (TextView) findViewById(R.id.down_text);
        progressBar = (ProgressBar) findViewById(R.id.loaddown_progress);
        pauseButton = (ImageView) findViewById(R.id.loaddown_zt);
        resumeButton = (ImageView) findViewById(R.id.loaddown_xz);
        cancelButton = (ImageView) findViewById(R.id.loaddown_gb);
        statusText = (TextView) findViewById(R.id.loaddown_txt);
        scaleText = (TextView) findViewById(R.id.loaddown_scale);
    }

    /**
     * 初始化下载状态图片
     */
    private void initIcons() {
        // The three control icons are loaded once here and set on the buttons each time an app is
        // loaded.
        pauseIcon = BitmapUtil.getDrawable(this, R.drawable.yyxz_icon_zt);
        resumeIcon = BitmapUtil.getDrawable(this, R.drawable.yyxz_icon_xz);
        cancelIcon = BitmapUtil.getDrawable(this, R.drawable.yyxz_icon_gb);
    }

    /**
     * 加载应用信息
     */
    private boolean loadAppFromIntent(Intent intent) {
        // A positive "pId" extra selects by database id; otherwise the "appId" string extra is
        // used, which is how the search screen opens this activity. Returns false only when no
        // stored app matches. On success it also fixes apkPath, which the download steps rely on.
        boolean success = false;
        imageOptions = new DisplayOptions.Builder().loadingImage(R.drawable.mfyy_xz_icon_logo)
                .errorImage(R.drawable.mfyy_xz_icon_logo).cacheInMemory().cacheOnDisk().build();
        int pId = intent.getIntExtra("pId", 0);
        if (pId > 0) {
            currentApp = appStoreDao.findById(pId);
        } else {
            String appId = intent.getStringExtra("appId");
            currentApp = appStoreDao.findByAppId(appId);
        }
        if (currentApp == null) {
            MessageUtil.showToast(this, "该应用不存在");
        } else {
            downloadProgress = new DownloadProgress(this, currentApp);
            imageLoader.displayImage(currentApp.getIconUrl(), appLogo, imageOptions);
            appName.setText(currentApp.getAppName());
            appSize.setText(buildSizeText("大小：", currentApp.getSize() + "", "M"));
            downCount.setText(buildSizeText("下载：", currentApp.getDownCount() + "", "次"));
            cancelProgressDialog();
            // A cached description is shown at once; otherwise a progress dialog is opened and the
            // reply arrives in updateUI through baseHandler.
            if (!TextUtils.isEmpty(currentApp.getAppContent())) {
                String html = "<body>".concat(currentApp.getAppContent()).concat("</body>");
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                downCount.setText(buildSizeText("下载：", currentApp.getDownCount() + "", "次"));
            } else {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.dialog_load_prompt));
                progressDialog.show();
                requestTask = ActionFactory.requestAppDetail(this, currentApp.getAppId(), baseHandler);
            }

            pauseButton.setImageDrawable(pauseIcon);
            resumeButton.setImageDrawable(resumeIcon);
            cancelButton.setImageDrawable(cancelIcon);
            fileManager = FileManager.getInstance();
            apkPath = fileManager.getFilePath(apkFileName(currentApp));
            success = true;
        }
        return success;
    }

    /**
     * 绑定下载监听
     */
    private void bindDownloadState() {
        // Click listeners are set on every call. The view switches to the in-progress state and
        // the task's callback moves to this screen only when a task is registered for this URL,
        // for example one started before the screen was closed and reopened.
        installLayout.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        downloadTask = application.downloadTasks.get(currentApp.getDownUrl());
        if (downloadTask != null) {
            statusText.setText("下载中");
            installedLayout.setVisibility(View.VISIBLE);
            installLayout.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.INVISIBLE);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.down_zt_bar));
            progressBar.setProgress(downloadTask.getProgress());
            scaleText.setText(downloadTask.getProgress() + "%");
            downloadTask.setCallback(downloadListener);
        }
    }

    /**
     * 解析应用信息
     */
    private FreeApp parseAppDetail(String result) throws JSONException {
        // Code 0 means success: the first result row carries a "RESULT" field holding a JSON array
        // string, which is parsed into the app. Any other code yields null, which updateUI reports
        // as missing app information.
        FreeApp freeApp = null;
        Data detail = Data.jsonToObject(result);
        if (detail.getCode() == 0) {
            // 解析应用详情
            String json = (String) ((JSONObject) detail.getResultSet().get(0)).get("RESULT");
            freeApp = FreeApp.jsonToFreeAppDetail(new JSONArray(json));
        }
        return freeApp;
    }

    /**
     * 创建定制字符串
     */
    private SpannableString buildSizeText(String begin, String content, String end) {
        // Joins label, value and unit and styles each range, with the label and unit at 14dp in
        // the label color and the value at 18dp in the value color. For "大小：", "12" and "M" the
        // ranges are 0 to 3, 3 to 5 and 5 to 6.
        int beginPos = begin.length();
        int contentPos = content.length();
        int endPos = end.length();
        String textValue = begin.concat(content).concat(end);
        SpannableString result = new SpannableString(textValue);

        // 前字段
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.appstore_text_name_type)), 0,
                beginPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(14, true), 0, beginPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 中心字段
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.home_textview_color)), beginPos,
                beginPos + contentPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(18, true), beginPos, beginPos + contentPos,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 后字段
        result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.appstore_text_name_type)), beginPos
                + contentPos, beginPos + contentPos + endPos, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(14, true), beginPos + contentPos, beginPos + contentPos + endPos,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Replies that arrive after the screen has started finishing are dropped. A successful detail
     * reply is saved through updateContent, so the next visit shows it without a request. The
     * progress dialog is dismissed in every branch, including a parse failure.
     */
    @Override
    protected void updateUI(String result, int reqCode, boolean error) {
        if (!this.isFinishing()) {
            try {
                if (error) {
                    MessageUtil.showToast(this, result);
                } else if (requestTask != null && requestTask.getRequestCode() == reqCode) {
                    final FreeApp freeApp = parseAppDetail(result);
                    if (freeApp != null && webView != null) {
                        appStoreDao.updateContent(currentApp.getId(), freeApp.getAppContent());
                        String html = "<body>" + freeApp.getAppContent() + "</body>";
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        downCount.setText(buildSizeText("下载：", currentApp.getDownCount() + "", "次"));
                    } else {
                        MessageUtil.showToast(this, "没有应用信息");
                    }
                }
            } catch (JSONException e) {
                Logger.debug("AppStoreDetailActivity", e.getMessage(), e);
            } finally {
                cancelProgressDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is emptied and released before the base class's teardown runs.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public void exitActivity() {
        releaseWebView();
        finish();
    }

    /**
     * 释放WebView相关资源
     */
    private void releaseWebView() {
        // Loads empty content and clears cache, form data and history before dropping the
        // reference. Setting the field to null makes later updateUI and onNewIntent calls skip
        // their web work, and a second call to this method does nothing.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView = null;
            webViewContainer.removeAllViews();
        }
    }

    /**
     * apkPath is recomputed on every click, and an empty path stops every action with a storage
     * message. The install button refuses to start once five tasks are registered app-wide, and
     * releases a stopped task before starting a new one. Resume restarts through the same path,
     * and pause and delete act only on an existing task.
     */
    @Override
    public void onClick(View view) {
        apkPath = fileManager.getFilePath(apkFileName(currentApp));
        Logger.debug("AppStoreDetailActivity", apkPath);
        if (!TextUtils.isEmpty(apkPath)) {
            if (downloadTask == null) {
                downloadTask = application.downloadTasks.get(currentApp.getDownUrl());
            }
            switch (view.getId()) {
                case R.id.app_install:
                    if ((application.downloadTasks.size()) >= 5) {
                        MessageUtil.showToast(getBaseContext(), "最大同时下载数不能超过五个！！");
                    } else {
                        if (downloadTask == null || downloadTask.isStopped()) {
                            if (downloadTask != null) {
                                downloadTask.release();
                            }
                            downloadProgress.prepare();
                            startDownload();
                        } else if (progressBar.getProgress() == 100) {
                            openApk(new File(apkPath));
                        }
                    }
                    break;
                case R.id.loaddown_xz:
                    MobclickAgent.onEvent(context, "app_detaile_download");
                    if (downloadTask == null || downloadTask.isStopped()) {
                        startDownload();
                    }
                    break;
                case R.id.loaddown_zt:
                    MobclickAgent.onEvent(context, "app_detaile_pause");
                    if (downloadTask != null) {
                        downloadTask.pause();
                    }
                    break;
                case R.id.loaddown_gb:
                    MobclickAgent.onEvent(context, "app_detaile_delete");
                    if (downloadTask != null) {
                        downloadTask.delete();
                    }
                    break;
            }
        } else {
            MessageUtil.showToast(getBaseContext(), "您的SD卡不存在，无法下载应用！");
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // A bar already at 100 opens the existing file instead of downloading again. Otherwise a
        // new task with a 15 second timeout writes to apkPath, and the map entry for this URL is
        // replaced so this screen and later visits find the new task.
        if (progressBar.getProgress() == 100) {
            openApk(new File(apkPath));
        } else {
            downloader.setTimeout(15 * 1000);
            downloadTask = downloader.download(currentApp.getDownUrl(), apkPath, true, downloadListener);
            application.downloadTasks.remove(currentApp.getDownUrl());
            application.downloadTasks.put(currentApp.getDownUrl(), downloadTask);
        }
    }

    /**
     * 重置状态
     */
    private void resetProgress() {
        // Removing the task from the shared map frees one of the five download slots and keeps
        // bindDownloadState from re-attaching to it.
        installedLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        scaleText.setText("0%");
        application.downloadTasks.remove(currentApp.getDownUrl());
    }

    /**
     * 下载完成
     */
    private void onDownloadFinished() {
        // Leaves the bar at 100, so a later click on the install button opens the file rather than
        // downloading again; the task is also unregistered.
        downloadProgress.stop();
        installedLayout.setVisibility(View.GONE);
        installLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(100);
        scaleText.setText("100%");
        statusText.setText("下载完成");
        downText.setText("下载完成");
        application.downloadTasks.remove(currentApp.getDownUrl());
    }

    /**
     * 生成APK文件名（去除路径分隔符）
     */
    private String apkFileName(FreeApp app) {
        // Slashes and backslashes become underscores so the name stays one path segment: "a/b"
        // gives "a_b.apk". A null name becomes "null.apk" through String.valueOf.
        String name = String.valueOf(app.getAppName());
        return name.replace('/', '_').replace('\\', '_') + ".apk";
    }

    /**
     * 打开APK
     */
    private void openApk(File apkFile) {
        // The file is passed as a file URI with the package-archive MIME type in an ACTION_VIEW
        // intent, and FLAG_ACTIVITY_NEW_TASK is set on it.
        if (apkFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}
