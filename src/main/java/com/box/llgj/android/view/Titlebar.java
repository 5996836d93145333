/*
 * A title bar that inflates item_titlebar into itself and injects titleView with xUtils ViewUtils.
 * It then sets the title from the Titlebar styleable and picks a background colour from the
 * current hour. Only the two-argument constructor does this work, the one-argument form reaches it
 * with null attributes, and setTitle writes to the injected TextView.
 */
package com.box.llgj.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.llgj.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Date;

/**
 * Title bar inflated from item_titlebar. The one- and two-argument constructors inflate, inject
 * titleView and colour the background.
 */
public class Titlebar extends RelativeLayout {

	@ViewInject(height = 96, id = R.id.titlbar_title)
	TextView titleView;

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_titlebar, this);
		ViewUtils.inject(this);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Titlebar);
        // Only the attributes actually present are visited, and styleable index 0 is the title.
        final int N = typedArray.length();
        for (int i = 0; i < N; i++) {
            switch (typedArray.getIndex(i)) {
            case 0: // title 属性
            	
            	titleView.setText(typedArray.getString(typedArray.getIndex(i)));
            	
                break;
            }
        }
        if(null != typedArray){
        	typedArray.recycle();
        }
        
        // 白天和夜间使用不同的背景色
        Date date = new Date();
        int hour = date.getHours();
        // Hours 6 through 17 use the daytime colour, and 18:00 onward uses the night colour.
        if (hour >= 6 && hour < 18){
        	setBackgroundColor(getResources().getColor(R.color.color_4394EB));
        }else{
        	setBackgroundColor(getResources().getColor(R.color.color_071A3A));
        }
	}

	public Titlebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Titlebar(Context context) {
		// Passing null attributes means the styled-attribute loop finds no title.
		this(context, null);
	}

	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setTitle(int res){
		titleView.setText(res);
	}
	
}
