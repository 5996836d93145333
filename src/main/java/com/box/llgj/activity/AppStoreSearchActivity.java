/*
 * Lets the user search the app store by keyword and open a result in AppStoreDetailActivity. Past
 * keywords are kept through spu as one comma-separated string and offered as autocomplete
 * suggestions when the field gains focus. The search button saves the keyword, strips its spaces
 * and sends a "khd_llgj_getAppListByKey" request with the IMSI, a fixed "1", the keyword and the
 * page number. updateUI parses the reply into searchResults and builds a fresh list. A list click
 * passes the chosen app's appId, which the detail screen uses for its lookup.
 */
package com.box.llgj.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.view.ui.BaseActivity;
import com.box.core.util.BitmapUtil;
import com.box.core.util.Logger;
import com.box.llgj.R;
import com.box.llgj.adapter.AppListAdapter;
import com.box.llgj.entity.FreeApp;
import com.box.llgj.net.RequestTask;
import com.box.llgj.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class AppStoreSearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Kept so that a new search cancels the previous request, and so that updateUI can ignore
     * replies that carry another request code.
     */
    private RequestTask      appListTask;

    /** 应用名称输入框 */
    private AutoCompleteTextView                 inputText;
    /** 搜索按钮 */
    private ImageView                            searchButton;

    /** 页码 */
    private int                                  pageNo     = 1;
    /** 查询结果 */
    private List<FreeApp>                        searchResults;
    private AppListAdapter                       appListAdapter;

    /**
     * Opens the suggestion list as soon as the field gains focus, without waiting for typed input.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            AutoCompleteTextView view = (AutoCompleteTextView) v;
            if (hasFocus) {
                view.showDropDown();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appstore_search);
        initViews();
        setupSuggestions();
    }

    private void initViews() {
        inputText = (AutoCompleteTextView) findViewById(R.id.input_name_et);
        searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setOnClickListener(this);
    }

    /**
     * Removes only the plain ASCII space, so tabs and full-width spaces stay: "we chat" becomes
     * "wechat".
     */
    public static String removeSpaces(String string) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile(" ");
        Matcher matcher = pattern.matcher(string);
        return matcher.replaceAll("");
    }

    /**
     * 查询应用
     */
    private void searchApps() {
        // cancelProgressDialog runs before the new dialog is created, so the dialog opened in
        // onClick is replaced rather than stacked. Any earlier request is cancelled before the new
        // one is executed.
        cancelProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.dialog_load_prompt));
        progressDialog.show();
        String str = removeSpaces(inputText.getText().toString());
        List<String> params = new ArrayList<String>();
        params.add(application.getImsi());
        params.add("1");
        params.add(str);
        params.add(pageNo + ""); // 页码
        if (appListTask != null) {
            appListTask.cancel();
        }
        appListTask = new RequestTask(this, "khd_llgj_getAppListByKey", baseHandler);
        appListTask.execute(params);
    }

    /**
     * A new adapter is built for each reply, so the list shows only the latest results.
     */
    private void showResults() {
        appListAdapter = new AppListAdapter(this, imageLoader, searchResults);
        ListView listview = (ListView) findViewById(R.id.lv_applist);
        listview.setAdapter(appListAdapter);
        listview.setOnItemClickListener(this);
    }

    /**
     * New keywords are prepended, so keeping the first 50 entries keeps the most recent ones. A
     * threshold of 1 starts filtering after one typed character. An empty history splits into one
     * empty entry.
     */
    private void setupSuggestions() {
        String[] history = spu.getSearchHistory().split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_text_prompt, history);
        if (history.length > 50) {
            String[] hold = new String[50];
            System.arraycopy(history, 0, hold, 0, 50);
            adapter = new ArrayAdapter<String>(this, R.layout.item_text_prompt, hold);
        }
        inputText.setAdapter(adapter);
        inputText.setDropDownHeight(BitmapUtil.dpToPx(280f));
        inputText.setThreshold(1);
        inputText.setOnFocusChangeListener(focusListener);
    }

    /**
     * Wrapping the history in commas matches whole entries only. With history "qq,wechat,", the
     * keyword "qq" finds ",qq," in ",qq,wechat," and is skipped, while "q" is not found and is
     * prepended. The raw text is stored, before spaces are removed.
     */
    private void saveSearchHistory() {
        String keyword = inputText.getText().toString();
        String history = spu.getSearchHistory();
        if (!("," + history).contains("," + keyword + ",")) {
            StringBuilder sb = new StringBuilder(history);
            sb.insert(0, keyword + ",");
            spu.setSearchHistory(sb.toString());
        }
    }

    /**
     * Any exception, including malformed JSON, is shown as a network problem, and the dialog is
     * dismissed in every case.
     */
    @Override
    protected void updateUI(String result, int reqCode, boolean error) {
        try {
            if (error) {
                MessageUtil.showToast(this, result);
            } else if (appListTask != null && appListTask.getRequestCode() == reqCode) {
                // 解析搜索结果
                if (!TextUtils.isEmpty(result)) {
                    searchResults = FreeApp.jsonToFreeAppList(this, new JSONObject(result), "-1");
                    if (searchResults != null && searchResults.size() > 0) {
                        showResults();
                    } else {
                        MessageUtil.showToast(this, "没有应用信息");
                    }
                } else {
                    MessageUtil.showToast(this, "没有应用信息");
                }
            }
        } catch (Exception e) {
            Logger.debug("AppStoreSearchActivity", e.getMessage(), e);
            MessageUtil.showToast(this, getResources().getString(R.string.bad_network));
        } finally {
            cancelProgressDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.dialog_load_prompt));
                progressDialog.show();
                // 记录查询关键字
                saveSearchHistory();
                // 查询应用信息
                searchApps();
                break;
        }
    }

    /**
     * position indexes searchResults directly; this matches the list because showResults builds
     * the adapter from that same list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View convView, int position, long id) {
        switch (adapter.getId()) {
            case R.id.lv_applist:
                if (searchResults != null && searchResults.size() > 0) {
                    Intent intent = new Intent(this, AppStoreDetailActivity.class);
                    intent.putExtra("appId", searchResults.get(position).getAppId());
                    startActivity(intent);
                }
                break;
        }
    }
}
