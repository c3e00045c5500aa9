/*
 * Shows the stored user's reservations in a list, plus a status card that reports either a timed
 * ban or an active service with the minutes left. Opening the view, showing it again, dismissing a
 * dialog or pressing the card's button each start obtenerEstadoBaneoUsuario. That method reads the
 * user record, calls cargarReservas to fill the list and, when the record holds a time, calls
 * getTime to compare it with the current time. getTime then shows the card or posts a reset
 * through updateBaneoUsuario or updateReservaActiva. Every request is enqueued with OkHttp, view
 * changes are posted to the UI thread, and the callbacks share the response, list and
 * time-difference fields of the fragment.
 */
package com.priralor.app69.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.Estado_response;
import com.priralor.app69.R;
import com.priralor.app69.Reservas.AdapterReservas.RecyclerViewAdapterReservas;
import com.priralor.app69.Reservas.AdapterReservas.Reserva;
import com.priralor.app69.Reservas.AdapterReservas.Reservas;
import com.priralor.app69.Usuario.Usuario;
import com.priralor.app69.Usuario.Usuarios;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as a dialog dismiss listener, so closing a dialog that targets this fragment can re-run the
 * status check and the reservation load.
 */
public class Fragment_Reservas extends Fragment implements DialogInterface.OnDismissListener {

    /**
     * Its adapter is replaced by a new one after each load that returns at least one reservation.
     */
    private RecyclerView recyclerView;

    // Layout cuando ocurre un error
    private RelativeLayout layout_error;

    /**
     * Shown in place of the list when the server returns an empty reservation array.
     */
    private RelativeLayout layout_no_reservas;

    /**
     * Reused for both the ban countdown and the active-service countdown; it stays hidden until
     * getTime decides which one applies.
     */
    private CardView cardview_baneado;
    /**
     * Set to BANEADO in the cancelled color or to SERVICIO ACTIVO in the accepted color, depending
     * on the getTime branch.
     */
    private TextView estado_usuario;

    /**
     * Endpoint that receives the reservation reset posted by updateReservaActiva.
     */
    private String urlUpdateEstadoUsuarioReserva = "http://203.0.113.10:80/app69/UPDATES/actualizar_reserva_activa_usuario.php";

    /**
     * Raw body of the latest reply, overwritten by several callbacks that run on OkHttp worker
     * threads.
     */
    private String stringResponse;
    /**
     * Parsed reply of the two update requests; its estado text 1 is the value treated as success.
     */
    private Estado_response estado_response;

    // Variables de SharedPreferences
    private String usuario;
    /**
     * Opened in onCreateView; the status and update requests read the user name from it again on
     * each call.
     */
    private SharedPreferences preferencias;
    /**
     * Raw list shared with the adapter. Each load path clears it before cargarReservas appends, so
     * repeated loads do not duplicate rows.
     */
    private ArrayList reservaArrayList = new ArrayList();

    private RecyclerViewAdapterReservas mAdapter;

    /**
     * Kept as a field so the UI runnable can read the array size after the network callback has
     * returned.
     */
    private Reservas reservas;

    /**
     * Blocking loader shown for the first load and for the menu refresh; it closes when the
     * reservation request ends or when the fragment pauses.
     */
    private ProgressDialog progressDialog;
    /**
     * Loader for the status check started from the card button; cancelable, unlike progressDialog.
     */
    private ProgressDialog progressDialogValidar;

    // Variables Baneo
    private TextView minutos_restantes;
    /**
     * Raw fecha_hora_baneado and tiempo_ultima_reserva values of the user record, where the text
     * NO means the value is not set.
     */
    private String baneo;
    private String tiempo_ultima_reserva;
    /**
     * Parsed forms of those two strings, read in the device's default time zone.
     */
    private Date dateBaneo;
    private Date dateTiempoUltimaReserva;
    /**
     * Milliseconds between a reference time and the current time, written in getTime and read
     * later by the UI runnables it posts.
     */
    private long diferenciaHora;
    /**
     * Current time as a minute-precision yyyy-MM-dd HH:mm string, rebuilt on each getTime reply or
     * fallback.
     */
    private String HoraColombia;

    /**
     * Kept as a field so the accept button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog alertDialogAviso;

    private Usuarios usuarios;

    /**
     * Raw body returned by the time service.
     */
    private String stringValue;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's menu and its refresh item would not be added to the
        // activity's menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.lista_reservas, container, false);

        // Obteniendo identificador de layout error
        layout_error            = (RelativeLayout)view.findViewById(R.id.layout_error);

        layout_no_reservas      = (RelativeLayout)view.findViewById(R.id.layout_no_reservas);

        cardview_baneado = (CardView) view.findViewById(R.id.cardview_baneado);
        // The card stays hidden until the status check decides whether a ban or an active service
        // applies.
        cardview_baneado.setVisibility(View.GONE);
        Button boton_actualizar_estado_ban = (Button) view.findViewById(R.id.actualizar_estado_ban);
        estado_usuario = (TextView) view.findViewById(R.id.estado_usuario);

        // Obteniendo identificador de SharedPreferences
        preferencias = getActivity().getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);

        // Read once here with the default ninguno. cargarReservas sends this copy, while the
        // status and update requests read preferences again with the default no hay.
        usuario = preferencias.getString("usuario", "ninguno");

        // Obteniendo identificador de TextView para los minutos de baneo restantes
        minutos_restantes = (TextView) view.findViewById(R.id.minutos_restantes_baneo);

        recyclerView  = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Lets the recycler skip re-measuring itself when items change, because its size does not
        // depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);

        // progressDialogValidar is created here but not shown, so callbacks can call isShowing on
        // it before the card button has ever been pressed. Any failure while building or showing
        // the dialogs is ignored, so the view is still returned.
        try {
            progressDialogValidar = new ProgressDialog(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Cargando información...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch(Exception ex){

        }

        // The status check comes first and calls cargarReservas itself, so the list loads as part
        // of it.
        try {
            // Obteniendo estado del usuario para mostrar información de restricción
            obtenerEstadoBaneoUsuario();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each press builds a new validation dialog and re-runs the status check, which also
        // clears and reloads the reservations.
        boton_actualizar_estado_ban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    progressDialogValidar = new ProgressDialog(getActivity());
                    progressDialogValidar.setMessage("Validando información");
                    progressDialogValidar.show();
                    // Obteniendo estado del usuario para mostrar información de restricción
                    obtenerEstadoBaneoUsuario();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Fetches the user's reservations as JSON, appends one Reserva per item to reservaArrayList,
     * then on the UI thread either sets a new adapter or shows the empty layout. The user name is
     * URL-encoded in UTF-8, so a name such as x y is sent as x+y.
     */
    private void cargarReservas () throws Exception {
        String urlGetReservas = "http://203.0.113.10:80/app69/GETS/obtener_reservas_por_usuario.php";
        urlGetReservas += "?usuario=" + URLEncoder.encode(usuario, "UTF-8");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlGetReservas).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // The fragment may be detached when the callback arrives; getActivity then returns
                // null and the UI update is skipped.
                if (getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }

                            layout_error.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);

                            Toast.makeText(getActivity(), "Ocurrió un error al cargar la información. Intenta nuevamente", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The list is shown before the body is parsed; a parse failure below calls
                // onFailure, which hides the list again and shows the error layout.
                if (getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layout_error.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // The body can be read only once, so it is kept here for use as the failure
                // message too.
                stringResponse = response.body().string();

                Gson gson = new Gson();
                // Both malformed JSON and a reply without the reservations array end in onFailure
                // with the raw body as the message, so they reuse its error layout and toast.
                try {
                    reservas = gson.fromJson(stringResponse, Reservas.class);
                } catch (JsonSyntaxException e) {
                    reservas = null;
                }
                if (reservas == null || reservas.getReservas() == null) {
                    onFailure(call, new IOException(stringResponse));
                    return;
                }

                // Copies each server item into a new Reserva field by field through the getters
                // and setters before appending it.
                for (int i = 0; i < reservas.getReservas().size(); i++){
                    Reserva reserva = new Reserva();
                    reserva.setMotelId(reservas.getReservas().get(i).getMotelId());
                    reserva.setUsuario(reservas.getReservas().get(i).getUsuario());
                    reserva.setNombreMotel(reservas.getReservas().get(i).getNombreMotel());
                    reserva.setNumeroReserva(reservas.getReservas().get(i).getNumeroReserva());
                    reserva.setTipoHabitacion(reservas.getReservas().get(i).getTipoHabitacion());
                    reserva.setNombreHabitacion(reservas.getReservas().get(i).getNombreHabitacion());
                    reserva.setFechaReserva(reservas.getReservas().get(i).getFechaReserva());
                    reserva.setHoraReserva(reservas.getReservas().get(i).getHoraReserva());
                    reserva.setHoraLlegada(reservas.getReservas().get(i).getHoraLlegada());
                    reserva.setLogo(reservas.getReservas().get(i).getLogo());
                    reserva.setEstadoServicio(reservas.getReservas().get(i).getEstadoServicio());
                    reserva.setTotal_cuenta(reservas.getReservas().get(i).getTotal_cuenta());

                    reservaArrayList.add(reserva);
                }

                if (getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A size of zero or less is the empty case: the no-reservations layout
                            // replaces the error layout and the dialog closes without an adapter
                            // being set.
                            if (reservas.getReservas().size() <= 0){

                                layout_error.setVisibility(View.GONE);
                                layout_no_reservas.setVisibility(View.VISIBLE);

                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }

                            } else {

                                layout_no_reservas.setVisibility(View.GONE);
                                // A fresh adapter over the same shared list is created on every
                                // non-empty load.
                                mAdapter  = new RecyclerViewAdapterReservas(getActivity(), reservaArrayList);

                                recyclerView.setAdapter(mAdapter);

                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the user record by name and picks a status path for each record returned. When both
     * fields are NO, it hides the card and reloads the reservations on the UI thread. Otherwise it
     * reloads the reservations and calls getTime, with the reservation time when one is set or
     * with the ban time when it is not.
     */
    private void obtenerEstadoBaneoUsuario () throws Exception {
        String urlGetDataUser = "http://203.0.113.10/app69/GETS/obtener_usuario_por_nombre.php";
        urlGetDataUser += "?usuario=" + URLEncoder.encode(preferencias.getString("usuario", "no hay"), "UTF-8");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlGetDataUser).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Nothing is shown once the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialogValidar.isShowing()){
                            progressDialogValidar.dismiss();
                        }

                        Toast.makeText(getActivity(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (getActivity() == null) {
                    return;
                }
                // The validation dialog closes as soon as any reply arrives, before the body is
                // parsed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialogValidar.isShowing()){
                            progressDialogValidar.dismiss();
                        }

                    }
                });

                stringResponse = response.body().string();

                Gson gson = new Gson();
                try {
                    usuarios = gson.fromJson(stringResponse, Usuarios.class);
                } catch (JsonSyntaxException e) {
                    usuarios = null;
                }
                // A missing user array or bad JSON goes to onFailure, which shows the connection
                // toast.
                if (usuarios == null || usuarios.getUsuario() == null) {
                    onFailure(call, new IOException(stringResponse));
                    return;
                }

                for (int i = 0; i < usuarios.getUsuario().size(); i++) {

                    baneo = usuarios.getUsuario().get(i).getFecha_hora_baneado();
                    tiempo_ultima_reserva = usuarios.getUsuario().get(i).getTiempo_ultima_reserva();

                    // NO in both fields means there is neither a ban nor an active service, so the
                    // card stays hidden.
                    if (baneo.compareTo("NO") == 0 && tiempo_ultima_reserva.compareTo("NO") == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Estableciendo que no existe baneo
                                cardview_baneado.setVisibility(View.GONE);

                                // Cargando reservas
                                try {
                                    reservaArrayList.clear();
                                    cargarReservas();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {

                        // This runs on the OkHttp thread; cargarReservas only enqueues another
                        // request, so no view is touched here.
                        try {
                            reservaArrayList.clear();
                            cargarReservas();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // When the record holds both times, the reservation time takes priority
                        // over the ban time.
                        if (usuarios.getUsuario().get(i).getTiempo_ultima_reserva().compareTo("NO") != 0) {
                            // The string is read with the pattern yyyy-MM-dd HH:mm in the device's
                            // default time zone, which gives minute precision.
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                dateTiempoUltimaReserva = format.parse(tiempo_ultima_reserva);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            try {
                                getTime("reserva_activa", dateTiempoUltimaReserva);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The ban path parses and calls getTime from the UI thread, while the
                            // reservation path above does so on the callback thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    try {
                                        dateBaneo = format.parse(baneo);
                                    } catch (ParseException e) {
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
     * Shows a non-cancelable notice with the given text. The back button of the shared layout is
     * hidden, so the accept button is the only way to close it.
     */
    private void cargarDialogo (String text) {
        AlertDialog.Builder dialogAviso = new AlertDialog.Builder(getActivity());
        alertDialogAviso = dialogAviso.create();
        View dialogLayoutAviso = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_aviso_cancelar, null);
        Button boton_aceptar = (Button)dialogLayoutAviso.findViewById(R.id.aceptarButton);
        TextView textAviso = (TextView) dialogLayoutAviso.findViewById(R.id.textoAviso);
        dialogLayoutAviso.findViewById(R.id.volverButton).setVisibility(View.GONE);
        alertDialogAviso.setView(dialogLayoutAviso);
        alertDialogAviso.setCancelable(false);
        alertDialogAviso.show();
        textAviso.setText(text);

        boton_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAviso.dismiss();
            }
        });
    }

    /**
     * Posts the user name and a new fecha_hora_baneado value as JSON. getTime calls this with NO
     * once the ban time has run out, and a reply whose estado is 1 tells the user they can book
     * again.
     */
    private void updateBaneoUsuario (final String hora_baneo) {

        // The JSON keys must match the field names that the update endpoint reads.
        final JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario",preferencias.getString("usuario", "no hay"));
        sesion.addProperty("fecha_hora_baneado", hora_baneo);

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody requestBody = RequestBody.create(JSON, sesion.toString());

        OkHttpClient client = new OkHttpClient();

        String urlUpdateBaneadoUsuario = "http://203.0.113.10:80/app69/UPDATES/actualizar_baneado.php";

        Request request = new Request.Builder()
                .url(urlUpdateBaneadoUsuario)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(getActivity(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                stringResponse = response.body().string();

                Gson gson = new Gson();
                // The reply is parsed as an object carrying an estado text, which is compared with
                // 1 below.
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (getActivity() != null){

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (estado_response.getEstado().compareTo("1") == 0) {

                                try {
                                    cargarDialogo("Ya puedes realizar una nueva reserva");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(getActivity(), "Algo anduvo mal. Intenta nuevamente", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Gets the current UTC time from a public time service and compares it with hora. For tipo
     * baneo the ban lasts 600000 ms, which is ten minutes. Once that much time has passed the ban
     * is cleared; before that, the card shows the minutes left. Any other tipo treats hora as the
     * end of an active service and shows the minutes until it. If the service fails, the device
     * clock is used with the same rules.
     */
    public void getTime(final String tipo, final Date hora) throws Exception {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://www.timeapi.org/utc/now")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Fallback clock: the device time is cut to whole minutes by formatting it and
                // parsing it back, so both sides of the subtraction have minute precision.
                HoraColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

                if(tipo.compareTo("baneo") == 0){
                    Date dateColombia = null;
                    try {
                        dateColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(HoraColombia);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    // Time elapsed since the ban started.
                    diferenciaHora = dateColombia.getTime() - hora.getTime();

                    // For example, a ban set 12 minutes ago gives 720000, which is at least
                    // 600000, so the card is hidden and NO is posted to clear the ban.
                    if (diferenciaHora >= 600000) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    cardview_baneado.setVisibility(View.GONE);
                                    updateBaneoUsuario("NO");

                                }
                            });
                    } else {
                        // Colocando baneado para el estado del usuario
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cardview_baneado.setVisibility(View.VISIBLE);

                                estado_usuario.setTextColor(getResources().getColor(R.color.color_estado_cancelado));
                                estado_usuario.setText("BANEADO");

                                // Both times are whole minutes, so the division is exact. With 7
                                // minutes elapsed, (600000-420000)/60000 is 3 and the card shows 3
                                // minutos; with 9 minutes elapsed it shows the singular 1 minuto.
                                if ((600000-diferenciaHora)/60000 == 1){
                                    minutos_restantes.setText(String.valueOf((600000-diferenciaHora)/60000) + " minuto");
                                } else {
                                    minutos_restantes.setText(String.valueOf((600000-diferenciaHora)/60000) + " minutos");
                                }
                            }
                        });
                    }
                } else {
                    Date dateColombia = null;
                    try {
                        dateColombia = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(HoraColombia);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    // Time left until the service ends; it is zero or negative once hora has been
                    // reached.
                    diferenciaHora = hora.getTime() - dateColombia.getTime();

                    // hora in epoch milliseconds, used as the upper bound in the check below.
                    long tiempo_ultima_reserva = hora.getTime();

                    // A positive difference that is below hora's epoch value keeps the card in
                    // active-service mode; otherwise the card is hidden and the reservation is
                    // reset. For example, hora 25 minutes ahead gives 1500000 and shows 25
                    // minutos.
                    if (diferenciaHora < tiempo_ultima_reserva && diferenciaHora > 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                estado_usuario.setTextColor(getResources().getColor(R.color.color_estado_aceptado));
                                estado_usuario.setText("SERVICIO ACTIVO");
                                cardview_baneado.setVisibility(View.VISIBLE);

                                if ((diferenciaHora)/60000 == 1){
                                    minutos_restantes.setText(String.valueOf((diferenciaHora)/60000) + " minuto");
                                } else {
                                    minutos_restantes.setText(String.valueOf((diferenciaHora)/60000) + " minutos");
                                }
                            }
                        });

                    } else {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cardview_baneado.setVisibility(View.GONE);
                                updateReservaActiva("NO","NO");
                            }
                        });
                    }
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The reply is parsed as yyyy-MM-dd'T'HH:mm:ssZ, a timestamp with a numeric zone
                // offset. Any other form raises ParseException, and the catch blocks then fall
                // back to the device clock through onFailure.
                stringValue = response.body().string();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                if(tipo.compareTo("baneo") == 0){
                    try {
                        Date mDate = sdf.parse(stringValue);

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                        // Reformatting in the device's default time zone turns the UTC instant
                        // into local time and drops the seconds, matching the local HH:mm times it
                        // is compared with.
                        HoraColombia = sdf1.format(mDate);

                        Date dateColombia = sdf1.parse(HoraColombia);

                        diferenciaHora = dateColombia.getTime() - hora.getTime();

                        // This is the same ten-minute rule as in the fallback path, applied to the
                        // service time.
                        if (diferenciaHora >= 600000) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    cardview_baneado.setVisibility(View.GONE);
                                    updateBaneoUsuario("NO");

                                }
                            });
                        } else {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Colocando baneado para el estado del usuario
                                    cardview_baneado.setVisibility(View.VISIBLE);
                                    estado_usuario.setTextColor(getResources().getColor(R.color.color_estado_cancelado));
                                    estado_usuario.setText("BANEADO");

                                    if ((600000-diferenciaHora)/60000 == 1){
                                        minutos_restantes.setText(String.valueOf((600000-diferenciaHora)/60000) + " minuto");
                                    } else {
                                        minutos_restantes.setText(String.valueOf((600000-diferenciaHora)/60000) + " minutos");
                                    }
                                }
                            });
                        }

                    } catch (ParseException e) {
                        // A reply that cannot be parsed reuses the device-clock path, so the card
                        // is still updated.
                        onFailure(call, new IOException(e));
                    }
                } else {
                    try {
                        Date mDate = sdf.parse(stringValue);

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                        HoraColombia = sdf1.format(mDate);

                        Date dateColombia = sdf1.parse(HoraColombia);

                        // Time left until the service ends, measured against the service time
                        // instead of the device clock.
                        diferenciaHora = hora.getTime() - dateColombia.getTime();

                        long tiempo_ultima_reserva = hora.getTime();

                        // Same rule as the fallback: a positive remainder shows SERVICIO ACTIVO,
                        // and anything else hides the card and posts NO for both reservation
                        // fields.
                        if (diferenciaHora < tiempo_ultima_reserva && diferenciaHora > 0) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    estado_usuario.setTextColor(getResources().getColor(R.color.color_estado_aceptado));
                                    estado_usuario.setText("SERVICIO ACTIVO");
                                    cardview_baneado.setVisibility(View.VISIBLE);

                                    if ((diferenciaHora)/60000 == 1){
                                        minutos_restantes.setText(String.valueOf((diferenciaHora)/60000) + " minuto");
                                    } else {
                                        minutos_restantes.setText(String.valueOf((diferenciaHora)/60000) + " minutos");
                                    }
                                }
                            });

                        } else {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cardview_baneado.setVisibility(View.GONE);
                                    updateReservaActiva("NO", "NO");
                                }
                            });
                        }

                    } catch (ParseException e) {
                        // A reply that cannot be parsed falls back to the device clock for the
                        // reservation check as well.
                        onFailure(call, new IOException(e));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy(){

        // Closes the loader so it is not left attached to the departing window.
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onPause(){
        // Pausing also closes the loader; a load still in flight finds it closed when it finishes.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden){

        super.onHiddenChanged(hidden);

        // Showing the fragment again clears the list and re-runs the status check, which reloads
        // the reservations.
        if(!hidden){
            try {
                reservaArrayList.clear();
                obtenerEstadoBaneoUsuario();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Removes the items already in the menu, so only this fragment's main menu is shown.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Refresh reloads only the reservations; the status card is not checked again.
        if (id == R.id.refresh) {
            try {
                // The same blocking dialog from onCreateView is shown again; cargarReservas closes
                // it on success, on empty results and on failure.
                progressDialog.setMessage("Cargando información...");
                progressDialog.show();
                reservaArrayList.clear();
                cargarReservas();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDismiss (DialogInterface dialogInterface) {
        Bundle  bundle = getArguments();
        if (bundle != null) {

            // A missing actualizar key defaults to actualizar, so it also triggers the reload,
            // while any other stored value skips it. With no arguments at all, nothing reloads.
            if(bundle.getString("actualizar", "actualizar").compareTo("actualizar") == 0){
                reservaArrayList.clear();
                try {
                    obtenerEstadoBaneoUsuario();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Posts the user name, reserva_activa and tiempo_ultima_reserva as JSON to
     * urlUpdateEstadoUsuarioReserva. getTime passes NO for both, the same marker that the status
     * check reads as an unset value.
     */
    private void updateReservaActiva(final String reserva_activa, final String tiempo_ultima_reserva){

        final JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario",preferencias.getString("usuario", "no hay"));
        sesion.addProperty("reserva_activa",reserva_activa);
        sesion.addProperty("tiempo_ultima_reserva",tiempo_ultima_reserva);

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody requestBody = RequestBody.create(JSON, sesion.toString());

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlUpdateEstadoUsuarioReserva)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Closes the validation dialog when it is still open from a button press,
                        // before the connection toast is shown.
                        if (progressDialogValidar.isShowing()){
                            progressDialogValidar.dismiss();
                        }


                        Toast.makeText(getActivity(), "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stringResponse = response.body().string();

                Gson gson = new Gson();
                // The reply is parsed as the same estado object used by updateBaneoUsuario.
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (estado_response.getEstado().compareTo("1") == 0) {
                            }
                        }
                    });
                }
            }
        });
    }
}
