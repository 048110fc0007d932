package com.galvolio.compaq.srtmegabus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Shows the activity_ruta_asociada_scrolling layout and makes the Toolbar with id toolbar inside
 * it this activity's action bar; it keeps no state and loads nothing.
 */
public class RutaAsociadaScrollingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruta_asociada_scrolling);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

}
