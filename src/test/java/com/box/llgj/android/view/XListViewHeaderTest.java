package com.box.llgj.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

import com.box.llgj.R;
import com.box.llgj.android.application.ApplicationEx;

@RunWith(RobolectricTestRunner.class)
public class XListViewHeaderTest {
	@Test
	public void stateSwitchesHint() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationEx);
		XListViewHeader header = new XListViewHeader(RuntimeEnvironment.getApplication());
		TextView hint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		header.setState(2);
		assertEquals(header.getContext().getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
	}
}
