/*
 * Holds the views of one motel row. On a click, it fetches that motel's records by id over OkHttp
 * and parses the JSON with Gson into Moteles. It then either opens MainActivityDetalle with the
 * record's fields as extras or shows a toast. onClick reads the id_motel and membresia texts
 * written by the adapter's onBindViewHolder, so a bind must come before a click. UI work in the
 * callbacks is posted through runOnUiThread, which requires the row's context to be a
 * MainActivity.
 */
package com.priralor.app69.MotelesAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.MainActivity;
import com.priralor.app69.MainActivityDetalle;
import com.priralor.app69.Moteles.Moteles;
import com.priralor.app69.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Result of the latest parse; each response overwrites it.
     */
    private Moteles moteles;
    public TextView nombre_establecimiento;
    public TextView direccion_motel;
    public RatingBar ratingBar;
    public TextView calificacion_motel;
    public ImageView imagen_fondo;
    public ImageView imagen_logo;
    public TextView membresia;
    public RelativeLayout layout_proximamente;
    public TextView id_motel;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        // The whole row is the click target, and every child view is looked up once here.
        itemView.setOnClickListener(this);
        id_motel = (TextView) itemView.findViewById(R.id.id_motel);
        nombre_establecimiento = (TextView) itemView.findViewById(R.id.nombre_motel);
        direccion_motel = (TextView) itemView.findViewById(R.id.direccion_motel);
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar_motel);
        calificacion_motel = (TextView) itemView.findViewById(R.id.calificacion_motel);
        imagen_fondo = (ImageView) itemView.findViewById(R.id.imagen_motel);
        imagen_logo = (ImageView) itemView.findViewById(R.id.logo_motel);
        membresia = (TextView) itemView.findViewById(R.id.membresia);
        layout_proximamente = (RelativeLayout) itemView.findViewById(R.id.layout_proximamente);
    }

    /**
     * Base endpoint; the row's id is appended as a query parameter.
     */
    private static String urlGet = "http://203.0.113.10:80/app69/GETS/obtener_moteles_por_id.php";
    /**
     * The callbacks read this field when they run, not the dialog created for their own click.
     */
    private ProgressDialog progressDialog;
    @Override
    public void onClick(View view) {
        final Context context = view.getContext();
        try {
            // "SI" rows get a visible, non-cancelable dialog. Other rows get a dialog that is
            // never shown, so the isShowing checks in the callbacks are false and only the toast
            // appears.
            if(membresia.getText().toString().compareTo("SI") == 0) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Cargando información...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                cargarEstablecimientoPorMarcador(context);
            }
            else{
                progressDialog = new ProgressDialog(context);
                cargarEstablecimientoPorMarcador(context);

            }
        }catch (Exception e){e.printStackTrace();}
    }

    private String stringResponse;
    private int id;
    private void cargarEstablecimientoPorMarcador(final Context context) throws Exception{

        // For example, if id_motel shows 7, this gives urlGet + "?id=7"; the text is not
        // URL-encoded.
        String url = urlGet + "?id=" + this.id_motel.getText().toString();



        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        final Call call = client.newCall(request);
        // OkHttp runs these callbacks off the main thread, which is why every dialog and toast
        // change is posted through runOnUiThread.
        call.enqueue(new Callback() {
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
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so its text is kept for the failure
                // message below.
                stringResponse = response.body().string();
                Gson gson = new Gson();
                try {
                    // Malformed JSON is turned into null so that it takes the same failure path as
                    // an empty result.
                    moteles = gson.fromJson(stringResponse, Moteles.class);
                } catch (JsonSyntaxException e) {
                    moteles = null;
                }
                // A null result, a missing list or an empty list is passed to onFailure with the
                // body text, so the user sees the connection toast.
                if (moteles == null || moteles.getMoteles() == null || moteles.getMoteles().isEmpty()) {
                    onFailure(call, new IOException(stringResponse));
                    return;
                }
                final Intent intent = new Intent(context, MainActivityDetalle.class);

                // Each record is handled on its own: an "SI" record starts the detail screen, and
                // any other record shows the "coming soon" toast. Numeric fields are put as
                // strings, so every extra is a String.
                for (int i = 0; i < moteles.getMoteles().size(); i++) {
                    if(moteles.getMoteles().get(i).getMembresia().compareTo("SI") == 0) {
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
                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing() && progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        });
                        context.startActivity(intent);
                    }
                    else {
                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context,"Este motel estará disponible próximamente",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
