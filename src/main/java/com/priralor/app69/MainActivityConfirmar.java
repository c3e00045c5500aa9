package com.priralor.app69;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priralor.app69.Habitaciones.Habitaciones;
import com.priralor.app69.Reservas.AdapterReservas.Reserva;
import com.priralor.app69.Service.NotificationService;
import com.priralor.app69.Servicios.Servicios;
import com.priralor.app69.Usuario.Usuarios;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements the Google API client callbacks so that onConnected can fill latitudLocal,
 * longitudLocal and locationUsuario once onStart connects the client.
 */
public class MainActivityConfirmar extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Copied from the launching intent in onCreate. Several are later compared with "NO" or "0" or
     * parsed with Integer.parseInt, so those extras must be present and the price ones must hold
     * plain digits, or onCreate throws.
     */
    private String id_motel, id_habitacion, nombre_motel, nombre_habitacion_string, precio_habitacion_descuento_string, turco_jacuzzi_string;
    private String tipo_habitacion_string, precio_habitacion_string, cantidad_disponible_string, numero_personas_string;
    private String horas_string, persona_adicional_string, hora_adicional_string, servicios_string, codigo_reserva_string;
    private String mediahora_adicional_string;
    private TextView estado_habitacion, precio_descuento, numero_persona_adicional;
    private TextView numero_hora_adicional, numero_mediahora_adicional;
    private Button boton_aceptar, boton_aceptar_codigo;
    private Button boton_reservar, boton_volver;
    /**
     * Values from the latest server lookups: cantidad_disponible_actual comes from the room query,
     * while baneo and tiempo_ultima_reserva come from the user record, where "NO" means no ban or
     * no pending reservation time.
     */
    private String reserva_activa, cantidad_disponible_actual, baneo, tiempo_ultima_reserva;
    /**
     * HoraColombia holds the current time as HH:mm in getTimeLlegada but as yyyy-MM-dd HH:mm in
     * getTime. stringResponse and stringValue are overwritten by every network callback, so they
     * only ever hold the latest body.
     */
    private String HoraColombia, tiempoLlegada, imagen_string, stringResponse, stringValue, latitud,longitud;
    private ImageView imagen_motel, imagen_habitacion_dialog;
    private TextView servicio1, hora_adicional, text_precio,codigo_reserva;
    private LinearLayout layout_confirmar_reserva,layout_info_detalleReserva;
    private LinearLayout layout_precio_especial;
    private FancyButton boton_confirmar;
    private FloatingActionButton reset;
    /**
     * horas_motel, horas_adicionales, mediahora_adicionales and numero_total_horas are read from
     * the screen when confirm is pressed and later sent by agregarReserva. precio_total is
     * recomputed after every counter tap.
     */
    private int horas_motel, horas_adicionales, precio_hora_adicional, precio_mediahora_adicional,precio_habitacion_cuenta, precio_total,mediahora_adicionales,numero_total_mediahora,numero_total_horas, cantidad_disponible_entera;
    private double latitudLocal, longitudLocal;
    private LatLng latLng;
    private LocationManager mLocationManager;
    private float distanciaAlCentroBucaramanga;
    /**
     * Rounded metres from the user to the fixed centre point. A value up to 15000 lets validation
     * go on, and a value up to 9000 selects the 30-minute arrival estimate instead of 40.
     */
    private int distanciaEnteraAlCentroBucaramanga;
    /**
     * The three counters mirror the numbers shown in the num_* TextViews. Each button checks the
     * shown number, then changes the counter and writes it back, so the counter and the TextView
     * must stay equal.
     */
    private int contadorHoraAdicional;
    private int contadorPersonaAdicional;
    private int contadorMediaHoraAdicional;
    private Location locationCentroBucaramanga;
    /**
     * Builders, inflaters, dialogs and views for the notice and image dialogs (Aviso), the confirm
     * dialog and the code dialog. Each cargarDialogo* call replaces the ones it owns, so only the
     * most recent dialog of each kind is held.
     */
    private AlertDialog.Builder dialogAviso;
    private AlertDialog.Builder dialog;
    private AlertDialog.Builder dialogCodigo;
    private LayoutInflater inflater;
    private LayoutInflater inflaterCodigo;
    private LayoutInflater inflaterAviso;
    private AlertDialog alertDialog;
    private AlertDialog alertDialogCodigo;
    private AlertDialog alertDialogAviso;
    private View dialogLayout;
    private View dialogLayoutCodigo;
    private View dialogLayoutAviso;
    /**
     * progressDialogValidar spans the validation chain started by the confirm button.
     * progressDialog spans sending the reservation and also logging out.
     */
    private ProgressDialog progressDialog,progressDialogValidar;
    private PhotoViewAttacher mAttacher;
    private RadioButton radiobutton_googlemaps,radiobutton_waze;
    private SharedPreferences preferencias;
    /**
     * Backend endpoints. The insert and update ones take a JSON POST body; the GET ones take the
     * id or user name as a query parameter.
     */
    private String urlGetServicios = "http://203.0.113.10:80/app69/GETS/obtener_servicios_habitacion_por_id.php";
    private static String urlGet = "http://203.0.113.10:80/app69/GETS/obtener_habitacion_por_id.php";
    private String urlPostReserva = "http://203.0.113.10:80/app69/INSERTS/insertar_reserva.php";
    private String urlUpdateEstadoUsuarioReserva = "http://203.0.113.10:80/app69/UPDATES/actualizar_reserva_activa_usuario.php";
    private String urlGetDataUser = "http://203.0.113.10/app69/GETS/obtener_usuario_por_nombre.php";
    private Location locationMotel;
    private Location locationUsuario;
    private Location locationCt;

    /**
     * Parsed server replies. Estado_response carries an estado field where "1" is treated as
     * success by every caller here.
     */
    private Estado_response estado_response;
    private Usuarios usuarios;
    private Servicios servicios;
    private Habitaciones habitaciones;
    private Date mDate,dateBaneo,dateTiempoUltimaReserva;
    private long diferenciaHora;
    private ArrayList<Reserva> reservas;
    /**
     * Built once in onCreate, connected in onStart and disconnected in onStop; it supplies the
     * fused last location in onConnected.
     */
    private GoogleApiClient mGoogleApiClient;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or each of those lookups returns
        // null.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirmar_habitacion_copia);

        // The null check keeps a single client for the activity instance, and
        // addConnectionCallbacks(this) routes connection results to the overrides further down.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .addApi(AppIndex.API).build();
        }

        // The title is emptied and the up arrow enabled; onOptionsItemSelected handles
        // android.R.id.home by finishing.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back_arrow);

        // Private preferences shared with the rest of the app. The keys "usuario",
        // "inicio_sesion", "reserva_activa", "ultimo_codigo_reserva", "ultima_habitacion_id" and
        // "nombre_motel" are read or written here.
        preferencias = getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);


        layout_info_detalleReserva = (LinearLayout)findViewById(R.id.layout_info_detalleReserva);
        boton_confirmar = (FancyButton) findViewById(R.id.confirmar_reserva);
        // The details block gets a bottom margin equal to the confirm button's measured height,
        // which is only known after the first layout pass. With that margin the last rows are not
        // covered by the button.
        ViewTreeObserver viewTreeObserver = boton_confirmar.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int layout_height = boton_confirmar.getHeight();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0 ,0, 0, layout_height);
                layout_info_detalleReserva.setLayoutParams(layoutParams);
                // Una vez basta: cambiar los parámetros pide otro layout, que volvería a llamar aquí
                boton_confirmar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Views used later by listeners are kept in fields. Those only needed during setup stay
        // local, and the anonymous listeners capture them as effectively final locals.
        layout_confirmar_reserva = (LinearLayout)findViewById(R.id.layout_confirmar_habitacion);
        estado_habitacion = (TextView)findViewById(R.id.estado_habitacion);
        TextView tipo_habitacion = (TextView)findViewById(R.id.tipo_habitacion);
        TextView nombre_habitacion = (TextView)findViewById(R.id.nombre_habitacion);
        TextView precio_habitacion = (TextView)findViewById(R.id.precio_habitacion);
        TextView servicios_habitacion = (TextView)findViewById(R.id.servicios_habitacion);
        TextView numero_personas = (TextView)findViewById(R.id.numero_personas);
        TextView persona_adicional = (TextView)findViewById(R.id.valor_persona_adicional);
        TextView numero_horas = (TextView)findViewById(R.id.numero_horas);
        hora_adicional = (TextView)findViewById(R.id.valor_hora_adicional);
        TextView mediahora_adicional = (TextView)findViewById(R.id.valor_mediahora_adicional);
        TextView total_cuenta = (TextView)findViewById(R.id.total_cuenta);
        layout_precio_especial = (LinearLayout)findViewById(R.id.layout_precio_especial);
        imagen_motel = (ImageView)findViewById(R.id.imagen_motel_confirmar);
        numero_persona_adicional = (TextView)findViewById(R.id.num_persona_adicional);
        numero_hora_adicional = (TextView)findViewById(R.id.num_hora_adicional);
        numero_mediahora_adicional = (TextView)findViewById(R.id.num_mediahora_adicional);
        precio_descuento = (TextView)findViewById(R.id.precio_descuento);
        ImageView imagen_boton_menos_personaAdicional = (ImageView)findViewById(R.id.boton_menos_persona_adicional);
        ImageView imagen_boton_mas_personaAdicional = (ImageView)findViewById(R.id.boton_mas_persona_adicional);
        ImageView imagen_boton_menos_horaAdicional = (ImageView)findViewById(R.id.boton_menos_hora_adicional);
        ImageView imagen_boton_mas_horaAdicional = (ImageView)findViewById(R.id.boton_mas_hora_adicional);
        ImageView imagen_boton_menos_mediahoraAdicional = (ImageView)findViewById(R.id.boton_menos_mediahora_adicional);
        ImageView imagen_boton_mas_mediahoraAdicional = (ImageView)findViewById(R.id.boton_mas_mediahora_adicional);
        LinearLayout layout_mediahora_adicional = (LinearLayout)findViewById(R.id.layout_mediahora_adicional);
        LinearLayout layout_hora_adicional = (LinearLayout)findViewById(R.id.layout_hora_adicional);
        LinearLayout layout_mediahora_adicional_valor = (LinearLayout)findViewById(R.id.layout_mediahora_adicional_valor);
        LinearLayout layout_hora_adicional_valor = (LinearLayout)findViewById(R.id.layout_hora_adicional_valor);

        // Reads every room detail from the intent. Nothing is fetched here; the server is only
        // queried again when confirm is pressed.
        Intent intent = getIntent();
        id_motel = intent.getStringExtra("id_motel");
        id_habitacion = intent.getStringExtra("id_habitacion");
        nombre_motel = intent.getStringExtra("nombre");
        tipo_habitacion_string = intent.getStringExtra("tipo_habitacion");
        nombre_habitacion_string = intent.getStringExtra("nombre_habitacion");
        precio_habitacion_string = intent.getStringExtra("precio_habitacion");
        precio_habitacion_descuento_string = intent.getStringExtra("precio_habitacion_descuento");
        numero_personas_string = intent.getStringExtra("numero_personas");
        persona_adicional_string = intent.getStringExtra("persona_adicional");
        turco_jacuzzi_string = intent.getStringExtra("turco_jacuzzi");
        horas_string = intent.getStringExtra("horas");
        hora_adicional_string = intent.getStringExtra("hora_adicional");
        mediahora_adicional_string = intent.getStringExtra("media_hora_adicional");
        imagen_string = intent.getStringExtra("imagen");
        servicios_string = intent.getStringExtra("servicios");
        latitud = intent.getStringExtra("latitud_motel");
        longitud = intent.getStringExtra("longitud_motel");

        tipo_habitacion.setText(tipo_habitacion_string);
        nombre_habitacion.setText(nombre_habitacion_string);
        numero_personas.setText(numero_personas_string);
        persona_adicional.setText(persona_adicional_string);
        numero_horas.setText(horas_string);
        hora_adicional.setText(hora_adicional_string);
        mediahora_adicional.setText(mediahora_adicional_string);
        servicios_habitacion.setText(servicios_string);

        // A room is priced either per extra half-hour or per extra hour. Any media_hora value
        // other than "NO" shows the half-hour counter and value and hides the hour ones; "NO" does
        // the reverse.
        if(mediahora_adicional_string.compareTo("NO")!=0) {
            layout_mediahora_adicional_valor.setVisibility(View.VISIBLE);
            layout_mediahora_adicional.setVisibility(View.VISIBLE);
            layout_hora_adicional.setVisibility(View.GONE);
            layout_hora_adicional_valor.setVisibility(View.GONE);
        }else{
            layout_mediahora_adicional.setVisibility(View.GONE);
            layout_mediahora_adicional_valor.setVisibility(View.GONE);
            layout_hora_adicional.setVisibility(View.VISIBLE);
            layout_hora_adicional_valor.setVisibility(View.VISIBLE);

        }

        cantidad_disponible_string = intent.getStringExtra("cantidad_disponible");
        // Throws NumberFormatException if the extra is missing or not an integer.
        cantidad_disponible_entera  = Integer.parseInt(cantidad_disponible_string);


        // The label only reflects the count passed in. Live availability is checked again on the
        // server by obtenerEstadoHabitacion before a reservation can go ahead.
        if(cantidad_disponible_entera > 0){
            estado_habitacion.setText("DISPONIBLE");
            estado_habitacion.setTextColor(getResources().getColor(R.color.color_estado_aceptado));
        }else{
            estado_habitacion.setText("OCUPADA");
            estado_habitacion.setTextColor(getResources().getColor(R.color.color_estado_cancelado));
        }

        // "0" means no special price. Any other value is shown as the room price, the starting
        // total and the special-price row.
        if(precio_habitacion_descuento_string.compareTo("0")!=0){
            layout_precio_especial.setVisibility(View.VISIBLE);
            precio_descuento.setText(precio_habitacion_descuento_string);
            total_cuenta.setText(precio_habitacion_descuento_string);
            precio_habitacion.setText(precio_habitacion_descuento_string);
        }else{
            layout_precio_especial.setVisibility(View.GONE);
            precio_descuento.setText("Precio");
            total_cuenta.setText(precio_habitacion_string);
            precio_habitacion.setText(precio_habitacion_string);
        }


        // Fixed reference point used only for the distance checks in the confirm handler and
        // getTimeLlegada.
        locationCentroBucaramanga = new Location("Centro de Bucaramanga");
        locationCentroBucaramanga.setLatitude(Double.parseDouble("7.119263"));
        locationCentroBucaramanga.setLongitude(Double.parseDouble("-73.122697"));

        // Picasso loads the image asynchronously into the header; tapping it opens the same URL in
        // the zoomable dialog.
        Picasso.with(this).load(imagen_string).into(imagen_motel);

        imagen_motel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cargarDialogoImagen(imagen_string);
            }
        });

        // The base for all totals: the discounted price when one is set, else the normal price.
        // Example: normal "60000" with discount "0" gives 60000, and normal "60000" with discount
        // "50000" gives 50000.
        if(precio_habitacion_descuento_string.compareTo("0")==0) {
            precio_habitacion_cuenta = Integer.parseInt(precio_habitacion_string);
        }else{
            precio_habitacion_cuenta = Integer.parseInt(precio_habitacion_descuento_string);
        }

        // Final so the anonymous click listeners below can capture it.
        final int precio_persona_adicional = Integer.parseInt(persona_adicional_string);

        // Exactly one of the two extra-time prices is non-zero. For an hour-priced room the
        // half-hour price is 0; when hora_adicional is "NO" the hour price is 0 and the half-hour
        // price is parsed from its extra.
        if(hora_adicional_string.compareTo("NO")!=0){
            precio_hora_adicional = Integer.parseInt(hora_adicional_string);
            precio_mediahora_adicional = 0;
        }
        else{
            precio_hora_adicional = 0;
            precio_mediahora_adicional = Integer.parseInt(mediahora_adicional_string);
        }
        // At this point all counters still hold the int default 0, so this equals
        // precio_habitacion_cuenta until a counter button recomputes it.
        precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorHoraAdicional * precio_hora_adicional);

        contadorPersonaAdicional = 0;
        contadorHoraAdicional = 0;


        // Removing a person stops at zero because the guard reads the displayed count. The total
        // then adds extra hours or extra half-hours, depending on which pricing mode the room
        // uses.
        imagen_boton_menos_personaAdicional.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if(Integer.parseInt(numero_persona_adicional.getText().toString()) != 0){
                    contadorPersonaAdicional--;
                    numero_persona_adicional.setText(Integer.toString(contadorPersonaAdicional));
                    // Picks the extra-time term by pricing mode. Example: base 50000, one person
                    // fewer leaving 1 at 10000 each, and 2 extra hours at 8000 gives 50000 + 10000
                    // + 16000 = 76000.
                    if(hora_adicional_string.compareTo("NO")!=0){
                        precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorHoraAdicional * precio_hora_adicional);
                        total_cuenta.setText(Integer.toString(precio_total));
                    }
                    else {
                        precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorMediaHoraAdicional * precio_mediahora_adicional);
                        total_cuenta.setText(Integer.toString(precio_total));
                    }
                }
            }
        });

        // Adding a person is allowed while the shown count is 0 to 4, so the count tops out at 5.
        imagen_boton_mas_personaAdicional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: with the count at 4 the tap raises it to 5, and a further tap is
                // ignored because 5 < 5 fails.
                if(Integer.parseInt(numero_persona_adicional.getText().toString())>= 0 && Integer.parseInt(numero_persona_adicional.getText().toString()) < 5){
                    contadorPersonaAdicional++;
                    numero_persona_adicional.setText(Integer.toString(contadorPersonaAdicional));
                    if(hora_adicional_string.compareTo("NO")!=0){
                        precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorHoraAdicional * precio_hora_adicional);
                        total_cuenta.setText(Integer.toString(precio_total));
                    }
                    else{
                        precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorMediaHoraAdicional * precio_mediahora_adicional);
                        total_cuenta.setText(Integer.toString(precio_total));
                    }
                }
            }
        });

        // Half-hour counter, used only when the room is priced per half-hour. The total adds
        // persons and half-hours and leaves the hour term out.
        imagen_boton_menos_mediahoraAdicional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Integer.parseInt(numero_mediahora_adicional.getText().toString()) != 0){
                    contadorMediaHoraAdicional--;
                    numero_mediahora_adicional.setText(Integer.toString(contadorMediaHoraAdicional));
                    precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorMediaHoraAdicional * precio_mediahora_adicional);
                    total_cuenta.setText(Integer.toString(precio_total));
                }
            }
        });

        // Allows 0 to 11 before incrementing, so at most 12 extra half-hours. Example: base 40000
        // plus 3 half-hours at 5000 gives 55000.
        imagen_boton_mas_mediahoraAdicional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Integer.parseInt(numero_mediahora_adicional.getText().toString())>= 0 && Integer.parseInt(numero_mediahora_adicional.getText().toString()) < 12){
                    contadorMediaHoraAdicional++;
                    numero_mediahora_adicional.setText(Integer.toString(contadorMediaHoraAdicional));
                    precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorMediaHoraAdicional * precio_mediahora_adicional);
                    total_cuenta.setText(Integer.toString(precio_total));
                }
            }
        });

        // Hour counter, used only when the room is priced per hour. It decrements down to zero and
        // recomputes the total with the hour term.
        imagen_boton_menos_horaAdicional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Integer.parseInt(numero_hora_adicional.getText().toString()) != 0){
                    contadorHoraAdicional--;
                    numero_hora_adicional.setText(Integer.toString(contadorHoraAdicional));
                    precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorHoraAdicional * precio_hora_adicional);
                    total_cuenta.setText(Integer.toString(precio_total));

                }

            }
        });

        // Same 12-step cap as the half-hour counter. Example: base 40000, 2 persons at 10000 and 3
        // hours at 8000 gives 40000 + 20000 + 24000 = 84000.
        imagen_boton_mas_horaAdicional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Integer.parseInt(numero_hora_adicional.getText().toString())>= 0 && Integer.parseInt(numero_hora_adicional.getText().toString()) < 12){
                    contadorHoraAdicional++;
                    numero_hora_adicional.setText(Integer.toString(contadorHoraAdicional));
                    precio_total = precio_habitacion_cuenta + (contadorPersonaAdicional * precio_persona_adicional) + (contadorHoraAdicional * precio_hora_adicional);
                    total_cuenta.setText(Integer.toString(precio_total));
                }

            }
        });


        // Starts validation. It captures the chosen durations, refreshes the location, then needs
        // a saved user and a location within 15000 m before asking the server about the room.
        boton_confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Chooses the mode from the half-hour value shown on screen. In half-hour mode it
                // keeps base hours and half-hours apart; in hour mode it stores base plus extra
                // hours, for example 3 + 2 = 5 in numero_total_horas.
                if(mediahora_adicional.getText().toString().compareTo("NO")!=0){
                    horas_motel = Integer.parseInt(numero_horas.getText().toString());
                    mediahora_adicionales = Integer.parseInt(numero_mediahora_adicional.getText().toString());

                }else{
                    horas_motel = Integer.parseInt(numero_horas.getText().toString());
                    horas_adicionales = Integer.parseInt(numero_hora_adicional.getText().toString());
                    numero_total_horas = horas_motel + horas_adicionales;

                }

                // Updates locationUsuario from the best last-known provider location. When none is
                // found, the value set earlier by onConnected (or null) is used below.
                obtenerUbicacion();

                // Stays visible until a later callback in the chain, or one of the branches below,
                // dismisses it.
                progressDialogValidar = new ProgressDialog(view.getContext());
                progressDialogValidar.setMessage("Validando tu información");
                progressDialogValidar.show();
                // "no hay" is the default, and updateSesion writes it back on logout, so it marks
                // a device with no saved user.
                if (preferencias.getString("usuario", "no hay").compareTo("no hay") != 0) {

                    if (locationUsuario != null) {
                        // Location.distanceTo returns metres as a float, which is rounded before
                        // the threshold test.
                        distanciaAlCentroBucaramanga = locationUsuario.distanceTo(locationCentroBucaramanga);
                        distanciaEnteraAlCentroBucaramanga = Math.round(distanciaAlCentroBucaramanga);
                        Log.i("Latitud Usuario", Double.toString(latitudLocal));
                        Log.i("Longitud Usuario", Double.toString(longitudLocal));

                        Log.i("Distancia al centro", Float.toString(distanciaAlCentroBucaramanga));
                        // Example: 14999.6 m rounds to 15000 and passes, while 15000.5 rounds to
                        // 15001 and shows the distance notice.
                        if (distanciaEnteraAlCentroBucaramanga <= 15000) {

                            //Obtener estado de la habitacion que se desea reservar
                            try {
                                // Only enqueues the room request and returns at once. Dismissing
                                // progressDialogValidar is left to the callbacks of the chain.
                                obtenerEstadoHabitacion();
                            }catch(Exception e){
                                e.printStackTrace();
                            }


                        } else {

                            // Shows the distance notice and stops the chain here.
                            cargarDialogo(getResources().getString(R.string.aviso_distancia));
                            if (progressDialogValidar.isShowing()) {
                                progressDialogValidar.dismiss();
                            }
                        }
                    } else {
                        // Reached when no location has been obtained from either source.
                        Toast.makeText(getApplicationContext(), "Activa el GPS de tu celular para calcular tu tiempo de llegada.", Toast.LENGTH_SHORT).show();
                        if (progressDialogValidar.isShowing()) {
                            progressDialogValidar.dismiss();
                        }

                    }

                } else {

                    cargarDialogo(getResources().getString(R.string.aviso_login));
                    if (progressDialogValidar.isShowing()) {
                        progressDialogValidar.dismiss();
                    }
                }

            }
        });


    }

    /**
     * Full-screen zoomable viewer for a room image, shown in the shared Aviso dialog fields and
     * closed by its "volver" text.
     */
    private void cargarDialogoImagen(String url){
        dialogAviso = new AlertDialog.Builder(this);
        alertDialogAviso = dialogAviso.create();
        inflaterAviso = LayoutInflater.from(this);
        dialogLayoutAviso = inflaterAviso.inflate(R.layout.dialog_imagen, null);

        ImageView imageView = (ImageView) dialogLayoutAviso.findViewById(R.id.imagen_pantalla_completa);

        TextView volverText = (TextView)dialogLayoutAviso.findViewById(R.id.volverText);

        // The attacher adds pinch zoom to the view. update() must run after Picasso sets the
        // bitmap, or the zoom bounds would be those of the empty view.
        mAttacher = new PhotoViewAttacher(imageView);
        Picasso.with(this).load(url).into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                mAttacher.update();
            }

            @Override
            public void onError() {

            }
        });

        // Alpha 100 out of 255 gives a translucent black backdrop behind the image.
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(100);
        alertDialogAviso.getWindow().setBackgroundDrawable(d);
        alertDialogAviso.setView(dialogLayoutAviso);
        alertDialogAviso.show();

        volverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAviso.dismiss();
            }
        });


    }

    /**
     * Non-cancelable dialog with the room image. "Reservar" begins sending the reservation and
     * "Volver" only closes it.
     */
    private void cargarDialogoConfirmar(){
        dialog = new AlertDialog.Builder(this);
        alertDialog = dialog.create();
        inflater = LayoutInflater.from(this);
        dialogLayout = inflater.inflate(R.layout.dialog_confirmar, null);

        imagen_habitacion_dialog = (ImageView) dialogLayout.findViewById(R.id.imagen_habitacion);
        boton_reservar = (Button)dialogLayout.findViewById(R.id.reservarButton);
        boton_volver = (Button)dialogLayout.findViewById(R.id.volverButton);

        Picasso.with(this).load(imagen_string).into(imagen_habitacion_dialog);

        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();

        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        boton_reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // The dialog is dismissed before the request. agregarReserva still receives
                    // this alertDialog field and cancels it in its callbacks.
                    alertDialog.dismiss();
                    // The code is made before the time request so that the posted reservation and
                    // the later code dialog show the same value.
                    codigo_reserva_string = generateRandomCode();

                    progressDialog  = new ProgressDialog(view.getContext());
                    progressDialog.setMessage("Cargando solicitud...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Continues asynchronously: getTimeLlegada starts the notification service and
                    // then calls agregarReserva from its callback.
                    getTimeLlegada();

                }catch(Exception e){
                    e.printStackTrace();
                }


            }
        });
        boton_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Builds a five-character code by picking uniformly from a 35-character list: ten digits and
     * 25 capital letters, since U is absent. That gives 35^5 = 52,521,875 possible codes.
     */
    private String generateRandomCode() {
        String CHAR_LIST = "0123456789ABCDEFGHIJKLMNOPQRSTVWXYZ";
        int RANDOM_STRING_LENGTH = 5;

        int N = CHAR_LIST.length();

        Random r = new Random();
        String codigo = "";

        // Each pass appends one character chosen by nextInt(N), which always gives an index from 0
        // to 34.
        for (int i = 0; i < RANDOM_STRING_LENGTH; i++)
            codigo+=String.valueOf(CHAR_LIST.charAt(r.nextInt(N)));

        Log.i("CODIGO DE RESERVA", codigo);

        return codigo;
    }

    /**
     * Shown after a successful insert. It displays the code, stores it and the active-reservation
     * flag in preferences, and offers map or second-app navigation to the motel.
     */
    private void cargarDialogoCodigo() {
        dialogCodigo = new AlertDialog.Builder(this);
        alertDialogCodigo = dialogCodigo.create();
        inflaterCodigo = LayoutInflater.from(this);
        dialogLayoutCodigo = inflaterCodigo.inflate(R.layout.dialog_codigo, null);
        boton_aceptar_codigo = (Button)dialogLayoutCodigo.findViewById(R.id.aceptarButtonCodigo);
        codigo_reserva = (TextView)dialogLayoutCodigo.findViewById(R.id.codigo_reserva);
        radiobutton_googlemaps = (RadioButton)dialogLayoutCodigo.findViewById(R.id.radiobutton_googlemaps);
        radiobutton_waze = (RadioButton)dialogLayoutCodigo.findViewById(R.id.radioButton_waze);

        alertDialogCodigo.setView(dialogLayoutCodigo);
        alertDialogCodigo.show();

        codigo_reserva.setText(codigo_reserva_string);

        // apply() writes in the background, while commit() blocks until the flag is stored.
        preferencias.edit().putString("ultimo_codigo_reserva",codigo_reserva_string).apply();
        preferencias.edit().putBoolean("reserva_activa", true).commit();

        // The two radio buttons uncheck each other by hand, so at most one stays checked when the
        // user accepts.
        radiobutton_googlemaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(radiobutton_waze.isChecked()){
                    radiobutton_waze.setChecked(false);
                }
            }
        });

        radiobutton_waze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(radiobutton_googlemaps.isChecked()){
                    radiobutton_googlemaps.setChecked(false);
                }
            }
        });

        // Nothing happens until the GPS provider is on. validarUbicacion shows its own prompt and
        // returns false, leaving this dialog open for another try.
        boton_aceptar_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validarUbicacion()) {

                    if (radiobutton_googlemaps.isChecked()) {
                        alertDialogCodigo.dismiss();
                        // The directions URL uses the device's last coordinates as the start and
                        // the motel's intent coordinates as the destination.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + latitudLocal + "," + longitudLocal + "&daddr=" + latitud + "," + longitud));
                        startActivity(intent);
                    } else if (radiobutton_waze.isChecked()) {
                        try {
                            alertDialogCodigo.dismiss();
                            // Deep link into the second navigation app. If no activity handles the
                            // scheme, startActivity throws ActivityNotFoundException and the catch
                            // opens that app's store page instead.
                            String url = "waze://?ll=" + latitud + "," + longitud + "&navigate=yes";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);

                        } catch (ActivityNotFoundException ex) {
                            Intent intent =
                                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                            startActivity(intent);
                        }
                    } else {
                        // With neither option checked, accepting just closes the dialog.
                        alertDialogCodigo.dismiss();
                    }

                }
            }
        });

    }


    /**
     * Runs after connect() succeeds. Either location permission is enough, and a null last
     * location leaves the previous coordinates unchanged.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
            locationCt = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (locationCt != null) {


                latitudLocal = locationCt.getLatitude();
                longitudLocal = locationCt.getLongitude();
                locationUsuario = new Location("Location Usuario");
                locationUsuario.setLatitude(latitudLocal);
                locationUsuario.setLongitude(longitudLocal);
                Log.i("Laura", "ONCONNECTED");
                Log.i("Latitud", String.valueOf(latitudLocal));
                Log.i("Longitud", String.valueOf(longitudLocal));
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("Laura", "Conexion suspendida");

    }

    /**
     * When Google Play services are unavailable, shows the platform's resolution dialog with
     * request code 1. Any exception from that dialog is only logged.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i("Laura", "Error al conectar, error: " + connectionResult);
        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            try {

                GooglePlayServicesUtil.getErrorDialog(status, this, 1).show();
            } catch (Exception ie) {
                Log.e("Error: GooglePlay: ", "" + ie);
            }
        }
    }

    @Override
    protected void onStart() {
        // Paired with disconnect() in onStop, so the client only stays connected while the
        // activity is visible.
        mGoogleApiClient.connect();
        Log.i("mGoogleApiClient", "connected");

        super.onStart();
    }

    //disconection googleApliClient
    @Override
    protected void onStop() {


        mGoogleApiClient.disconnect();
        Log.i("mGoogleApiClient", "disconnect");


        super.onStop();
    }





    /**
     * Returns whether the GPS provider is enabled. When it is not, it shows a prompt offering
     * location settings and returns false straight away, without waiting for the answer.
     */
    public boolean validarUbicacion() {
        LocationManager locManager = null;
        boolean gpsDisponible = false;

        if (locManager == null)
            locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            // An exception here leaves gpsDisponible false, which is then handled the same way as
            // GPS being off.
            gpsDisponible = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gpsDisponible) {

            new AlertDialog.Builder(this, R.style.myDialog)
                    .setMessage("Debes activar el GPS y seleccionar el modo de PRECISION ALTA para que podamos guiarte a tu destino. ¿Deseas activarlo?")
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On JELLY_BEAN and later the "si" button opens the location source
                            // settings; on older versions it does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // no hay acción de momento
                        }
                    })
                    .create()
                    .show();

            return false;
        } else {

            return true;
        }
    }

    /**
     * Posts the reservation as JSON. The status is "Esperando", the arrival is "Pendiente" and the
     * totals come from the counters. On success it chains the follow-up updates; on failure it
     * shows a top Snackbar and closes the dialogs.
     */
    private void agregarReserva(final AlertDialog alertDialog, String hora_reserva, String tiempo_llegada_motel) throws Exception {

        String usuario = preferencias.getString("usuario", "No existe");
        // The date comes from the device clock in yyyy/MM/dd, while the reservation time is the
        // hora_reserva argument supplied by getTimeLlegada.
        String fecha = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        String hora = new SimpleDateFormat("HH:mm").format(new Date());


        JsonObject reserva = new JsonObject();

        reserva.addProperty("usuario", usuario);
        reserva.addProperty("motel_id", id_motel.toString());
        reserva.addProperty("nombre_motel", nombre_motel);
        reserva.addProperty("numero_reserva", codigo_reserva_string);
        reserva.addProperty("tipo_habitacion", tipo_habitacion_string);
        reserva.addProperty("nombre_habitacion", nombre_habitacion_string);
        reserva.addProperty("fecha_reserva", fecha);
        reserva.addProperty("hora_reserva", hora_reserva);

        reserva.addProperty("hora_llegada", "Pendiente");
        // Counts are sent as the text shown in the counter views. precio_total is the value from
        // the last counter tap, or the base price if no counter was touched.
        reserva.addProperty("personas_adicionales", numero_persona_adicional.getText().toString());
        reserva.addProperty("horas_adicionales", numero_hora_adicional.getText().toString());

        reserva.addProperty("total_cuenta", precio_total);

        // Uses the per-hour price text as the mode switch. An hour-priced room sends
        // numero_total_horas and 0 half-hours; a half-hour room sends base hours and the half-hour
        // count.
        if(hora_adicional.getText().toString().compareTo("NO")!=0){
            reserva.addProperty("total_horas",numero_total_horas);
            reserva.addProperty("total_media_hora", 0);
        }else {
            reserva.addProperty("total_horas",horas_motel);
            reserva.addProperty("total_media_hora", mediahora_adicionales);
        }


        reserva.addProperty("tipo_pago", "---");
        reserva.addProperty("estado_servicio", "Esperando");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, reserva.toString());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlPostReserva).post(body).build();

        // Both callbacks run on an OkHttp worker thread, so any view, dialog or Snackbar work is
        // posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(this!=null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Snackbar snackbar = Snackbar
                                    .make(layout_confirmar_reserva, "Ha ocurrido un error al agregar la reserva, vuelve a intentarlo.", Snackbar.LENGTH_LONG);

                            View view = snackbar.getView();
                            // The Snackbar view is moved to the top edge so the error shows away
                            // from the bottom confirm button.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                            params.gravity = Gravity.TOP;
                            view.setLayoutParams(params);

                            snackbar.show();

                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                                alertDialog.cancel();
                            }

                        }
                    });
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads and closes the body, so the body can only be read once.
                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                System.out.print(stringResponse);
                if(this!=null) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // The follow-up calls run only when the backend returns estado "1".
                            // The code dialog opens only if the progress dialog was still showing.
                            if (estado_response.getEstado().compareTo("1") == 0) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    alertDialog.cancel();

                                    cargarDialogoCodigo();
                                }

                                Snackbar snackbar = Snackbar
                                        .make(layout_confirmar_reserva, "Tu reserva se ha agregado con éxito. Puedes mirarla en la pestaña Reservas", Snackbar.LENGTH_LONG);

                                View view = snackbar.getView();
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                                params.gravity = Gravity.BOTTOM;
                                view.setLayoutParams(params);

                                snackbar.show();
                                try {
                                    // Three follow-ups, each fire-and-forget: decrement the room
                                    // count, set the user's reservation active, and remember the
                                    // room id. An exception in one skips the ones after it in this
                                    // try.
                                    updateNumeroHabitacionesResta(id_habitacion);
                                    updateReservaActiva();
                                    preferencias.edit().putString("ultima_habitacion_id",id_habitacion).apply();

                                    Log.i("# HAB Disp", String.valueOf(cantidad_disponible_entera - 1));

                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                                try {
                                    // The motel name is used as the push channel, so only devices
                                    // subscribed to that name get the arrival notice.
                                    preferencias.edit().putString("nombre_motel", nombre_motel).commit();

                                    enviarNotificacionNuevaReserva(nombre_motel, "Hay una nueva reserva. El cliente llegará aproximadamente en "+tiempo_llegada_motel+" minutos.");
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                                Log.i("RESPONSE RESERVA",stringResponse);


                            } else {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();

                                }

                                Snackbar snackbar = Snackbar
                                        .make(layout_confirmar_reserva, "Ha ocurrido un error al insertar tu reserva, vuelve a intentarlo.", Snackbar.LENGTH_LONG);

                                View view = snackbar.getView();
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                                params.gravity = Gravity.BOTTOM;
                                view.setLayoutParams(params);

                                snackbar.show();
                            }

                        }
                    });
                }

            }
        });

    }

    /**
     * Generic notice dialog, non-cancelable, so it can only be closed with its accept button. It
     * reuses the Aviso fields, replacing any earlier notice or image dialog held there.
     */
    private void cargarDialogo(String text){
        dialogAviso = new AlertDialog.Builder(this);
        alertDialogAviso = dialogAviso.create();
        inflaterAviso = LayoutInflater.from(this);
        dialogLayoutAviso = inflaterAviso.inflate(R.layout.dialog_aviso, null);

        boton_aceptar = (Button)dialogLayoutAviso.findViewById(R.id.aceptarButton);
        TextView textAviso =(TextView)dialogLayoutAviso.findViewById(R.id.textoAviso);
        alertDialogAviso.setView(dialogLayoutAviso);
        alertDialogAviso.setCancelable(false);
        alertDialogAviso.show();
        textAviso.setText(text);

        boton_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAviso.dismiss();
            }
        });


    }

    //Menu flotante
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Hides the refresh item on this screen. The session item reads "Iniciar sesión" or
        // "Cerrar sesión" according to the inicio_sesion preference.
        MenuItem menu_sesion = menu.findItem(R.id.sesion);
        MenuItem refresh = menu.findItem(R.id.refresh);

        refresh.setVisible(false);

        if (!preferencias.getBoolean("inicio_sesion", false)) {
            menu_sesion.setTitle("Iniciar sesión");

        } else {
            menu_sesion.setTitle("Cerrar sesión");

        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Up finishes the activity. The session item either logs out through the server and push
     * unsubscribe, or opens ActivityInicio when no one is signed in.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.sesion) {
            try {
                if (preferencias.getBoolean("inicio_sesion", false)) {

                    String usuario = preferencias.getString("usuario", "No hay");

                    // updateSesion only enqueues its request. Its UI callbacks are posted to the
                    // main thread, so they run after this handler has assigned and shown
                    // progressDialog.
                    updateSesion(usuario);

                    progressDialog = new ProgressDialog(MainActivityConfirmar.this);
                    progressDialog.setMessage("Cerrando sesión");
                    progressDialog.show();


                    // Push channels are named after the user. Unsubscribing stops this device
                    // getting that user's notices, and the result is only logged.
                    ParsePush.unsubscribeInBackground(preferencias.getString("usuario", "No hay"), new SaveCallback() {
                        @Override
                        public void done(com.parse.ParseException e) {
                            if (e == null) {
                                Log.d("Parse", "Success");
                            } else {
                                Log.d("Parse", "Failed");
                            }
                        }
                    });

                } else {

                    Intent intent = new Intent(getApplicationContext(), ActivityInicio.class);
                    startActivity(intent);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {

            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Sets reserva_activa "SI" and tiempo_ultima_reserva "NO" on the server after a successful
     * insert. A success reply needs no further action, and a failure only shows a toast.
     */
    private void updateReservaActiva() {

        JsonObject sesion = new JsonObject();

        sesion.addProperty("usuario", preferencias.getString("usuario", "no hay"));
        sesion.addProperty("reserva_activa", "SI");
        sesion.addProperty("tiempo_ultima_reserva", "NO");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlUpdateEstadoUsuarioReserva).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);
                if(this!=null) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (estado_response.getEstado().compareTo("1") == 0) {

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
     * Fetches the signed-in user's record and picks the next step from reservaActiva,
     * fecha_hora_baneado and tiempo_ultima_reserva. It can open the confirm dialog, show a notice,
     * or defer to obtenerEstadoBaneoUsuario.
     */
    private void obtenerDatosUsuario() {

        // Uri.encode escapes the stored user name so it is safe to put in the query string.
        String url = urlGetDataUser + "?usuario=" + Uri.encode(preferencias.getString("usuario", "no hay"));
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialogValidar.isShowing()) {
                            progressDialogValidar.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (this != null) {
                    // The validation spinner is closed before the body is parsed, because every
                    // branch below ends in another dialog or another request.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialogValidar.isShowing()) {
                                progressDialogValidar.dismiss();
                            }
                        }
                    });
                }

                stringResponse = response.body().string();
                Gson gson = new Gson();
                usuarios = gson.fromJson(stringResponse, Usuarios.class);

                boolean inicio_sesion = preferencias.getBoolean("inicio_sesion", false);

                // Each returned entry is judged on its own, so a reply with several entries can
                // open several dialogs.
                for (int i = 0; i < usuarios.getUsuario().size(); i++) {

                    // Case 1: no active reservation, signed in, no ban and no last-reservation
                    // time, so the user may confirm.
                    if (usuarios.getUsuario().get(i).getReservaActiva().compareTo("NO") == 0 &&
                            inicio_sesion && usuarios.getUsuario().get(i).getFecha_hora_baneado().compareTo("NO") == 0 &&
                            usuarios.getUsuario().get(i).getTiempo_ultima_reserva().compareTo("NO") == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (progressDialogValidar.isShowing()) {
                                    progressDialogValidar.dismiss();
                                }

                                cargarDialogoConfirmar();
                            }
                        });


                    }
                    else if (usuarios.getUsuario().get(i).getFecha_hora_baneado().compareTo("NO") == 0 &&
                            usuarios.getUsuario().get(i).getTiempo_ultima_reserva().compareTo("NO") == 0) {


                        if (usuarios.getUsuario().get(i).getReservaActiva().compareTo("SI") == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    cargarDialogo(getResources().getString(R.string.aviso_reserva_activa));
                                }
                            });

                        } else if (!inicio_sesion) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    cargarDialogo(getResources().getString(R.string.aviso_login));
                                }
                            });
                        }

                    } else {

                        // Case 3: a ban time or a last-reservation time is set, so those times are
                        // compared against the current time.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    obtenerEstadoBaneoUsuario();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }


            }
        });


    }

    /**
     * Gets the current UTC time from a public time service, falling back to the device clock. It
     * then sets the arrival estimate, starts NotificationService and calls agregarReserva; both
     * callbacks run the same steps.
     */
    public void getTimeLlegada() throws Exception{

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://www.timeapi.org/utc/now")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //Obtengo la hora de Colombia
                HoraColombia = new SimpleDateFormat("HH:mm").format(new Date());

                try{
                    Intent intent2 = new Intent(getApplicationContext(), NotificationService.class);

                    // Example: 8400 m gives "30" and 9001 m gives "40". The value goes to
                    // NotificationService as the "tiempo" extra and into the push message text.
                    if (distanciaEnteraAlCentroBucaramanga <= 9000) {
                        tiempoLlegada = "30";
                        intent2.putExtra("tiempo", tiempoLlegada);

                    } else {
                        tiempoLlegada = "40";
                        intent2.putExtra("tiempo", tiempoLlegada);

                    }
                    // NotificationService is started with this action string and the "tiempo"
                    // extra, so both must match what the service reads.
                    intent2.setAction("Empezar servicio");

                    startService(intent2);

                    agregarReserva(alertDialog, HoraColombia, tiempoLlegada);


                }catch(Exception e1){
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stringValue = response.body().string();
                // The reply must match yyyy-MM-dd'T'HH:mm:ss plus a numeric zone offset. A
                // ParseException is passed on to onFailure.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                try {
                    mDate = sdf.parse(stringValue);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                    // SimpleDateFormat formats in the device's default time zone, so the UTC
                    // instant becomes local HH:mm.
                    HoraColombia = sdf1.format(mDate);
                    try{
                        Intent intent2 = new Intent(getApplicationContext(), NotificationService.class);

                        if (distanciaEnteraAlCentroBucaramanga <= 9000) {
                            tiempoLlegada = "30";
                            intent2.putExtra("tiempo", tiempoLlegada);

                        } else {
                            tiempoLlegada = "40";
                            intent2.putExtra("tiempo", tiempoLlegada);

                        }
                        intent2.setAction("Empezar servicio");

                        startService(intent2);

                        agregarReserva(alertDialog, HoraColombia, tiempoLlegada);


                    }catch(Exception e){
                        e.printStackTrace();
                    }

                } catch (java.text.ParseException e) {
                    // Handing the parse error to onFailure reuses the device-clock path, so a
                    // reservation is still attempted.
                    onFailure(call, new IOException(e));
                }

            }
        });

    }

    /**
     * Asks the server for the room's current count. "0" ends validation with a notice; any other
     * value goes on to obtenerDatosUsuario.
     */
    private void obtenerEstadoHabitacion() throws Exception {

        String url = urlGet + "?id=" + id_habitacion;
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (progressDialogValidar.isShowing()) {
                    progressDialogValidar.dismiss();
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponse = response.body().string();
                Gson gson = new Gson();
                habitaciones = gson.fromJson(stringResponse, Habitaciones.class);

                // With several entries the last one wins. With an empty list the field keeps
                // whatever it held before this call.
                for (int i = 0; i < habitaciones.getHabitaciones().size(); i++) {

                    cantidad_disponible_actual = habitaciones.getHabitaciones().get(i).getCantidadDisponible().toString();
                }

                if (cantidad_disponible_actual.compareTo("0") != 0) {

                    //Cargar información del usuario y validar las condiciones (reserva_activa, estado_baneado, sesión iniciada)
                    obtenerDatosUsuario();


                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            cargarDialogo("La habitación ya no está disponible.");
                            if (progressDialogValidar.isShowing()) {
                                progressDialogValidar.dismiss();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Tells the server to decrement the room's available count. A success reply posts nothing, and
     * a failure only shows a toast.
     */
    private void updateNumeroHabitacionesResta(String habitacion_id) throws Exception {

        JsonObject numero_habitaciones = new JsonObject();
        numero_habitaciones.addProperty("habitacion_id", habitacion_id);


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, numero_habitaciones.toString());

        OkHttpClient client = new OkHttpClient();
        String urlUpdateNumeroHabitResta = "http://203.0.113.10:80/app69/UPDATES/actualizar_cantidad_habitaciones_resta.php";
        Request request = new Request.Builder().url(urlUpdateNumeroHabitResta).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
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
                        public void run() {

                        }
                    });

                }

            }
        });

    }

    /**
     * Calls the Parse cloud function "push" with the motel name as the channel and the description
     * as the alert text. The result and any error are only logged.
     */
    private void enviarNotificacionNuevaReserva(String motel,final String descripcion) throws Exception{


        final HashMap<String, Object> paramsPush = new HashMap<String, Object>();
        paramsPush.put("channels", motel);


        final HashMap<String, Object> data = new HashMap<>();
        data.put("alert", descripcion);
        paramsPush.put("data", data);

        ParseCloud.callFunctionInBackground("push", paramsPush, new FunctionCallback<Object>() {
            public void done(Object object, com.parse.ParseException e) {

                Log.i("Object",String.valueOf(object));
                Log.i("ERROR NOTIFICATION",String.valueOf(e));
            }
        });

    }

    /**
     * Fetches the user record again to decide between the confirm dialog and the time checks. A
     * pending last-reservation time is checked before a ban.
     */
    private void obtenerEstadoBaneoUsuario() throws Exception {
        String urlGetDataUser = "http://203.0.113.10/app69/GETS/obtener_usuario_por_nombre.php";

        String url = urlGetDataUser + "?usuario=" + Uri.encode(preferencias.getString("usuario", "no hay"));
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialogValidar.isShowing()) {
                            progressDialogValidar.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (this != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialogValidar.isShowing()) {
                                progressDialogValidar.dismiss();
                            }
                        }
                    });
                }

                stringResponse = response.body().string();
                Gson gson = new Gson();
                usuarios = gson.fromJson(stringResponse, Usuarios.class);


                for (int i = 0; i < usuarios.getUsuario().size(); i++) {
                    baneo = usuarios.getUsuario().get(i).getFecha_hora_baneado();
                    tiempo_ultima_reserva = usuarios.getUsuario().get(i).getTiempo_ultima_reserva();

                    // Both fields "NO" means nothing blocks the user, so the confirm dialog opens
                    // directly.
                    if (baneo.compareTo("NO") == 0 && tiempo_ultima_reserva.compareTo("NO") == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {

                                cargarDialogoConfirmar();
                            }
                        });
                    } else if (usuarios.getUsuario().get(i).getTiempo_ultima_reserva().compareTo("NO") != 0) {

                        //Comparar la hora actual con el tiempo de la última reserva almacenado en el servidor
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        try {
                            dateTiempoUltimaReserva = format.parse(tiempo_ultima_reserva);
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Runs on the OkHttp worker thread. getTime only enqueues its own
                            // request, so nothing here touches views.
                            getTime("reserva_activa",dateTiempoUltimaReserva);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Ban branch: the ban time is parsed on the UI thread before getTime is
                        // called.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                try {
                                    dateBaneo = format.parse(baneo);
                                } catch (java.text.ParseException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    getTime("baneo",dateBaneo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }


            }
        });

    }

    /**
     * Compares a stored time with the current UTC time, falling back to device time. For "baneo"
     * it lifts or reports a ban; for any other tipo it reports an active service or clears the
     * stored reservation time.
     */
    public void getTime(final String tipo,final Date hora) throws Exception {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://www.timeapi.org/utc/now")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Formatting to yyyy-MM-dd HH:mm and parsing back drops seconds, so the current
                // time compares with the stored minute-precision time on equal terms.
                HoraColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                if(tipo.compareTo("baneo")==0) {
                    //Obtengo la hora de Colombia
                    Date dateColombia = null;
                    try {
                        dateColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(HoraColombia);
                    } catch (java.text.ParseException e1) {
                        e1.printStackTrace();
                    }

                    // Elapsed time since the ban started. At least 600000 ms (10 minutes) lifts
                    // it. Example: ban at 10:00, now 10:09 gives 540000 and shows the notice; at
                    // 10:10 it gives 600000 and the ban is lifted.
                    diferenciaHora = dateColombia.getTime() - hora.getTime();
                    if (diferenciaHora >= 600000) {
                        //Coloco en Baneo = NO al usuario
                        updateBaneoUsuario("NO");
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                cargarDialogo(getResources().getString(R.string.aviso_baneo));
                            }
                        });

                    }
                }else {
                    //Obtengo la hora de Colombia
                    Date dateColombia = null;
                    try {
                        dateColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(HoraColombia);
                    } catch (java.text.ParseException e1) {
                        e1.printStackTrace();
                    }
                    // Time left until the stored instant. The upper bound is that instant's own
                    // epoch milliseconds, so for any stored time after 1970 the test amounts to
                    // "stored time is now or later".
                    diferenciaHora = hora.getTime() - dateColombia.getTime();

                    long tiempo_ultima_reserva = hora.getTime();

                    if (diferenciaHora < tiempo_ultima_reserva &&
                            diferenciaHora >= 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                cargarDialogo(getResources().getString(R.string.aviso_servicio_activo));
                            }
                        });
                    } else {
                        // A stored time already in the past clears both user fields on the server.
                        // updateTiempoUltimaReserva then opens the confirm dialog if the server
                        // reports success.
                        updateTiempoUltimaReserva("NO","NO");
                    }

                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stringValue = response.body().string();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                // Same decision as onFailure, but "now" comes from the parsed service reply,
                // converted to local minute precision.
                if(tipo.compareTo("baneo")==0) {
                    try {
                        Date mDate = sdf.parse(stringValue);
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        HoraColombia = sdf1.format(mDate);
                        Date dateColombia = sdf1.parse(HoraColombia);
                        // Example: ban at 22:50 and service time 23:05 local gives 900000 ms. That
                        // is at least 600000, so updateBaneoUsuario("NO") is sent.
                        diferenciaHora = dateColombia.getTime() - hora.getTime();
                        if (diferenciaHora >= 600000) {
                            //Coloco en Baneo = NO al usuario
                            updateBaneoUsuario("NO");
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    cargarDialogo(getResources().getString(R.string.aviso_baneo));
                                }
                            });

                        }

                    } catch (java.text.ParseException e) {
                        onFailure(call, new IOException(e));
                    }

                }else{
                    try {
                        Date mDate = sdf.parse(stringValue);
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        HoraColombia = sdf1.format(mDate);
                        Date dateColombia = sdf1.parse(HoraColombia);
                        // Example: stored 18:30, now 18:10 gives 1200000 ms, so the active-service
                        // notice shows; stored 18:00 gives a negative value and the time is
                        // cleared.
                        diferenciaHora =  hora.getTime() - dateColombia.getTime();

                        long tiempo_ultima_reserva = hora.getTime();

                        if (diferenciaHora < tiempo_ultima_reserva &&
                                diferenciaHora >= 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    cargarDialogo(getResources().getString(R.string.aviso_servicio_activo));
                                }
                            });
                        } else {
                            updateTiempoUltimaReserva("NO","NO");
                        }

                    } catch (java.text.ParseException e) {
                        // An unreadable reply takes the device-clock path in onFailure with the
                        // same tipo and stored time.
                        onFailure(call, new IOException(e));
                    }

                }

            }
        });

    }

    /**
     * Posts both reservation fields for the saved user. On estado "1" it opens the confirm dialog,
     * and on a network failure it closes the validation spinner.
     */
    private void updateTiempoUltimaReserva(String reserva_activa, String tiempo_ultima_reserva) {

        JsonObject sesion = new JsonObject();

        sesion.addProperty("usuario", preferencias.getString("usuario", "no hay"));
        sesion.addProperty("reserva_activa",reserva_activa);
        sesion.addProperty("tiempo_ultima_reserva", tiempo_ultima_reserva);


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlUpdateEstadoUsuarioReserva).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialogValidar.isShowing()) {
                            progressDialogValidar.dismiss();
                        }
                        Toast.makeText(MainActivityConfirmar.this, "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);
                if(this!=null) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (estado_response.getEstado().compareTo("1") == 0) {

                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        cargarDialogoConfirmar();
                                    }
                                });


                            }


                        }
                    });
                }

            }
        });

    }

    /**
     * Posts a new fecha_hora_baneado value. Here it is only called with "NO" to lift an expired
     * ban, after which a success reply opens the confirm dialog.
     */
    private void updateBaneoUsuario(String hora_baneo) {

        JsonObject sesion = new JsonObject();

        sesion.addProperty("usuario", preferencias.getString("usuario", "no hay"));
        sesion.addProperty("fecha_hora_baneado",hora_baneo);


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());

        OkHttpClient client = new OkHttpClient();
        String urlUpdateBaneoUsuario = "http://203.0.113.10:80/app69/UPDATES/actualizar_baneado.php";
        Request request = new Request.Builder().url(urlUpdateBaneoUsuario).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);
                if(this!=null) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (estado_response.getEstado().compareTo("1") == 0) {

                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        cargarDialogoConfirmar();
                                    }
                                });


                            }


                        }
                    });
                }

            }
        });

    }


    //Obtenemos la ubicación del usuario a partir de la última ubicación conocida
    private void obtenerUbicacion() {

        // Picks the most accurate cached fix across enabled providers. No new fix is requested, so
        // a device with no cached location leaves locationUsuario unchanged.
        Location myLocation = getLastKnownLocation();


        if (myLocation != null) {

            Log.i("MYLOCATION:", String.valueOf(myLocation));

            latitudLocal = myLocation.getLatitude();
            longitudLocal = myLocation.getLongitude();
            latLng = new LatLng(latitudLocal, longitudLocal);


            // locationUsuario is what the confirm handler measures against the centre point, so it
            // is rebuilt from the new coordinates.
            locationUsuario = new Location("Location Usuario");
            locationUsuario.setLatitude(latitudLocal);
            locationUsuario.setLongitude(longitudLocal);


        } else {
            Log.i("MYLOCATION:", "NULL");
        }

    }

    //Obtenemos la última ubicación conocida más precisa entre los proveedores habilitados
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        // getProviders(true) returns only enabled providers, so a disabled provider's cached fix
        // is never considered.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;

        for (String provider : providers) {

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            }
            // Providers with no cached fix return null and are skipped.
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller accuracy radius means a better fix. Example: GPS at 12 m against network
            // at 40 m keeps the GPS fix.
            if (bestLocation == null
                    || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }

        return bestLocation;
    }
    //Actualiza el estado de sesión del usuario. "NO" significa que cerró sesión.
    private void updateSesion(String usuario) {

        // Sends sesion_activa "NO" for the user. On success it clears the local login flag and
        // user, then replaces this screen with LoginActivity.
        JsonObject sesion = new JsonObject();

        sesion.addProperty("usuario", usuario);
        sesion.addProperty("sesion_activa", "NO");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());

        OkHttpClient client = new OkHttpClient();
        String urlUpdateSesion ="http://203.0.113.10:80/app69/UPDATES/actualizar_sesion.php";
        Request request = new Request.Builder().url(urlUpdateSesion).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        // progressDialog must already exist when this runs. onOptionsItemSelected
                        // creates it before any of these posted callbacks can execute.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "No puedes iniciar sesión. Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse, Estado_response.class);
                if(this!=null) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (estado_response.getEstado().compareTo("1") == 0) {

                                preferencias.edit().putBoolean("inicio_sesion", false).commit();
                                // Writing "no hay" restores the sentinel that the confirm handler
                                // treats as "no saved user".
                                preferencias.edit().putString("usuario", "no hay").commit();

                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                // Finishing keeps Back from returning to a reservation screen
                                // after logout.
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


}
