/*
 * Drives the motel detail screen and the comments screen under Robolectric, against tables held in
 * Servidor that the tests edit directly to shape each answer. abrirDetalle builds the detail
 * activity from the extras a list row passes and returns once the rooms list has an adapter.
 * abrirComentarios does the same for the comments screen and returns once either the list or the
 * empty layout shows. Tests then click views, read dialogs and toasts through Robolectric shadows,
 * and check started intents through siguiente or the rows in Servidor. Server failures come from
 * the inherited sinServidor and conPaginaDeError, each given an action and a condition to wait
 * for.
 */
package com.priralor.app69;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import com.priralor.app69.Comentarios.Activity_Comentarios;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The motel detail screen, its rating and its comments. */
public class DetalleTest extends Pruebas {

    /** The detail screen of Motel Luna, with the extras that a list's row passes. */
    static MainActivityDetalle abrirDetalle() throws Exception {
        // Every extra is a String, including the coordinates, the rating and the comment count, so
        // the activity reads the values that later assertions compare against, such as the rating
        // bar's 4.5 and the coordinates in the maps URLs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityDetalle.class)
                .putExtra("id", "1").putExtra("nombre", "Motel Luna").putExtra("direccion", "Calle 45 # 27-10")
                .putExtra("telefono1", "6076321010").putExtra("horario", "24 horas").putExtra("latitud", "7.125")
                .putExtra("longitud", "-73.118").putExtra("calificacion", "4.5").putExtra("membresia", "SI")
                .putExtra("imagen", "http://203.0.113.10/app69/img/motel.png").putExtra("cantidad_comentarios", "1");
        // setup() runs create, start and resume, so the rooms request starts here. The wait holds
        // until its answer has installed an adapter, because the tests read rows right after this
        // returns.
        final MainActivityDetalle detalle = Robolectric.buildActivity(MainActivityDetalle.class, intent).setup().get();
        esperar(() -> ((RecyclerView) detalle.findViewById(R.id.recyclerView_habitaciones)).getAdapter() != null);
        return detalle;
    }

    /**
     * Looks up the view under the given root and returns its text as a String. A wrong id or a
     * view that is not a TextView fails with an exception rather than an assertion.
     */
    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    @Test
    public void elDetalleMuestraElMotelYSusHabitacionesYUnaHabitacionAbreLaReserva() throws Exception {
        MainActivityDetalle detalle = abrirDetalle();
        assertEquals("Motel Luna", texto(detalle.getWindow().getDecorView(), R.id.nombre_motel_detalle));
        assertEquals("6076321010", texto(detalle.getWindow().getDecorView(), R.id.telefono_motel_detalle));
        assertEquals(4.5f, ((RatingBar) detalle.findViewById(R.id.ratingBar_motel_detalle)).getRating(), 0);
        // ListasTest.filas builds the rows from the adapter, so indexes 0 and 1 follow the
        // adapter's order. The first row is expected to be room 11, as the id_habitacion extra
        // below confirms.
        List<View> habitaciones = ListasTest.filas((RecyclerView) detalle.findViewById(R.id.recyclerView_habitaciones));
        assertEquals("Suite Luna", texto(habitaciones.get(0), R.id.nombre_habitacion));
        assertEquals("50000", texto(habitaciones.get(0), R.id.precio_habitacion));
        assertEquals("45000", texto(habitaciones.get(1), R.id.precio_habitacion));

        // A tap on a room starts a request, and the confirmation activity opens only after its
        // answer. That is why the test waits for a started activity instead of checking right
        // away.
        habitaciones.get(0).performClick();
        esperar(() -> shadowOf(detalle).peekNextStartedActivity() != null);
        Intent confirmar = siguiente();
        assertEquals(MainActivityConfirmar.class.getName(), confirmar.getComponent().getClassName());
        assertEquals("11", confirmar.getStringExtra("id_habitacion"));
        assertEquals("Motel Luna", confirmar.getStringExtra("nombre"));
        assertEquals("15000", confirmar.getStringExtra("hora_adicional"));
        assertEquals("NO", confirmar.getStringExtra("media_hora_adicional"));
        assertEquals("7.125", confirmar.getStringExtra("latitud_motel"));

        // Removing room 12 from the table means the tap on the second row finds no room. The
        // dialog must close and no activity may start, which the null from siguiente confirms.
        Servidor.tablas.get("habitaciones").remove(Servidor.buscar("habitaciones", "habitacion_id", "12"));
        habitaciones.get(1).performClick();
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, siguiente());
    }

    @Test
    public void laImagenSeAmpliaYElTelefonoMarcaAlMotel() throws Exception {
        MainActivityDetalle detalle = abrirDetalle();
        // The image opens a dialog holding the full-screen image view. The phone icon yields an
        // ACTION_DIAL intent, which only fills in the dialer and needs no call permission.
        detalle.findViewById(R.id.imagen_motel_detalle).performClick();
        assertTrue(ShadowAlertDialog.getLatestDialog().findViewById(R.id.imagen_pantalla_completa) != null);
        detalle.findViewById(R.id.imageView_llamar).performClick();
        Intent llamar = siguiente();
        assertEquals(Intent.ACTION_DIAL, llamar.getAction());
        assertEquals("tel:6076321010", llamar.getDataString());
    }

    @Test
    public void laRutaPideElGpsYLuegoAbreMapsOWaze() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, a tap on the route icon shows a dialog asking to turn it on
        // instead of offering the map apps.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivityDetalle detalle = abrirDetalle();
        detalle.findViewById(R.id.imageView_location).performClick();
        AlertDialog activar = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) activar.findViewById(android.R.id.message)).getText().toString().startsWith("Debes activar el GPS"));

        // Once GPS is enabled but no last known location exists, Maps gets only a destination
        // (daddr). The start point (saddr) appears only after a location is set below.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        detalle.findViewById(R.id.imageView_location).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.layout_maps).performClick();
        assertEquals("http://maps.google.com/maps?daddr=7.125,-73.118", siguiente().getDataString());
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(7.1);
        aqui.setLongitude(-73.12);
        // The same dialog offers both apps. Maps gets saddr from the last known fix and daddr from
        // the latitud and longitud extras. Waze gets only the destination, with navigate=yes.
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        detalle.findViewById(R.id.imageView_location).performClick();
        AlertDialog ruta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ruta.findViewById(R.id.layout_maps).performClick();
        assertEquals("http://maps.google.com/maps?saddr=7.1,-73.12&daddr=7.125,-73.118", siguiente().getDataString());
        ruta.findViewById(R.id.layout_waze).performClick();
        assertEquals("waze://?ll=7.125,-73.118&navigate=yes", siguiente().getDataString());
    }

    @Test
    public void elInterruptorSuscribeYQuitaElCanalDelMotel() throws Exception {
        // The notifications row shows only when a session exists. Without one it is GONE, as
        // sinSesionNoSeCalificaNiSeComenta checks.
        conSesion();
        MainActivityDetalle detalle = abrirDetalle();
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.layout_recibir_notificaciones).getVisibility());
        Switch suscribir = (Switch) detalle.findViewById(R.id.switch_boton);
        // Checking the switch subscribes to a channel named after the motel plus the _suscr
        // suffix, and stores a preference keyed by suscrito_ plus that channel. Unchecking must
        // clear both. Each assertion waits first because the subscribe call is asynchronous.
        suscribir.setChecked(true);
        esperar(() -> "Suscrito al motel Motel Luna exitosamente".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Servidor.canales().contains("Motel Luna_suscr"));
        assertTrue(preferencias().getBoolean("suscrito_Motel Luna_suscr", false));
        suscribir.setChecked(false);
        esperar(() -> !preferencias().getBoolean("suscrito_Motel Luna_suscr", true));
        assertFalse(Servidor.canales().contains("Motel Luna_suscr"));
    }

    @Test
    public void sinSesionNoSeCalificaNiSeComenta() throws Exception {
        MainActivityDetalle detalle = abrirDetalle();
        assertEquals(View.GONE, detalle.findViewById(R.id.layout_recibir_notificaciones).getVisibility());
        // Without a session, the rating icon and the comment icon each show an aviso dialog with
        // its own message, and neither starts an activity. The session menu item then opens
        // ActivityInicio.
        detalle.findViewById(R.id.imageView_rating).performClick();
        assertEquals(detalle.getString(R.string.aviso_inicio_sesion_calificacion), texto(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), R.id.textoAviso));
        detalle.findViewById(R.id.imageView_comentario).performClick();
        assertEquals(detalle.getString(R.string.aviso_inicio_sesion_comentario), texto(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), R.id.textoAviso));
        assertEquals(null, siguiente());
        detalle.onOptionsItemSelected(new RoboMenuItem(R.id.sesion));
        assertEquals(ActivityInicio.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void cadaCalificacionCuentaHastaTresYElMotelQuedaConElPromedio() throws Exception {
        conSesion();
        MainActivityDetalle detalle = abrirDetalle();
        // On each pass the remaining-ratings counter must read 3, then 2, then 1, before the test
        // rates 3 and accepts. After the third pass, a fourth tap must show the limit message.
        for (String restantes : Arrays.asList("3", "2", "1")) {
            detalle.findViewById(R.id.imageView_rating).performClick();
            AlertDialog calificar = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(restantes, texto(calificar.getWindow().getDecorView(), R.id.numero_calificaciones_restantes));
            ((RatingBar) calificar.findViewById(R.id.ratingBar_calificacion)).setRating(3);
            calificar.findViewById(R.id.aceptarButton).performClick();
        }
        // The expected end state is five rows and a motel value of 3.6. The three new ratings of 3
        // add 9. If the value is the mean of all five rows, the two earlier rows sum to 9, which
        // gives 18 / 5 = 3.6.
        esperar(() -> Servidor.tablas.get("calificaciones").size() == 5
                && Servidor.buscar("moteles", "id", "1").get("calificacion").getAsFloat() == 3.6f);
        detalle.findViewById(R.id.imageView_rating).performClick();
        AlertDialog limite = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(detalle.getString(R.string.limite_calificacion), ((TextView) limite.findViewById(android.R.id.message)).getText().toString());
    }

    private static Activity_Comentarios abrirComentarios(String id) throws Exception {
        conSesion();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Comentarios.class).putExtra("id", id);
        final Activity_Comentarios comentarios = Robolectric.buildActivity(Activity_Comentarios.class, intent).setup().get();
        // The comments screen finishes loading either with an adapter or, when the motel has no
        // comments, with the empty layout visible, so the wait accepts both outcomes.
        esperar(() -> ((RecyclerView) comentarios.findViewById(R.id.recyclerView)).getAdapter() != null
                || comentarios.findViewById(R.id.layout_sin_comentarios).getVisibility() == View.VISIBLE);
        return comentarios;
    }

    @Test
    public void conSesionElIconoAbreLosComentariosDelMotel() throws Exception {
        conSesion();
        MainActivityDetalle detalle = abrirDetalle();
        detalle.findViewById(R.id.imageView_comentario).performClick();
        Intent comentarios = siguiente();
        assertEquals(Activity_Comentarios.class.getName(), comentarios.getComponent().getClassName());
        assertEquals("1", comentarios.getStringExtra("id"));

        // Opens motel 1's comments directly. The first row's user, date and text must match the
        // single comment row in the table.
        Activity_Comentarios lista = abrirComentarios("1");
        View fila = ListasTest.filas((RecyclerView) lista.findViewById(R.id.recyclerView)).get(0);
        assertEquals("laura", texto(fila, R.id.usuario));
        assertEquals("2026/11/30 22:10", texto(fila, R.id.fecha));
        assertEquals("Muy limpio y tranquilo", texto(fila, R.id.comentario));
        RecyclerView filas = (RecyclerView) lista.findViewById(R.id.recyclerView);
        RecyclerView.Adapter antes = filas.getAdapter();
        // Calls refresh twice in a row. Once the adapter is replaced, the sleep and the idle let
        // the second load finish. The list must still hold exactly one item, so overlapping loads
        // add no duplicate rows.
        lista.onRefresh();
        lista.onRefresh();
        esperar(() -> filas.getAdapter() != antes);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, filas.getAdapter().getItemCount());
        // An error page on refresh shows the error layout and the error toast. Motel 2 has no
        // comments, so its screen shows the empty layout.
        conPaginaDeError(null, lista::onRefresh, () -> lista.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals("Ocurrió un error al cargar la información. Intenta nuevamente", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, abrirComentarios("2").findViewById(R.id.layout_sin_comentarios).getVisibility());
    }

    @Test
    public void unComentarioCortoLargoOGroseroSeRechaza() throws Exception {
        Activity_Comentarios comentarios = abrirComentarios("1");
        EditText texto = (EditText) comentarios.findViewById(R.id.editText_comentario);
        android.support.design.widget.TextInputLayout campo =
                (android.support.design.widget.TextInputLayout) comentarios.findViewById(R.id.textInputLayout_comentario);
        // Each pair holds an input and the TextInputLayout error it must produce: a three-letter
        // text is too short, the second text is too long, and the third contains a word the screen
        // refuses.
        String[][] casos = {{"bue", "Escribe un comentario mas largo."},
                {"Un comentario que pasa de cincuenta letras sin parar ni un poco", "Comentario demasiado largo."},
                {"Que lugar tan idiota", "No se permiten groserías ni insultos."}};
        for (String[] caso : casos) {
            texto.setText(caso[0]);
            comentarios.findViewById(R.id.btn_enviar_comentario).performClick();
            assertEquals(caso[1], campo.getError().toString());
        }
        // After the three rejections the comments table still holds only its original row, so no
        // rejected text reached the server.
        ShadowLooper.idleMainLooper();
        assertEquals(1, Servidor.tablas.get("comentarios").size());
    }

    @Test
    public void unBuenComentarioSeGuardaRecargaLaListaYCuentaEnElMotel() throws Exception {
        final Activity_Comentarios comentarios = abrirComentarios("2");
        ((EditText) comentarios.findViewById(R.id.editText_comentario)).setText("Excelente atención");
        // When the comment is sent with no server, the error text appears. After five seconds of
        // main-looper time it must be gone, so the message does not stay. An error page then
        // produces the same text.
        sinServidor(null, () -> comentarios.findViewById(R.id.btn_enviar_comentario).performClick(),
                () -> textos(comentarios).contains("Ha ocurrido un error al insertar tu comentario, vuelve a intentarlo."));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(textos(comentarios).contains("Ha ocurrido un error al insertar tu comentario, vuelve a intentarlo."));
        conPaginaDeError(null, () -> comentarios.findViewById(R.id.btn_enviar_comentario).performClick(),
                () -> textos(comentarios).contains("Ha ocurrido un error al insertar tu comentario, vuelve a intentarlo."));
        // A successful send must reload the list and also raise motel 2's comment count to 1. The
        // wait holds for both conditions, since they come from separate steps.
        comentarios.findViewById(R.id.btn_enviar_comentario).performClick();
        esperar(() -> ((RecyclerView) comentarios.findViewById(R.id.recyclerView)).getAdapter() != null
                && Servidor.buscar("moteles", "id", "2").get("cantidad_comentarios").getAsInt() == 1);
        View fila = ListasTest.filas((RecyclerView) comentarios.findViewById(R.id.recyclerView)).get(0);
        assertEquals("Excelente atención", texto(fila, R.id.comentario));
        assertEquals("laura", texto(fila, R.id.usuario));
        // The input field must be empty after a successful send.
        assertEquals("", ((EditText) comentarios.findViewById(R.id.editText_comentario)).getText().toString());

        // The table held one row before this test's insert, so index 1 is the new comment if
        // inserts are appended. Removing it and refreshing must bring back the empty layout.
        Servidor.tablas.get("comentarios").remove(1);
        comentarios.onRefresh();
        esperar(() -> comentarios.findViewById(R.id.layout_sin_comentarios).getVisibility() == View.VISIBLE);
    }

    @Test
    public void actualizarRecargaLasHabitacionesYLaFlechaCierra() throws Exception {
        final MainActivityDetalle detalle = abrirDetalle();
        final RecyclerView habitaciones = (RecyclerView) detalle.findViewById(R.id.recyclerView_habitaciones);
        final RecyclerView.Adapter antes = habitaciones.getAdapter();
        // A discount price on room 12 must replace that room's 45000 price in the second row after
        // the refresh, so the row shows 40000.
        Servidor.buscar("habitaciones", "habitacion_id", "12").addProperty("precio_descuento", 40000);
        detalle.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        esperar(() -> habitaciones.getAdapter() != antes);
        List<View> filas = ListasTest.filas(habitaciones);
        assertEquals(2, filas.size());
        assertEquals("40000", texto(filas.get(1), R.id.precio_habitacion));
        // An error page on refresh ends with the error toast and no dialog left showing. The home
        // arrow then finishes the activity.
        conPaginaDeError(null, () -> detalle.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)),
                () -> "Ocurrió un error al cargar la información. Intenta nuevamente".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        detalle.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(detalle.isFinishing());
    }
}
