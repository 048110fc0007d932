/*
 * Checks that the sales-point map screen, once the SRT server answers, moves the camera onto the
 * city and adds one marker per sales point whose equipment type it knows. The map fragment's view
 * is a TextView with one line for the camera and one per marker, so the test compares that text.
 */
package com.galvolio.compaq.srtmegabus;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesPointsTest {

    @Test
    public void mapShowsTheCityAndOneMarkerPerKnownEquipmentType() throws Exception {
        // Started before the activity so its request finds the server listening; startServer does
        // nothing if one is already running.
        Srt.startServer();
        MapaPuntoVentaActivity activity = Robolectric.setupActivity(MapaPuntoVentaActivity.class);
        TextView map = (TextView) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Five lines means the camera line plus four markers, so the comparison waits until the
        // server's answer has been handled on the main looper.
        Srt.waitFor(() -> map.getText().toString().split("\n").length == 5);
        // The fifth point's equipment type is none of the three, so it gets no marker.
        assertEquals("Camera: 4.8098914,-75.7052508 zoom 13.0\n"
                + "Tienda La Esquina | L-S 7:00-20:00 | 4.8143,-75.6946 | apostar\n"
                + "INTER. Cuba | L-D 5:00-22:00 | 4.7921,-75.7385 | intercambiador\n"
                + "Estacion Catedral | L-D 5:00-22:00 | 4.8133,-75.6961 | estacion\n"
                + "Cajero Centro | 24 horas | 4.8125,-75.692 | arysta_megabus\n", map.getText().toString());
    }
}
