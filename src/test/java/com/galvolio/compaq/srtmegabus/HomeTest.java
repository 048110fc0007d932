/*
 * Robolectric tests of MainSrtActivity's frame. They cover the toolbar set as the action bar with
 * its title and drawer toggle, back closing the navigation drawer before finishing, and the home
 * menu item starting a fresh home for a result. They also check that each scrolling info activity
 * makes its toolbar the action bar. No server is started here.
 */
package com.galvolio.compaq.srtmegabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeHasToolbarAsActionBarAndADrawerToggle() {
        MainSrtActivity home = Robolectric.setupActivity(MainSrtActivity.class);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertNotNull(home.getSupportActionBar());
        assertEquals("SRT Megabus", String.valueOf(toolbar.getTitle()));
        assertNotNull(toolbar.getNavigationIcon());
        // Idling runs the work posted on the main looper before the toggle is looked up and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        ArrayList<View> toggle = new ArrayList<>();
        // The toggle is found through the toolbar by its content description, Abrir menú.
        toolbar.findViewsWithText(toggle, "Abrir menú", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        // Srt.settle runs before the drawer's state is read because DrawerLayout animates its
        // opening.
        Srt.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainSrtActivity home = Robolectric.setupActivity(MainSrtActivity.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so the first back acts on an
        // open drawer.
        drawer.openDrawer(GravityCompat.START, false);

        home.onBackPressed();
        Srt.settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        // With the drawer closed, the second back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeItemOpensAFreshHomeWhoseBackClosesThisOneToo() {
        MainSrtActivity home = Robolectric.setupActivity(MainSrtActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.homeMegatarjeta, 0);

        ShadowActivity.IntentForResult child = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainSrtActivity.class.getName(), child.intent.getComponent().getClassName());
        // The fresh home is started for a result with request code 0, and the original stays open
        // until that result arrives.
        assertEquals(0, child.requestCode);
        assertFalse(home.isFinishing());

        // A RESULT_CANCELED from the child finishes this home as well, so leaving the fresh home
        // leaves both.
        shadowOf(home).receiveResult(child.intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void everyInfoScreenMakesItsToolbarTheActionBar() {
        Class<?>[] screens = {AlimentadorScrollingActivity.class, ConsultaRutaScrollingActivity.class,
                ConsultaSaldoScrollingActivity.class, CuencaCubaScrollingActivity.class,
                CuencaDqsScrollingActivity.class, DetalleTarjetaScrollingActivity.class,
                OpcionRutaScrollingActivity.class, OpcionTarjetaScrollingActivity.class,
                RutaAsociadaScrollingActivity.class, RutaScrollingActivity.class,
                SaldoTarjetaScrollingActivity.class, TroncalScrollingActivity.class};
        // Each activity is set up in turn, and its simple name labels any failed assertion.
        for (Class<?> screen : screens) {
            // The cast is unchecked because the array holds Class<?>; each listed class is used as
            // an AppCompatActivity.
            @SuppressWarnings("unchecked")
            AppCompatActivity activity = Robolectric.setupActivity((Class<AppCompatActivity>) screen);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            assertNotNull(screen.getSimpleName(), activity.getSupportActionBar());
            assertEquals(screen.getSimpleName(), "SRT Megabus", String.valueOf(toolbar.getTitle()));
        }
    }
}
