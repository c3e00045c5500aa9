/*
 * Lets the user pick a city from the R.array.Ciudades list. Only "Bucaramanga" is accepted: it is
 * stored under "ciudad" in the shared preferences and MainActivity opens. "Medellin" and "Bogotá"
 * show a coming-soon toast, and any other entry asks for a choice. The comparisons rely on the
 * array entries matching these literals exactly, accent included.
 */
package com.priralor.app69;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

public class Cambiar_ciudad extends AppCompatActivity {
    private Spinner spinnerCiudad;
    private static final int RESULT_FINALIZAR = 123;
    /**
     * Same preferences file that the login and start screens use, so the stored city sits beside
     * the session flag and the saved user fields.
     */
    private SharedPreferences preferencias;
    private boolean inicio_sesion;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cambiar_ciudad);

        //Recuperar preferencias guardadas
        preferencias=getSharedPreferences("preferencias_app69",Context.MODE_PRIVATE);
        LinearLayout seleccionar_ciudad = (LinearLayout)findViewById(R.id.seleccionar_ciudad);
        spinnerCiudad = (Spinner) findViewById(R.id.spinnerCiudad);

        //Llenar la lista de ciudades
        ArrayAdapter<CharSequence> adapterCiudades = ArrayAdapter.createFromResource(this, R.array.Ciudades, R.layout.spinner_item);
        adapterCiudades.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCiudad.setAdapter(adapterCiudades);

        seleccionar_ciudad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // compareTo returns 0 only for an exact, case-sensitive match; for example
                // "bucaramanga" would fall through to the final else.
                if (spinnerCiudad.getSelectedItem().toString().compareTo("Bucaramanga")==0)
                {
                    //Cambiar activity y guardar prefenrencia
                    intent= new Intent(getApplicationContext(), MainActivity.class);
                    // apply writes to disk asynchronously, but later reads of the same preferences
                    // see the new value at once.
                    preferencias.edit().putString("ciudad","Bucaramanga").apply();
                    inicio_sesion=preferencias.getBoolean("inicio_sesion",false);
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();
                }else if (spinnerCiudad.getSelectedItem().toString().compareTo("Medellin")==0)
                {
                    Toast.makeText(getApplicationContext(), "Esta ciudad estará disponible próximamente", Toast.LENGTH_SHORT).show();
                }
                else if (spinnerCiudad.getSelectedItem().toString().compareTo("Bogotá")==0)
                {
                    Toast.makeText(getApplicationContext(), "Esta ciudad estará disponible próximamente", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Reached for any entry other than the three names checked above.
                    Toast.makeText(getApplicationContext(), "Selecciona una ciudad", Toast.LENGTH_SHORT).show();

                }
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
