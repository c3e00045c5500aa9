/*
 * Shows one motel's details passed in by the launching Intent, loads its room list from a web
 * endpoint into a RecyclerView, and lets the user call, comment, rate, subscribe to push
 * notifications, open a route and log out. OkHttp's enqueue runs its callbacks off the main
 * thread, so each callback uses runOnUiThread before it touches views or the shared
 * progressDialog. Login state lives in the preferencias SharedPreferences under inicio_sesion and
 * usuario, and it gates commenting, rating and the session menu item. The device position comes
 * from the GoogleApiClient connected in onStart and from a LocationManager scan when the route
 * icon is tapped; both write latitudLocal and longitudLocal, which dialogoRuta reads. A rating is
 * sent by agregar_calificacion, and actualizarCalificacion is called only after the server answers
 * with estado "1".
 */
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
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonObject;
import com.priralor.app69.Comentarios.Activity_Comentarios;
import com.priralor.app69.Habitaciones.Habitacion;
import com.priralor.app69.Habitaciones.Habitaciones;
import com.priralor.app69.Habitaciones.HabitacionesAdapter.RecyclerViewAdapterHabitaciones;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as its own GoogleApiClient listener, so onConnected receives the fused location once
 * connect() in onStart succeeds.
 */
public class MainActivityDetalle extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    /**
     * Built once in onCreate and connected and disconnected in step with onStart and onStop.
     */
    private GoogleApiClient mGoogleApiClient;

    private RecyclerView recyclerView;
    private RecyclerViewAdapterHabitaciones mAdapter;

    /**
     * layout_detalle is the anchor view for every Snackbar, and layoutWaze and layoutMaps are
     * reassigned each time the route dialog is inflated.
     */
    private LinearLayout layout_detalle, layout_recibir_notificaciones, layoutMaps, layoutWaze;

    /**
     * cargarDialogo and cargarDialogoImagen share these four fields, and each close handler
     * dismisses whichever dialog alertDialogAviso holds at the moment it is tapped.
     */
    private AlertDialog alertDialogAviso;
    private AlertDialog.Builder dialogAviso;
    private View dialogLayoutAviso;
    private LayoutInflater inflaterAviso;

    private ImageView imageView_llamar, imageView_comentario, imageView_calificacion;

    private RatingBar ratingbar_calificar;
    /**
     * id is the motel id from the Intent and is reused in every request URL or body and in the
     * per-motel rating preference keys; latitudString and longitudString are inserted into route
     * URIs exactly as received.
     */
    private String id, latitudString, longitudString, stringResponse, stringResponseUpdateCalificacion;
    private Animation animation_bounce;

    /**
     * Read once in onCreate, so the comment and rating handlers use the login state as it was when
     * the screen opened, not as it is later.
     */
    private boolean iniciar_sesion;

    private ProgressDialog progressDialog;

    // Habitaciones
    private List<Habitacion> habitacionList = new ArrayList<Habitacion>();
    private Habitaciones habitaciones;
    /**
     * Parsed server replies whose getEstado() value "1" is treated as success by the rating and
     * logout flows.
     */
    private Estado_response estado_response, estado_response_update_calificacion;
    private SharedPreferences preferencias;

    /**
     * Both stay 0.0 until a location fix arrives, and dialogoRuta treats the pair (0, 0) as having
     * no origin.
     */
    private double latitudLocal, longitudLocal;
    private Location locationUsuario;

    //ZOOM
    private PhotoViewAttacher mAttacher;

    /**
     * Reads the motel fields from the Intent, fills the header views, starts the room download
     * behind a progress dialog and wires a click handler to each action icon.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle);

        // The null check keeps the existing client if this path runs again on the same instance.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        // showing the back button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back_arrow);

        // Login state is kept in private preferences: inicio_sesion is true while logged in, and
        // usuario holds the name or the text "no hay" when nobody is logged in.
        preferencias = getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);
        iniciar_sesion = preferencias.getBoolean("inicio_sesion", false);

        layout_detalle          = (LinearLayout) findViewById(R.id.layout_detalle);
        TextView nombre_motel   = (TextView) findViewById(R.id.nombre_motel_detalle);
        TextView direccion_motel= (TextView) findViewById(R.id.direccion_motel_detalle);
        TextView horario_motel  = (TextView) findViewById(R.id.horario_motel_detalle);
        TextView telefono_motel = (TextView) findViewById(R.id.telefono_motel_detalle);
        RatingBar calificacion_motel = (RatingBar) findViewById(R.id.ratingBar_motel_detalle);
        Switch switch_boton = (Switch) findViewById(R.id.switch_boton);
        layout_recibir_notificaciones = (LinearLayout) findViewById(R.id.layout_recibir_notificaciones);

        // The notification switch row is shown only when usuario differs from "no hay", the value
        // updateSesion writes back on logout.
        String usuario = preferencias.getString("usuario","no hay");
        if(usuario.compareTo("no hay") != 0){
            layout_recibir_notificaciones.setVisibility(View.VISIBLE);
        }
        else  layout_recibir_notificaciones.setVisibility(View.GONE);

        final ImageView imagen_motel       = (ImageView) findViewById(R.id.imagen_motel_detalle);
        imageView_llamar       = (ImageView) findViewById(R.id.imageView_llamar);
        imageView_comentario   = (ImageView) findViewById(R.id.imageView_comentario);
        imageView_calificacion = (ImageView) findViewById(R.id.imageView_rating);
        ImageView imageView_location = (ImageView) findViewById(R.id.imageView_location);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_habitaciones);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        final Animation animation_blink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        animation_bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);

        // Every displayed value comes from string extras; the caller must supply calificacion as a
        // number string, because Float.parseFloat below throws on null or on non-numeric text.
        Intent intent = getIntent();
        id = intent.getStringExtra("id");

        final String nombre      = intent.getStringExtra("nombre");
        String direccion     = intent.getStringExtra("direccion");
        final String telefono         = intent.getStringExtra("telefono1");
        String horario       = intent.getStringExtra("horario");
        latitudString        = intent.getStringExtra("latitud");
        longitudString       = intent.getStringExtra("longitud");
        String calificacion  = intent.getStringExtra("calificacion");
        final String imagen = intent.getStringExtra("imagen");

        // The dialog cannot be cancelled, so it stays up until a callback in
        // cargarHabitacionesPorID dismisses it on success or failure.
        try{
            progressDialog = new ProgressDialog(MainActivityDetalle.this);
            progressDialog.setMessage("Cargando habitaciones...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            cargarHabitacionesPorID();
        } catch (Exception e1) {e1.printStackTrace();}

        nombre_motel.setText(nombre);
        direccion_motel.setText(direccion);
        telefono_motel.setText(telefono);
        horario_motel.setText(horario);
        // For example, a calificacion extra of "3.5" shows three and a half stars.
        calificacion_motel.setRating(Float.parseFloat(calificacion));

        // The subscription flag is stored per motel name, for example "suscrito_Luna_suscr" for a
        // motel named Luna. The switch is set before its listener is attached, so restoring the
        // state does not fire a subscribe or unsubscribe call.
        boolean estaSuscritoNombre_suscr = preferencias.getBoolean("suscrito_" + nombre + "_suscr", false);

        if(estaSuscritoNombre_suscr == false){
            switch_boton.setChecked(false);
        }else{
            switch_boton.setChecked(true);
        }

        switch_boton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    ParsePush.subscribeInBackground(nombre+"_suscr", new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The stored flag changes only when Parse reports success; on failure
                            // the switch stays toggled but the preference keeps its old value.
                            if (e == null) {
                                Toast.makeText(getApplicationContext(),"Suscrito al motel "+nombre +" exitosamente",Toast.LENGTH_LONG).show();
                                preferencias.edit().putBoolean("suscrito_" + nombre + "_suscr", true).apply();
                                Log.d("Parse","Success");
                            } else {
                                Log.d("Parse","Failed");
                            }
                        }
                    });
                } else {
                    // The toggle is disabled
                    ParsePush.unsubscribeInBackground(nombre+"_suscr", new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Toast.makeText(getApplicationContext(),"Suscripción cancelada al motel "+nombre +" exitosa",Toast.LENGTH_LONG).show();
                                preferencias.edit().putBoolean("suscrito_" + nombre + "_suscr", false).apply();
                                Log.d("Parse","Success");
                            } else {
                                Log.d("Parse","Failed");
                            }
                        }
                    });
                }
            }
        });

        // Picasso loads the header image asynchronously from the imagen URL extra.
        Picasso.with(this).load(imagen).into(imagen_motel);

        imagen_motel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarDialogoImagen(imagen);
            }
        });

        // Each icon clears the bounce on the other two before starting its own, so at most one
        // icon bounces at a time.
        imageView_llamar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                imageView_comentario.clearAnimation();
                imageView_calificacion.clearAnimation();
                imageView_llamar.startAnimation(animation_bounce);

                // ACTION_DIAL opens the dialer with the number filled in and places no call by
                // itself.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+telefono));
                startActivity(intent);
            }
        });

        imageView_comentario.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                imageView_llamar.clearAnimation();
                imageView_calificacion.clearAnimation();
                imageView_comentario.startAnimation(animation_bounce);
                // Without a login the user gets a notice dialog instead of the comments screen,
                // which receives the motel id as its "id" extra.
                if(iniciar_sesion == false)
                {
                    cargarDialogo(getResources().getString(R.string.aviso_inicio_sesion_comentario));
                }
                else
                {
                    Intent intent = new Intent(getApplicationContext(),Activity_Comentarios.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });

        imageView_calificacion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                imageView_llamar.clearAnimation();
                imageView_comentario.clearAnimation();

                // The bounce animation for this icon is started inside cargarLayoutCalificacion,
                // so it runs only when a rating dialog actually opens.
                if(iniciar_sesion == false)
                {
                    cargarDialogo(getResources().getString(R.string.aviso_inicio_sesion_calificacion));
                }
                else
                {
                    // Three rating attempts per motel are tracked by three boolean flags that
                    // default to true. Each tap clears the next true flag before the dialog opens
                    // and passes the attempts left after this one: "3", then "2", then "1". A
                    // fourth tap shows the limit message. An attempt counts even if the user
                    // closes the dialog without rating.
                    if(preferencias.getBoolean("primera_calificacion_" + id, true))
                    {
                        preferencias.edit().putBoolean("primera_calificacion_" + id, false).commit();
                        cargarLayoutCalificacion("3");
                    }
                    else if(preferencias.getBoolean("segunda_calificacion_" + id, true))
                    {
                        preferencias.edit().putBoolean("segunda_calificacion_" + id, false).commit();
                        cargarLayoutCalificacion("2");
                    }
                    else if(preferencias.getBoolean("tercera_calificacion_" + id, true))
                    {
                        preferencias.edit().putBoolean("tercera_calificacion_" + id, false).commit();
                        cargarLayoutCalificacion("1");
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivityDetalle.this, R.style.myDialog);
                        builder.setMessage(R.string.limite_calificacion)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                }
            }
        });

        imageView_location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A route opens only after GPS is on and, on API 22 and above, both location
                // permissions are already granted; otherwise the dialogs shown by those checks end
                // this tap, and the user taps again.
                if(validarUbicacion())
                {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) //5.0
                    {
                        if(checkPermissionsLocation())
                        {
                            obtenerUbicacion();
                            dialogoRuta();
                        }
                    } // new version compatible
                    else // compatible con versiones menores
                    {
                        obtenerUbicacion();
                        dialogoRuta();
                    }
                }
            }
        });
    }

    /**
     * Reports whether the GPS provider is enabled. If it is off, or the check throws, the method
     * shows a dialog that can open the location settings screen and returns false at once without
     * waiting for the user.
     */
    public boolean validarUbicacion()
    {
        LocationManager lm = null;
        boolean servicio = false;
        if (lm == null)
        {
            lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        }
        boolean gps_enabled = false;
        // Any exception from the provider query leaves gps_enabled false, so it is handled like a
        // disabled GPS.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {/*NADA*/}

        if (gps_enabled == false)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.myDialog);
            builder.setMessage("Debes activar el GPS y seleccionar el modo de PRECISION ALTA para que podamos guiarte a tu destino. ¿Deseas activarlo?")
                    .setPositiveButton(R.string.si, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The settings screen opens only on API 16 and above; on older
                            // versions choosing yes just closes the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            { // nivel 16 es Android 4.1
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create();
            builder.show();
        }
        else
        {
            servicio = true;
        }
        return servicio;
    }

    /**
     * Fetches the rooms for motel id with a GET request carrying the id query parameter and shows
     * them through a new adapter. The list field is only appended to, so the refresh action clears
     * it before calling this method again.
     */
    private void cargarHabitacionesPorID() throws Exception
    {
        final String urlGetHabitaciones = "http://203.0.113.10:80/app69/GETS/obtener_habitaciones_motel_por_id.php";
        final String url = urlGetHabitaciones + "?id="+ id;

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();

        // enqueue returns at once, and the callbacks below run on an OkHttp worker thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(this != null) {
                    // View and dialog work is posted to the main thread because this callback runs
                    // on a background thread.
                    MainActivityDetalle.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setVisibility(View.GONE);

                            if(progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(),"Ocurrió un error al cargar la información. Intenta nuevamente",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is saved to stringResponse for both
                // parsing and the error path.
                stringResponse = response.body().string();

                Gson gson = new Gson();
                try
                {
                    habitaciones = gson.fromJson(stringResponse,Habitaciones.class);
                }
                catch(JsonSyntaxException e)
                {
                    habitaciones = null;
                }
                // Malformed JSON, or JSON without the room list, is routed to onFailure with the
                // raw body as the exception message, which hides the list and shows the error
                // toast.
                if(habitaciones == null || habitaciones.getHabitaciones() == null)
                {
                    onFailure(call, new IOException(stringResponse));
                    return;
                }

                // Copies each parsed room field by field into a new Habitacion appended to
                // habitacionList; with an empty array nothing is added and the adapter shows an
                // empty list.
                for(int i=0;i<habitaciones.getHabitaciones().size();i++)
                {
                    Habitacion habitacion = new Habitacion();
                    habitacion.setHabitacionId(habitaciones.getHabitaciones().get(i).getHabitacionId());
                    habitacion.setMotelId(habitaciones.getHabitaciones().get(i).getMotelId());
                    habitacion.setTipoHabitacion(habitaciones.getHabitaciones().get(i).getTipoHabitacion());
                    habitacion.setNombreHabitacion(habitaciones.getHabitaciones().get(i).getNombreHabitacion());
                    habitacion.setPrecio(habitaciones.getHabitaciones().get(i).getPrecio());
                    habitacion.setPrecio_descuento(habitaciones.getHabitaciones().get(i).getPrecio_descuento());
                    habitacion.setNumeroPersonas(habitaciones.getHabitaciones().get(i).getNumeroPersonas());
                    habitacion.setPersonaAdicional(habitaciones.getHabitaciones().get(i).getPersonaAdicional());
                    habitacion.setTurcoJacuzzi(habitaciones.getHabitaciones().get(i).getTurcoJacuzzi());
                    habitacion.setHoras(habitaciones.getHabitaciones().get(i).getHoras());
                    habitacion.setHorasAdicional(habitaciones.getHabitaciones().get(i).getHorasAdicional());
                    habitacion.setImagenHabitacion(habitaciones.getHabitaciones().get(i).getImagenHabitacion());
                    habitacion.setCantidadDisponible(habitaciones.getHabitaciones().get(i).getCantidadDisponible());

                    habitacionList.add(habitacion);
                }

                if(this != null)
                {
                    // A new adapter is created on each successful load instead of notifying the
                    // old one, so the list always shows the current contents of habitacionList.
                    MainActivityDetalle.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mAdapter = new RecyclerViewAdapterHabitaciones(MainActivityDetalle.this,habitacionList);
                            recyclerView.setAdapter(mAdapter);

                            if(progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a non-cancellable rating dialog showing the attempts remaining. It stores the dialog's
     * RatingBar in ratingbar_calificar, the field agregar_calificacion reads when Aceptar is
     * pressed.
     */
    private void cargarLayoutCalificacion(String numeroRestanteCalificaciones)
    {
        imageView_calificacion.startAnimation(animation_bounce);
        AlertDialog.Builder dialog= new AlertDialog.Builder(this);
        final AlertDialog alertDialog= dialog.create();
        LayoutInflater li = getLayoutInflater();
        final View dialogLayout = li.inflate(R.layout.dialog_rating, null);
        alertDialog.setView(dialogLayout);
        // With cancel turned off, only the two buttons can close the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();

        ratingbar_calificar = (RatingBar) dialogLayout.findViewById(R.id.ratingBar_calificacion);

        TextView text_numero_restante_calificaciones       = (TextView) dialogLayout.findViewById(R.id.numero_calificaciones_restantes);
        text_numero_restante_calificaciones.setText(numeroRestanteCalificaciones);

        Button aceptarButton = (Button) dialogLayout.findViewById(R.id.aceptarButton);
        Button volverButton = (Button) dialogLayout.findViewById(R.id.volverButton);

        // The dialog closes right after the request is queued, before any server reply; the result
        // arrives later as a Snackbar on layout_detalle.
        aceptarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    agregar_calificacion();
                    alertDialog.dismiss();
                }catch (Exception e){e.printStackTrace();}
            }
        });

        volverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Posts the chosen rating as JSON and, when the reply has estado "1", starts
     * actualizarCalificacion. Network failure or any other estado shows the same retry Snackbar.
     */
    private void agregar_calificacion() throws Exception
    {
        // Produces a body such as {"motel_id":"7","calificacion_motel":4.5}; the rating is sent as
        // a float, while the id is sent as the string from the Intent.
        JsonObject calificacion = new JsonObject();
        calificacion.addProperty("motel_id", id);
        calificacion.addProperty("calificacion_motel", ratingbar_calificar.getRating());

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody requestBody = RequestBody.create(JSON, calificacion.toString());

        OkHttpClient client = new OkHttpClient();

        final String urlPostCalificacion = "http://203.0.113.10:80/app69/INSERTS/insertar_calificacion.php";

        Request request = new Request.Builder()
                .url(urlPostCalificacion)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e)
            {
                MainActivityDetalle.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        Snackbar snackbar = Snackbar
                                .make(layout_detalle, "Ha ocurrido un error al calificar, intenta nuevamente.", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stringResponse = response.body().string();

                Gson gson = new Gson();
                // The reply is expected to be an Estado_response JSON object, and its estado field
                // is compared as text.
                estado_response = gson.fromJson(stringResponse,Estado_response.class);

                MainActivityDetalle.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(estado_response.getEstado().compareTo("1") == 0)
                        {
                            Snackbar snackbar = Snackbar
                                    .make(layout_detalle, "Tu calificación se ha registrado con éxito.", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                            // Recalculating the rating runs only after the insert succeeds, so the
                            // server updates the motel average after the new rating has been
                            // stored.
                            try{
                                actualizarCalificacion(); /* ACTUALIZAR CALIFICACION */
                            }catch(Exception e){e.printStackTrace();}
                            Log.i("RESPONSE CALIFICACION", stringResponse);
                        }
                        else
                        {
                            Snackbar snackbar = Snackbar
                                    .make(layout_detalle, "Ha ocurrido un error al calificar, intenta nuevamente.", Snackbar.LENGTH_SHORT);
                            snackbar.show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to update motel id's rating, sending the id both in the JSON body {"id":
     * ...} and as a query parameter. The result is only logged, and a network failure is ignored.
     */
    private void actualizarCalificacion() throws Exception
    {
        JsonObject establecimiento = new JsonObject();
        establecimiento.addProperty("id", id);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, establecimiento.toString());
        final String urlUpdateCalificacion = "http://203.0.113.10:80/app69/UPDATES/actualizar_calificacion.php";
        final String url = urlUpdateCalificacion + "?id=" + id;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponseUpdateCalificacion = response.body().string();
                Gson gson = new Gson();
                estado_response_update_calificacion = gson.fromJson(stringResponseUpdateCalificacion,Estado_response.class);

                // This callback does not switch to the main thread, which is fine because it only
                // writes to the log.
                if(estado_response_update_calificacion.getEstado().compareTo("1") == 0)
                {
                    Log.i("UPDATE_COMMENT_ESTABL", stringResponseUpdateCalificacion);
                }
                else
                {
                    Log.i("UPDATE_COMMENT_ESTABL", "Error al actualizar los comentarios");
                }
            }
        });
    }

    /**
     * Runs after mGoogleApiClient connects. With either location permission granted, it copies the
     * fused provider's last known fix into latitudLocal and longitudLocal. A null fix, which is
     * possible when no location has been recorded yet, leaves the previous values in place.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            Location locationCt = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (locationCt != null) {
                latitudLocal = locationCt.getLatitude();
                longitudLocal = locationCt.getLongitude();
                Log.i("Ubicacion", "ONCONNECTED");
                Log.i("Latitud", String.valueOf(latitudLocal));
                Log.i("Longitud", String.valueOf(longitudLocal));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Connecting here and disconnecting in onStop ties location updates to the time the screen is
     * visible; onConnected can run again after each restart.
     */
    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Called each time the menu is prepared, so the session item reads the current preference and
     * is titled for logging in or out.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menu_sesion = menu.findItem(R.id.sesion);

        if(preferencias.getBoolean("inicio_sesion",false) == false) menu_sesion.setTitle("Iniciar sesión");
        else menu_sesion.setTitle("Cerrar sesión");

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The local id here is the menu item id and hides the motel id field for the rest of this
     * method.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();
        }
        // Refresh reuses the progress dialog created in onCreate or by a logout and clears
        // habitacionList so the reload does not append duplicates.
        if (id == R.id.refresh) {

            try{
                progressDialog.setMessage("Cargando información...");
                progressDialog.show();
                habitacionList.clear();
                cargarHabitacionesPorID();
            }catch(Exception e){e.printStackTrace();}
        }
        if (id == R.id.sesion)
        {
            try{

                // Logging out needs a server call first; the local state is cleared only when that
                // call succeeds, in updateSesion's callback.
                if(preferencias.getBoolean("inicio_sesion",false) == true)
                {
                    // The dialog assigned just below is the one updateSesion's callbacks dismiss,
                    // because they post to the main thread and read progressDialog only after this
                    // handler has returned.
                    updateSesion(preferencias.getString("usuario","No hay"));

                    progressDialog = new ProgressDialog(MainActivityDetalle.this);
                    progressDialog.setMessage("Cerrando sesión");
                    progressDialog.show();

                    // Also drops the Parse push channel named after the user.
                    ParsePush.unsubscribeInBackground(preferencias.getString("usuario","No hay"), new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.d("Parse","Success");
                            } else {
                                Log.d("Parse","Failed");
                            }
                        }
                    });
                }
                else
                {
                    // When nobody is logged in, the item opens ActivityInicio and closes this
                    // screen.
                    Intent intent = new Intent(getApplicationContext(),ActivityInicio.class);
                    startActivity(intent);
                    finish();
                }

            }catch(Exception e)
            {
                e.printStackTrace();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);}

    /**
     * Shows the image at url full screen in a dialog, with pinch zoom provided by
     * PhotoViewAttacher, over a dim black backdrop.
     */
    private void cargarDialogoImagen(String url)
    {
        dialogAviso         = new AlertDialog.Builder(this);
        alertDialogAviso    = dialogAviso.create();
        inflaterAviso       = LayoutInflater.from(this);
        dialogLayoutAviso  = inflaterAviso.inflate(R.layout.dialog_imagen, null);

        ImageView imageView         = (ImageView) dialogLayoutAviso.findViewById(R.id.imagen_pantalla_completa);
        TextView volverText         = (TextView) dialogLayoutAviso.findViewById(R.id.volverText);

        // The attacher is created before the image loads, so it must be refreshed in onSuccess to
        // fit the new drawable's size.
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

        // The alpha range is 0 to 255, so 100 gives a backdrop of about 39% opacity.
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(100);//semi-transparent
        alertDialogAviso.getWindow().setBackgroundDrawable(d);

        alertDialogAviso.setView(dialogLayoutAviso);
        alertDialogAviso.show();

        volverText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialogAviso.dismiss();
            }
        });
    }

    /**
     * Shows text in a non-cancellable notice dialog that only its Aceptar button closes; it is
     * used to tell a logged-out user to sign in first.
     */
    private void cargarDialogo(String text)
    {
        dialogAviso         = new AlertDialog.Builder(this);
        alertDialogAviso    = dialogAviso.create();
        inflaterAviso       = LayoutInflater.from(this);
        dialogLayoutAviso  = inflaterAviso.inflate(R.layout.dialog_aviso, null);

        Button boton_aceptar        = (Button) dialogLayoutAviso.findViewById(R.id.aceptarButton);
        final TextView textAviso    = (TextView) dialogLayoutAviso.findViewById(R.id.textoAviso);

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

    /**
     * Returns true only if both fine and coarse location were already granted when it was called.
     * Any missing permission is requested on API 23 and above, but that request completes later,
     * so a first call with missing permissions returns false, and the grant shows up on the user's
     * next tap.
     */
    private boolean checkPermissionsLocation()
    {
        boolean respuesta = false;
        int location_Responde_FINE_LOCATION;
        int location_Responde_COARSE_LOCATION;
        int write_external_storage;
        List<String> listPermissionsNeededLocation = new ArrayList<>();
        location_Responde_FINE_LOCATION       = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        location_Responde_COARSE_LOCATION       = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        write_external_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (location_Responde_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeededLocation.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (location_Responde_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeededLocation.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (write_external_storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeededLocation.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // On versions below API 23 nothing is requested, and the result depends only on the
        // permissions granted at install.
        if (!listPermissionsNeededLocation.isEmpty()) {
            String[] permissions = listPermissionsNeededLocation.toArray(new String[listPermissionsNeededLocation.size()]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//version android 6 compatible

                requestPermissions(permissions, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
            }
        }
        respuesta = location_Responde_FINE_LOCATION == PackageManager.PERMISSION_GRANTED
                && location_Responde_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED;

        return respuesta;
    }

    /**
     * Request code that ties the permission prompt from checkPermissionsLocation to the matching
     * case in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 123;
    /**
     * Turns the prompt result into a toast. A grant does not reopen the route dialog, so the user
     * taps the location icon again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case REQUEST_CODE_ASK_LOCATION_PERMISSIONS:
                // Both location permissions start as granted because only missing permissions were
                // requested. One that was already granted is absent from the result and must not
                // count as denied. For example, if only fine was requested and then denied, fine
                // is false and coarse stays true, which shows "Localizacion es necesaria".
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                Boolean location_FINE_LOCATION  = perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                Boolean location_COARSE_LOCATION = perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;


                if (location_FINE_LOCATION && location_COARSE_LOCATION) {
                } else if (location_FINE_LOCATION || location_COARSE_LOCATION) {
                    Toast.makeText(this, "Localizacion es necesaria", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Los permisos son requeridos", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Lets the user pick between two route options, each launched by an Intent whose destination
     * is the motel coordinates from the Intent extras.
     */
    private void dialogoRuta()
    {
        AlertDialog.Builder dialog= new AlertDialog.Builder(this);
        final AlertDialog alertDialog= dialog.create();
        LayoutInflater li = getLayoutInflater();
        View dialogLayout = li.inflate(R.layout.dialog_ruta, null);
        alertDialog.setView(dialogLayout);
        layoutWaze = (LinearLayout) dialogLayout.findViewById(R.id.layout_waze);
        layoutMaps = (LinearLayout) dialogLayout.findViewById(R.id.layout_maps);
        alertDialog.show();
        layoutWaze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                layoutWaze.startAnimation(animation_bounce);

                try
                {
                    String url = "waze://?ll="+ latitudString +","+ longitudString+"&navigate=yes";

                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                    startActivity( intent );
                }
                catch ( ActivityNotFoundException ex  )
                {
                    // ActivityNotFoundException means no installed app handles that scheme, so the
                    // store listing is opened instead.
                    Intent intent =
                            new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
                    startActivity(intent);
                }
            }
        });
        layoutMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                layoutMaps.startAnimation(animation_bounce);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?"+ (latitudLocal == 0 && longitudLocal == 0 ? "" : "saddr="+ latitudLocal+","+ longitudLocal +"&") +"daddr="+ latitudString +","+ longitudString));
                startActivity(intent);
            }
        });
    }
    /**
     * Replaces latitudLocal and longitudLocal with the best LocationManager fix when one exists,
     * overwriting any value set by onConnected; with no fix it only logs and keeps the earlier
     * values.
     */
    private void obtenerUbicacion()
    {
        //Localizacion
        Location myLocation  = getLastKnownLocation();
        if( myLocation != null )
        {
            Log.i("MYLOCATION:", String.valueOf(myLocation));
            latitudLocal = myLocation.getLatitude();
            longitudLocal = myLocation.getLongitude();
        }else{
            Log.i("MYLOCATION:", "NULL");
        }
    }
    private LocationManager mLocationManager;
    /**
     * Checks the last known fix of each enabled provider and keeps the one with the smallest
     * accuracy radius, skipping providers that have no fix. It returns null when none has a fix.
     */
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller getAccuracy() value means a tighter fix; for example, a 12 m fix replaces
            // a 40 m one, while a 40 m fix seen after a 12 m one is discarded.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Tells the server to end the session for usuario. On estado "1" it resets the local login
     * preferences and goes to LoginActivity, while any other reply or a network failure shows a
     * toast and leaves the user logged in locally.
     */
    private void updateSesion(final String usuario)
    {
        // Produces a body such as {"usuario":"name","sesion_activa":"NO"}.
        JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario", usuario);
        sesion.addProperty("sesion_activa", "NO");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, sesion.toString());
        OkHttpClient client = new OkHttpClient();
        final String urlUpdateSesion = "http://203.0.113.10:80/app69/UPDATES/actualizar_sesion.php";
        Request request = new Request.Builder()
                .url(urlUpdateSesion)
                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MainActivityDetalle.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),"No puedes iniciar sesión. Revisa tu conexión a internet",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponse = response.body().string();
                Gson gson = new Gson();
                estado_response = gson.fromJson(stringResponse,Estado_response.class);

                if(MainActivityDetalle.this != null)
                {
                    MainActivityDetalle.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(progressDialog.isShowing())
                            {
                                progressDialog.dismiss();
                            }
                            // Only the server's success code clears the login; otherwise the
                            // preferences remain as they were, so the menu still offers logout.
                            if(estado_response.getEstado().compareTo("1") == 0)
                            {
                                // Writing "no hay" back restores the logged-out marker that
                                // onCreate checks to hide the notification switch row.
                                preferencias.edit().putBoolean("inicio_sesion", false).commit();
                                preferencias.edit().putString("usuario","no hay").commit();
                                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(),"Algo anduvo mal mientras iniciabas sesión. Intenta nuevamente",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
