/*
 * Checks the welcome guide's pager and indicator dots. The activity and its dot container are
 * rebuilt as fields for each test. The first test moves through the three pages and follows the
 * last page's button to the main screen. The second feeds page selections directly to make sure a
 * repeat and an out-of-range index leave the dots alone.
 */
package com.box.llgj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.box.llgj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelComeGuideActivityTest {
	private final WelComeGuideActivity guide = Robolectric.buildActivity(WelComeGuideActivity.class).setup().get();
	private final ViewGroup dots = (ViewGroup) guide.findViewById(R.id.dotLLayout);

	@Test
	public void pagesSwipeDotsFollowLastButtonOpensShell() {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to a page selects its dot and deselects the previous one.
		pager.setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(2).isSelected());
		assertFalse(dots.getChildAt(1).isSelected());
		guide.findViewById(R.id.startLlghImg).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("guide", false));
	}

	@Test
	public void unchangedOrOutOfRangePageIsIgnored() {
		guide.onPageSelected(0);
		// 3 is past the last of the three pages and 0 is the page already shown; neither call may
		// move the selection, so dot 0 stays selected.
		guide.onPageSelected(3);
		assertTrue(dots.getChildAt(0).isSelected());
	}
}
