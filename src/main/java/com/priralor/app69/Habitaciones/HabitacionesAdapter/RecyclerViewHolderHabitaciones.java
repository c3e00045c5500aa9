/*
 * Binds one room row and turns a tap on it into a server lookup followed by navigation. onClick
 * reads the room id back from the row's text view, shows a non-cancelable progress dialog and
 * calls cargarEstablecimientoPorMarcador, which issues an asynchronous OkHttp GET with the id as a
 * query parameter. The callback parses the body with Gson into Habitaciones. An unparsable or
 * empty result goes to onFailure, which only dismisses the dialog; a non-empty one fills an Intent
 * for MainActivityConfirmar and starts it. The dialog and the parsed response live in fields
 * shared by the click and the callback. The Context must be a MainActivityDetalle, because both
 * callbacks cast it to post work to its UI thread.
 */
package com.priralor.app69.Habitaciones.HabitacionesAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.Habitaciones.Habitacion;
import com.priralor.app69.Habitaciones.Habitaciones;
import com.priralor.app69.MainActivityConfirmar;
import com.priralor.app69.MainActivityDetalle;
import com.priralor.app69.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecyclerViewHolderHabitaciones extends RecyclerView.ViewHolder implements View.OnClickListener
{
    /**
     * Base endpoint; the request appends ?id= and the room id, so id 7 becomes
     * obtener_habitacion_por_id.php?id=7.
     */
    private static String urlGet = "http://203.0.113.10:80/app69/GETS/obtener_habitacion_por_id.php";
    public TextView id_habitacion;
    public TextView tipo_habitacion;
    public TextView nombre_habitacion;
    public TextView precio_habitacion;
    public ImageView imagen_habitacion;
    /**
     * State written on each click and read by the network callback, which runs later on another
     * thread.
     */
    private String stringResponse;
    private Habitaciones habitaciones;
    private int id;
    private String id_request;
    private ProgressDialog progressDialog;

    public RecyclerViewHolderHabitaciones(View itemView)
    {
        super(itemView);
        itemView.setOnClickListener(this);
        id_habitacion = (TextView) itemView.findViewById(R.id.id_habitacion);
        tipo_habitacion = (TextView) itemView.findViewById(R.id.tipo_habitacion);
        nombre_habitacion = (TextView) itemView.findViewById(R.id.nombre_habitacion);
        precio_habitacion = (TextView) itemView.findViewById(R.id.precio_habitacion);
        imagen_habitacion = (ImageView) itemView.findViewById(R.id.imagen_habitacion_motel);
    }

    /**
     * Integer.parseInt runs before the try, so a non-numeric row text throws out of onClick
     * instead of reaching the catch.
     */
    @Override
    public void onClick(View v)
    {
        Context context = v.getContext();
        id = Integer.parseInt(id_habitacion.getText().toString());

        try{
            //ProgressDialog
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Cargando información...");
            // Not cancelable, so the dialog stays open until one of the network callbacks
            // dismisses it.
            progressDialog.setCancelable(false);

            //Abrimos el dialog mientras se carga la informacion de la habitacion
            progressDialog.show();
            //Pasamos el id de la habitacion por parametro a la URL
            cargarEstablecimientoPorMarcador(context);
        }
        catch(Exception e){e.printStackTrace();}
    }

    //Obtener detalle de la habitacion y abrir la pantalla de confirmacion
    private void cargarEstablecimientoPorMarcador(final Context context) throws Exception
    {
        OkHttpClient client = new OkHttpClient();
        String url = urlGet + "?id=" + id_habitacion.getText().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once and runs the callback on an OkHttp worker thread, which is why
        // dialog changes are posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((MainActivityDetalle) context).runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                );
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException
            {
                // The body can be read only once, so it is kept in stringResponse and reused as
                // the failure message.
                stringResponse = response.body().string();
                Gson gson = new Gson();
                try {
                    habitaciones = gson.fromJson(stringResponse, Habitaciones.class);
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is mapped to null so that it takes the same path as an empty
                    // result below.
                    habitaciones = null;
                }
                if (habitaciones == null || habitaciones.getHabitaciones() == null || habitaciones.getHabitaciones().isEmpty()) {
                    // Reuses the failure path to dismiss the dialog; the IOException carrying the
                    // raw body is only passed in, not thrown.
                    onFailure(call, new IOException(stringResponse));
                    return;
                }

                final Intent intent = new Intent(context, MainActivityConfirmar.class);
                // Each element overwrites the same extra keys on one Intent and makes its own
                // startActivity call, so a reply with n rooms triggers n starts.
                for (int i = 0; i < habitaciones.getHabitaciones().size(); i++)
                {
                    // toString is called on the boxed numbers and on nombre, so motel id, room id,
                    // nombre, prices, persons, extras, hours, cantidad and coordinates must all be
                    // present. tipo, nombre_habitacion, media_hora_adicional, imagen and servicios
                    // are passed as they are and may be null.
                    intent.putExtra("id_motel", habitaciones.getHabitaciones().get(i).getMotelId().toString());
                    intent.putExtra("id_habitacion", habitaciones.getHabitaciones().get(i).getHabitacionId().toString());
                    intent.putExtra("nombre", habitaciones.getHabitaciones().get(i).getNombre().toString());
                    intent.putExtra("tipo_habitacion", habitaciones.getHabitaciones().get(i).getTipoHabitacion());
                    intent.putExtra("nombre_habitacion", habitaciones.getHabitaciones().get(i).getNombreHabitacion());
                    intent.putExtra("precio_habitacion", habitaciones.getHabitaciones().get(i).getPrecio().toString());
                    intent.putExtra("precio_habitacion_descuento", habitaciones.getHabitaciones().get(i).getPrecio_descuento().toString());
                    intent.putExtra("numero_personas", habitaciones.getHabitaciones().get(i).getNumeroPersonas().toString());
                    intent.putExtra("persona_adicional", habitaciones.getHabitaciones().get(i).getPersonaAdicional().toString());
                    intent.putExtra("turco_jacuzzi", habitaciones.getHabitaciones().get(i).getTurcoJacuzzi().toString());
                    intent.putExtra("horas", habitaciones.getHabitaciones().get(i).getHoras().toString());
                    intent.putExtra("hora_adicional", habitaciones.getHabitaciones().get(i).getHorasAdicional().toString());
                    intent.putExtra("media_hora_adicional", habitaciones.getHabitaciones().get(i).getMedia_horaAdicional());
                    intent.putExtra("imagen", habitaciones.getHabitaciones().get(i).getImagenHabitacion());
                    intent.putExtra("cantidad_disponible", habitaciones.getHabitaciones().get(i).getCantidadDisponible().toString());
                    intent.putExtra("servicios", habitaciones.getHabitaciones().get(i).getServicios());
                    //ubicacion del motel
                    intent.putExtra("latitud_motel", habitaciones.getHabitaciones().get(i).getLatitud().toString());
                    intent.putExtra("longitud_motel", habitaciones.getHabitaciones().get(i).getLongitud().toString());
                    ((MainActivityDetalle) context).runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {


                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                    );
                    context.startActivity(intent);
                }
            }
        });
    }
}
