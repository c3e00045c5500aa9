/*
 * Runs the main screen of a motel reservation app: a navigation drawer that swaps listing
 * fragments, a login and logout menu item, and the dialogs that settle a reservation. When it is
 * launched with a reservation extra, it opens a confirm, cancel or time-out dialog. Each choice
 * fetches the current time in getTimeLlegada, which starts a chain of OkHttp JSON POSTs:
 * updateEstadoReserva, then updateTiempoUltimaReserva, and for a cancellation also
 * updateBaneoUsuario and updateNumeroHabitacionesSuma, with Parse push messages sent to the
 * motel's channel. At start-up a logged-in user is subscribed to Parse push, and
 * obtenerEstadoBaneoUsuario passes stored ban and last-reservation times to getTime, which may
 * clear them. Steps share state through the "preferencias_app69" preferences file and through
 * fields such as estado_response and progressDialogValidar, which the network callbacks read back
 * on the UI thread.
 */
package com.priralor.app69;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priralor.app69.Fragments.Fragment_Reservas;
import com.priralor.app69.Fragments.Lista_moteles;
import com.priralor.app69.Fragments.Lista_moteles_precio;
import com.priralor.app69.Fragments.Lista_moteles_servicios;
import com.priralor.app69.Fragments.Lista_moteles_ubicacion;
import com.priralor.app69.Service.NotificationService;
import com.priralor.app69.Usuario.Usuarios;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Request code for every activity started from the drawer; onActivityResult re-shows the main
     * list when such an activity returns RESULT_OK.
     */
    private static final int RESULT_FINALIZAR = 123;

    private NavigationView navigationView;
    /**
     * Raw bodies of the latest OkHttp responses. Every callback overwrites stringResponse, and the
     * time callbacks overwrite stringValue, before parsing it, so the value only has meaning
     * inside the callback that just wrote it.
     */
    private String stringValue, stringResponse;
    private SharedPreferences preferencias;
    private Usuarios usuarios;
    private ProgressDialog progressDialog;
    /**
     * Parsed status of the most recent POST; each callback reads getEstado() and treats "1" as
     * success and anything else as a failure.
     */
    private Estado_response estado_response;
    /**
     * mDate holds the last parsed server time. dateBaneo and dateTiempoUltimaReserva hold the
     * stored ban and last-reservation times that obtenerEstadoBaneoUsuario parses before getTime
     * compares them with the current time.
     */
    private Date mDate, dateBaneo, dateTiempoUltimaReserva;
    /**
     * HoraColombia is the current time as "yyyy-MM-dd HH:mm", set by getTimeLlegada and getTime.
     * nombre_motel and ultimo_codigo_reserva are read once in onCreate and later used as the push
     * channel and the message text.
     */
    private String baneo, HoraColombia, tiempo_ultima_reserva, nombre_motel, ultimo_codigo_reserva;
    /**
     * Milliseconds between the current minute and a stored time, computed in getTime; its sign
     * depends on the branch taken there.
     */
    private long diferenciaHora;
    private AlertDialog alertDialog, alertDialogAviso;
    private AlertDialog.Builder dialogAviso;
    private View dialogLayoutAviso;
    private LayoutInflater inflaterAviso;
    private Button boton_volver, boton_aceptar;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Progress dialog shown while a reservation choice is validated. The dialog handlers replace
     * it with a new instance, and the network callbacks dismiss whichever instance the field holds
     * at that moment.
     */
    private ProgressDialog progressDialogValidar;
    /**
     * Same value as RESULT_FINALIZAR, but permission results arrive in onRequestPermissionsResult
     * and activity results in onActivityResult, so each code is matched in its own callback.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 123;

    /**
     * One instance per listing screen, kept for the activity's lifetime. Navigation adds each one
     * the first time and afterwards only hides and shows it, using isAdded() to choose between the
     * two.
     */
    Lista_moteles fragment_lista_moteles = new Lista_moteles();
    Lista_moteles_precio fragment_lista_moteles_precio = new Lista_moteles_precio();
    Lista_moteles_ubicacion fragment_lista_moteles_ubicacion = new Lista_moteles_ubicacion();
    Lista_moteles_servicios fragment_lista_moteles_servicios = new Lista_moteles_servicios();
    Fragment_Reservas fragment_reservas = new Fragment_Reservas();
    /**
     * Countdown of the time-out dialog, kept in a field so the dialog buttons and onDestroy can
     * cancel it.
     */
    private CountDownTimer timer;
    /**
     * Set by the time-out dialog's buttons so that a countdown still reaching onFinish does
     * nothing once a choice has been made; both are reset each time that dialog opens.
     */
    private boolean clickAceptar, clickCancelar;
    /**
     * Endpoint posted to by updateTiempoUltimaReserva; updateReservaActiva declares a local
     * variable with the same name and value.
     */
    private String urlUpdateEstadoUsuarioReserva = "http://203.0.113.10:80/app69/UPDATES/actualizar_reserva_activa_usuario.php";

    /**
     * Builds the toolbar and drawer, requests missing permissions, then picks the first screen
     * from the launch intent. The extras "cancelado", "aceptado" or "tiempo_acabado" each show the
     * motel list plus the matching reservation dialog; otherwise the list is added only on a fresh
     * start, because after recreation the fragment manager restores the previous fragments itself.
     * Last, it fills the drawer header and, for a logged-in user, subscribes to push and starts
     * the ban check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // All persisted state lives in this private file, including the login flag, user, avatar,
        // reservation code, room id and motel name. It must be loaded before hideItem and the
        // intent checks below read it.
        preferencias = getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);

        // "no hay" is the default when nothing was stored. Both values are read only here, so a
        // code saved later in this activity's life is not reflected in the push texts built from
        // these fields.
        nombre_motel = preferencias.getString("nombre_motel", "no hay");
        ultimo_codigo_reserva = preferencias.getString("ultimo_codigo_reserva", "no hay");

        // checkPermissions only requests anything on API 23 and above. On API 22 this branch runs,
        // but the inner M check inside skips the request.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            checkPermissions();
        }

        // Registers onBackStackChanged, which only logs the stack contents.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        // syncState aligns the drawer toggle icon with the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Must run after navigationView is found and preferencias is loaded: the reservations
        // entry is shown only when the "inicio_sesion" flag is true.
        hideItem();
        navigationView.setNavigationItemSelectedListener(this);

        // Created here so the callbacks that call isShowing() on progressDialogValidar find an
        // instance even before any validation dialog has been opened, such as the ban check
        // started further down.
        progressDialogValidar = new ProgressDialog(this);

        // Cancel entry: the list goes onto the back stack. If the intent action is "CANCELAR", the
        // local reserva_activa flag is cleared before the cancel dialog appears, whichever button
        // the user then presses; confirming calls getTimeLlegada("NO").
        if (getIntent().getStringExtra("cancelado") != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment_lista_moteles);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            if(getIntent().getAction().compareTo("CANCELAR") == 0){

                preferencias.edit().putBoolean("reserva_activa", false).commit();
                cargarDialogo(getResources().getString(R.string.cancelar));
            }

        } else if(getIntent().getStringExtra("aceptado") != null){
            // Accept entry: with action "ACEPTAR", the stored reservation code is shown for
            // confirmation, and the text "Error" is displayed if no code was saved.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment_lista_moteles);
            fragmentTransaction.commit();

            if(getIntent().getAction().compareTo("ACEPTAR") == 0){
                String codigo = preferencias.getString("ultimo_codigo_reserva", "Error");
                cargarDialogoConfirmar(codigo);
            }
        } else if(getIntent().getStringExtra("tiempo_acabado") != null){
            // Time-out entry: only the extra value "SI" opens the 30-second dialog that offers
            // extra time.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment_lista_moteles);
            fragmentTransaction.commit();

            if(getIntent().getStringExtra("tiempo_acabado").compareTo("SI") == 0){
                    cargarDialogoTiempoAgotado(getResources().getString(R.string.tiempo_acabado));
                    Log.i("Tiempo acabado", "ENTRO");
            }
        }  else if (savedInstanceState == null) {
            // Plain launch: a null savedInstanceState means a fresh start, so the list must be
            // added here.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment_lista_moteles);
            fragmentTransaction.commit();
        }

        // The header is the first header view of the drawer and holds the user name and avatar.
        View headerLayout = navigationView.getHeaderView(0);
        TextView nombre_usuario = (TextView) headerLayout.findViewById(R.id.nombre_usuario_nav);
        ImageView avatar = (ImageView) headerLayout.findViewById(R.id.avatar);

        String usuario = preferencias.getString("usuario", "no hay");

        // Login is detected through the "no hay" sentinel, which updateSesion writes back on
        // logout.
        if (usuario.compareTo("no hay") != 0) {

            // The user name is used as the push channel, so pushes sent to that name reach this
            // device; the outcome is only logged.
            ParsePush.subscribeInBackground(usuario, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Log.d("Parse", "Success");
                    } else {
                        Log.d("Parse", "Failed");
                    }
                }
            });

            nombre_usuario.setText(preferencias.getString("usuario", "No hay"));
            // Picasso loads the stored avatar URL asynchronously into the header image.
            Picasso.with(MainActivity.this).load(preferencias.getString("avatar", "no hay")).into(avatar);

            // Starts the background check that may clear an expired ban or last-reservation time;
            // an encoding error is only printed.
            try {
                obtenerEstadoBaneoUsuario();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            nombre_usuario.setText("Bienvenido a App69");
        }

        // Built here, connected in onStart and disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Back closes an open drawer first. Otherwise, if the back stack has entries, all of them are
     * popped and the main list is re-added or shown, so back from any stacked drawer screen lands
     * on the list. With an empty stack it asks before finishing.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // The count is taken before popping because each popBackStackImmediate lowers
            // getBackStackEntryCount; with 3 entries, for example, the loop pops exactly 3 times.
            int count = getSupportFragmentManager().getBackStackEntryCount();

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                for (int i = 0; i < count; i++) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                // After popping, the list may be unattached or still hidden by
                // onNavigationItemSelected, so it is either added or shown explicitly.
                if (!fragment_lista_moteles.isAdded()) {

                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit)
                            .add(R.id.fragment_container, fragment_lista_moteles)
                            .commit();
                } else {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.enter, R.anim.exit)
                            .show(fragment_lista_moteles)
                            .commit();
                }
            } else {
                cargarDialogSalir();
            }
        }
    }

    /**
     * Exit confirmation. The dialog cannot be cancelled by tapping outside it, and only the
     * positive button finishes the activity.
     */
    private void cargarDialogSalir() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("¿Estás seguro que deseas salir de la aplicación?")
                .setCancelable(false)
                .setPositiveButton(R.string.si_salir, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no_salir, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * Shows the reservations drawer entry only for a logged-in user. It is called once, in
     * onCreate, so the entry reflects the flag as it was at that time.
     */
    private void hideItem() {
        Menu menuReservas = navigationView.getMenu();

        if (!preferencias.getBoolean("inicio_sesion", false)) {
            menuReservas.findItem(R.id.reservas).setVisible(false);
        } else {
            menuReservas.findItem(R.id.reservas).setVisible(true);
        }
    }

    /**
     * Each added fragment is hidden first, each in its own transaction, and then the chosen one is
     * added or shown. The price, location, services and reservations screens are pushed to the
     * back stack under the name "calificacion", so back returns to the list through onBackPressed.
     * Entries that open another activity first empty the back stack and then start it with
     * RESULT_FINALIZAR. The drawer is closed in every case.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        int id = item.getItemId();

        // Only fragments already added are hidden, so for listing entries only the chosen one
        // remains visible afterwards.
        if (fragment_lista_moteles.isAdded()) {
            fragmentManager.beginTransaction().hide(fragment_lista_moteles).commit();
        }

        if (fragment_lista_moteles_precio.isAdded()) {
            fragmentManager.beginTransaction().hide(fragment_lista_moteles_precio).commit();
        }

        if (fragment_lista_moteles_ubicacion.isAdded()) {
            fragmentManager.beginTransaction().hide(fragment_lista_moteles_ubicacion).commit();
        }

        if (fragment_lista_moteles_servicios.isAdded()) {
            fragmentManager.beginTransaction().hide(fragment_lista_moteles_servicios).commit();
        }

        if (fragment_reservas.isAdded()) {
            fragmentManager.beginTransaction().hide(fragment_reservas).commit();
        }

        // The main list is not put on the back stack, so back from it reaches the exit dialog once
        // the stack is empty.
        if (id == R.id.calificacion) {

            if (!fragment_lista_moteles.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment_lista_moteles).commit();

            } else {
                fragmentManager.beginTransaction().show(fragment_lista_moteles).commit();
            }

        } else if (id == R.id.precio) {
            if (!fragment_lista_moteles_precio.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment_lista_moteles_precio).addToBackStack("calificacion").commit();
            } else {
                fragmentManager.beginTransaction().show(fragment_lista_moteles_precio).addToBackStack("calificacion").commit();
            }

        } else if (id == R.id.ubicación) {
            if (!fragment_lista_moteles_ubicacion.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment_lista_moteles_ubicacion).addToBackStack("calificacion").commit();
            } else {
                fragmentManager.beginTransaction().show(fragment_lista_moteles_ubicacion).addToBackStack("calificacion").commit();
            }

        } else if (id == R.id.servicios) {
            if (!fragment_lista_moteles_servicios.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment_lista_moteles_servicios).addToBackStack("calificacion").commit();
            } else {
                fragmentManager.beginTransaction().show(fragment_lista_moteles_servicios).addToBackStack("calificacion").commit();
            }

        } else if (id == R.id.reservas) {

            if (!fragment_reservas.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.fragment_container, fragment_reservas).addToBackStack("calificacion").commit();
            } else {
                fragmentManager.beginTransaction().show(fragment_reservas).addToBackStack("calificacion").commit();
            }
        } else if (id == R.id.opinion) {
            // The loop counts down from the current size and pops one entry per pass, so the stack
            // is empty before the new activity opens; for example, 2 entries give 2 pops.
            for (int i = getSupportFragmentManager().getBackStackEntryCount(); i > 0; i--) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            Intent intent = new Intent(MainActivity.this, Opinion.class);
            startActivityForResult(intent, RESULT_FINALIZAR);
        } else if (id == R.id.cambiar_ciudad) {
            for (int i = getSupportFragmentManager().getBackStackEntryCount(); i > 0; i--) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            Intent intent = new Intent(MainActivity.this, Cambiar_ciudad.class);
            startActivityForResult(intent, RESULT_FINALIZAR);

        } else if (id == R.id.acerca_nosotros) {
            for (int i = getSupportFragmentManager().getBackStackEntryCount(); i > 0; i--) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            Intent intent = new Intent(getApplicationContext(), Acerca_nosotros.class);
            startActivityForResult(intent, RESULT_FINALIZAR);

        } else if (id == R.id.politicas_privacidad) {
            for (int i = getSupportFragmentManager().getBackStackEntryCount(); i > 0; i--) {
                getSupportFragmentManager().popBackStackImmediate();
            }

            Intent intent = new Intent(getApplicationContext(), Politicas_privacidad.class);
            startActivityForResult(intent, RESULT_FINALIZAR);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Collects only the permissions not yet granted. requestPermissions is called only when at
     * least one is missing and the device runs API 23 or later, and the answer comes back in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        int localizacion = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int localizacion2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permiso_almacenamiento = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permisos = new ArrayList<>();

        if (localizacion != PackageManager.PERMISSION_GRANTED) {
            permisos.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (localizacion2 != PackageManager.PERMISSION_GRANTED) {
            permisos.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (permiso_almacenamiento != PackageManager.PERMISSION_GRANTED) {
            permisos.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // An empty list means all three were already granted, and nothing is requested.
        if (!permisos.isEmpty()) {

            String[] params = permisos.toArray(new String[permisos.size()]);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(params, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Each permission starts as granted in the map and is then overwritten with the result for
     * every permission that was actually requested, so the ones checkPermissions skipped because
     * they were already granted count as granted. The toast names what is still missing. For
     * example, if only WRITE_EXTERNAL_STORAGE was denied, both location flags are true and
     * "Almacenamiento es necesario" is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // permissions and grantResults are parallel arrays of equal length.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                Boolean localización = perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                Boolean localización2 = perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                Boolean almacenamiento = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                // When all three permissions are granted, nothing is shown.
                if (localización && localización2 && almacenamiento) {

                } else {
                    if (localización && localización2) {
                        Toast.makeText(MainActivity.this, "Almacenamiento es necesario", Toast.LENGTH_LONG).show();
                    } else if (almacenamiento) {
                        Toast.makeText(MainActivity.this, "Localizacion es necesaria", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MainActivity.this, "Los permisos son requeridos", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }

    }

    /**
     * Acts only for RESULT_FINALIZAR with RESULT_OK. The list is re-added or shown because the
     * drawer handler that started the activity hid every added fragment first; other result codes
     * leave the screen as it is.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_FINALIZAR:
                if (resultCode == Activity.RESULT_OK) {

                    if (!fragment_lista_moteles.isAdded()) {
                        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment_lista_moteles).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(fragment_lista_moteles).commit();
                    }
                }
                break;
        }
    }

    /**
     * Non-cancelable dialog that shows the reservation code current. Aceptar replaces
     * progressDialogValidar with a new progress dialog and calls getTimeLlegada("SI"), which
     * records the arrival as "Esperando"; the cancel button only closes the dialog.
     */
    private void cargarDialogoConfirmar(String current){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created from an empty builder and gets its layout through setView, so its
        // buttons come from the inflated layout and not from builder buttons.
        alertDialog = builder.create();

        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogLayout = inflater.inflate(R.layout.dialog_aviso_codigo, null);

        // boton_aceptar is a shared field that the other dialog builders reassign. The listener
        // below reaches this dialog's button only because it is set right after this lookup.
        boton_aceptar = (Button) dialogLayout.findViewById(R.id.aceptarButton);
        Button boton_cancelar = (Button) dialogLayout.findViewById(R.id.cancelarButton);
        TextView codigo_reserva = (TextView) dialogLayout.findViewById(R.id.codigo_reserva_confirmar);

        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();

        codigo_reserva.setText(current);
        boton_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();

                progressDialogValidar = new ProgressDialog(view.getContext());
                progressDialogValidar.setMessage("Validando tu información");
                progressDialogValidar.show();

                try {
                    getTimeLlegada("SI");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        boton_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Time-out dialog with a 30-second countdown. CONTINUAR calls
     * getTimeLlegada("TIEMPO_ADICIONAL") to record arrival with extra time. CANCELAR, or letting
     * the countdown run out, calls getTimeLlegada("TIEMPO_ADICIONAL_NO"), which cancels the
     * reservation and starts a ban. Each path dismisses the dialog and shows a fresh
     * progressDialogValidar first.
     */
    private void cargarDialogoTiempoAgotado(String mensaje) {

        dialogAviso = new AlertDialog.Builder(this);
        alertDialogAviso = dialogAviso.create();

        inflaterAviso = LayoutInflater.from(this);

        dialogLayoutAviso = inflaterAviso.inflate(R.layout.dialog_aviso_tiempo_adicional, null);

        boton_volver = (Button) dialogLayoutAviso.findViewById(R.id.volverButton);
        boton_aceptar = (Button) dialogLayoutAviso.findViewById(R.id.aceptarButton);
        TextView textAviso = (TextView) dialogLayoutAviso.findViewById(R.id.textoAviso);
        final TextView tiempo_restante = (TextView) dialogLayoutAviso.findViewById(R.id.tiempoRestante);

        alertDialogAviso.setView(dialogLayoutAviso);
        alertDialogAviso.setCancelable(false);
        alertDialogAviso.show();

        Log.i("Aviso tiempo acabado", "Abierto");

        textAviso.setText(mensaje);

        // Cleared before the timer starts so flags left over from an earlier dialog cannot
        // suppress this countdown's onFinish.
        clickAceptar = false;
        clickCancelar = false;

        // Cuenta atrás de 30 segundos; si no se pulsa nada, la reserva se cancela
        timer = new CountDownTimer(30000, 1000) {

            // Called about once a second. Integer division shows whole seconds left; for example,
            // 29950 ms remaining displays "29".
            public void onTick(long millisUntilFinished) {

                tiempo_restante.setText(Long.toString(millisUntilFinished/1000));
            }

            // Besides timer.cancel() in the button handlers, both flags are checked here. Only
            // when neither button was pressed is the reservation cancelled with extra-time status.
            public void onFinish() {

                if(clickAceptar != true && clickCancelar != true) {
                    Log.i("Tiempo finalizado", "Termino");
                    alertDialogAviso.dismiss();

                    //Abrir progres dialog de validación
                    progressDialogValidar = new ProgressDialog(inflaterAviso.getContext());
                    progressDialogValidar.setMessage("Validando tu información");
                    progressDialogValidar.show();

                    try {
                        getTimeLlegada("TIEMPO_ADICIONAL_NO");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        // The layout's buttons are relabelled here; this one keeps the reservation with extra
        // time.
        boton_aceptar.setText("CONTINUAR");
        boton_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set and the timer cancelled before dismissing, so onFinish cannot
                // start a second request for the same dialog.
                clickAceptar = true;
                timer.cancel();
                alertDialogAviso.dismiss();

                progressDialogValidar = new ProgressDialog(view.getContext());
                progressDialogValidar.setMessage("Validando tu información");
                progressDialogValidar.show();

                try {
                    getTimeLlegada("TIEMPO_ADICIONAL");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        boton_volver.setText("CANCELAR");
        boton_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling sends the same code the countdown's expiry would, so pressing
                // CANCELAR and waiting 30 seconds lead to the same server updates.
                clickCancelar = true;
                timer.cancel();
                alertDialogAviso.dismiss();

                progressDialogValidar = new ProgressDialog(view.getContext());
                progressDialogValidar.setMessage("Validando tu información");
                progressDialogValidar.show();

                try {
                    getTimeLlegada("TIEMPO_ADICIONAL_NO");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancel-confirmation dialog. Aceptar runs getTimeLlegada("NO"), which marks the reservation
     * "Cancelado", records a ban at the current minute and posts the room id to
     * updateNumeroHabitacionesSuma. The back button only closes the dialog.
     */
    private void cargarDialogo(String mensaje) {

        dialogAviso = new AlertDialog.Builder(this);
        alertDialogAviso = dialogAviso.create();

        inflaterAviso = LayoutInflater.from(this);

        dialogLayoutAviso = inflaterAviso.inflate(R.layout.dialog_aviso_cancelar, null);

        boton_volver = (Button) dialogLayoutAviso.findViewById(R.id.volverButton);
        boton_aceptar = (Button) dialogLayoutAviso.findViewById(R.id.aceptarButton);
        TextView textAviso = (TextView) dialogLayoutAviso.findViewById(R.id.textoAviso);

        alertDialogAviso.setView(dialogLayoutAviso);
        alertDialogAviso.setCancelable(false);
        alertDialogAviso.show();

        textAviso.setText(mensaje);
        boton_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAviso.dismiss();

                progressDialogValidar = new ProgressDialog(view.getContext());
                progressDialogValidar.setMessage("Validando tu información");
                progressDialogValidar.show();

                try {
                    getTimeLlegada("NO");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        boton_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAviso.dismiss();
            }
        });
    }

    /**
     * Reuses the cancel layout as a one-button notice: the back button is hidden, and Aceptar only
     * dismisses. It is shown by updateBaneoUsuario after a ban time has been stored.
     */
    private void cargarDialogoAvisoBan(String mensaje){

        dialogAviso = new AlertDialog.Builder(this);
        alertDialogAviso = dialogAviso.create();

        inflaterAviso = LayoutInflater.from(this);

        dialogLayoutAviso = inflaterAviso.inflate(R.layout.dialog_aviso_cancelar, null);

        boton_volver = (Button) dialogLayoutAviso.findViewById(R.id.volverButton);
        boton_aceptar = (Button) dialogLayoutAviso.findViewById(R.id.aceptarButton);
        TextView textAviso = (TextView) dialogLayoutAviso.findViewById(R.id.textoAviso);

        alertDialogAviso.setView(dialogLayoutAviso);
        alertDialogAviso.setCancelable(false);
        alertDialogAviso.show();

        textAviso.setText(mensaje);
        boton_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAviso.dismiss();
            }
        });

        boton_volver.setVisibility(View.GONE);
    }

    /**
     * System.gc() is only a request to the runtime, which may ignore it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        System.gc();
    }

    /**
     * Runs each time the options menu is prepared, so the session item's title always follows the
     * current inicio_sesion flag.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menu_sesion = menu.findItem(R.id.sesion);

        if (!preferencias.getBoolean("inicio_sesion", false)) {
            menu_sesion.setTitle("Iniciar sesión");
        } else {
            menu_sesion.setTitle("Cerrar sesión");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For a logged-in user, the session item logs out: a server update, a progress dialog and a
     * push unsubscribe. For a logged-out user, it opens ActivityInicio and finishes. Other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;

        if (item.getItemId() == R.id.sesion) {

            try {

                if (preferencias.getBoolean("inicio_sesion", false) == true) {

                    // The request is queued before progressDialog is assigned. updateSesion's
                    // callbacks reach the dialog only through runOnUiThread, and that work cannot
                    // run until this handler returns on the UI thread, so by then the dialog
                    // exists.
                    updateSesion(preferencias.getString("usuario", "No hay"));

                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Cerrando sesión");
                    progressDialog.show();

                    // Unsubscribes from the per-user channel subscribed in onCreate. This runs
                    // alongside updateSesion, and its result is only logged.
                    ParsePush.unsubscribeInBackground(preferencias.getString("usuario", "No hay"), new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.d("Parse", "Success");
                            } else {
                                Log.d("Parse", "Failed");
                            }
                        }
                    });

                } else {

                    Intent intent = new Intent(this, ActivityInicio.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    /**
     * Posts usuario with sesion_activa "NO" as JSON. On estado "1", it clears the login flag,
     * stores the "no hay" sentinel as the user and switches to LoginActivity. Any other reply, or
     * a network failure, keeps the local session and shows a toast. Both paths dismiss
     * progressDialog on the UI thread.
     */
    private void updateSesion(String usuario) {

        final JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario", usuario);
        sesion.addProperty("sesion_activa",  "NO");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());
        OkHttpClient client = new OkHttpClient();

        String urlUpdateSesion = "http://203.0.113.10:80/app69/UPDATES/actualizar_sesion.php";

        Request request = new Request.Builder().url(urlUpdateSesion).post(body).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing() == true) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "No puedes iniciar sesión. Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read on OkHttp's worker thread; only the UI changes are posted with
                // runOnUiThread.
                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (this != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            if (progressDialog.isShowing() == true) {
                                progressDialog.dismiss();
                            }
                            if (estado_response.getEstado().compareTo("1") == 0) {

                                // Two separate commits. After both, onCreate's "no hay" check
                                // treats the next launch as logged out.
                                preferencias.edit().putBoolean("inicio_sesion", false).commit();
                                preferencias.edit().putString("usuario", "no hay").commit();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Algo anduvo mal mientras iniciabas sesión. Intenta nuevamente", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Posts the user's reserva_activa value. On estado "1", evento "Cancelado" asks
     * NotificationService to remove its notification through the ELIMINAR extra, and "Esperando"
     * sends ACEPTAR and pushes an arrival message to the motel's channel. Any other evento only
     * closes the progress dialog. Failures show a toast.
     */
    private void updateReservaActiva(String reserva_activa, final String evento){

        final JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario", preferencias.getString("usuario", "no hay"));
        sesion.addProperty("reserva_activa", reserva_activa);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());
        OkHttpClient client = new OkHttpClient();

        String urlUpdateEstadoUsuarioReserva = "http://203.0.113.10:80/app69/UPDATES/actualizar_reserva_activa_usuario.php";

        Request request = new Request.Builder().url(urlUpdateEstadoUsuarioReserva).post(body).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialogValidar.isShowing() == true) {
                            progressDialogValidar.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Every reply handled in this class uses estado "1" for success.
                            if (estado_response.getEstado().compareTo("1") == 0) {

                                try{

                                    if(evento.compareTo("Cancelado") == 0){
                                        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
                                        intent.putExtra("ELIMINAR", true);

                                        startService(intent);
                                    } else if(evento.compareTo("Esperando") == 0) {

                                        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
                                        intent.putExtra("ACEPTAR", true);
                                        startService(intent);


                                        // The channel is nombre_motel, and the code is the one
                                        // read in onCreate. An exception here is caught, so the
                                        // progress dialog below is still dismissed.
                                        enviarNotificacionLlegada(nombre_motel, "El usuario de la reserva "+ultimo_codigo_reserva+" ha llegado.");
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }


                                if (progressDialogValidar.isShowing() == true) {
                                    progressDialogValidar.dismiss();
                                }

                            } else {

                                if (progressDialogValidar.isShowing() == true) {
                                    progressDialogValidar.dismiss();
                                }

                                Toast.makeText(getApplicationContext(), "Algo anduvo mal. Intenta nuevamente", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * First server step once the time is known. It posts the stored reservation code as
     * numero_reserva, plus hora_llegada, estado_servicio, and tiempo_adicional under the key
     * "tiempo_agotado". On estado "1", it chains to updateTiempoUltimaReserva: "Cancelado" sends
     * reserva_activa "NO" and "Esperando" sends "SI", both with tiempo_ultima_reserva "NO". For
     * example, getTimeLlegada("SI") leads to updateEstadoReserva("Esperando", time, "NO") and then
     * to updateTiempoUltimaReserva("SI", "NO", "Esperando").
     */
    private void updateEstadoReserva(final String estado_servicio, final String hora_llegada, String tiempo_adicional){

        final JsonObject sesion = new JsonObject();

        String numero_reserva = preferencias.getString("ultimo_codigo_reserva", "no hay");

        sesion.addProperty("numero_reserva", numero_reserva);
        sesion.addProperty("hora_llegada", hora_llegada);
        sesion.addProperty("estado_servicio", estado_servicio);
        sesion.addProperty("tiempo_agotado", tiempo_adicional);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());
        OkHttpClient client = new OkHttpClient();

        String urlUpdateEstadoReserva = "http://203.0.113.10:80/app69/UPDATES/actualizar_estado_reserva.php";

        Request request = new Request.Builder().url(urlUpdateEstadoReserva).post(body).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialogValidar.isShowing() == true) {
                            progressDialogValidar.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (this != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A reply other than "1" changes nothing on screen, and any other
                            // estado_servicio value does not chain further.
                            if (estado_response.getEstado().compareTo("1") == 0) {

                                if(estado_servicio.compareTo("Cancelado") == 0){
                                    updateTiempoUltimaReserva("NO", "NO", "Cancelado");
                                } else if (estado_servicio.compareTo("Esperando") == 0) {

                                    updateTiempoUltimaReserva("SI", "NO", "Esperando");
                                }
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Posts usuario, reserva_activa and tiempo_ultima_reserva to urlUpdateEstadoUsuarioReserva. On
     * estado "1", it starts NotificationService with ELIMINAR for "Cancelado", or with ACEPTAR
     * plus an arrival push for "Esperando". getTime passes "validando", which matches neither, so
     * in that case only the progress dialog is closed. A failed request or another reply dismisses
     * the dialog and shows a toast.
     */
    private void updateTiempoUltimaReserva(String reserva_activa, String tiempo_ultima_reserva, final String evento){
        final JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario", preferencias.getString("usuario", "no hay"));
        sesion.addProperty("reserva_activa", reserva_activa);
        sesion.addProperty("tiempo_ultima_reserva", tiempo_ultima_reserva);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(urlUpdateEstadoUsuarioReserva).post(body).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialogValidar.isShowing() == true) {
                            progressDialogValidar.dismiss();
                        }
                        Toast.makeText(MainActivity.this, "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (this != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (estado_response.getEstado().compareTo("1") == 0) {

                                // This code already runs on the UI thread, so runOnUiThread
                                // executes the body at once, and the inner estado test repeats the
                                // outer one.
                                if (this != null) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (estado_response.getEstado().compareTo("1") == 0) {

                                                try{

                                                    if(evento.compareTo("Cancelado") == 0){
                                                        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
                                                        intent.putExtra("ELIMINAR", true);

                                                        startService(intent);
                                                    } else if(evento.compareTo("Esperando") == 0) {

                                                        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
                                                        intent.putExtra("ACEPTAR", true);
                                                        startService(intent);


                                                        enviarNotificacionLlegada(nombre_motel, "El usuario de la reserva "+ultimo_codigo_reserva+" ha llegado.");
                                                    }
                                                } catch (Exception e){
                                                    e.printStackTrace();
                                                }


                                                if (progressDialogValidar.isShowing() == true) {
                                                    progressDialogValidar.dismiss();
                                                }

                                            } else {

                                                if (progressDialogValidar.isShowing() == true) {
                                                    progressDialogValidar.dismiss();
                                                }

                                                Toast.makeText(getApplicationContext(), "Algo anduvo mal. Intenta nuevamente", Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Endpoint for updateNumeroHabitacionesSuma, which posts the room id of a cancelled
     * reservation.
     */
    private static String urlUpdateNumeroHabitSuma = "http://203.0.113.10:80/app69/UPDATES/actualizar_cantidad_habitaciones_suma.php";
    /**
     * Posts habitacion_id after a cancellation; if no id was stored, the default "no hay" is sent
     * as is. Unlike the other callbacks, the estado check runs on the OkHttp thread and only the
     * success toast is posted to the UI; a reply other than "1" shows nothing.
     */
    private void updateNumeroHabitacionesSuma(String habitacion_id) throws Exception {

        final JsonObject numero_habitaciones = new JsonObject();
        numero_habitaciones.addProperty("habitacion_id", habitacion_id);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, numero_habitaciones.toString());
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(urlUpdateNumeroHabitSuma).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error en conexión", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (estado_response.getEstado().compareTo("1") == 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Actualizado correctamente", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Entry point for every reservation decision. It gets the current UTC time from a time
     * service, formats it as HoraColombia in the device's default time zone, and dispatches on the
     * code. "NO" and "TIEMPO_ADICIONAL_NO" cancel, with tiempo_agotado "NO" or "SI" respectively,
     * then ban the user at that minute and post the room id. "SI" and "TIEMPO_ADICIONAL" record
     * arrival as "Esperando". If the request fails, the same dispatch runs with the device clock.
     */
    public void getTimeLlegada(final String hora_llegada) throws Exception {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://www.timeapi.org/utc/now")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Falls back to the device clock, so a reservation choice is still sent when the
                // time service cannot be reached.
                HoraColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

                try{
                    // Cancellations send "NO" instead of an arrival time; the current minute goes
                    // to updateBaneoUsuario as the ban start.
                    if (hora_llegada.compareTo("NO") == 0) {
                        updateEstadoReserva("Cancelado", "NO", "NO");
                        updateBaneoUsuario(HoraColombia);
                        updateNumeroHabitacionesSuma(preferencias.getString("ultima_habitacion_id", "no hay"));
                    } else if (hora_llegada.compareTo("SI") == 0) {

                        //actualizar estado reserva y reserva activa
                        updateEstadoReserva("Esperando", HoraColombia, "NO");

                    } else if (hora_llegada.compareTo("TIEMPO_ADICIONAL") == 0) {

                        //actualizar estado reserva y reserva activa
                        updateEstadoReserva("Esperando", HoraColombia, "SI");

                    } else if (hora_llegada.compareTo("TIEMPO_ADICIONAL_NO") == 0) {
                        updateEstadoReserva("Cancelado", "NO", "SI");
                        updateBaneoUsuario(HoraColombia);
                        updateNumeroHabitacionesSuma(preferencias.getString("ultima_habitacion_id", "no hay"));
                    }
                } catch (Exception f) {
                    f.printStackTrace();
                }

                // Dismissed on the UI thread because this callback runs on an OkHttp worker
                // thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialogValidar.isShowing() == true) {
                            progressDialogValidar.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringValue = response.body().string();

                // Expects a date and time with seconds and a numeric zone offset. Any other body
                // makes parse throw, and the catch below reruns the dispatch through onFailure.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                try {
                    mDate = sdf.parse(stringValue);

                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // Formatting drops the seconds and converts the instant into the device's
                    // default time zone.
                    HoraColombia = sdf1.format(mDate);

                    if (hora_llegada.compareTo("NO") == 0) {
                        updateEstadoReserva("Cancelado", "NO", "NO");
                        updateBaneoUsuario(HoraColombia);
                        updateNumeroHabitacionesSuma(preferencias.getString("ultima_habitacion_id", "no hay"));
                    } else if (hora_llegada.compareTo("SI") == 0) {

                        //actualizar estado reserva y reserva activa
                        updateEstadoReserva("Esperando", HoraColombia, "NO");

                    } else if (hora_llegada.compareTo("TIEMPO_ADICIONAL") == 0) {

                        //actualizar estado reserva y reserva activa
                        updateEstadoReserva("Esperando", HoraColombia, "SI");

                    } else if (hora_llegada.compareTo("TIEMPO_ADICIONAL_NO") == 0) {

                        updateEstadoReserva("Cancelado", "NO", "SI");
                        updateBaneoUsuario(HoraColombia);
                        updateNumeroHabitacionesSuma(preferencias.getString("ultima_habitacion_id", "no hay"));
                    }

                } catch (Exception e) {
                    // A parse failure reruns the same dispatch through onFailure, using the device
                    // clock.
                    onFailure(call, new IOException(e));
                }

                if (progressDialogValidar.isShowing() == true) {
                    progressDialogValidar.dismiss();
                }
            }
        });
    }

    /**
     * Posts the ban start time for the user, or "NO" to clear it; getTime sends "NO" once ten
     * minutes have passed. On estado "1" with a real time, it shows the ban notice and pushes a
     * cancellation message to the motel's channel. Clearing with "NO" shows nothing. Failures only
     * show a toast.
     */
    private void updateBaneoUsuario(final String hora_baneo) {

        final JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario", preferencias.getString("usuario", "no hay"));
        sesion.addProperty("fecha_hora_baneado", hora_baneo);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());
        OkHttpClient client = new OkHttpClient();

        String urlUpdateBaneoUsuario = "http://203.0.113.10:80/app69/UPDATES/actualizar_baneado.php";

        Request request = new Request.Builder().url(urlUpdateBaneoUsuario).post(body).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (this != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (estado_response.getEstado().compareTo("1") == 0) {

                                try{

                                    if(hora_baneo.compareTo("NO") != 0){
                                        // The 10 minutes in this text match the 600000 ms
                                        // threshold that getTime uses before clearing the ban.
                                        cargarDialogoAvisoBan("No podrás realizar una nueva reserva por haberla cancelado. Podrás intentarlo nuevamente después de 10 minutos. ");

                                        try{

                                            enviarNotificacionCancelarReserva(nombre_motel, "El usuario ha cancelado la reserva "+ultimo_codigo_reserva);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Algo anduvo mal. Intenta nuevamente", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }



    /**
     * Fetches the stored user record by name. For each returned entry with a last-reservation
     * time, that time is checked with getTime("reserva_activa"). Only when that time is "NO" and a
     * ban time is set is the ban checked with getTime("baneo"). Entries where both values are "NO"
     * are skipped.
     */
    private void obtenerEstadoBaneoUsuario() throws Exception {

        final String urlGetDataUser = "http://203.0.113.10/app69/GETS/obtener_usuario_por_nombre.php";

        // URLEncoder form-encodes the name, so a user name "x y" is sent as "x+y".
        String url = urlGetDataUser + "?usuario=" + URLEncoder.encode(preferencias.getString("usuario", "no hay"), "UTF-8");

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialogValidar.isShowing() == true) {
                            progressDialogValidar.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The progress dialog is dismissed before the body is even read.
                if (this != null) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialogValidar.isShowing() == true) {
                                progressDialogValidar.dismiss();
                            }
                        }
                    });
                }

                stringResponse = response.body().string();

                Gson gson = new Gson();
                usuarios = gson.fromJson(stringResponse, Usuarios.class);

                // Each element of getUsuario() is checked. The fields baneo and
                // tiempo_ultima_reserva are overwritten with the current element's values, and the
                // posted ban Runnable reads baneo only later, on the UI thread.
                for (int i = 0; i < usuarios.getUsuario().size(); i++) {

                    baneo = usuarios.getUsuario().get(i).getFecha_hora_baneado();
                    tiempo_ultima_reserva = usuarios.getUsuario().get(i).getTiempo_ultima_reserva();

                    // For example, a ban time with tiempo_ultima_reserva "NO" takes the ban
                    // branch; a last-reservation time takes the first branch even when a ban time
                    // is also set.
                    if (baneo.compareTo("NO") != 0 || tiempo_ultima_reserva.compareTo("NO") != 0) {

                        if (usuarios.getUsuario().get(i).getTiempo_ultima_reserva().compareTo("NO") != 0) {

                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                            try {
                                // A parse failure only prints the stack trace; getTime is still
                                // called with whatever dateTiempoUltimaReserva currently holds.
                                dateTiempoUltimaReserva = format.parse(tiempo_ultima_reserva);

                            } catch (java.text.ParseException e) {
                                e.printStackTrace();
                            }

                            try {
                                getTime("reserva_activa", dateTiempoUltimaReserva);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            // The ban branch parses the time and calls getTime on the UI thread,
                            // while the branch above calls getTime from the OkHttp thread; getTime
                            // only queues a request either way.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                                    try {
                                        dateBaneo = format.parse(baneo);
                                    } catch (java.text.ParseException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        getTime("baneo", dateBaneo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the current UTC time, truncated to the minute, and compares it with hora. For tipo
     * "baneo", the ban is cleared through updateBaneoUsuario("NO") once at least 600000 ms have
     * passed. For any other tipo, the last-reservation fields may be reset through
     * updateTiempoUltimaReserva("NO", "NO", "validando"). A failed request or an unparseable body
     * uses the device clock instead.
     */
    public void getTime(final String tipo, final Date hora) throws Exception {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://www.timeapi.org/utc/now")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HoraColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

                if(tipo.compareTo("baneo") == 0) {
                    Date dateColombia = null;
                    try {
                        dateColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(HoraColombia);
                    } catch (java.text.ParseException e1) {
                        e1.printStackTrace();
                    }

                    diferenciaHora = dateColombia.getTime() - hora.getTime();

                    // The device-clock fallback applies the same 600000 ms threshold as the
                    // server-time path.
                    if (diferenciaHora >= 600000) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBaneoUsuario("NO");
                            }
                        });
                    }
                } else {

                    Date dateColombia = null;
                    try {
                        dateColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(HoraColombia);
                    } catch (java.text.ParseException e1) {
                        e1.printStackTrace();
                    }

                    // diferenciaHora is hora minus now. For example, a stored 14:05 against now
                    // 14:06 gives -60000, so the reset runs. A stored 14:06 against now 14:05
                    // gives 60000, which is below hora's own epoch milliseconds, so nothing
                    // happens.
                    diferenciaHora = hora.getTime() - dateColombia.getTime();

                    long horaComparar = hora.getTime();

                    if (diferenciaHora >= horaComparar || diferenciaHora < 0) {
                        updateTiempoUltimaReserva("NO", "NO", "validando");
                    }

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringValue = response.body().string();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                if(tipo.compareTo("baneo") == 0){
                    try {
                        Date mDate = sdf.parse(stringValue);

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        HoraColombia = sdf1.format(mDate);
                        // Formatting and then parsing truncates to the minute. A server time of
                        // 14:09:59 becomes 14:09, which is 540000 ms after a 14:00 ban, so the ban
                        // stays; at 14:10 the difference reaches 600000 and the ban is cleared.
                        Date dateColombia = sdf1.parse(HoraColombia);

                        diferenciaHora = dateColombia.getTime() - hora.getTime();

                        if (diferenciaHora >= 600000) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    updateBaneoUsuario("NO");
                                }
                            });
                        }

                    } catch (java.text.ParseException e) {
                        // A parse failure falls back to the device clock through onFailure.
                        onFailure(call, new IOException(e));
                    }
                } else {

                    try {
                        Date mDate = sdf.parse(stringValue);

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        HoraColombia = sdf1.format(mDate);
                        Date dateColombia = sdf1.parse(HoraColombia);

                        // Same comparison as the fallback path. The reset fires when the
                        // difference is negative, or when it is at least hora's epoch
                        // milliseconds.
                        diferenciaHora = hora.getTime() - dateColombia.getTime();

                        long horaComparar = hora.getTime();

                        if (diferenciaHora >= horaComparar || diferenciaHora < 0) {

                            updateTiempoUltimaReserva("NO", "NO", "validando");
                        }

                    } catch (java.text.ParseException e) {
                        onFailure(call, new IOException(e));
                    }
                }

            }

        });
    }

    /**
     * Calls the Parse Cloud function "push", with channels set to the first argument and
     * data.alert set to the message; callers pass nombre_motel as that argument. The result and
     * any error are only logged, so a failed push does not affect the reservation flow.
     */
    private void enviarNotificacionLlegada(final String usuario, final String descripcion) throws Exception{
        HashMap<String, Object> paramsPush = new HashMap<String, Object>();
        paramsPush.put("channels", usuario);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("alert", descripcion);

        paramsPush.put("data", data);

        ParseCloud.callFunctionInBackground("push", paramsPush, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {

                Log.i("Object", String.valueOf(object));
                Log.i("ERROR NOTIFICATION", String.valueOf(e));
            }
        });
    }

    /**
     * Same request shape as enviarNotificacionLlegada, used for the cancellation message sent
     * after a ban is stored.
     */
    private void enviarNotificacionCancelarReserva(final String usuario, final String descripcion) throws Exception{
        HashMap<String, Object> paramsPush = new HashMap<String, Object>();
        paramsPush.put("channels", usuario);

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("alert", descripcion);

        paramsPush.put("data", data);

        ParseCloud.callFunctionInBackground("push", paramsPush, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {

            Log.i("Object", String.valueOf(object));
            Log.i("ERROR NOTIFICATION", String.valueOf(e));
            }
        });
    }

    /**
     * Describes this screen as a completed VIEW action for app indexing; onStart and onStop each
     * build it again.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page") // TODO: Define a title for the content shown.
                // TODO: Make sure this auto-generated URL is correct.
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * The client is connected before start is reported, matching the end call in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        mGoogleApiClient.connect();
        AppIndex.AppIndexApi.start(mGoogleApiClient, getIndexApiAction());
    }

    /**
     * end is reported before disconnecting, pairing with the start call in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(mGoogleApiClient, getIndexApiAction());
        mGoogleApiClient.disconnect();
    }

    /**
     * Cancels a running time-out countdown so its onFinish cannot dismiss dialogs or start a
     * cancellation request after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Debug aid only: each time the stack changes, logs every back stack entry of the
     * FragmentManager returned by getFragmentManager().
     */
    @Override
    public void onBackStackChanged() {
        Log.d("BACKSTACK", "Backstack content");
        android.app.FragmentManager fm = getFragmentManager();
        int backCount = fm.getBackStackEntryCount();

        for (int i = 0; i < backCount; i++) {
            Log.d("Nombre: ", String.valueOf(fm.getBackStackEntryAt(i)));
        }
    }
}
