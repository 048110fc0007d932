/*
 * Checks the splash screen: it shows no title or action bar, and it finishes on its own timer
 * after starting MainSrtActivity. A splash that is left with Back and destroyed before that timer
 * fires starts nothing.
 */
package com.galvolio.compaq.srtmegabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeAfterItsTimerAndFinishes() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertNull(splash.getSupportActionBar());
        assertTrue(splash.getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
        // waitFor idles the main looper every 20 ms for up to 10 s, which lets the splash timer's
        // posted work run.
        Srt.waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainSrtActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeftBeforeItsTimerOpensNothing() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed right after setup, before the looper has run the timer; the activity
        // then goes through pause, stop and destroy.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Real time passes on the test thread without the looper being idled; the assertion then
        // checks that no activity start was recorded.
        Thread.sleep(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
