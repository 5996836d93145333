/*
 * Builds styled text in which a value and its unit, or a chosen range, get different text sizes.
 */
package com.box.llgj.android.helper;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

public class SpanFormatter {


	public SpannableString buildSizedText(String t, String unit, int size, int unitSize) {
	      SpannableString text = new SpannableString(t + unit);
	      // The value is drawn at size and the unit at unitSize. false means both sizes are
	      // pixels, not dip. For example, "12" plus "MB" styles indices 0..2 and 2..4.
	      text.setSpan(new AbsoluteSizeSpan(size, false), 0, t.length(),
	          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	      text.setSpan(new AbsoluteSizeSpan(unitSize, false), t.length(), t.length()
	          + unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	      return text;
	  }
	 
	public Spannable buildEnlargedText(String text, String str, int pre, int last) {
		 SpannableString spannable = new SpannableString(text + str);
		 // pre and last index into the joined text, and that range is drawn 1.2 times larger.
		 // INCLUSIVE_EXCLUSIVE means text inserted at the start of the range also takes the larger
		 // size.
		 spannable.setSpan(new RelativeSizeSpan(1.2F),pre,last,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		 return spannable;
	  }

}
