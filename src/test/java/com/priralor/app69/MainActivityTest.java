/*
 * Robolectric tests of MainActivity and the screens its drawer opens: the drawer header and the
 * bookings item with and without a stored session, the exit dialog on back, logging out through
 * the options menu, the feedback form, and the about and privacy screens. Each test builds real
 * activities against Servidor, which Pruebas starts before every test. esperar pumps the main
 * looper until the app's network answers have landed. siguiente removes one started intent at a
 * time, so each assertion reads the intent of the step just taken.
 */
package com.priralor.app69;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's drawer and menu, log out, and the side screens. */
public class MainActivityTest extends Pruebas {

    /**
     * Finds a drawer item by menu id, so a test can check whether it is visible or pass it to
     * onNavigationItemSelected as if it had been tapped.
     */
    private static MenuItem item(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    @Test
    public void elMenuLateralMuestraElUsuarioYAbreCadaPantalla() throws Exception {
        // The session preferences must be written before the activity is built, because setup runs
        // onCreate, which reads them to fill the header.
        conSesion();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView nombre = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nombre_usuario_nav);
        assertEquals("laura", nombre.getText().toString());
        assertTrue(item(main, R.id.reservas).isVisible());
        // The user's push channel is subscribed asynchronously after setup, so it is polled for
        // instead of asserted at once.
        esperar(() -> Servidor.canales().contains("laura"));

        // The two arrays are parallel: ids[i] is the drawer item and pantallas[i] the screen it
        // must start; for example, i = 1 pairs cambiar_ciudad with Cambiar_ciudad.
        Class<?>[] pantallas = {Opinion.class, Cambiar_ciudad.class, Acerca_nosotros.class, Politicas_privacidad.class};
        int[] ids = {R.id.opinion, R.id.cambiar_ciudad, R.id.acerca_nosotros, R.id.politicas_privacidad};
        for (int i = 0; i < ids.length; i++) {
            main.onNavigationItemSelected(item(main, ids[i]));
            // Because siguiente removes the intent it returns, each pass checks only the intent
            // that its own tap produced.
            assertEquals(pantallas[i].getName(), siguiente().getComponent().getClassName());
        }

        // Change-city is selected again, this time to follow it to the end: the list fragment
        // stays hidden while the city screen is open and is shown again when that screen's result
        // comes back.
        main.onNavigationItemSelected(item(main, R.id.cambiar_ciudad));
        // Runs what the selection posted to the main looper, so the fragment's hidden state has
        // been applied before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.fragment_lista_moteles.isHidden());
        Intent pedido = siguiente();
        Cambiar_ciudad ciudad = Robolectric.buildActivity(Cambiar_ciudad.class, pedido).setup().get();
        ((Spinner) ciudad.findViewById(R.id.spinnerCiudad)).setSelection(1);
        ciudad.findViewById(R.id.seleccionar_ciudad).performClick();
        // Robolectric does not pass results between activities by itself, so the city screen's
        // result code and data are delivered to main against the same request intent, which runs
        // main's onActivityResult.
        shadowOf(main).receiveResult(pedido, shadowOf(ciudad).getResultCode(), shadowOf(ciudad).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertFalse(main.fragment_lista_moteles.isHidden());
    }

    @Test
    public void sinSesionSeOcultanLasReservasYVolverPreguntaAntesDeSalir() {
        // Only the first-run flag is set, so the intro is skipped but no session is stored.
        preferencias().edit().putBoolean("inicio_primera_vez", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView nombre = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nombre_usuario_nav);
        assertEquals("Bienvenido a App69", nombre.getText().toString());
        assertFalse(item(main, R.id.reservas).isVisible());

        // Back on the home screen opens a confirmation instead of closing it; the activity must
        // keep running until the positive button is clicked.
        main.onBackPressed();
        AlertDialog salir = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("¿Estás seguro que deseas salir de la aplicación?", ((TextView) salir.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());
        salir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // With no session stored, the sesion options item leads to ActivityInicio rather than
        // logging out.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.sesion));
        assertEquals(ActivityInicio.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void cerrarSesionLaBorraEnElServidorYQuitaElCanal() throws Exception {
        conSesion();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        esperar(() -> Servidor.canales().contains("laura"));
        // The menu is built by hand, and create and then prepare are run in the order the
        // framework uses, so the title read afterwards reflects the stored session.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertEquals("Cerrar sesión", menu.findItem(R.id.sesion).getTitle().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.sesion));
        // Finishing the screen and removing the channel both wait on network answers, so they are
        // awaited together.
        esperar(() -> main.isFinishing() && !Servidor.canales().contains("laura"));
        assertEquals(LoginActivity.class.getName(), siguiente().getComponent().getClassName());
        // The server's users row must now mark the session as inactive.
        assertEquals("NO", Servidor.buscar("usuarios", "usuario", "laura").get("sesion_activa").getAsString());
        // The default true makes the check fail both when the flag is missing and when it is still
        // true; only a stored false passes.
        assertFalse(preferencias().getBoolean("inicio_sesion", true));
    }

    @Test
    public void laOpinionSeEnviaSinCuentaYElDialogoCierraLaPantalla() throws Exception {
        final Opinion opinion = Robolectric.buildActivity(Opinion.class).setup().get();
        ((RatingBar) opinion.findViewById(R.id.rating_opinion)).setRating(4);
        EditText texto = (EditText) opinion.findViewById(R.id.editText_comentario);
        // new char[101] holds 101 '\0' characters, each replaced by 'a', which gives a
        // 101-character comment that the form rejects as too long.
        texto.setText(new String(new char[101]).replace('\0', 'a'));
        opinion.findViewById(R.id.enviar_opinion).performClick();
        assertEquals("Acorta tu comentario", ((android.support.design.widget.TextInputLayout) opinion.findViewById(R.id.textInputLayout_comentario)).getError());

        texto.setText("Muy útil");
        // A null host sends every request to the error page, so the send fails, the error toast
        // appears and no opinion is stored.
        conPaginaDeError(null, () -> opinion.findViewById(R.id.enviar_opinion).performClick(),
                () -> "Ocurrió un error al enviar tu opinión. Inténtalo nuevamente".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Servidor.tablas.get("opiniones").isEmpty());
        // With normal routing restored, the same text is sent again and stored under the
        // no-account name, since no session was set in this test.
        opinion.findViewById(R.id.enviar_opinion).performClick();
        esperar(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("Sin cuenta", Servidor.tablas.get("opiniones").get(0).get("usuario").getAsString());
        // The rating of 4 is stored as a number and compared exactly, with a delta of 0.
        assertEquals(4.0, Servidor.tablas.get("opiniones").get(0).get("calificacion").getAsDouble(), 0);
        // The accept button of the thank-you dialog is what finishes the feedback screen.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.aceptarButton).performClick();
        assertTrue(opinion.isFinishing());
    }

    @Test
    public void acercaDeNosotrosYPoliticasSeCierranConSuControlDeVolver() {
        // Both static screens close through their own back control rather than the system back
        // button.
        Acerca_nosotros acerca = Robolectric.buildActivity(Acerca_nosotros.class).setup().get();
        acerca.findViewById(R.id.volverText).performClick();
        assertTrue(acerca.isFinishing());
        Politicas_privacidad politicas = Robolectric.buildActivity(Politicas_privacidad.class).setup().get();
        politicas.findViewById(R.id.volverButton).performClick();
        assertTrue(politicas.isFinishing());
    }
}
