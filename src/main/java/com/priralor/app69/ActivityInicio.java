/*
 * Entry screen that routes by two flags in the "preferencias_app69" preferences. On first launch
 * it records that flag and opens the intro. On later launches it goes straight to MainActivity
 * when a session flag is set, and otherwise stays to offer login or account creation. Both buttons
 * replace this screen with the chosen activity.
 */
package com.priralor.app69;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.priralor.app69.Intro.IntroActivity;

public class ActivityInicio extends AppCompatActivity {

    private SharedPreferences preferenciasSesion;
    private boolean inicio_sesion;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_inicio);
        LinearLayout boton_iniciar_sesion = (LinearLayout)findViewById(R.id.iniciar_sesion);
        LinearLayout boton_crear_usuario = (LinearLayout)findViewById(R.id.crear_usuario);
        preferenciasSesion = getApplicationContext().getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);

        // The first-launch flag is written before the intro starts, so the intro shows only once
        // even if the user leaves it early; commit writes synchronously.
        if (!preferenciasSesion.getBoolean("inicio_primera_vez",false))
        {
            //Primera vez en la aplicacion
            preferenciasSesion.edit().putBoolean("inicio_primera_vez", true).commit();
            Intent intent = new Intent(ActivityInicio.this, IntroActivity.class);
            startActivity(intent);
        }else{
            this.inicio_sesion = preferenciasSesion.getBoolean("inicio_sesion", false);
            if (inicio_sesion){
                Intent intent_iniciarSesion = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent_iniciarSesion);
                // Finishing removes this screen from the back stack, so back from MainActivity
                // does not come here; the listeners below are still attached.
                finish();
            }
        }

        boton_iniciar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        boton_crear_usuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), Crear_usuario.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
