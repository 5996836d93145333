/*
 * Builds and shows a custom dialog from the dialog_waring layout, with a title, styled content and
 * up to three buttons labelled from marks. All buttons share one click listener, which must tell
 * them apart by view. The dialog is already shown when it is returned, so callers keep it in order
 * to dismiss it.
 */
package com.box.llgj.android.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.box.util.BitmapUtil;
import com.box.util.DimenUtil;
import com.box.llgj.R;

public class WarningDialog {

	/** 弹出自定义dialog */
	public static Dialog showWarningDialog(Context context,String title,SpannableString content,String[] marks,View.OnClickListener listener) {
		final Dialog waringDialog; 
		LayoutInflater inflater = LayoutInflater.from(context);
		waringDialog = new Dialog(context,R.style.myDialog);
		
		View layout  = inflater.inflate( R.layout.dialog_waring, null);
		// The width is 94% of the screen width, so 1080 px gives 1015 (1015.2 rounded). The height
		// follows the content.
		waringDialog.addContentView(layout, new ViewGroup.LayoutParams(
				Math.round(DimenUtil.screenWidth * 0.94F),ViewGroup.LayoutParams.WRAP_CONTENT));
		
		if (!TextUtils.isEmpty(title)) {
			TextView tv_title = (TextView) layout.findViewById(R.id.dialog_title);
			// Titles containing "更新" get the gxts drawable placed to their left.
			if(title.contains("更新")){
				Drawable drawable = BitmapUtil.toDrawable(context, BitmapUtil.decodeBitmap(context, R.drawable.gxts));
				tv_title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			tv_title.setText(title);
		}
				
		((TextView)layout.findViewById(R.id.waring_content)).setText(content);
		final TextView line_one = (TextView) layout.findViewById(R.id.line_one);
		final TextView line_tow = (TextView) layout.findViewById(R.id.line_tow);
		final Button button_one = (Button) layout.findViewById(R.id.button_one);
		final Button button_tow = (Button) layout.findViewById(R.id.button_tow);
		final Button button_three = (Button) layout.findViewById(R.id.button_three);
		
		// The listener is attached to all three buttons, including those that stay hidden.
		button_one.setOnClickListener(listener);
		button_tow.setOnClickListener(listener);
		button_three.setOnClickListener(listener);
		
		// Labels fill the buttons in order. One label shows button one; a second adds the first
		// divider and button two; a third adds the second divider and button three. Labels past
		// the third are ignored, and buttons without a label keep the layout's visibility.
		for (int i = 0; i < marks.length; i++) {
			if (i == 0) {
				button_one.setText(marks[i]);
				button_one.setVisibility(View.VISIBLE);
			}else if (i == 1) {
				line_one.setVisibility(View.VISIBLE);
				button_tow.setText(marks[i]);
				button_tow.setVisibility(View.VISIBLE);
			}else if (i == 2) {
				button_three.setText(marks[i]);
				line_tow.setVisibility(View.VISIBLE);
				button_three.setVisibility(View.VISIBLE);
			}
		}
		waringDialog.show();
		
		return waringDialog;
	}
}
