/*
 * Robolectric tests of the card screens. They drive MainSrtActivity through its buttons against
 * the server started by Srt.startServer, then check what the fragments show, store and report.
 * Every test begins on the card options screen opened in openCardOptions. The helpers build on one
 * another: queryBalance types a serial and taps the query, openCard waits until the balance screen
 * shows that serial, and openMovements opens the detail table and waits for its rows. Network
 * failures come from Srt.stopServer, slowNetwork and hangServer, and each is undone in a finally
 * block.
 */
package com.galvolio.compaq.srtmegabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galvolio.compaq.srtmegabus.fragments.BalanceFragment;
import com.galvolio.compaq.srtmegabus.fragments.CardBalanceFragment;
import com.galvolio.compaq.srtmegabus.fragments.CardDetailFragment;
import com.galvolio.compaq.srtmegabus.fragments.OpcionTarjetaFragment;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * Recreated for each test in openCardOptions. All lookups go through its current view tree, so
     * the helpers find the views of whichever fragment is shown.
     */
    private MainSrtActivity home;

    @Before
    public void openCardOptions() throws Exception {
        Srt.startServer();
        home = Robolectric.setupActivity(MainSrtActivity.class);
        Srt.click(home, R.id.consultaTarjeta);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Gives the resource ID that Robolectric records as the source of the ImageView's
        // drawable, so tests compare drawables by resource rather than by pixels.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int color(int id) {
        // Resolves a color resource to the ARGB int that views report, for comparison with text
        // colors and ColorDrawable colors.
        return home.getResources().getColor(id);
    }

    /** Types the card number in the balance query and taps consultaCantidadSaldo. */
    private void queryBalance(String serial) {
        Srt.click(home, R.id.consultaSaldo);
        ((AutoCompleteTextView) home.findViewById(R.id.numeroTarjeta)).setText(serial);
        Srt.click(home, R.id.consultaCantidadSaldo);
    }

    private void openCard(String serial) throws Exception {
        queryBalance(serial);
        // The wait checks the serial as well as the fragment type. Otherwise a balance screen left
        // from an earlier query could pass, for example when openMovements runs again for another
        // card.
        Srt.waitFor(() -> Srt.shown(home) instanceof CardBalanceFragment && text(R.id.serialTarjetaFront).equals(serial));
    }

    private TableLayout openMovements(String serial) throws Exception {
        openCard(serial);
        Srt.click(home, R.id.detalleTarjeta);
        assertTrue(Srt.shown(home) instanceof CardDetailFragment);
        TableLayout table = home.findViewById(R.id.tablaMovimientoTarjeta);
        // The table fills only after the detail answer arrives, so the helper returns once at
        // least one row is present.
        Srt.waitFor(() -> table.getChildCount() > 0);
        return table;
    }

    @Test
    public void cardOptionsOpenTheBalanceQueryAndTheSalesPoints() {
        assertTrue(Srt.shown(home) instanceof OpcionTarjetaFragment);
        Srt.click(home, R.id.taquilla);
        // Sales points open as a separate activity, checked through the next intent Robolectric
        // recorded. The balance query instead replaces the fragment in place.
        assertEquals(MapaPuntoVentaActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Srt.click(home, R.id.consultaSaldo);
        assertTrue(Srt.shown(home) instanceof BalanceFragment);
        assertEquals(R.drawable.megatarjeta, image(R.id.megatarjeta));
    }

    @Test
    public void balanceQueryStoresTheSerialAndOffersItNextTime() throws Exception {
        openCard("1001");
        assertTrue(Srt.shown(home) instanceof CardBalanceFragment);
        assertEquals("1001", home.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .getString("SERIAL_TARJETA", ""));

        // Back must reach the balance query again. Idling the main looper lets the back stack pop
        // before the fragment is checked.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Srt.shown(home) instanceof BalanceFragment);
        AutoCompleteTextView number = home.findViewById(R.id.numeroTarjeta);
        // The stored serial comes back as the first suggestion in the number field's adapter.
        assertEquals("1001", number.getAdapter().getItem(0));
    }

    @Test
    public void balanceQueryWithoutACardNumberOrANetworkStays() throws Exception {
        queryBalance("");
        // An empty number must only raise a toast and leave the screen where it is.
        Srt.waitFor(() -> "Por favor ingrese tarjeta".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Srt.shown(home) instanceof BalanceFragment);

        // The socket from slowNetwork is released in finally, even when an assertion fails.
        ServerSocket slow = Srt.slowNetwork();
        try {
            ((AutoCompleteTextView) home.findViewById(R.id.numeroTarjeta)).setText("1001");
            // The expected answer here is the no-connection dialog, not a server reply, so the
            // click that does not wait for the network is used.
            Srt.clickWithoutWaitingForTheNetwork(home, R.id.consultaCantidadSaldo);
            Srt.waitFor(() -> "No hay conexión a internet.".equals(Srt.latestDialogMessage()));
            assertTrue(Srt.shown(home) instanceof BalanceFragment);
        } finally {
            Srt.release(slow);
        }
    }

    @Test
    public void cardScreensReportALostConnection() throws Exception {
        openCard("1001");
        // With the server stopped, both the detail screen and the return to the balance screen
        // must report the lost connection by toast, not by dialog.
        Srt.stopServer();
        try {
            Srt.click(home, R.id.detalleTarjeta);
            Srt.waitFor(() -> "Verifique su conexión de internet".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(Srt.latestDialogMessage());

            home.onBackPressed();
            // The second toast appears after going back. Counting toasts tells it apart from the
            // first, which has the same text.
            Srt.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("Verifique su conexión de internet", ShadowToast.getTextOfLatestToast());
            assertNull(Srt.latestDialogMessage());
        } finally {
            // The server is started again in finally, whatever the assertions do.
            Srt.startServer();
        }
    }

    @Test
    public void leavingTheCardScreensBeforeTheirAnswersIsSafe() throws Exception {
        openCard("1001");
        // hangServer leaves requests unanswered. The test idles past the detail request, leaves
        // the screen, idles again, and then checks that no dialog appeared once the screen was
        // gone.
        ServerSocket hanging = Srt.hangServer();
        try {
            Srt.click(home, R.id.detalleTarjeta);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertNull(Srt.latestDialogMessage());
            home.onBackPressed();
        } finally {
            Srt.release(hanging);
        }
        // Two backs from the detail screen pass the card balance and must end on the balance
        // query.
        assertTrue(Srt.shown(home) instanceof BalanceFragment);
    }

    @Test
    public void cardBalanceShowsTheServersDataAndTurnsTheCard() throws Exception {
        openCard("1001");
        assertEquals("ANONIMO", text(R.id.perfilTarjetaBack));
        assertEquals("ANONIMA", text(R.id.tipoTarjetaBack));
        assertEquals("15000", text(R.id.saldoTarjeta));
        assertEquals("2026-12-02 18:06", text(R.id.fechaUltimoUso));
        assertEquals("Saldo Actual: ", text(R.id.tituloSaldo));
        assertEquals(R.drawable.megatarjeta_anonima, image(R.id.megatarjetaFront));
        assertEquals(R.drawable.tarjeta_trasera, image(R.id.megatarjetaTrasera));
        assertEquals(R.drawable.pulsar_pantalla_blanco, image(R.id.pulsaPantalla));
        assertEquals(color(R.color.colorFondo), ((TextView) home.findViewById(R.id.saldoTarjeta)).getCurrentTextColor());

        View front = home.findViewById(R.id.card_front);
        View back = home.findViewById(R.id.card_back);
        // After a second of idling the card has turned, so the front is transparent and the back
        // is shown. A tap on the front turns it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, front.getAlpha(), 0f);
        assertEquals(1f, back.getAlpha(), 0f);

        home.findViewById(R.id.megatarjetaFront).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, front.getAlpha(), 0f);
        assertEquals(0f, back.getAlpha(), 0f);
    }

    @Test
    public void cardStyleFollowsThePlasticType() throws Exception {
        // Serials 2002 and 3003 get different card images from 1001, so the images follow what the
        // server returns for each card.
        openCard("2002");
        assertEquals(R.drawable.tarjeta_personalizada, image(R.id.megatarjetaFront));
        assertEquals(R.drawable.tarjeta_personalizada_trasera, image(R.id.megatarjetaTrasera));
        assertEquals(R.drawable.pulsar_pantalla, image(R.id.pulsaPantalla));

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AutoCompleteTextView) home.findViewById(R.id.numeroTarjeta)).setText("3003");
        Srt.click(home, R.id.consultaCantidadSaldo);
        // 3003 is queried from the same balance screen after going back, so the wait checks the
        // serial to skip the screen still showing 2002.
        Srt.waitFor(() -> Srt.shown(home) instanceof CardBalanceFragment && text(R.id.serialTarjetaFront).equals("3003"));
        assertEquals(R.drawable.megatarjeta, image(R.id.megatarjetaFront));
        assertEquals(R.drawable.tarjeta_retornable, image(R.id.megatarjetaTrasera));
    }

    @Test
    public void unknownCardIsReportedOnBothScreens() throws Exception {
        queryBalance("9999");
        Srt.waitFor(() -> "No existe tarjeta".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown card leaves the balance title empty, and its detail table then stays without
        // rows.
        assertEquals("", text(R.id.tituloSaldo));

        Srt.click(home, R.id.detalleTarjeta);
        Srt.waitFor(() -> "No existe detalle de tarjeta".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TableLayout) home.findViewById(R.id.tablaMovimientoTarjeta)).getChildCount());
    }

    @Test
    public void cardMovementsShowOneRowEachWithTheRunningBalance() throws Exception {
        TableLayout table = openMovements("1001");
        // Card 1001 gives six rows. In the third row, the amount -2500 takes 20000 down to 17500,
        // and both balances appear after the amount.
        assertEquals(6, table.getChildCount());
        TableRow validation = (TableRow) table.getChildAt(2);
        String[] expected = {"TERMINAL", "Ruta 1", "2026-12-01 07:15", "-2500", "17500", "20000", "GENERAL"};
        for (int column = 0; column < expected.length; column++) {
            assertEquals(expected[column], ((TextView) validation.getChildAt(column)).getText().toString());
        }
        // Rows can also be searched by view ID; the fifth row's place reads EL PEÑON.
        TextView place = table.getChildAt(4).findViewById(R.id.lugarMovimientoTarjeta);
        assertEquals("EL PEÑON", place.getText().toString());
    }

    @Test
    public void movementRowsAreColouredByTheirMessage() throws Exception {
        // One array of expected background colours per card, in the same order as serials. Each
        // inner array's length is the number of rows checked for that card: six, six and two.
        int[][] cards = {
                {color(R.color.colorVentaTarjeta), color(R.color.colorTarjeta), color(R.color.colorValidacionOK),
                        color(R.color.colorTransbordo), color(R.color.colorNOK), color(R.color.colorValidacionOK)},
                {color(R.color.colorVentaContrato), color(R.color.colorTarjeta), color(R.color.colorAnulacion),
                        color(R.color.colorTarjeta), color(R.color.colorValidacionOK), color(R.color.colorReembolso)},
                {color(R.color.colorReposicion), color(R.color.colorValidacionOK)}};
        String[] serials = {"1001", "2002", "3003"};
        for (int card = 0; card < serials.length; card++) {
            TableLayout table = openMovements(serials[card]);
            for (int row = 0; row < cards[card].length; row++) {
                assertEquals(serials[card] + " row " + row, cards[card][row],
                        ((ColorDrawable) table.getChildAt(row).getBackground()).getColor());
            }
            // Tapping consultaTarjeta returns to the card options so the next card starts from the
            // beginning. The serial check in openCard keeps the previous card's screen from being
            // taken.
            Srt.click(home, R.id.consultaTarjeta);
        }
    }
}
