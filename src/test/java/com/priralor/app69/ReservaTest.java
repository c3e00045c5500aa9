/*
 * Robolectric tests of the booking flow: the price controls and the checks run before booking on
 * MainActivityConfirmar, the saved booking and the push sent to the motel, the countdown in
 * NotificationService and the BroadcastReceiver that reopens MainActivity, the arrival, cancel and
 * time-up dialogs on MainActivity, and the bookings fragment. Tests change rows returned by
 * Servidor.buscar in place to set up a case, then read the same rows again to see what the app
 * wrote, polling with esperar while the answers come in on other threads. sinServidor and
 * conPaginaDeError reroute every host, or only the time host, to simulate a network failure or an
 * error page.
 */
package com.priralor.app69;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priralor.app69.Service.BroadcastReceiver;
import com.priralor.app69.Service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a room, the countdown, arrival / cancel / time-up, and my bookings. */
public class ReservaTest extends Pruebas {

    /**
     * A location near the seeded motels, close enough that a booking passes the distance check;
     * the point used in sinSesionSinUbicacionOLejosNoSeReserva is far enough away to trigger the
     * distance notice.
     */
    private static final double[] CENTRO = {7.12, -73.12};

    /**
     * Sets only the GPS provider's last known location; tests that skip this leave no location,
     * which the booking screen answers with its turn-on-GPS toast.
     */
    private static void ubicacion(double[] punto) {
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(punto[0]);
        aqui.setLongitude(punto[1]);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
    }

    /** The booking screen of a seeded room, with the extras that the detail screen passes. */
    private static MainActivityConfirmar abrirConfirmar(String habitacionId) {
        // The intent's extras are built from the seeded room row and its motel, with every value
        // passed as a string.
        JsonObject h = Servidor.buscar("habitaciones", "habitacion_id", habitacionId);
        JsonObject motel = Servidor.buscar("moteles", "id", h.get("motel_id").getAsString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityConfirmar.class);
        // Each pair is {extra key, room column}, and the names can differ: for example,
        // hora_adicional is read from the horas_adicional column.
        String[][] extras = {{"id_motel", "motel_id"}, {"id_habitacion", "habitacion_id"}, {"tipo_habitacion", "tipo_habitacion"},
                {"nombre_habitacion", "nombre_habitacion"}, {"precio_habitacion", "precio"}, {"precio_habitacion_descuento", "precio_descuento"},
                {"numero_personas", "numero_personas"}, {"persona_adicional", "persona_adicional"}, {"turco_jacuzzi", "turco_jacuzzi"},
                {"horas", "horas"}, {"hora_adicional", "horas_adicional"}, {"media_hora_adicional", "media_hora_adicional"},
                {"imagen", "imagen_habitacion"}, {"cantidad_disponible", "cantidad_disponible"}, {"servicios", "servicios"}};
        for (String[] extra : extras) {
            intent.putExtra(extra[0], h.get(extra[1]).getAsString());
        }
        intent.putExtra("nombre", motel.get("nombre").getAsString()).putExtra("latitud_motel", motel.get("latitud").getAsString())
                .putExtra("longitud_motel", motel.get("longitud").getAsString());
        // setup takes the screen through create, start and resume, so the room's details are on
        // screen before any click.
        return Robolectric.buildActivity(MainActivityConfirmar.class, intent).setup().get();
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** The latest dialog on screen that holds the view, or null: the lists' progress dialogs come and go beside it. */
    private static Dialog dialogo(int id) {
        // Searches from the newest dialog down and skips closed ones, so a dialog that was
        // dismissed, or a progress dialog shown meanwhile, is never matched.
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            if (dialogos.get(i).isShowing() && dialogos.get(i).findViewById(id) != null) {
                return dialogos.get(i);
            }
        }
        return null;
    }

    /**
     * Reads the notice text from the newest notice dialog; this assumes one is showing, since
     * dialogo returns null otherwise.
     */
    private static String aviso() {
        return texto(dialogo(R.id.textoAviso).getWindow().getDecorView(), R.id.textoAviso);
    }

    private static boolean dialogoCon(int id) {
        return dialogo(id) != null;
    }

    /**
     * Gives the time a number of minutes ago, to the minute; a negative count gives a future time,
     * so hace(-25) is 25 minutes ahead. Comparisons with hace(0) therefore depend on the app
     * writing its timestamp within the same minute.
     */
    private static String hace(int minutos) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - minutos * 60000L));
    }

    private static JsonObject laura() {
        return Servidor.buscar("usuarios", "usuario", "laura");
    }

    @Test
    public void reservarGuardaLaReservaDescuentaLaHabitacionAvisaAlMotelYEmpiezaLaCuenta() throws Exception {
        conSesion();
        ubicacion(CENTRO);
        MainActivityConfirmar confirmar = abrirConfirmar("11");
        // One extra person and one extra hour: 50000 + 10000 + 15000 = 75000, using the rates
        // worked out in losControlesCambianElTotalHastaSusLimites.
        confirmar.findViewById(R.id.boton_mas_persona_adicional).performClick();
        confirmar.findViewById(R.id.boton_mas_hora_adicional).performClick();
        assertEquals("75000", texto(confirmar.getWindow().getDecorView(), R.id.total_cuenta));

        confirmar.findViewById(R.id.confirmar_reserva).performClick();
        // Confirming only opens the dialog; the booking is sent by that dialog's reservar button.
        esperar(() -> dialogoCon(R.id.reservarButton));
        // The first attempt runs with every host unreachable, so only the error text appears and
        // no booking row is written.
        sinServidor(null, () -> dialogo(R.id.reservarButton).findViewById(R.id.reservarButton).performClick(),
                () -> textos(confirmar).contains("Ha ocurrido un error al agregar la reserva, vuelve a intentarlo."));
        assertTrue(Servidor.tablas.get("reservas").isEmpty());
        // Takes one started-service intent off the queue, so the intent read after the successful
        // booking is its countdown.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        confirmar.findViewById(R.id.confirmar_reserva).performClick();
        esperar(() -> dialogoCon(R.id.reservarButton));
        dialogo(R.id.reservarButton).findViewById(R.id.reservarButton).performClick();
        // Waits for all the effects together: the code dialog, exactly one push, the user marked
        // as having an active booking, and one fewer room free, which brings the count to 1.
        esperar(() -> dialogoCon(R.id.aceptarButtonCodigo) && Servidor.pushes.size() == 1
                && "SI".equals(laura().get("reserva_activa").getAsString())
                && Servidor.buscar("habitaciones", "habitacion_id", "11").get("cantidad_disponible").getAsInt() == 1);

        JsonObject reserva = Servidor.tablas.get("reservas").get(0);
        String codigo = texto(dialogo(R.id.codigo_reserva).getWindow().getDecorView(), R.id.codigo_reserva);
        // The code shown to the user must match both the stored booking and the one saved locally
        // for the arrival and cancel steps.
        assertEquals(codigo, reserva.get("numero_reserva").getAsString());
        assertEquals(codigo, preferencias().getString("ultimo_codigo_reserva", null));
        assertEquals(75000, reserva.get("total_cuenta").getAsInt());
        assertEquals(4, reserva.get("total_horas").getAsInt());
        assertEquals("Esperando", reserva.get("estado_servicio").getAsString());
        assertEquals("Motel Luna", Servidor.pushes.get(0).get("canal"));
        assertEquals("Hay una nueva reserva. El cliente llegará aproximadamente en 30 minutos.", Servidor.pushes.get(0).get("alerta"));
        // The booking starts the countdown service with the arrival time in minutes, 30, the same
        // figure the push to the motel gives.
        Intent cuenta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), cuenta.getComponent().getClassName());
        assertEquals("Empezar servicio", cuenta.getAction());
        assertEquals("30", cuenta.getStringExtra("tiempo"));

        // The active-booking flag is cleared again so that a second booking passes that check;
        // with the time host answering an error page, the booking is still stored as a second row.
        laura().addProperty("reserva_activa", "NO");
        confirmar.findViewById(R.id.confirmar_reserva).performClick();
        esperar(() -> dialogoCon(R.id.reservarButton));
        conPaginaDeError("www.timeapi.org", () -> dialogo(R.id.reservarButton).findViewById(R.id.reservarButton).performClick(),
                () -> Servidor.tablas.get("reservas").size() == 2);
    }

    @Test
    public void losControlesCambianElTotalHastaSusLimites() {
        MainActivityConfirmar suite = abrirConfirmar("11");
        View pantalla = suite.getWindow().getDecorView();
        assertEquals("DISPONIBLE", texto(pantalla, R.id.estado_habitacion));
        assertEquals(View.GONE, suite.findViewById(R.id.layout_mediahora_adicional).getVisibility());
        // Seven taps, but the extra-person count stops at 5; in the same way, thirteen hour taps
        // stop at 12 below.
        for (int i = 0; i < 7; i++) {
            suite.findViewById(R.id.boton_mas_persona_adicional).performClick();
        }
        assertEquals("5", texto(pantalla, R.id.num_persona_adicional));
        for (int i = 0; i < 13; i++) {
            suite.findViewById(R.id.boton_mas_hora_adicional).performClick();
        }
        assertEquals("12", texto(pantalla, R.id.num_hora_adicional));
        // The suite costs 50000 + 5 × 10000 + 12 × 15000 = 280000; removing one person brings this
        // to 270000.
        assertEquals(String.valueOf(50000 + 5 * 10000 + 12 * 15000), texto(pantalla, R.id.total_cuenta));
        suite.findViewById(R.id.boton_menos_persona_adicional).performClick();
        assertEquals(String.valueOf(50000 + 4 * 10000 + 12 * 15000), texto(pantalla, R.id.total_cuenta));

        // The single room shows as occupied and uses half-hour steps instead of hours.
        MainActivityConfirmar sencilla = abrirConfirmar("12");
        pantalla = sencilla.getWindow().getDecorView();
        assertEquals("OCUPADA", texto(pantalla, R.id.estado_habitacion));
        assertEquals(View.GONE, sencilla.findViewById(R.id.layout_hora_adicional).getVisibility());
        // Minus at zero leaves the count at zero, so after one plus the total is 45000 + 8000 =
        // 53000.
        sencilla.findViewById(R.id.boton_menos_mediahora_adicional).performClick();
        sencilla.findViewById(R.id.boton_mas_mediahora_adicional).performClick();
        assertEquals(String.valueOf(45000 + 8000), texto(pantalla, R.id.total_cuenta));
    }

    @Test
    public void sinSesionSinUbicacionOLejosNoSeReserva() throws Exception {
        MainActivityConfirmar confirmar = abrirConfirmar("11");
        confirmar.findViewById(R.id.confirmar_reserva).performClick();
        // The checks run in order: no session first gives the login notice.
        assertEquals(confirmar.getString(R.string.aviso_login), aviso());

        conSesion();
        confirmar.findViewById(R.id.confirmar_reserva).performClick();
        // With a session but no known location, the booking stops at the GPS toast.
        assertEquals("Activa el GPS de tu celular para calcular tu tiempo de llegada.", ShadowToast.getTextOfLatestToast());

        ubicacion(new double[]{6.25, -75.56});
        confirmar.findViewById(R.id.confirmar_reserva).performClick();
        // A location far from the motel gives the distance notice.
        assertEquals(confirmar.getString(R.string.aviso_distancia), aviso());
        // Lets anything the click posted run before checking that no booking was written.
        ShadowLooper.idleMainLooper();
        assertTrue(Servidor.tablas.get("reservas").isEmpty());
    }

    @Test
    public void unaHabitacionOcupadaUnaReservaActivaOUnBaneoRecienteNoDejanReservar() throws Exception {
        conSesion();
        ubicacion(CENTRO);
        final MainActivityConfirmar ocupada = abrirConfirmar("12");
        ocupada.findViewById(R.id.confirmar_reserva).performClick();
        // Room 12 is occupied, so the server's availability answer stops the booking.
        esperar(() -> dialogoCon(R.id.textoAviso) && "La habitación ya no está disponible.".equals(aviso()));

        laura().addProperty("reserva_activa", "SI");
        final MainActivityConfirmar activa = abrirConfirmar("11");
        activa.findViewById(R.id.confirmar_reserva).performClick();
        // A user whose row is flagged as having an active booking is refused.
        esperar(() -> dialogoCon(R.id.textoAviso) && activa.getString(R.string.aviso_reserva_activa).equals(aviso()));

        laura().addProperty("reserva_activa", "NO");
        // A ban set 5 minutes ago is still under the ten-minute limit, so the ban notice appears.
        laura().addProperty("fecha_hora_baneado", hace(5));
        activa.findViewById(R.id.confirmar_reserva).performClick();
        esperar(() -> dialogoCon(R.id.textoAviso) && activa.getString(R.string.aviso_baneo).equals(aviso()));
        // The old notice is dismissed so it cannot satisfy the next wait; dialogo skips dialogs
        // that are no longer showing.
        dialogo(R.id.textoAviso).dismiss();
        final MainActivityConfirmar sinReloj = abrirConfirmar("11");
        // Even with the time host unreachable, the recent ban is still enforced.
        sinServidor("www.timeapi.org", () -> sinReloj.findViewById(R.id.confirmar_reserva).performClick(),
                () -> dialogoCon(R.id.textoAviso) && sinReloj.getString(R.string.aviso_baneo).equals(aviso()));
    }

    @Test
    public void unBaneoDeMasDeDiezMinutosSeLevantaYSeSigueConLaReserva() throws Exception {
        conSesion();
        ubicacion(CENTRO);
        // A ban from 20 minutes ago is older than ten minutes, so the app clears it on the server
        // and goes on to the booking dialog.
        laura().addProperty("fecha_hora_baneado", hace(20));
        MainActivityConfirmar confirmar = abrirConfirmar("11");
        confirmar.findViewById(R.id.confirmar_reserva).performClick();
        esperar(() -> dialogoCon(R.id.reservarButton));
        assertEquals("NO", laura().get("fecha_hora_baneado").getAsString());
    }

    @Test
    public void laCuentaRegresivaMuestraSusAccionesYUnaNuevaOrdenLaTermina() throws Exception {
        // A two-minute countdown, the same action and extra that a booking sends.
        Intent empezar = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
                .setAction("Empezar servicio").putExtra("tiempo", "2");
        ServiceController<NotificationService> servicio = Robolectric.buildService(NotificationService.class, empezar).create();
        servicio.startCommand(0, 1);
        esperar(() -> shadowOf(servicio.get()).getLastForegroundNotification() != null);
        Notification notificacion = shadowOf(servicio.get()).getLastForegroundNotification();
        // The foreground notification's title shows the minutes left, and its actions come in
        // order: cancel first, then arrived.
        assertEquals("2 minutos para llegar", shadowOf(notificacion).getContentTitle().toString());
        assertEquals("Cancelar", notificacion.actions[0].title.toString());
        assertEquals("Llegué", notificacion.actions[1].title.toString());

        // A later start command with the ELIMINAR extra ends the countdown and takes the service
        // out of the foreground.
        servicio.withIntent(new Intent(RuntimeEnvironment.getApplication(), NotificationService.class).putExtra("ELIMINAR", true))
                .startCommand(0, 2);
        assertTrue(shadowOf(servicio.get()).isForegroundStopped());
    }

    @Test
    public void alAcabarseElTiempoSeAbreElInicioConElAviso() throws Exception {
        // With zero minutes the time is already up, so the service goes straight to opening
        // MainActivity.
        Intent empezar = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
                .setAction("Empezar servicio").putExtra("tiempo", "0");
        Robolectric.buildService(NotificationService.class, empezar).create().startCommand(0, 1);
        // peek leaves the intent queued, so siguiente can take it on the next line.
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent inicio = siguiente();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        assertEquals("SI", inicio.getStringExtra("tiempo_acabado"));

        // The receiver opens the app only for SI, and it adds FLAG_ACTIVITY_NEW_TASK because it
        // starts an activity from a context that is not an activity.
        new BroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("tiempo_acabado", "SI"));
        Intent abierto = siguiente();
        assertEquals("SI", abierto.getStringExtra("tiempo_acabado"));
        assertTrue((abierto.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Any other value starts nothing, so the queue stays empty.
        new BroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("tiempo_acabado", "NO"));
        assertNull(siguiente());
    }

    /** A booking of Motel Luna's suite in progress, as MainActivityConfirmar leaves it. */
    private static void reservaEnCurso() {
        // Writes the preferences that the booking screen leaves behind: code, room and motel name.
        conSesion();
        preferencias().edit().putString("ultimo_codigo_reserva", "ABC12").putString("ultima_habitacion_id", "11")
                .putString("nombre_motel", "Motel Luna").commit();
        JsonObject reserva = new JsonObject();
        for (String[] kv : new String[][]{{"numero_reserva", "ABC12"}, {"usuario", "laura"}, {"motel_id", "1"},
                {"nombre_motel", "Motel Luna"}, {"nombre_habitacion", "Suite Luna"}, {"fecha_reserva", "2026/12/17"},
                {"hora_reserva", "21:00"}, {"hora_llegada", "Pendiente"}, {"estado_servicio", "Esperando"}}) {
            reserva.addProperty(kv[0], kv[1]);
        }
        // The total is stored as a number rather than a string, as in the rows the booking screen
        // writes.
        reserva.addProperty("total_cuenta", 50000);
        Servidor.tablas.get("reservas").add(reserva);
        // The user is marked as having an active booking and the room count is set to 1, so a
        // cancel can be checked by the count going back to 2.
        laura().addProperty("reserva_activa", "SI");
        Servidor.buscar("habitaciones", "habitacion_id", "11").addProperty("cantidad_disponible", 1);
    }

    private static MainActivity abrirMain(String accion, String extra) {
        // Opens MainActivity with the given action and its matching extra set to SI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(accion).putExtra(extra, "SI");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String ultimoServicio() {
        // Returns which control extra the next started service intent carries; it expects that a
        // service was started.
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return servicio.hasExtra("ELIMINAR") ? "ELIMINAR" : servicio.hasExtra("ACEPTAR") ? "ACEPTAR" : "";
    }

    @Test
    public void cancelarBaneaDevuelveLaHabitacionYMisReservasMuestranLosMinutos() throws Exception {
        reservaEnCurso();
        MainActivity main = abrirMain("CANCELAR", "cancelado");
        // The cancel action first asks for confirmation; nothing changes until accept is clicked.
        assertEquals(main.getString(R.string.cancelar), aviso());
        dialogo(R.id.aceptarButton).findViewById(R.id.aceptarButton).performClick();
        JsonObject reserva = Servidor.tablas.get("reservas").get(0);
        // Cancelling marks the row as cancelled, notifies the motel, clears the active flag, sets
        // a ban, returns the room and shows the ban notice; all of this is awaited together.
        esperar(() -> "Cancelado".equals(reserva.get("estado_servicio").getAsString()) && Servidor.pushes.size() == 1
                && "NO".equals(laura().get("reserva_activa").getAsString()) && !"NO".equals(laura().get("fecha_hora_baneado").getAsString())
                && Servidor.buscar("habitaciones", "habitacion_id", "11").get("cantidad_disponible").getAsInt() == 2
                && aviso().startsWith("No podrás realizar una nueva reserva"));
        assertEquals(hace(0), laura().get("fecha_hora_baneado").getAsString());
        assertEquals("Motel Luna", Servidor.pushes.get(0).get("canal"));
        assertEquals("El usuario ha cancelado la reserva ABC12", Servidor.pushes.get(0).get("alerta"));
        // The countdown service is told to stop.
        assertEquals("ELIMINAR", ultimoServicio());

        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.reservas));
        View reservas = main.fragment_reservas.getView();
        // The bookings fragment loads its parts asynchronously, so the wait covers the view, the
        // ban card and the list's adapter.
        esperar(() -> main.fragment_reservas.getView() != null
                && main.fragment_reservas.getView().findViewById(R.id.cardview_baneado).getVisibility() == View.VISIBLE
                && ((RecyclerView) main.fragment_reservas.getView().findViewById(R.id.recyclerView)).getAdapter() != null);
        View tarjeta = main.fragment_reservas.getView();
        assertEquals("BANEADO", texto(tarjeta, R.id.estado_usuario));
        String minutos = texto(tarjeta, R.id.minutos_restantes_baneo);
        // Either value is accepted, because a minute boundary may pass between the cancel and the
        // reading.
        assertTrue(minutos, minutos.equals("10 minutos") || minutos.equals("9 minutos"));
        View fila = ListasTest.filas((RecyclerView) tarjeta.findViewById(R.id.recyclerView)).get(0);
        assertEquals("Cancelado", texto(fila, R.id.estado_reserva));
        // A cancelled booking's status is drawn in its own color.
        assertEquals(Color.parseColor("#FF3D00"), ((TextView) fila.findViewById(R.id.estado_reserva)).getCurrentTextColor());
    }

    @Test
    public void llegarMuestraElCodigoGuardaLaHoraYAvisaAlMotel() throws Exception {
        reservaEnCurso();
        abrirMain("ACEPTAR", "aceptado");
        // The arrival dialog shows the code saved in the preferences.
        assertEquals("ABC12", texto(dialogo(R.id.codigo_reserva_confirmar).getWindow().getDecorView(), R.id.codigo_reserva_confirmar));
        dialogo(R.id.aceptarButton).findViewById(R.id.aceptarButton).performClick();
        JsonObject reserva = Servidor.tablas.get("reservas").get(0);
        esperar(() -> Servidor.pushes.size() == 1);
        // Arrival records the current time as the arrival time and keeps the status as waiting.
        assertEquals(hace(0), reserva.get("hora_llegada").getAsString());
        assertEquals("Esperando", reserva.get("estado_servicio").getAsString());
        assertEquals("El usuario de la reserva ABC12 ha llegado.", Servidor.pushes.get(0).get("alerta"));
        // The countdown service is told that the user arrived.
        assertEquals("ACEPTAR", ultimoServicio());
    }

    @Test
    public void conElTiempoAcabadoContinuarSigueConTiempoAdicional() throws Exception {
        reservaEnCurso();
        abrirMain("TIEMPO_ACABADO", "tiempo_acabado");
        dialogo(R.id.aceptarButton).findViewById(R.id.aceptarButton).performClick();
        JsonObject reserva = Servidor.tablas.get("reservas").get(0);
        // Continuing after the time is up flags the booking as over time, keeps it waiting and
        // sets no ban.
        esperar(() -> reserva.has("tiempo_agotado") && Servidor.pushes.size() == 1);
        assertEquals("SI", reserva.get("tiempo_agotado").getAsString());
        assertEquals("Esperando", reserva.get("estado_servicio").getAsString());
        assertEquals("NO", laura().get("fecha_hora_baneado").getAsString());
    }

    @Test
    public void conElTiempoAcabadoSinRespuestaEn30SegundosSeCancelaConBaneo() throws Exception {
        reservaEnCurso();
        abrirMain("TIEMPO_ACABADO", "tiempo_acabado");
        TextView restante = (TextView) dialogo(R.id.tiempoRestante).findViewById(R.id.tiempoRestante);
        // The dialog counts down on the main looper, so simulated time moves it without waiting;
        // after 10 seconds it shows 19.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("19", restante.getText().toString());
        // Another 21 seconds takes the total past 30 with no answer, which cancels the booking
        // with a ban.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        JsonObject reserva = Servidor.tablas.get("reservas").get(0);
        esperar(() -> "Cancelado".equals(reserva.get("estado_servicio").getAsString())
                && Servidor.buscar("habitaciones", "habitacion_id", "11").get("cantidad_disponible").getAsInt() == 2);
        // The ban timestamp is written by a separate request, so it is awaited on its own.
        esperar(() -> !"NO".equals(laura().get("fecha_hora_baneado").getAsString()));
    }

    @Test
    public void alIniciarSeLevantaUnBaneoDeMasDeDiezMinutosSinAvisarOtraVezAlMotel() throws Exception {
        conSesion();
        // A ban from 15 minutes ago is lifted when the home screen starts.
        laura().addProperty("fecha_hora_baneado", hace(15));
        Robolectric.buildActivity(MainActivity.class).setup();
        esperar(() -> "NO".equals(laura().get("fecha_hora_baneado").getAsString()));
        // Waits 3 more seconds to show that lifting the ban sends no push to the motel.
        long despues = System.currentTimeMillis() + 3000;
        esperar(() -> System.currentTimeMillis() > despues);
        assertTrue(Servidor.pushes.isEmpty());

        laura().addProperty("fecha_hora_baneado", hace(15));
        // The ban is lifted on start even when the time host can't be reached.
        sinServidor("www.timeapi.org", () -> Robolectric.buildActivity(MainActivity.class).setup(),
                () -> "NO".equals(laura().get("fecha_hora_baneado").getAsString()));
    }

    @Test
    public void misReservasMuestranElServicioActivoOLaListaVacia() throws Exception {
        reservaEnCurso();
        // A last-booking time 25 minutes ahead makes the fragment show an active service with the
        // minutes left.
        laura().addProperty("tiempo_ultima_reserva", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(System.currentTimeMillis() + 25 * 60000L)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.reservas));
        esperar(() -> main.fragment_reservas.getView() != null
                && "SERVICIO ACTIVO".equals(texto(main.fragment_reservas.getView(), R.id.estado_usuario)));
        String minutos = texto(main.fragment_reservas.getView(), R.id.minutos_restantes_baneo);
        // Either count is accepted, because the minute may turn between writing the value and
        // reading it.
        assertTrue(minutos, minutos.equals("24 minutos") || minutos.equals("25 minutos"));
        View fila = ListasTest.filas((RecyclerView) main.fragment_reservas.getView().findViewById(R.id.recyclerView)).get(0);
        // A booking that is still waiting is drawn in its own color.
        assertEquals(Color.parseColor("#7E57C2"), ((TextView) fila.findViewById(R.id.estado_reserva)).getCurrentTextColor());

        // A last-booking time in the past with no booking row: refreshing clears both user flags
        // and shows the empty-list layout.
        laura().addProperty("tiempo_ultima_reserva", hace(5));
        JsonObject reserva = Servidor.tablas.get("reservas").remove(0);
        main.fragment_reservas.getView().findViewById(R.id.actualizar_estado_ban).performClick();
        esperar(() -> "NO".equals(laura().get("tiempo_ultima_reserva").getAsString())
                && main.fragment_reservas.getView().findViewById(R.id.layout_no_reservas).getVisibility() == View.VISIBLE);
        assertEquals("NO", laura().get("reserva_activa").getAsString());

        // With the row put back, refreshing shows the list again with one booking.
        Servidor.tablas.get("reservas").add(reserva);
        main.fragment_reservas.getView().findViewById(R.id.actualizar_estado_ban).performClick();
        RecyclerView lista = (RecyclerView) main.fragment_reservas.getView().findViewById(R.id.recyclerView);
        esperar(() -> main.fragment_reservas.getView().findViewById(R.id.layout_no_reservas).getVisibility() == View.GONE
                && lista.getAdapter().getItemCount() == 1);

        // An error page on the refresh menu item shows the fragment's error layout.
        conPaginaDeError(null, () -> main.fragment_reservas.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)),
                () -> main.fragment_reservas.getView().findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        // Clears earlier toasts, so the wait below can be met only by the toast from this click.
        ShadowToast.reset();
        conPaginaDeError(null, main.fragment_reservas.getView().findViewById(R.id.actualizar_estado_ban)::performClick,
                () -> "Revisa tu conexión a internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void misReservasMuestranElBaneoEnRojoConOSinRelojYAvisanAlLevantarlo() throws Exception {
        reservaEnCurso();
        // 25 minutes ahead, so the fragment starts in the active-service state.
        laura().addProperty("tiempo_ultima_reserva", hace(-25));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.reservas));
        esperar(() -> main.fragment_reservas.getView() != null
                && "SERVICIO ACTIVO".equals(texto(main.fragment_reservas.getView(), R.id.estado_usuario)));
        View actualizar = main.fragment_reservas.getView().findViewById(R.id.actualizar_estado_ban);
        TextView estado = (TextView) main.fragment_reservas.getView().findViewById(R.id.estado_usuario);
        // The red used for cancelled bookings is also the color of the banned status.
        int rojo = main.getResources().getColor(R.color.color_estado_cancelado);

        laura().addProperty("tiempo_ultima_reserva", "NO");
        // With no active service and a ban set now, refreshing shows the user as banned in red.
        laura().addProperty("fecha_hora_baneado", hace(0));
        actualizar.performClick();
        esperar(() -> "BANEADO".equals(estado.getText().toString()) && estado.getCurrentTextColor() == rojo);

        laura().addProperty("tiempo_ultima_reserva", hace(-25));
        actualizar.performClick();
        esperar(() -> "SERVICIO ACTIVO".equals(estado.getText().toString()));
        laura().addProperty("tiempo_ultima_reserva", "NO");
        // The ban is still shown in red when the time host can't be reached.
        sinServidor("www.timeapi.org", actualizar::performClick,
                () -> "BANEADO".equals(estado.getText().toString()) && estado.getCurrentTextColor() == rojo);

        // A ban from 15 minutes ago is lifted on refresh; the notice that says so has no back
        // button, and the column is cleared on the server.
        laura().addProperty("fecha_hora_baneado", hace(15));
        actualizar.performClick();
        esperar(() -> dialogoCon(R.id.textoAviso) && "Ya puedes realizar una nueva reserva".equals(aviso()));
        assertEquals(View.GONE, dialogo(R.id.textoAviso).findViewById(R.id.volverButton).getVisibility());
        assertEquals("NO", laura().get("fecha_hora_baneado").getAsString());

        laura().addProperty("fecha_hora_baneado", hace(0));
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity otra = pantalla.get();
        // A new home screen with a fresh ban opens the bookings while the time host is unreachable
        // and still shows the ban with its minutes.
        sinServidor("www.timeapi.org", () -> otra.onNavigationItemSelected(((android.support.design.widget.NavigationView) otra.findViewById(R.id.nav_view)).getMenu().findItem(R.id.reservas)),
                () -> otra.fragment_reservas.getView() != null && "BANEADO".equals(texto(otra.fragment_reservas.getView(), R.id.estado_usuario))
                        && texto(otra.fragment_reservas.getView(), R.id.minutos_restantes_baneo).endsWith("minutos"));
        // The refresh is clicked and the screen is destroyed before the server may answer; the
        // check in Pruebas' @After then fails the test if handling that late answer threw on any
        // thread.
        respuestaTrasCerrar(pantalla, otra.fragment_reservas.getView().findViewById(R.id.actualizar_estado_ban)::performClick);
    }
}
