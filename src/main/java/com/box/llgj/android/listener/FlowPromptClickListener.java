/*
 * Turns a click on the flow_prompt view into one of five callback actions, chosen at construction
 * by the action code; clicks on any other view, or codes outside 0 to 4, do nothing.
 */
package com.box.llgj.android.listener;

import android.content.Context;
import android.view.View;

import com.box.llgj.R;
import com.umeng.analytics.MobclickAgent;

public class FlowPromptClickListener implements View.OnClickListener {
    private final int action;
    private final Callback callback;
    private final Context context;

    public FlowPromptClickListener(Context context, int action, Callback callback) {
        this.action = action;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id != R.id.flow_prompt) {
            return;
        }
        // Codes 2 and 3 also log a Umeng event before asking for data, with request type 0 and 1
        // respectively, and both pass networking as true; code 4 passes an empty title.
        switch (action) {
        case 0:
            callback.networking();
            break;
        case 1:
            callback.alertSetPhoneDialog();
            break;
        case 2:
            MobclickAgent.onEvent(context, "v3_main_txl_getdate_byself");
            callback.requestData(0, true);
            break;
        case 3:
            MobclickAgent.onEvent(context, "v3_main_txl_getdate_again");
            callback.requestData(1, true);
            break;
        case 4:
            callback.jumpFlowRefueling("");
            break;
        default:
            break;
        }
    }

    public interface Callback {
        public void networking();

        public void alertSetPhoneDialog();

        public void requestData(int type, boolean networking);

        public void jumpFlowRefueling(String title);
    }
}
