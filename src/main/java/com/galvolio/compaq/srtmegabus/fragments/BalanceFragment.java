/*
 * Lets the user type a card number, offering the last saved number as the only suggestion, and
 * checks for network access when the query button is pressed. The check is a one-packet ping run
 * on a background thread. Its result is posted back to the main thread through a Handler built in
 * the click handler. An empty field shows a toast and a failed ping shows a dialog; otherwise the
 * number is saved under SERIAL_TARJETA and CardBalanceFragment replaces this screen on the back
 * stack. The host must implement OnBalanceListener.
 */
package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvolio.compaq.srtmegabus.R;

public class BalanceFragment extends Fragment {
    private OnBalanceListener listener;
    private Button consultaButton;
    private ImageView megatarjetaImage;
    private AutoCompleteTextView numeroTarjetaInput;
    /**
     * Static and reassigned in every onCreateView, so all instances share whichever preferences
     * object was set last.
     */
    public static SharedPreferences preferences;
    private String param1, param2;

    public BalanceFragment() {
    }

    /**
     * Blocks until the ping exits. Exit code 0 means a reply arrived, while a nonzero code, a
     * failed exec or an interrupted wait all yield false.
     */
    private boolean hasConnection(){
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 www.google.es");
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            return exitValue == 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consulta_saldo, container, false);

        consultaButton = (Button) view.findViewById(R.id.consultaCantidadSaldo);
        megatarjetaImage = (ImageView) view.findViewById(R.id.megatarjeta);
        numeroTarjetaInput = (AutoCompleteTextView) view.findViewById(R.id.numeroTarjeta);

        preferences = getActivity().getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
        // Empty until a number has been saved once.
        String number = preferences.getString("SERIAL_TARJETA", "");

        megatarjetaImage.setImageDrawable(getResources().getDrawable(R.drawable.megatarjeta));

        // The one-element suggestion list may hold just an empty string.
        String [] dataArray = new String []{number};
        
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, dataArray);
        numeroTarjetaInput.setAdapter(adapter);
        
        consultaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String tarjeta = numeroTarjetaInput.getText().toString();
                // Built on the main thread, so runnables posted to it run there, where views and
                // dialogs may be touched.
                final Handler handler = new Handler();
                // El ping espera a la red, así que corre en su propio hilo y la respuesta vuelve a este
                new Thread(new Runnable() {
                    public void run() {
                        // The short-circuit skips the ping for an empty field, which only needs a
                        // toast.
                        final boolean connected = !tarjeta.equals("") && hasConnection();
                        handler.post(new Runnable() {
                            public void run() {
                                // The fragment may have detached while the ping ran; with no
                                // context nothing is shown.
                                if (getContext() == null) {
                                    return;
                                }
                                if (tarjeta.equals("")) {
                                    Toast.makeText(getContext(), "Por favor ingrese tarjeta", Toast.LENGTH_SHORT).show();
                                }else if(!connected){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("No hay conexi\u00f3n a internet.").setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        // OK only dismisses the dialog.
                                        public void onClick(DialogInterface arg0, int arg1)
                                        {}
                                    });
                                    builder.show();
                                }
                                else{
                                    // commit writes synchronously, so the number is stored before
                                    // the next screen is shown.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("SERIAL_TARJETA", tarjeta);
                                    editor.commit();

                                    FragmentManager fragmentManager = getFragmentManager();
                                    CardBalanceFragment cardBalanceFragment = new CardBalanceFragment();

                                    fragmentManager.beginTransaction()
                                            .replace(R.id.contenedor, cardBalanceFragment)
                                            .addToBackStack(null)
                                            .commit();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach fails with a RuntimeException unless the host implements OnBalanceListener.
        if (context instanceof OnBalanceListener) {
            listener = (OnBalanceListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    
    /**
     * Marker interface with no methods, checked in onAttach.
     */
    public interface OnBalanceListener {
    }
}
