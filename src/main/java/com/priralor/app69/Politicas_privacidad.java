/*
 * Shows the privacy policy screen, drawing under a transparent status bar where the platform
 * allows. It closes with the same result codes as the opinion screen, from either the back arrow
 * or the back key.
 */
package com.priralor.app69;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class Politicas_privacidad extends AppCompatActivity {

    private static final int RESULT_FINALIZAR = 123;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_politicas_privacidad);

        //Barra de estado transparente
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Transparent status bar colour and these layout flags need API 21; older versions
            // keep the default bar. LAYOUT_FULLSCREEN lets content extend under the status bar,
            // and LAYOUT_STABLE keeps insets steady when system bars change.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        //Botón de volver
        ImageView boton_back = (ImageView) findViewById(R.id.volverButton);
        boton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Seteo el resultado y cierro
                setResult(RESULT_FINALIZAR);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    //Al tocar la tecla de volver
    @Override
    public void onBackPressed() {
        // Same result as the back arrow, set before the default back handling runs.
        setResult(RESULT_FINALIZAR);
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
