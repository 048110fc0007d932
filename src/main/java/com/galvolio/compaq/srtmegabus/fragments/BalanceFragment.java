package com.galvolio.compaq.srtmegabus.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.a.n;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvolio.compaq.srtmegabus.R;

public class BalanceFragment extends android.support.v4.a.i {
    private OnBalanceListener listener;
    private Button consultaButton;
    private ImageView megatarjetaImage;
    private AutoCompleteTextView numeroTarjetaInput;
    public static SharedPreferences preferences;
    private String param1, param2;

    public BalanceFragment() {
    }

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
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consulta_saldo, container, false);

        consultaButton = (Button) view.findViewById(R.id.consultaCantidadSaldo);
        megatarjetaImage = (ImageView) view.findViewById(R.id.megatarjeta);
        numeroTarjetaInput = (AutoCompleteTextView) view.findViewById(R.id.numeroTarjeta);

        preferences = k().getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
        String number = preferences.getString("SERIAL_TARJETA", "");

        megatarjetaImage.setImageDrawable(l().getDrawable(R.drawable.megatarjeta));

        String [] dataArray = new String []{number};
        
        ArrayAdapter adapter = new ArrayAdapter(j(), android.R.layout.simple_list_item_1, dataArray);
        numeroTarjetaInput.setAdapter(adapter);
        
        consultaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String tarjeta = numeroTarjetaInput.getText().toString();
                final Handler handler = new Handler();
                // El ping espera a la red, así que corre en su propio hilo y la respuesta vuelve a este
                new Thread(new Runnable() {
                    public void run() {
                        final boolean connected = !tarjeta.equals("") && hasConnection();
                        handler.post(new Runnable() {
                            public void run() {
                                if (j() == null) {
                                    return;
                                }
                                if (tarjeta.equals("")) {
                                    Toast.makeText(j(), "Por favor ingrese tarjeta", Toast.LENGTH_SHORT).show();
                                }else if(!connected){
                                    android.support.v7.app.d.a builder = new android.support.v7.app.d.a(k());
                                    builder.b("No hay conexi\u00f3n a internet.").a("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface arg0, int arg1)
                                        {}
                                    });
                                    builder.c();
                                }
                                else{
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("SERIAL_TARJETA", tarjeta);
                                    editor.commit();

                                    n fragmentManager = m();
                                    CardBalanceFragment cardBalanceFragment = new CardBalanceFragment();

                                    fragmentManager.a()
                                            .a(R.id.contenedor, cardBalanceFragment)
                                            .a((String) null)
                                            .b();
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
    public void a(Context context) {
        super.a(context);
        if (context instanceof OnBalanceListener) {
            listener = (OnBalanceListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (h() != null) {
            param1 = h().getString("param1");
            param2 = h().getString("param2");
        }
    }

    @Override
    public void c() {
        super.c();
        listener = null;
    }
    
    public interface OnBalanceListener {
    }
}
