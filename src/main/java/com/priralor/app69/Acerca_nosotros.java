/*
 * Shows the about screen with a transparent status bar and closes it on a tap of the back text or
 * the back key, setting a result for the caller both times.
 */
package com.priralor.app69;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class Acerca_nosotros extends AppCompatActivity {
    private static final int RESULT_FINALIZAR = 123;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);

        //CAMBIO DE COLOR DE LA BARRA DE NOTIFICACIONES
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later these layout flags let the content extend under the status
            // bar, so the transparent color below shows the layout behind it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        TextView textViewBack =(TextView)findViewById(R.id.volverText);
        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each setResult call replaces the one before, so the caller receives RESULT_OK
                // rather than RESULT_FINALIZAR.
                setResult(RESULT_FINALIZAR);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed(){
        setResult(RESULT_FINALIZAR);
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
