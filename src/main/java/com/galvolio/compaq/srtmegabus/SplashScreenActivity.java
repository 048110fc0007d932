package com.galvolio.compaq.srtmegabus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity {
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash_screen);
        //Se crea la tarea que realizara el thread
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //Se abre el activity principal
                Intent intent=new Intent().setClass(SplashScreenActivity.this, MainSrtActivity.class);
                startActivity(intent);
                //Finalizamos el contexto
                finish();
            }
        };
        // The task runs once on the Timer's own thread after 2500 ms. finish() removes the splash,
        // so back never returns to it. Leaving the splash earlier cancels it.
        timer = new Timer();
        timer.schedule(task,2500);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
