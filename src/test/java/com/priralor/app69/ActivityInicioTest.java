/*
 * Robolectric checks of the entry screen: which activity it starts on a first run, with a saved
 * session and after the intro, and that IntroActivity closes from both its done and skip buttons.
 */
package com.priralor.app69;

import android.content.Intent;

import com.priralor.app69.Intro.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityInicioTest extends Pruebas {
    @Test
    public void primerInicioAbreLaIntroduccionYLuegoMuestraLosDosBotones() {
        Robolectric.buildActivity(ActivityInicio.class).setup();
        assertEquals(IntroActivity.class.getName(), Pruebas.siguiente().getComponent().getClassName());

        // A second start opens nothing else, so the intro is expected only on the first run.
        ActivityInicio inicio = Robolectric.buildActivity(ActivityInicio.class).setup().get();
        assertEquals(null, Pruebas.siguiente());
        assertEquals("Iniciar sesión\nCrear usuario\n", Pruebas.textos(inicio));
        inicio.findViewById(R.id.crear_usuario).performClick();
        assertEquals(Crear_usuario.class.getName(), Pruebas.siguiente().getComponent().getClassName());
        // Choosing to create a user also finishes the entry screen.
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void conSesionGuardadaVaDirectoAlInicio() {
        // Called before the activity is built, so the session is already stored when the activity
        // starts.
        Pruebas.conSesion();
        ActivityInicio inicio = Robolectric.buildActivity(ActivityInicio.class).setup().get();
        Intent siguiente = Pruebas.siguiente();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(inicio.isFinishing());
    }

    @Test
    public void laIntroduccionMuestraSusDiapositivasYTerminarLaCierra() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(textos(intro).contains("Ya no debes buscar cómo llegar"));
        // Null is passed as the current slide, and the activity is still expected to finish.
        intro.onDonePressed(null);
        assertTrue(intro.isFinishing());
        IntroActivity saltar = Robolectric.buildActivity(IntroActivity.class).setup().get();
        saltar.onSkipPressed(null);
        assertTrue(saltar.isFinishing());
    }
}
