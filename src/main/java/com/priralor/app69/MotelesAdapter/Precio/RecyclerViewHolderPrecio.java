/*
 * Handles a click on a price-list card by fetching that motel's record from a server and opening
 * MainActivityDetalle with its fields as string extras. onClick checks the membership text the
 * adapter bound; for members it shows a non-cancelable progress dialog. It then calls
 * cargarEstablecimientoPorMarcador, which sends an asynchronous OkHttp GET with the card's id text
 * as a query parameter. The JSON reply is parsed with Gson into Moteles, and an unparsable or
 * empty reply goes through onFailure, which shows a connection toast. OkHttp callbacks run off the
 * main thread, so dialog and toast work is posted through MainActivity.runOnUiThread, which
 * requires the click's context to be a MainActivity.
 */
package com.priralor.app69.MotelesAdapter.Precio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.MainActivity;
import com.priralor.app69.MainActivityDetalle;
import com.priralor.app69.Moteles.Motel;
import com.priralor.app69.Moteles.Moteles;
import com.priralor.app69.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecyclerViewHolderPrecio extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * The base endpoint; the motel id is appended as the id query parameter.
     */
    private static String urlGet = "http://203.0.113.10:80/app69/GETS/obtener_moteles_por_id.php";

    private Integer id_request;
    /**
     * stringResponse and moteles hold the latest reply and are written on the OkHttp callback
     * thread.
     */
    private String stringResponse;
    private Moteles moteles;

    private int id;

    /**
     * The click handler and the network callbacks share this dialog; each click replaces it with a
     * new instance.
     */
    private ProgressDialog progressDialog;

    public TextView id_motel;
    public TextView nombre_establecimiento;
    public TextView direccion_motel;
    public TextView precio_motel;
    public TextView calificacion_motel;
    public ImageView imagen_fondo;
    public ImageView imagen_logo;
    public TextView membresia;
    public RelativeLayout layout_proximamente;


    public RecyclerViewHolderPrecio(View itemView) {
        super(itemView);
        // The holder listens for clicks on the whole card, not on any single child view.
        itemView.setOnClickListener(this);
        id_motel = (TextView) itemView.findViewById(R.id.id_motel);
        nombre_establecimiento = (TextView) itemView.findViewById(R.id.nombre_motel);
        direccion_motel = (TextView) itemView.findViewById(R.id.direccion_motel);
        precio_motel = (TextView) itemView.findViewById(R.id.precio_motel);
        calificacion_motel = (TextView) itemView.findViewById(R.id.calificacion_motel);
        imagen_fondo = (ImageView) itemView.findViewById(R.id.imagen_motel);
        imagen_logo = (ImageView) itemView.findViewById(R.id.logo_motel);
        membresia = (TextView) itemView.findViewById(R.id.membresia);
        layout_proximamente = (RelativeLayout) itemView.findViewById(R.id.layout_proximamente);


    }



    @Override
    public void onClick(View view) {
        final Context context = view.getContext();
        try {

            // The check reads the bound TextView rather than a model, so it relies on
            // onBindViewHolder having set the membership text.
            if (membresia.getText().toString().compareTo("SI")==0) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Cargando información...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                cargarEstablecimientoPorMarcador(context);

            }else if (membresia.getText().toString().compareTo("SI")!=0) {
                // For non-members the dialog is created but never shown, so the callbacks'
                // isShowing checks skip the dismiss and only the toast appears.
                progressDialog = new ProgressDialog(context);
                cargarEstablecimientoPorMarcador(context);
            }


        }catch (Exception e){
            // An exception thrown while building or enqueuing the request is printed, and the
            // click then has no further effect.
            e.printStackTrace();
        }
    }

    private void cargarEstablecimientoPorMarcador(final Context context) throws Exception{

        // The id comes from the card's text; for example, id 12 produces the query "?id=12".
        String url = urlGet + "?id="+id_motel.getText().toString();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        // enqueue returns at once, and the outcome arrives later in one of the two callbacks
        // below.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call callback, Response response) throws IOException {

                // The whole body is read as a string and kept so that it can become the failure
                // message.
                stringResponse = response.body().string();

                Gson gson = new Gson();
                // Malformed JSON yields null, the same as a reply with no list or an empty list,
                // so all three cases end in onFailure and the connection toast.
                try {
                    moteles = gson.fromJson(stringResponse, Moteles.class);
                } catch (JsonSyntaxException e) {
                    moteles = null;
                }
                if (moteles == null || moteles.getMoteles() == null || moteles.getMoteles().isEmpty()) {
                    // onFailure is called directly, and the return stops any Intent from being
                    // built.
                    onFailure(callback, new IOException(stringResponse));
                    return;
                }

                // A single Intent is reused for every entry in the reply, so later entries
                // overwrite earlier extras.
                Intent intent = new Intent(context, MainActivityDetalle.class);

                // Every entry is handled: each member entry fills the extras and starts the detail
                // activity, and each other entry shows the "coming soon" toast.
                for (int i = 0; i<moteles.getMoteles().size();i++){

                    // Membership is checked again on the server's value, not on the card's text.
                    if (moteles.getMoteles().get(i).getMembresia().compareTo("SI")==0){

                        // Numeric fields are turned into strings with toString, so the detail
                        // screen receives every extra as a String; a null numeric field throws at
                        // that call.
                        intent.putExtra("id", moteles.getMoteles().get(i).getId().toString());
                        intent.putExtra("nombre", moteles.getMoteles().get(i).getNombre());
                        intent.putExtra("direccion", moteles.getMoteles().get(i).getDireccion());
                        intent.putExtra("precio", moteles.getMoteles().get(i).getPrecio().toString());
                        intent.putExtra("telefono1", moteles.getMoteles().get(i).getTelefono1().toString());
                        intent.putExtra("telefono2", moteles.getMoteles().get(i).getTelefono2().toString());
                        intent.putExtra("correo", moteles.getMoteles().get(i).getCorreo());
                        intent.putExtra("horario", moteles.getMoteles().get(i).getHorario());
                        intent.putExtra("latitud", moteles.getMoteles().get(i).getLatitud().toString());
                        intent.putExtra("longitud", moteles.getMoteles().get(i).getLongitud().toString());
                        intent.putExtra("calificacion", moteles.getMoteles().get(i).getCalificacion().toString());
                        intent.putExtra("membresia", moteles.getMoteles().get(i).getMembresia());
                        intent.putExtra("imagen", moteles.getMoteles().get(i).getImagen());
                        intent.putExtra("cantidad_comentarios", moteles.getMoteles().get(i).getCantidadComentarios().toString());

                        ((MainActivity) context).
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressDialog.isShowing() && progressDialog != null) {
                                            progressDialog.dismiss();
                                        }

                                    }
                                });
                        // The dismiss is only posted to the UI thread, so the activity may start
                        // before the dialog is actually closed.
                        context.startActivity(intent);
                    }   else{
                        ((MainActivity) context).
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(context, "Este motel estará disponible próximamente", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                }


            }
        });


    }
}
