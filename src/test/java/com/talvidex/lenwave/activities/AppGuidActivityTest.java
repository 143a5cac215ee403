/*
 * Follows the first-run path from splash to guide to sign-in. Each screen is built from the intent
 * its predecessor started. The test then starts a second splash in the same test to check that the
 * guide was marked as seen.
 */
package com.talvidex.lenwave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.talvidex.lenwave.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** On the first run the splash opens the guide; its last page leads to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AppGuidActivityTest {

    @Test
    public void firstRunShowsTheGuidePagesThenTheSignInScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppGuidActivity.class.getName(), guide.getComponent().getClassName());
        // The splash finishes itself after starting the guide.
        assertTrue(splash.isFinishing());

        AppGuidActivity activity = Robolectric.buildActivity(AppGuidActivity.class, guide).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The guide has three pages; index 2 is the last one, where the enter button is clicked.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        // Lets the page change posted on the looper run before the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.enter).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The guide is shown once: the next start goes to sign-in (no user is signed in).
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
