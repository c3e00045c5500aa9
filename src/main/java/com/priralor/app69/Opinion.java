/*
 * Collects a star rating and a short comment from the user and posts them as JSON to a server.
 * onCreate wires up the views. The send button checks the 100-character limit and calls
 * enviarOpinion, which builds the request body from the rating, the comment and the stored user
 * name, then sends it asynchronously with OkHttp. A response whose estado is "1" leads to
 * cargarDialogo on the UI thread. Anything else, including unparseable JSON, reuses the failure
 * path and shows a toast. Each exit path (back arrow, back key, either dialog button) sets the
 * result and finishes the activity.
 */
package com.priralor.app69;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Opinion extends AppCompatActivity {

    /**
     * Result code shared with Politicas_privacidad; every exit here sets it before RESULT_OK.
     */
    private static final int RESULT_FINALIZAR = 123;

    private RatingBar rating_opinion;
    private EditText text_opinion;
    private LinearLayout enviar_opinion;

    /**
     * Opened in onCreate; enviarOpinion reads the user name from it, so onCreate must have run
     * before any send.
     */
    private SharedPreferences preferencias;
    private ProgressDialog progressDialogValidar;
    /**
     * Written and read on the OkHttp background thread in onResponse to decide success; the UI
     * thread does not touch it.
     */
    private String responseString;
    private Estado_response estado_response;

    /**
     * Image loaded into the avatar when preferences hold no "avatar" entry.
     */
    private String urlAnonimo = "https://i.imgur.com/2PWJufb.png";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_opinion);

        //Todos los admin de prefencias
        preferencias = getApplicationContext().getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);

        //Cargo los elementos
        ImageView avatar = (ImageView) findViewById(R.id.avatar_usuario);
        rating_opinion = (RatingBar) findViewById(R.id.rating_opinion);
        text_opinion = (EditText) findViewById(R.id.editText_comentario);
        enviar_opinion = (LinearLayout) findViewById(R.id.enviar_opinion);

        ImageView volverButton = (ImageView) findViewById(R.id.volverButton);
        final TextInputLayout layout_comentario = (TextInputLayout) findViewById(R.id.textInputLayout_comentario);

        //Si por alguna razón el usuario no tiene imagen, se le pone un icono anónimo
        if (preferencias.getString("avatar", "no hay").compareTo("no hay") != 0) {
            Picasso.with(this)
                    .load(preferencias.getString("avatar", "no hay"))
                    .into(avatar);
        } else {
            Picasso.with(this)
                    .load(urlAnonimo)
                    .into(avatar);
        }

        enviar_opinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Length counts characters in the field; for example 101 characters sets the
                    // error and sends nothing, while exactly 100 goes through.
                    if (text_opinion.length() > 100) {
                        layout_comentario.setError("Acorta tu comentario");
                    } else {
                        //Se mandan los datos al servidor
                        enviarOpinion(rating_opinion.getRating(), text_opinion.getText().toString());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        text_opinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing first removes an earlier error once the text is shortened back to 100
                // characters or fewer.
                layout_comentario.setError(null);
                if(s.length()>100){
                    layout_comentario.setError("Tu comentario sobrepasa el límite permitido");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        //Cancelar
        volverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Seteo el resultado y cierro
                setResult(RESULT_FINALIZAR);
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    //Método para enviar el comentario al servidor
    private void enviarOpinion(final Float rating, final String comentario) throws Exception{
        //Se envía el comentario al servidor
        final String urlEnviarOpinion = "http://203.0.113.10:80/app69/INSERTS/insertar_opinion.php";
        JsonObject sesion = new JsonObject();
        // With no stored user, the literal "Sin cuenta" is sent in place of a name.
        if (preferencias.getString("usuario", "no hay").compareTo("no hay") != 0) {
            sesion.addProperty("usuario", preferencias.getString("usuario", "no hay"));
        } else {
            sesion.addProperty("usuario", "Sin cuenta");
        }
        // The rating is a Float, so it is added as a JSON number, for example 3.5 for three and a
        // half stars.
        sesion.addProperty("calificacion", rating);
        sesion.addProperty("comentario", comentario);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, sesion.toString());
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(urlEnviarOpinion)
                .post(body)
                .build();

        // enqueue runs the call on OkHttp's threads, which is why both callback branches post
        // their UI work through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Toasts must be shown from the main thread, and this callback does not run on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Ocurrió un error al enviar tu opinión. " +
                                "Inténtalo nuevamente", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in responseString for both the
                // parse and the error message.
                responseString = response.body().string();
                Gson gson = new Gson();
                try {
                    estado_response = gson.fromJson(responseString, Estado_response.class);
                } catch (JsonSyntaxException e) {
                    // Non-JSON text, such as a server error page, is treated the same as a failed
                    // status.
                    estado_response = null;
                }
                // Success requires an estado field equal to the string "1"; a missing field or any
                // other value, such as "0", falls to the failure branch.
                if (estado_response != null && estado_response.getEstado() != null && estado_response.getEstado().compareTo("1") == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cargarDialogo(getResources().getString(R.string.opinion));
                        }
                    });
                } else {
                    // Reuses the failure toast, passing the raw body as the exception message,
                    // which onFailure does not display.
                    onFailure(call, new IOException(responseString));
                }
            }
        });
    }

    //Mensaje de despedida
    private void cargarDialogo(final String text) {
        //Dialogo para avisar al usuario
        AlertDialog.Builder dialogAviso = new AlertDialog.Builder(Opinion.this);
        // Both buttons of this modal notice dismiss it and close the activity in the same way.
        final AlertDialog alertDialogAviso = dialogAviso.create();
        LayoutInflater inflater = LayoutInflater.from(Opinion.this);
        View dialogLayoutAviso = inflater.inflate(R.layout.dialog_aviso_cancelar,null);

        Button boton_volver = (Button) dialogLayoutAviso.findViewById(R.id.volverButton);
        Button boton_aceptar = (Button) dialogLayoutAviso.findViewById(R.id.aceptarButton);
        TextView textAviso = (TextView) dialogLayoutAviso.findViewById(R.id.textoAviso);

        alertDialogAviso.setView(dialogLayoutAviso);
        // Not cancelable, so the user must press a button, which ensures the activity finishes.
        alertDialogAviso.setCancelable(false);
        alertDialogAviso.show();

        // The text view belongs to the inflated layout, so setting it after show still updates the
        // visible dialog.
        textAviso.setText(text);

        boton_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAviso.dismiss();
                setResult(RESULT_FINALIZAR);
                setResult(RESULT_OK);
                finish();
            }
        });

        boton_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAviso.dismiss();
                setResult(RESULT_FINALIZAR);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    //Al tocar la tecla de volver
    @Override
    public void onBackPressed() {
        // Sets the same result as the back arrow before the default back handling.
        setResult(RESULT_FINALIZAR);
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
