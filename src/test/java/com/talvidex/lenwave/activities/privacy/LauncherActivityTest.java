/*
 * Checks the privacy dialog LauncherActivity shows: agreeing stores the privacy flag in the sguide
 * preferences and goes on to SplashActivity, while refusing finishes without starting anything.
 * Each test then builds a second launcher to see how the stored flag affects the next launch.
 * ShadowDialog.reset clears the recorded latest dialog between launches, so what is checked
 * afterwards comes only from the second launch.
 */
package com.talvidex.lenwave.activities.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The privacy terms on first launch. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private static boolean agreed() {
        // Reads the flag with false as default, so a missing flag counts as not agreed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sguide", Context.MODE_PRIVATE)
                .getBoolean("privacy", false);
    }

    @Test
    public void agreeStoresTheFlagAndGoesOnToTheSplash() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.bt_privacy_agree).performClick();

        assertTrue(agreed());
        assertFalse(dialog.isShowing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        ShadowDialog.reset();
        // With the flag stored, no dialog appears and the launcher goes straight on to the splash.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refuseClosesAndAsksAgainOnTheNextLaunch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_privacy_refuse).performClick();

        assertFalse(agreed());
        assertTrue(launcher.isFinishing());
        // Refusing starts no other screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ShadowDialog.reset();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The flag is still false, so the next launch shows the dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
