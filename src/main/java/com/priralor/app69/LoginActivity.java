/*
 * Logs a user in against a remote service and records the session locally. A tap on the login
 * layout or the keyboard action validates both fields and checks for an active network. It then
 * posts the user name and password as JSON and parses the reply as Usuarios. When that reply's
 * estado is 1, a second JSON post marks the session active. Only when that second reply reports
 * "1" are the session flag, user name, sex and avatar written to "preferencias_app69" and the city
 * picker opened. The fields that the first reply fills on the OkHttp thread (usuarioResponse,
 * sexo, avatar) are read after the second reply, so the two calls must run in that order.
 */
package com.priralor.app69;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.Usuario.Usuario;
import com.priralor.app69.Usuario.Usuarios;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginActivity extends AppCompatActivity {

    String password;
    String usuario_motel;
    /**
     * One client is reused for every user lookup; updateSesion builds a separate client of its
     * own.
     */
    private final OkHttpClient client = new OkHttpClient();
    private AutoCompleteTextView mUsuario;
    private EditText mPasswordView;
    private Estado_response estado_response;
    private Spinner spinnerCiudad;

    /**
     * responseString keeps the raw body of the last user lookup. When that body does not parse, it
     * becomes the message of the IOException passed to onFailure.
     */
    private String urlGetUser="http://203.0.113.10:80/app69/GETS/obtener_usuario.php",responseString;

    private Usuario usuario = new Usuario();
    private Usuarios login=new Usuarios();
    private String urlUpdateSesion="http://203.0.113.10:80/app69/UPDATES/actualizar_sesion.php",
            stringResponse;

    View parentLayout;
    private SharedPreferences preferenciasSesion;
    private boolean inicio_sesion;

    /**
     * Status from the user lookup: 1 goes on to mark the session active, 2 shows the wrong-data
     * message, and any other value shows the generic login error.
     */
    private int estadoResponse;
    /**
     * Filled from the last entry of the parsed user list on the OkHttp thread, and saved to
     * preferences only after the session update succeeds.
     */
    String usuarioResponse,passwordResponse,sexo;
    /**
     * Created only when the login button is tapped with both fields filled, so it stays null when
     * login starts from the keyboard; each dismissal checks for null first.
     */
    private ProgressDialog progressDialog;
    private String avatar;
    private boolean usuario_creado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.
        mUsuario = (AutoCompleteTextView) findViewById(R.id.usuario);

        //Validacion de existencia de red para el login
        parentLayout = findViewById(R.id.relative_Layout);

        preferenciasSesion = getApplicationContext().getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);

        //Se verifica si el usuario ya inicio sesion
        this.inicio_sesion = preferenciasSesion.getBoolean("inicio_sesion", false);
        // A stored session skips the form entirely; finish keeps back from returning here, though
        // the rest of onCreate still runs.
        if (inicio_sesion){
            Intent intent_iniciarSesion = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent_iniciarSesion);
            finish();
        }
        this.inicio_sesion = preferenciasSesion.getBoolean("inicio_sesion", false);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Accepts both the custom login action id and IME_NULL, which the Enter key on a
                // hardware keyboard sends; returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    try {
                        validarCampos();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        mLoginButton = (LinearLayout) findViewById(R.id.iniciar_sesion);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The dialog is shown only when both fields have text, which is the case in
                    // which validarCampos goes on past its field checks; with an empty field it
                    // only marks the error.
                    if ((mUsuario.getText().toString().compareTo("")!=0)&&(mPasswordView.getText().toString().compareTo("")!=0)){
                        progressDialog=new ProgressDialog(view.getContext());
                        progressDialog.setMessage("Autenticando información...");
                        progressDialog.show();
                    }
                    validarCampos();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * The password is checked after the user name, so when both are empty the focus ends on the
     * password field. With both filled, no active network shows a snackbar and closes the dialog;
     * otherwise getUser starts the asynchronous lookup.
     */
    private void validarCampos() throws Exception {

        // Reset errors.
        mUsuario.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        usuario_motel = mUsuario.getText().toString();
        password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a user name was entered.
        if (TextUtils.isEmpty(usuario_motel)) {
            mUsuario.setError(getString(R.string.error_field_required));
            focusView = mUsuario;
            cancel = true;
        }

        // Check that a password was entered.
        if ( TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // focusView is non-null here because each branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt login and focus a
            // form field with an error.
            focusView.requestFocus();
        } else {
            // validarRed returns true when there is no active network, so this branch is the
            // offline case.
            if (validarRed()){
                Snackbar.make(parentLayout, R.string.noInternet, Snackbar.LENGTH_LONG).show();
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }else{
                getUser(usuario_motel,password);
            }
        }
    }

    /**
     * Runs the same field checks in the reverse order, so the focus ends on the user name, and
     * calls getUser without the network check or the dialog handling.
     */
    private void attemptLogin() throws Exception {

        // Reset errors.
        mUsuario.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        usuario_motel = mUsuario.getText().toString();
        password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if ( TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        // Check that a user name was entered.
        if (TextUtils.isEmpty(usuario_motel)) {
            mUsuario.setError(getString(R.string.error_field_required));
            focusView = mUsuario;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            getUser(usuario_motel,password);
        }
    }

    public LinearLayout mLoginButton;

    /**
     * Posts {"usuario", "password"} as UTF-8 JSON to the user endpoint and returns at once. The
     * callbacks run on an OkHttp worker thread, so all UI work inside them is posted with
     * runOnUiThread.
     */
    private void getUser(String usuario_motel, String password){

        JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario",usuario_motel);
        sesion.addProperty("password",password);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON,sesion.toString());
        Request request = new Request.Builder()
                .url(urlGetUser)
                .post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (this != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), R.string.errorLogin, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory, and it can be called only once per
                // response.
                responseString=response.body().string();
                //Obtain string values from json
                Gson gson = new Gson();
                try {
                    login = gson.fromJson(responseString, Usuarios.class);
                } catch (JsonSyntaxException e) {
                    login = null;
                }
                // A body that is not valid JSON, or that lacks the user list, is sent to
                // onFailure, so the user sees the generic error and the dialog closes.
                if (login == null || login.getUsuario() == null) {
                    onFailure(call, new IOException(responseString));
                    return;
                }
                estadoResponse= login.getEstado();
                // With several entries, each pass overwrites the three fields, so the last entry
                // wins; an empty list leaves the values from any earlier attempt.
                for (int i=0;i<login.getUsuario().size();i++){
                    usuarioResponse = login.getUsuario().get(i).getUsuario();
                    sexo=login.getUsuario().get(i).getSexo();
                    avatar=login.getUsuario().get(i).getAvatar();

                }
                if (this != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (estadoResponse==1){
                                // The session update uses the name that was typed, while the name
                                // saved later comes from usuarioResponse in the reply.
                                updateSesion(usuario_motel);
                                // Subscribes this device to a Parse push channel named after the
                                // typed user. The outcome is only logged and does not affect the
                                // login.
                                ParsePush.subscribeInBackground(usuario_motel, new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Log.d("Parse", "Success");
                                        } else {
                                            Log.d("Parse", "Failed");
                                        }
                                    }
                                });
                            }else if (estadoResponse==2){
                                Toast.makeText(getApplicationContext(), R.string.errorDatosLogin, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), R.string.errorLogin, Toast.LENGTH_SHORT).show();
                            }
                            // Runs right after updateSesion is queued, so the dialog closes before
                            // the session reply arrives.
                            if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Returns true only when the system reports no active network; a network that is reported as
     * present is not tested any further.
     */
    public boolean validarRed(){
        boolean Red=false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo==null){
            Red=true;
        }
        return Red;
    }

    /**
     * Posts {"usuario", "sesion_activa": "SI"} to the session endpoint through a client of its
     * own. On success it stores usuarioResponse, sexo and avatar, so getUser's reply must already
     * have set them.
     */
    private void updateSesion(String usuario){

        //Generar JSON para enviarselo al servidor
        JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario",usuario);
        sesion.addProperty("sesion_activa","SI");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON,sesion.toString());

        //Ejecutar el metodo
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(urlUpdateSesion)
                .post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "No puedes iniciar sesión. Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stringResponse=response.body().string();
                //Obtain string values from json
                Gson gson = new Gson();
                // This reply's estado is compared with the string "1", while the estado from the
                // user lookup is an integer.
                estado_response = gson.fromJson(stringResponse, Estado_response.class);
                if (this != null) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (estado_response.getEstado().compareTo("1")==0){
                                //Cambiar de activity
                                Intent intent= new Intent(getApplicationContext(), Cambiar_ciudad.class);
                                // commit writes the session flag synchronously, so on the next
                                // launch the checks in ActivityInicio and in onCreate here find
                                // it; the user fields use apply.
                                preferenciasSesion.edit().putBoolean("inicio_sesion", true).commit();
                                inicio_sesion = preferenciasSesion.getBoolean("inicio_sesion", false);
                                preferenciasSesion.edit().putString("usuario",usuarioResponse).apply();
                                preferenciasSesion.edit().putString("sexo",sexo).apply();
                                preferenciasSesion.edit().putString("avatar",avatar).apply();
                                ActivityInicio inicio = new ActivityInicio();
                                inicio.finish();
                                // The city picker opens next and this screen finishes, so back
                                // does not return to the login form.
                                startActivity(intent);
                                finish();
                            }else{
                                //No se pudo actualizar la sesion
                                Toast.makeText(getApplicationContext(), "Algo anduvo mal mientras iniciabas sesión. Intenta nuevamente", Toast.LENGTH_SHORT).show();
                            }
                            if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }
}
