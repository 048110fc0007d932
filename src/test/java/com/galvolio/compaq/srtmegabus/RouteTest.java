/*
 * Robolectric tests of the route screens, run from the route options screen opened in
 * openRouteOptions against the server started by Srt.startServer. They check the map dialogs
 * opened by the thumbnails, and the station list stored under ADAPTER_ESTACION and shown in both
 * spinners. They also check the route result list with its per-leg colours and bus images,
 * reloading by pull-down, and the toasts and dialogs for empty answers and failing networks.
 * queryRoute takes a test from the options screen to the result list. swipeDown pulls the list
 * with touch events and then calls the layout's listener itself.
 */
package com.galvolio.compaq.srtmegabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Spinner;

import com.galvolio.compaq.srtmegabus.fragments.AlimentadorFragment;
import com.galvolio.compaq.srtmegabus.fragments.CubaMapFragment;
import com.galvolio.compaq.srtmegabus.fragments.MapFragment;
import com.galvolio.compaq.srtmegabus.fragments.OpcionRutaFragment;
import com.galvolio.compaq.srtmegabus.fragments.RouteFragment;
import com.galvolio.compaq.srtmegabus.fragments.RouteQueryFragment;
import com.galvolio.compaq.srtmegabus.fragments.RutaAsociadaFragment;
import com.galvolio.compaq.srtmegabus.fragments.TroncalMapFragment;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /**
     * The ten station names the server is expected to send, joined by commas with a trailing
     * comma. CUBA is position 0 and EL PEÑON is position 7.
     */
    private static final String STATIONS =
            "CUBA,TERMINAL,EL LAGO,CATEDRAL,CIUDAD VICTORIA,CENTRO,DOSQUEBRADAS,EL PEÑON,LIBERTAD,ESTADIO,";
    private MainSrtActivity home;

    @Before
    public void openRouteOptions() throws Exception {
        Srt.startServer();
        home = Robolectric.setupActivity(MainSrtActivity.class);
        Srt.click(home, R.id.rutasMegabus);
    }

    private String stored() {
        // Returns an empty string when nothing is stored, so waits on it fail until the stations
        // have been saved.
        return home.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("ADAPTER_ESTACION", "");
    }

    /** Taps the view and gives the drawable resource that the dialog it opens shows. */
    private int dialogImageOf(int viewId, int photoViewId) {
        Srt.click(home, viewId);
        // The latest dialog is the one the tap just opened. Its PhotoView is found by an ID that
        // differs from map to map.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        PhotoView photo = dialog.findViewById(photoViewId);
        return shadowOf(photo.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void routeOptionsShowTheSystemMapAndStoreTheStations() throws Exception {
        assertTrue(Srt.shown(home) instanceof OpcionRutaFragment);
        assertEquals(R.drawable.mapa, dialogImageOf(R.id.mapa, R.id.imageView));
        // The stations get stored while the options screen is only shown, with no tap needed, so
        // the test just waits.
        Srt.waitFor(() -> stored().equals(STATIONS));
    }

    @Test
    public void trunkButtonShowsTheTrunkMap() {
        Srt.click(home, R.id.troncal);
        assertTrue(Srt.shown(home) instanceof TroncalMapFragment);
        assertEquals(R.drawable.mapa_troncal, dialogImageOf(R.id.imagenMapaTroncal, R.id.imageView));
    }

    @Test
    public void feederButtonsOpenTheirMapsWhoseThumbnailsOpenZoomableMaps() {
        Srt.click(home, R.id.alimentador);
        assertTrue(Srt.shown(home) instanceof AlimentadorFragment);

        Srt.click(home, R.id.cuencaCuba);
        assertTrue(Srt.shown(home) instanceof CubaMapFragment);
        assertEquals(R.drawable.mapa_cuenca_cuba, dialogImageOf(R.id.imagenMapaCuencaCuba, R.id.imageCuencaCuba));
        // The Cuba fragment holds two thumbnails, and each opens its own dialog with its own
        // PhotoView ID.
        assertEquals(R.drawable.mapa_ruta_sanjoaquin, dialogImageOf(R.id.imagenMapaSanjoquin, R.id.photoviewJoaquin));

        home.onBackPressed();
        // Back followed by idling returns to the feeder screen before its next button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Srt.click(home, R.id.cuencaDQS);
        assertTrue(Srt.shown(home) instanceof MapFragment);
        assertEquals(R.drawable.mapa_ruta_bombay2, dialogImageOf(R.id.imagenMapaBombay, R.id.photoviewBombay));

        home.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Srt.click(home, R.id.rutaAsociada);
        assertTrue(Srt.shown(home) instanceof RutaAsociadaFragment);
        assertEquals(R.drawable.mapa_ruta_caldas, dialogImageOf(R.id.imagenMapaPuertocaldas, R.id.photoviewPuertocaldas));
    }

    @Test
    public void destinationQueryFillsBothSpinnersWithTheServersStations() throws Exception {
        Srt.click(home, R.id.consultaDestino);
        Srt.waitFor(() -> Srt.shown(home) instanceof RouteQueryFragment);
        Spinner from = home.findViewById(R.id.spinnerPartida);
        Spinner to = home.findViewById(R.id.spinnerDestino);
        // The spinners reach ten items only after the station answer arrives, so the test waits
        // for both the count and the stored string.
        Srt.waitFor(() -> from.getCount() == 10 && stored().equals(STATIONS));
        assertEquals("EL PEÑON", from.getItemAtPosition(7));
        assertEquals(10, to.getCount());
        assertEquals(R.drawable.mapa, dialogImageOf(R.id.imagenMapa, R.id.imageView));

        // Clearing the query keeps all ten stations in each spinner, from CUBA first to ESTADIO
        // last.
        Srt.click(home, R.id.borrarConsulta);
        assertEquals(10, from.getCount());
        assertEquals(10, to.getCount());
        assertEquals("CUBA", from.getItemAtPosition(0));
        assertEquals("ESTADIO", to.getItemAtPosition(9));
    }

    /** Picks the stations in the query screen and taps consultarRuta; gives the result screen's list. */
    private ViewGroup queryRoute(int from, int to) throws Exception {
        Srt.click(home, R.id.consultaDestino);
        Srt.waitFor(() -> Srt.shown(home) instanceof RouteQueryFragment);
        RouteQueryFragment query = (RouteQueryFragment) Srt.shown(home);
        // Selections are made only once the fragment's stationIds and the origin spinner both hold
        // ten entries.
        Srt.waitFor(() -> query.stationIds != null && query.stationIds.size() == 10
                && ((Spinner) home.findViewById(R.id.spinnerPartida)).getCount() == 10);
        ((Spinner) home.findViewById(R.id.spinnerPartida)).setSelection(from);
        ((Spinner) home.findViewById(R.id.spinnerDestino)).setSelection(to);
        Srt.click(home, R.id.consultarRuta);
        Srt.waitFor(() -> Srt.shown(home) instanceof RouteFragment);
        // containerParent holds the result rows. They arrive later, so callers wait on its child
        // count.
        return home.findViewById(R.id.containerParent);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Pulls the list down, as a user does. The layout starts refreshing and then tells its listener
     * at the end of its spinner's animation, which runs only where a window is drawn: that call is
     * made here.
     */
    private void swipeDown() {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRuta);
        long now = SystemClock.uptimeMillis();
        // The touch goes down at y 20 and moves in steps of 20 to y 420, a 400-pixel pull, then
        // lifts. The assertion checks that this is enough to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 420; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 420, 0));
        assertTrue(swipe.isRefreshing());
        // The listener is private to SwipeRefreshLayout, so it is read by reflection from the
        // field mListener and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Half a second lets the reload finish, and refreshing must be off again afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void routeResultListsTheOptionsByTimeWithTheirLegsAndReloadsOnSwipe() throws Exception {
        ViewGroup list = queryRoute(0, 4);
        SharedPreferences preferences = home.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // Spinner positions 0 and 4 are stored as station IDs 1 and 5, one higher than each
        // position.
        assertEquals("1", preferences.getString("ID_ESTACION_ORIGEN", ""));
        assertEquals("5", preferences.getString("ID_ESTACION_DESTINO", ""));
        // The five rows are the Opción 1 header at 0, its two legs at 1 and 2, the Opción 2 header
        // at 3, and its single leg at 4.
        Srt.waitFor(() -> list.getChildCount() == 5);

        // The server sends the direct option (11 min) first; the change at EL LAGO takes 10.
        View first = list.getChildAt(0);
        assertEquals("Opción: 1", text(first, R.id.txtOpcion));
        assertEquals("CUBA", text(first, R.id.txtEstacionOrigenOpcion));
        assertEquals("CIUDAD VICTORIA", text(first, R.id.txtEstacionDestinoOpcion));
        assertEquals("00:10", text(first, R.id.txtTiempoViajeOpcion));
        // Each entry is a leg's row index, route text colour and first-bus image: route 1 at row
        // 1, route 2 in the primary colour at row 2, and route 3 at row 4.
        int[][] legs = {{1, R.color.colorRuta1, R.drawable.ruta1}, {2, R.color.colorPrimary, R.drawable.ruta2},
                {4, R.color.colorRuta3, R.drawable.ruta3}};
        for (int[] leg : legs) {
            View row = list.getChildAt(leg[0]);
            TextView route = row.findViewById(R.id.txtRutaPrimerTrayecto);
            assertEquals(home.getResources().getColor(leg[1]), route.getCurrentTextColor());
            ImageView bus = row.findViewById(R.id.primerBusRuta1);
            assertEquals(leg[2], shadowOf(bus.getDrawable()).getCreatedFromResId());
        }
        assertEquals("EL LAGO", text(list.getChildAt(1), R.id.txtEstacionDestinoPrimerTrayecto));
        assertEquals("Hacia EL PEÑON", text(list.getChildAt(2), R.id.txtSentidoPrimerTrayecto));
        assertEquals("Opción: 2", text(list.getChildAt(3), R.id.txtOpcion));
        assertEquals("00:11", text(list.getChildAt(3), R.id.txtTiempoViajeOpcion));

        swipeDown();
        // Reloading replaces the rows, so the first child becomes a new view while the count stays
        // at five.
        Srt.waitFor(() -> list.getChildCount() == 5 && list.getChildAt(0) != first);
    }

    @Test
    public void routeWithoutOptionsAsksToTryAgain() throws Exception {
        // Origin and destination at the same position, 2, give no options, so the list stays empty
        // and a retry toast appears.
        ViewGroup list = queryRoute(2, 2);
        Srt.waitFor(() -> "Inténtelo de nuevo".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void serverErrorOnReloadShowsAToast() throws Exception {
        ViewGroup list = queryRoute(0, 6);
        Srt.waitFor(() -> list.getChildCount() > 0);
        // The server is stopped only after the first load, so the toast can only come from the
        // reload.
        Srt.stopServer();
        try {
            swipeDown();
            Srt.waitFor(() -> "Verifique su conexión de internet".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The server is started again in finally, whatever the assertions do.
            Srt.startServer();
        }
    }

    @Test
    public void withoutNetworkTheQueryScreensDoNotMoveOn() throws Exception {
        Srt.click(home, R.id.consultaDestino);
        Srt.waitFor(() -> Srt.shown(home) instanceof RouteQueryFragment);
        ServerSocket slow = Srt.slowNetwork();
        try {
            Srt.clickWithoutWaitingForTheNetwork(home, R.id.consultarRuta);
            Srt.waitFor(() -> "No hay conexión a internet.".equals(Srt.latestDialogMessage()));
            assertTrue(Srt.shown(home) instanceof RouteQueryFragment);

            home.onBackPressed();
            // Back returns to the options screen. Asking for the query screen again must raise a
            // toast and leave the options screen shown.
            Srt.clickWithoutWaitingForTheNetwork(home, R.id.consultaDestino);
            Srt.waitFor(() -> "Verifique conexión a internet".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(Srt.shown(home) instanceof OpcionRutaFragment);
        } finally {
            Srt.release(slow);
        }
    }

    @Test
    public void leavingTheRouteScreensBeforeTheirAnswersIsSafe() throws Exception {
        queryRoute(0, 4);
        ServerSocket hanging = Srt.hangServer();
        try {
            swipeDown();
            // Ten seconds of idling pass with the reload still unanswered before back is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Srt.shown(home) instanceof RouteQueryFragment);

            // The query screen asks for the stations again; until they come no ID is known
            Srt.click(home, R.id.consultarRuta);
            // With no station IDs known, the route query is refused with a toast and the screen
            // stays where it is.
            Srt.waitFor(() -> "Inténtelo de nuevo".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(Srt.shown(home) instanceof RouteQueryFragment);
            home.onBackPressed();
        } finally {
            Srt.release(hanging);
        }
        assertTrue(Srt.shown(home) instanceof OpcionRutaFragment);
        // No dialog may have been raised by the requests that were left unanswered.
        assertNull(Srt.latestDialogMessage());
    }
}
