package com.priralor.app69;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: runs the launcher activity, ActivityInicio, in Robolectric against
 * the stand-in server, and prints what its screen shows.
 */
public class EjemploInicio extends Pruebas {
    @Test
    public void iniciar() throws Exception {
        Pruebas.preferencias().edit().putBoolean("inicio_primera_vez", true).commit();
        ActivityInicio inicio = Robolectric.buildActivity(ActivityInicio.class).setup().get();
        System.out.println("=== App69: ActivityInicio ===\n" + Pruebas.textos(inicio));
    }
}
