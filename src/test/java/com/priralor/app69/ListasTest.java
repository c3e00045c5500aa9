/*
 * Exercises the main activity's motel lists under Robolectric: the rating list, the price list
 * with its budget dialog, the distance list and the services filter. abrir writes the first-run
 * preference, builds MainActivity and waits for the rating fragment's adapter. For any other menu
 * item, it then selects that item through the navigation drawer. Rows are read by binding the
 * list's own adapter into fresh holders through filas, nombres and reusada, never through the
 * RecyclerView's layout. Shared static checks cover non-member taps, failed member taps, stale
 * logos and logging out, and DetalleTest also calls filas. Server failures come from the inherited
 * sinServidor and conPaginaDeError.
 */
package com.priralor.app69;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Servidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The motel lists: by rating, price, distance and services; search, refresh and opening a motel. */
public class ListasTest extends Pruebas {

    /** The rows that a list's own adapter makes, each as the texts it shows. */
    static List<View> filas(RecyclerView lista) {
        // Creates one holder per position with view type 0 and binds it, so every row exists even
        // if it would be off screen. The holders are never attached to the list. An empty adapter
        // gives an empty list, and a null adapter throws.
        List<View> filas = new ArrayList<>();
        RecyclerView.Adapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets its own new holder, so views returned earlier keep their bindings
            // and their click listeners.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(lista, 0);
            adapter.bindViewHolder(holder, i);
            filas.add(holder.itemView);
        }
        return filas;
    }

    /**
     * Reads each row's motel name in adapter order. A list whose rows lack nombre_motel makes this
     * throw.
     */
    static List<String> nombres(RecyclerView lista) {
        List<String> nombres = new ArrayList<>();
        for (View fila : filas(lista)) {
            nombres.add(((TextView) fila.findViewById(R.id.nombre_motel)).getText().toString());
        }
        return nombres;
    }

    private static RecyclerView lista(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    private static MainActivity abrir(int itemDelMenu) throws Exception {
        return abrir(Robolectric.buildActivity(MainActivity.class), itemDelMenu);
    }

    /**
     * The first-run preference is written before setup so the activity sees it when it starts. The
     * rating list is the one shown at start, so only other items go through
     * onNavigationItemSelected, followed by an idle so the fragment switch runs.
     */
    private static MainActivity abrir(ActivityController<MainActivity> pantalla, int itemDelMenu) throws Exception {
        preferencias().edit().putBoolean("inicio_primera_vez", true).commit();
        MainActivity main = pantalla.setup().get();
        // Waits for the rating fragment's view and adapter even when another list is requested, so
        // that first load has finished before the switch.
        esperar(() -> main.fragment_lista_moteles.getView() != null && lista(main.fragment_lista_moteles).getAdapter() != null);
        if (itemDelMenu != R.id.calificacion) {
            main.onNavigationItemSelected(((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemDelMenu));
            ShadowLooper.idleMainLooper();
        }
        return main;
    }

    @Test
    public void laListaDeInicioOrdenaPorCalificacionYBuscaPorNombre() throws Exception {
        MainActivity main = abrir(R.id.calificacion);
        RecyclerView lista = lista(main.fragment_lista_moteles);
        assertEquals(Arrays.asList("Motel Luna", "Motel Estrella", "Motel Sol"), nombres(lista));
        assertEquals("4.5", ((TextView) filas(lista).get(0).findViewById(R.id.calificacion_motel)).getText().toString());

        ((SearchView) main.fragment_lista_moteles.getView().findViewById(R.id.searchView)).setQuery("SOL", false);
        assertEquals(Arrays.asList("Motel Sol"), nombres(lista));
    }

    /** A row that showed one motel and is bound again to another, as a scrolled or searched list reuses it. */
    static View reusada(RecyclerView lista, int antes, int ahora) {
        // Binding one holder twice checks that a new bind resets whatever the earlier motel left
        // in the row.
        RecyclerView.ViewHolder holder = lista.getAdapter().createViewHolder(lista, 0);
        lista.getAdapter().bindViewHolder(holder, antes);
        lista.getAdapter().bindViewHolder(holder, ahora);
        return holder.itemView;
    }

    /** A tap on a non-member shows the toast and leaves no dialog open. */
    static void proximamente(View fila) throws Exception {
        fila.performClick();
        esperar(() -> "Este motel estará disponible próximamente".equals(ShadowToast.getTextOfLatestToast()));
        // Every dialog shown so far must be closed, and no activity start may be pending on the
        // application.
        for (android.app.Dialog dialogo : ShadowDialog.getShownDialogs()) {
            assertFalse(dialogo.isShowing());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** A tap on a member whose answer doesn't come, or comes as an error page, closes the dialog and says so. */
    static void sinRespuesta(View fila) throws Exception {
        // Both failure cases must end with the same toast and a closed dialog. The toasts are
        // reset between them so the second wait cannot be satisfied by the first toast.
        sinServidor(null, fila::performClick, () -> "Revisa tu conexión a internet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        conPaginaDeError(null, fila::performClick, () -> "Revisa tu conexión a internet".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(siguiente());
    }

    /** A row that showed a motel's logo and is bound again to a motel without one shows no logo. */
    static void sinLogo(RecyclerView lista, int conLogo, int sinLogo) throws Exception {
        RecyclerView.ViewHolder holder = lista.getAdapter().createViewHolder(lista, 0);
        ImageView logo = (ImageView) holder.itemView.findViewById(R.id.logo_motel);
        lista.getAdapter().bindViewHolder(holder, conLogo);
        // Waits for the logo to load, then rebinds the holder to the motel without one. The sleep
        // and idle give any late load of the first logo a chance to land, and the view must still
        // be empty afterwards.
        esperar(() -> logo.getDrawable() != null);
        lista.getAdapter().bindViewHolder(holder, sinLogo);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(logo.getDrawable());
    }

    /** Log out from a list's menu: a refusal says so and keeps the session; an answer after its dialog was closed still logs out. */
    static void cerrarSesion(MainActivity main, Fragment lista) throws Exception {
        // With a user name the server refuses, the error toast shows, the dialog closes and
        // inicio_sesion stays true.
        preferencias().edit().putString("usuario", "nadie").commit();
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.sesion));
        esperar(() -> "Algo anduvo mal mientras iniciabas sesión. Intenta nuevamente".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(preferencias().getBoolean("inicio_sesion", false));
        // With a known user, the dialog is dismissed before the answer arrives. The answer must
        // still finish the activity, clear inicio_sesion and start LoginActivity.
        preferencias().edit().putString("usuario", "laura").commit();
        lista.onOptionsItemSelected(new RoboMenuItem(R.id.sesion));
        ShadowDialog.getLatestDialog().dismiss();
        esperar(main::isFinishing);
        assertFalse(preferencias().getBoolean("inicio_sesion", true));
        assertEquals(LoginActivity.class.getName(), siguiente().getComponent().getClassName());
    }

    @Test
    public void tocarUnSocioAbreSuDetalleYUnNoSocioEstaraProximamente() throws Exception {
        MainActivity main = abrir(R.id.calificacion);
        // Row 1, bound over row 0, is a non-member. Row 0 has a logo and row 2 does not.
        proximamente(reusada(lista(main.fragment_lista_moteles), 0, 1));

        sinLogo(lista(main.fragment_lista_moteles), 0, 2);
        List<View> filas = filas(lista(main.fragment_lista_moteles));
        // After the failure cases, a plain tap on the first member must start the detail screen,
        // passing the row's motel data as String extras.
        sinRespuesta(filas.get(0));
        filas.get(0).performClick();
        esperar(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detalle = siguiente();
        assertEquals(MainActivityDetalle.class.getName(), detalle.getComponent().getClassName());
        assertEquals("1", detalle.getStringExtra("id"));
        assertEquals("Motel Luna", detalle.getStringExtra("nombre"));
        assertEquals("6076321010", detalle.getStringExtra("telefono1"));
        assertEquals("4.5", detalle.getStringExtra("calificacion"));
    }

    @Test
    public void sinServidorSeMuestraElErrorYActualizarVuelveACargar() throws Exception {
        preferencias().edit().putBoolean("inicio_primera_vez", true).commit();
        ActivityController<MainActivity> inicio = Robolectric.buildActivity(MainActivity.class);
        // setup itself runs with no server, so the first load fails and shows the error layout.
        // Refreshing from the menu then loads all three motels and hides that layout.
        sinServidor(null, inicio::setup, () -> inicio.get().findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        MainActivity main = inicio.get();
        assertEquals("Ocurrió un error al cargar la información. Intenta nuevamente", ShadowToast.getTextOfLatestToast());
        main.fragment_lista_moteles.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.refresh));
        esperar(() -> lista(main.fragment_lista_moteles).getAdapter() != null);
        assertEquals(3, lista(main.fragment_lista_moteles).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void elPresupuestoMuestraLosMotelesDeEsePrecioOMas() throws Exception {
        MainActivity main = abrir(R.id.precio);
        esperar(() -> main.fragment_lista_moteles_precio.getView() != null && lista(main.fragment_lista_moteles_precio).getAdapter() != null);
        RecyclerView lista = lista(main.fragment_lista_moteles_precio);
        // The price list's expected order differs from the rating list's. The 600 ms idle lets the
        // guide text appear, after which the budget dialog is the latest dialog.
        assertEquals(Arrays.asList("Motel Sol", "Motel Luna", "Motel Estrella"), nombres(lista));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(textos(main).contains("Filtra los moteles según tu presupuesto."));

        AlertDialog presupuesto = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        sinLogo(lista, 1, 0);
        sinRespuesta(filas(lista).get(0));
        // Marking motel 2 as a non-member in the table turns the first row's tap into the
        // coming-soon toast, with the dialog closed.
        Servidor.buscar("moteles", "id", "2").addProperty("membresia", "NO");
        filas(lista).get(0).performClick();
        esperar(() -> "Este motel estará disponible próximamente".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Accepting with no range chosen shows a prompt and keeps all three motels. The 40mil
        // option keeps two motels. The 100mil option keeps none and shows the no-results message
        // in the error layout.
        presupuesto.findViewById(R.id.aceptarButton).performClick();
        assertEquals("Selecciona un rango de precios", ShadowToast.getTextOfLatestToast());
        assertEquals(3, nombres(lista).size());
        ((RadioButton) presupuesto.findViewById(R.id.radioButton_40mil)).setChecked(true);
        presupuesto.findViewById(R.id.aceptarButton).performClick();
        assertEquals(Arrays.asList("Motel Luna", "Motel Estrella"), nombres(lista));

        View filtro = main.fragment_lista_moteles_precio.getView().findViewById(R.id.boton_filtro);
        filtro.performClick();
        presupuesto = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) presupuesto.findViewById(R.id.radioButton_100mil)).setChecked(true);
        presupuesto.findViewById(R.id.aceptarButton).performClick();
        assertEquals("No hay moteles según tu búsqueda",
                ((TextView) main.fragment_lista_moteles_precio.getView().findViewById(R.id.text_layout_error)).getText().toString());
        assertEquals(View.VISIBLE, main.fragment_lista_moteles_precio.getView().findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void unaPaginaDeErrorSeMuestraComoErrorYCerrarSesionDesdeLasListas() throws Exception {
        conSesion();
        // Runs the same checks for the price list and the services list. An error page on refresh
        // must show the error layout and toast with no progress dialog left showing. Logging out
        // then finishes the activity, so conSesion restores the session before the next pass.
        for (int item : new int[]{R.id.precio, R.id.servicios}) {
            MainActivity main = abrir(item);
            Fragment lista = item == R.id.precio ? main.fragment_lista_moteles_precio : main.fragment_lista_moteles_servicios;
            esperar(() -> lista.getView() != null && lista(lista).getAdapter() != null);
            ShadowToast.reset();
            conPaginaDeError(null, () -> lista.onOptionsItemSelected(new RoboMenuItem(R.id.refresh)),
                    () -> lista.getView().findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
            assertEquals("Ocurrió un error al cargar la información. Intenta nuevamente", ShadowToast.getTextOfLatestToast());
            for (android.app.Dialog dialogo : ShadowDialog.getShownDialogs()) {
                assertFalse(dialogo instanceof android.app.ProgressDialog && dialogo.isShowing());
            }
            cerrarSesion(main, lista);
            conSesion();
        }

        // A fresh controller is handed to respuestaTrasCerrar along with the logout action from
        // the price list's menu.
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class);
        Fragment precio = abrir(pantalla, R.id.precio).fragment_lista_moteles_precio;
        esperar(() -> precio.getView() != null && lista(precio).getAdapter() != null);
        respuestaTrasCerrar(pantalla, () -> precio.onOptionsItemSelected(new RoboMenuItem(R.id.sesion)));
    }

    @Test
    public void laGuiaDelPrecioSeMuestraUnaSolaVez() throws Exception {
        MainActivity primera = abrir(R.id.precio);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(textos(primera).contains("LO TENGO"));
        // Preferences persist within the test, so the second screen must not show the guide's LO
        // TENGO button again.
        MainActivity segunda = abrir(R.id.precio);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(!textos(segunda).contains("LO TENGO"));
    }

    @Test
    public void laDistanciaOrdenaDelMasCercanoAlMasLejano() throws Exception {
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(7.104);
        aqui.setLongitude(-73.11);
        aqui.setAccuracy(5);
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The last known fix is set before abrir so the distance list has a location when it
        // loads. Without one, as sinUbicacionConocidaSePideActivarElGps shows, the list asks for
        // GPS instead.
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        MainActivity main = abrir(R.id.ubicación);
        esperar(() -> main.fragment_lista_moteles_ubicacion.getView() != null && lista(main.fragment_lista_moteles_ubicacion).getAdapter() != null);
        RecyclerView lista = lista(main.fragment_lista_moteles_ubicacion);
        List<View> filas = filas(lista);
        assertEquals(Arrays.asList("Motel Sol", "Motel Luna", "Motel Estrella"), nombres(lista));
        assertEquals(View.VISIBLE, filas.get(2).findViewById(R.id.layout_proximamente).getVisibility());
        // Distances over a kilometre show in Kilómetros. The time is minutes at 35 km/h,
        // truncated: for example, 2.5 km gives 2.5 / 35 * 60 = 4.28, shown as 4.
        float km = Float.parseFloat(((TextView) filas.get(1).findViewById(R.id.distancia_motel)).getText().toString());
        assertEquals("Kilómetros", ((TextView) filas.get(1).findViewById(R.id.text_distancia)).getText().toString());
        assertTrue(km > 2 && km < 3);
        assertEquals(Integer.toString((int) (km / 35 * 60)), ((TextView) filas.get(1).findViewById(R.id.tiempo_motel)).getText().toString());

        // The nearest motel is under a kilometre, so it shows in Metros, between 400 and 500, with
        // a time of 0. The third row is a non-member and shows its coming-soon layout.
        View sol = reusada(lista, 1, 0);
        float metros = Float.parseFloat(((TextView) sol.findViewById(R.id.distancia_motel)).getText().toString());
        assertEquals("Metros", ((TextView) sol.findViewById(R.id.text_distancia)).getText().toString());
        assertTrue(metros > 400 && metros < 500);
        assertEquals("0", ((TextView) sol.findViewById(R.id.tiempo_motel)).getText().toString());
        sinRespuesta(sol);
        proximamente(reusada(lista, 1, 2));
    }

    @Test
    public void sinUbicacionConocidaSePideActivarElGps() throws Exception {
        MainActivity main = abrir(R.id.ubicación);
        assertEquals("Activa el GPS de tu celular para calcular la distancia a los moteles.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.fragment_lista_moteles_ubicacion.getView().findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void losServiciosMarcadosFiltranLaLista() throws Exception {
        MainActivity main = abrir(R.id.servicios);
        esperar(() -> main.fragment_lista_moteles_servicios.getView() != null && lista(main.fragment_lista_moteles_servicios).getAdapter() != null);
        View vista = main.fragment_lista_moteles_servicios.getView();
        View tarjeta = vista.findViewById(R.id.cardView_filtro);
        // boton_filtro toggles the filter card, so two clicks show it and then hide it.
        vista.findViewById(R.id.boton_filtro).performClick();
        assertEquals(View.VISIBLE, tarjeta.getVisibility());
        vista.findViewById(R.id.boton_filtro).performClick();
        assertEquals(View.GONE, tarjeta.getVisibility());

        // Checked services combine: jacuzzi alone keeps two motels, adding turco keeps one, and
        // clearing both returns all three.
        vista.findViewById(R.id.checkbox_jacuzzi).performClick();
        vista.findViewById(R.id.boton_encontrar_filtro).performClick();
        RecyclerView lista = lista(main.fragment_lista_moteles_servicios);
        assertEquals(Arrays.asList("Motel Luna", "Motel Estrella"), nombres(lista));
        vista.findViewById(R.id.checkbox_turco).performClick();
        vista.findViewById(R.id.boton_encontrar_filtro).performClick();
        assertEquals(Arrays.asList("Motel Luna"), nombres(lista));

        vista.findViewById(R.id.checkbox_jacuzzi).performClick();
        vista.findViewById(R.id.checkbox_turco).performClick();
        vista.findViewById(R.id.boton_encontrar_filtro).performClick();
        assertEquals(3, nombres(lista).size());
    }
}
