/*
 * Robolectric tests of account creation, login and city choice. They drive the real activities
 * through their views and check results in three places: the next Intent, the shared preferences
 * and the rows of Servidor.tablas. Requests answer asynchronously, so esperar polls a condition
 * before any assertion that depends on the answer.
 */
package com.priralor.app69;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Create an account, log in and choose the city. */
public class CuentaTest extends Pruebas {

    /**
     * Builds a fresh Crear_usuario and fills it without clicking; genero is the spinner index,
     * where 0 is the unchosen prompt and 1 and 2 are real choices.
     */
    private Crear_usuario abrirCrearUsuario(String usuario, String clave, String confirmar, int genero) {
        Crear_usuario crear = Robolectric.buildActivity(Crear_usuario.class).setup().get();
        ((Spinner) crear.findViewById(R.id.spinnerGenero)).setSelection(genero);
        ((EditText) crear.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) crear.findViewById(R.id.editText_contraseña)).setText(clave);
        ((EditText) crear.findViewById(R.id.editText_confirmar_contraseña)).setText(confirmar);
        return crear;
    }

    @Test
    public void crearUsuarioGuardaLaSesionYVaACambiarCiudad() throws Exception {
        // Index 2 is expected to be stored as the sexo Hombre in the new row.
        final Crear_usuario crear = abrirCrearUsuario("pedro", "secreto", "secreto", 2);
        crear.findViewById(R.id.crear_usuario).performClick();
        // Polls because the creation request answers on another thread.
        esperar(() -> crear.isFinishing());
        assertEquals(Cambiar_ciudad.class.getName(), siguiente().getComponent().getClassName());
        assertTrue(preferencias().getBoolean("inicio_sesion", false));
        assertEquals("pedro", preferencias().getString("usuario", null));
        assertEquals("Hombre", Servidor.buscar("usuarios", "usuario", "pedro").get("sexo").getAsString());
    }

    @Test
    public void losCamposMalEscritosMuestranSuErrorYNoEnvianNada() {
        // Row count taken first, so the end of the test can show that none of the five attempts
        // inserted anything.
        int usuarios = Servidor.tablas.get("usuarios").size();
        // Empty user and mismatched passwords: a single click sets both errors.
        Crear_usuario crear = abrirCrearUsuario("", "uno", "dos", 1);
        crear.findViewById(R.id.crear_usuario).performClick();
        assertEquals(crear.getString(R.string.error_field_required), ((EditText) crear.findViewById(R.id.usuario)).getError());
        assertEquals(crear.getString(R.string.contraseñas_iguales),
                ((TextInputLayout) crear.findViewById(R.id.textInputLayout_confirmar_contraseña)).getError());

        crear = abrirCrearUsuario("ana", "", "", 1);
        crear.findViewById(R.id.crear_usuario).performClick();
        assertEquals(crear.getString(R.string.contraseña_vacia),
                ((TextInputLayout) crear.findViewById(R.id.textInputLayout_contraseña)).getError());

        // A 21-character password is rejected as too long.
        crear = abrirCrearUsuario("ana", "123456789012345678901", "123456789012345678901", 1);
        crear.findViewById(R.id.crear_usuario).performClick();
        assertEquals(crear.getString(R.string.contraseña_larga),
                ((TextInputLayout) crear.findViewById(R.id.textInputLayout_contraseña)).getError());

        // A 45-character user name gets the usuario_mas_corto error.
        crear = abrirCrearUsuario("un_nombre_de_usuario_de_cuarenta_y_cinco_letr", "clave", "clave", 1);
        crear.findViewById(R.id.crear_usuario).performClick();
        assertEquals(crear.getString(R.string.usuario_mas_corto),
                ((TextInputLayout) crear.findViewById(R.id.textInputLayout_Usuario)).getError());
        // The latest dialog is not left showing after a validation failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Valid fields but gender index 0: only a toast, and the activity stays open.
        crear = abrirCrearUsuario("ana", "clave", "clave", 0);
        crear.findViewById(R.id.crear_usuario).performClick();
        assertEquals("Escoge alguna opción de género", ShadowToast.getTextOfLatestToast());
        assertEquals(usuarios, Servidor.tablas.get("usuarios").size());
        assertFalse(crear.isFinishing());
    }

    @Test
    public void unNombreQueYaExisteNoSeCreaDeNuevo() throws Exception {
        // The user name already exists in the table; the toast names it, and the stored password
        // stays the old one.
        Crear_usuario crear = abrirCrearUsuario("laura", "otra", "otra", 1);
        crear.findViewById(R.id.crear_usuario).performClick();
        esperar(() -> "El usuario laura ya existe. Utiliza otro.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preferencias().getBoolean("inicio_sesion", false));
        assertEquals("clave123", Servidor.buscar("usuarios", "usuario", "laura").get("password").getAsString());
        // The second click runs inside conPaginaDeError and is expected to end in the errorLogin
        // toast with no dialog left showing.
        conPaginaDeError(null, () -> crear.findViewById(R.id.crear_usuario).performClick(),
                () -> crear.getString(R.string.errorLogin).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void elGeneroYElDialogoEscogenElAvatar() {
        Crear_usuario crear = abrirCrearUsuario("", "", "", 1);
        // Choosing gender index 1 alone stores a default avatar before any click.
        assertEquals("https://i.imgur.com/gltbQym.png", preferencias().getString("avatar", null));
        crear.findViewById(R.id.avatar).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A choice in the avatar dialog is marked selected, and confirmarButton then writes it to
        // the preferences.
        dialogo.findViewById(R.id.mujer_hippie).performClick();
        assertTrue(dialogo.findViewById(R.id.mujer_hippie).isSelected());
        dialogo.findViewById(R.id.confirmarButton).performClick();
        assertEquals("https://i.imgur.com/G4aflBR.png", preferencias().getString("avatar", null));

        ((Spinner) crear.findViewById(R.id.spinnerGenero)).setSelection(0);
        // With the gender back at index 0, the avatar dialog is refused with a toast.
        crear.findViewById(R.id.avatar).performClick();
        assertEquals("Selecciona una opción de género", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entrarComoInvitadoVaACambiarCiudadSinSesion() {
        // Guest entry needs no filled fields.
        Crear_usuario crear = abrirCrearUsuario("", "", "", 0);
        crear.findViewById(R.id.entrar_como_invitado).performClick();
        assertEquals(Cambiar_ciudad.class.getName(), siguiente().getComponent().getClassName());
        // The default of true makes this pass only if inicio_sesion was stored as false.
        assertFalse(preferencias().getBoolean("inicio_sesion", true));
    }

    /**
     * Unlike abrirCrearUsuario, this helper also clicks the login button.
     */
    private LoginActivity abrirLogin(String usuario, String clave) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.password)).setText(clave);
        login.findViewById(R.id.iniciar_sesion).performClick();
        return login;
    }

    @Test
    public void iniciarSesionGuardaElUsuarioSuscribeSuCanalYVaACambiarCiudad() throws Exception {
        final LoginActivity login = abrirLogin("laura", "clave123");
        // Waits until the activity finishes and a push channel named after the user exists.
        esperar(() -> login.isFinishing() && Servidor.canales().contains("laura"));
        assertEquals(Cambiar_ciudad.class.getName(), siguiente().getComponent().getClassName());
        // Login marks the row's sesion_activa as SI and copies the user's sexo and avatar into the
        // preferences.
        assertEquals("SI", Servidor.buscar("usuarios", "usuario", "laura").get("sesion_activa").getAsString());
        assertEquals("laura", preferencias().getString("usuario", null));
        assertEquals("Mujer", preferencias().getString("sexo", null));
        assertEquals("http://203.0.113.10/app69/img/avatar.png", preferencias().getString("avatar", null));
    }

    @Test
    public void unaClaveErradaOCamposVaciosNoInicianSesion() throws Exception {
        // Empty fields set errors on both inputs.
        LoginActivity login = abrirLogin("", "");
        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.usuario)).getError());
        assertEquals(login.getString(R.string.error_invalid_password), ((EditText) login.findViewById(R.id.password)).getError());

        // A wrong password gets the errorDatosLogin toast, stores no session and starts nothing.
        final LoginActivity errado = abrirLogin("laura", "otra");
        esperar(() -> errado.getString(R.string.errorDatosLogin).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preferencias().getBoolean("inicio_sesion", false));
        assertNull(siguiente());
    }

    @Test
    public void bucaramangaAbreElInicioYLasOtrasCiudadesEstanProximas() {
        // Spinner index 0 is a prompt, 2 a city not yet open, and 1 the city that starts
        // MainActivity and is saved as ciudad.
        Cambiar_ciudad ciudad = Robolectric.buildActivity(Cambiar_ciudad.class).setup().get();
        Spinner spinner = (Spinner) ciudad.findViewById(R.id.spinnerCiudad);
        ciudad.findViewById(R.id.seleccionar_ciudad).performClick();
        assertEquals("Selecciona una ciudad", ShadowToast.getTextOfLatestToast());
        spinner.setSelection(2);
        ciudad.findViewById(R.id.seleccionar_ciudad).performClick();
        assertEquals("Esta ciudad estará disponible próximamente", ShadowToast.getTextOfLatestToast());
        assertNull(siguiente());
        spinner.setSelection(1);
        ciudad.findViewById(R.id.seleccionar_ciudad).performClick();
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
        assertEquals("Bucaramanga", preferencias().getString("ciudad", null));
    }
}
