/*
 * Shows a four-slide introduction with the AppIntro2 library and requests location and storage
 * permissions from it. When the user finishes the slides, it stores a first-run flag in private
 * shared preferences and closes; skipping closes it without storing the flag.
 */
package com.priralor.app69.Intro;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.priralor.app69.R;

public class IntroActivity extends AppIntro2{

    /**
     * Assigned in onCreate and read by onDonePressed, so it is set before any button can be
     * pressed.
     */
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Private preferences file into which onDonePressed writes the boolean key
        // inicio_primera_vez.
        preferences = getSharedPreferences("preferencias_aventurapp", Context.MODE_PRIVATE);
        //addSlide() para agregar un slide a tu introducción

        addSlide(AppIntroFragment.newInstance("Ya no debes buscar cómo llegar",
                "Te mostraremos como llegar a tu motel lo más rápido posible.",
                R.drawable.ubicacion, Color.parseColor("#6A1B9A")));
        addSlide(AppIntroFragment.newInstance("Variedad de habitaciones y temáticas",
                "¡Una diversa lista de empresas para que selecciones!",
                R.drawable.habitaciones, Color.parseColor("#096270")));
        addSlide(AppIntroFragment.newInstance("Selecciona lo mejor",
                "Observa las calificaciones y comentarios de nuestros usarios para que obtengas una mejor opción",
                R.drawable.comentarios, Color.parseColor("#096270")));
        addSlide(AppIntroFragment.newInstance("Mayoría de edad",
                "Recuerda que para utilizar los servicios de esta aplicación debes ser mayor de edad (+18)",
                R.drawable.mayor, Color.parseColor("#06789d")));

        //Personalizar funcionalidades
        setProgressButtonEnabled(true);
        setFadeAnimation();
        setVibrate(true);
        setVibrateIntensity(20);

        // The second argument names the slide at which the library makes the request; all three
        // requests use the same slide, 3.
        askForPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        askForPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
        askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Unlike onDonePressed, no preference is written here.
        finish();
    }
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // commit() writes synchronously, so the flag is stored before finish() closes the screen.
        preferences.edit().putBoolean("inicio_primera_vez", true).commit();
        finish();
    }
    @Override public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
