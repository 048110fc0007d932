/*
 * Hosts the home screen: a navigation drawer, a toolbar and two image buttons that swap option
 * fragments into the contenedor container. onCreate must run first, since it inflates the layout,
 * wires the drawer toggle, and registers this activity as the navigation listener and the buttons'
 * click handlers. Each button click replaces the container's fragment and pushes that swap on the
 * back stack, so back first pops fragments and then closes the activity. The drawer's home item
 * starts a new copy of this activity for a result, and onActivityResult ties the lifetimes of the
 * two copies together.
 */
package com.galvolio.compaq.srtmegabus;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.galvolio.compaq.srtmegabus.fragments.AlimentadorFragment;
import com.galvolio.compaq.srtmegabus.fragments.BalanceFragment;
import com.galvolio.compaq.srtmegabus.fragments.CardBalanceFragment;
import com.galvolio.compaq.srtmegabus.fragments.CardDetailFragment;
import com.galvolio.compaq.srtmegabus.fragments.CubaMapFragment;
import com.galvolio.compaq.srtmegabus.fragments.MapFragment;
import com.galvolio.compaq.srtmegabus.fragments.OpcionRutaFragment;
import com.galvolio.compaq.srtmegabus.fragments.OpcionTarjetaFragment;
import com.galvolio.compaq.srtmegabus.fragments.RouteFragment;
import com.galvolio.compaq.srtmegabus.fragments.RouteQueryFragment;
import com.galvolio.compaq.srtmegabus.fragments.RutaAsociadaFragment;
import com.galvolio.compaq.srtmegabus.fragments.TroncalMapFragment;

public class MainSrtActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AlimentadorFragment.OnFragmentInteractionListener,
        RouteQueryFragment.OnStationListener,
        BalanceFragment.OnBalanceListener,
        CubaMapFragment.OnFragmentInteractionListener,
        MapFragment.OnFragmentInteractionListener,
        CardDetailFragment.OnFragmentInteractionListener,
        OpcionRutaFragment.OpcionRutaListener,
        OpcionTarjetaFragment.OpcionTarjetaListener,
        RutaAsociadaFragment.RutaAsociadaListener,
        RouteFragment.OnFragmentInteractionListener,
        CardBalanceFragment.OnFragmentInteractionListener,
        TroncalMapFragment.OnFragmentInteractionListener {

    /**
     * Both are looked up in onCreate and stay null until then, so click listeners can only be
     * attached after setContentView.
     */
    ImageButton rutasButton, consultaTarjetaButton;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The home item stacks a fresh copy that runs onCreate again, and request code 0 comes
        // back in onActivityResult. Any other item does nothing here except close the drawer.
        if (item.getItemId() == R.id.homeMegatarjeta){
            Intent i = new Intent(this, MainSrtActivity.class);
            startActivityForResult(i, 0);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the chosen item as selected in the drawer.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child closed with back ends with RESULT_CANCELED. This copy then closes too, so back
        // does not land on an older home screen. The request code is not checked.
        if (resultCode == RESULT_CANCELED){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer instead of leaving. Only with the drawer shut does it reach
        // the fragment back stack and then the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_srt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        rutasButton = (ImageButton) findViewById(R.id.rutasMegabus);
        consultaTarjetaButton = (ImageButton) findViewById(R.id.consultaTarjeta);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle turns the toolbar's navigation icon into the drawer control. Added as a
        // drawer listener, it animates with the drawer, and syncState matches the icon to the
        // drawer's state at start.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        rutasButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // Every click builds a new instance.
                OpcionRutaFragment opcionRutaFragment = new OpcionRutaFragment();
                // addToBackStack makes back undo this replace and restore the fragment the
                // container held before.
                fm.beginTransaction().
                        replace(R.id.contenedor, opcionRutaFragment)
                        .addToBackStack(null).commit();
            }
        });
        consultaTarjetaButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // Every click builds a new instance, which replaces what the container holds.
                OpcionTarjetaFragment opcionTarjetaFragment = new OpcionTarjetaFragment();
                // The same back stack rule as the route button applies, so repeated clicks on
                // either button stack one entry each.
                fm.beginTransaction().
                        replace(R.id.contenedor, opcionTarjetaFragment)
                        .addToBackStack(null).commit();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_srt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing is handled here; every action bar item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
