/*
 * Offers two card options. The balance button replaces the fragment in contenedor with
 * BalanceFragment on the back stack, and the ticket office button starts MapaPuntoVentaActivity.
 * The host activity has to implement OpcionTarjetaListener, or attaching fails.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galvolio.compaq.srtmegabus.MapaPuntoVentaActivity;
import com.galvolio.compaq.srtmegabus.R;

public class OpcionTarjetaFragment extends Fragment {

    private String firstParam;
    private String secondParam;
    private OpcionTarjetaFragment.OpcionTarjetaListener listener;
    private ImageButton ticketOfficeButton;
    private ImageButton balanceButton;


    public OpcionTarjetaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista=inflater.inflate(R.layout.fragment_opcion_tarjeta, container, false);

        // Both IDs must exist in fragment_opcion_tarjeta; otherwise findViewById returns null and
        // the setOnClickListener calls below throw.
        ticketOfficeButton=(ImageButton)vista.findViewById(R.id.taquilla);
        balanceButton=(ImageButton)vista.findViewById(R.id.consultaSaldo);

        balanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentmanager = getFragmentManager();
                BalanceFragment fr =new BalanceFragment();
                fragmentmanager.beginTransaction().replace(R.id.contenedor, fr).addToBackStack(null).commit();
            }
        });
        ticketOfficeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a separate activity rather than running a fragment transaction, so
                // contenedor and the fragment back stack are not touched.
                Intent iMapaPuntoVenta = new Intent(getActivity(), MapaPuntoVentaActivity.class);
                getActivity().startActivity(iMapaPuntoVenta);
            }
        });
        return vista;
    }
    public interface OpcionTarjetaListener {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement OpcionTarjetaListener throws a
        // RuntimeException, so every activity using this fragment must implement it.
        if (context instanceof OpcionTarjetaFragment.OpcionTarjetaListener) {
            listener = (OpcionTarjetaFragment.OpcionTarjetaListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both params stay null when getArguments() returns null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding the old host activity.
        listener = null;
    }
}
