/*
 * Registers a new account on a remote server, unless the "preferencias_app69" preferences already
 * mark a session, in which case it goes straight to MainActivity. The user types a name and the
 * password twice, picks a gender in a spinner, and optionally picks an avatar in a dialog that
 * matches that gender. The chosen avatar is kept only as a remote image address under the "avatar"
 * preference key, and it is written again on each gender change or dialog confirmation.
 * validarCampos checks the fields, then checks connectivity, then calls insertUser, which posts
 * JSON with OkHttp. The asynchronous reply is handled on the UI thread and either stores the
 * session and opens Cambiar_ciudad, or shows a message.
 */
package com.priralor.app69;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Pantalla de creación de usuario con nombre, contraseña, género y avatar.
 */
public class Crear_usuario extends AppCompatActivity {
	
	/*UI Referencias*/
    private SharedPreferences preferenciasSesion;
    /**
     * In-memory copy of the "inicio_sesion" preference. It is read in onCreate and set to false
     * again by the guest link.
     */
    private boolean inicio_sesion;


//creacion de usuario
    private TextInputLayout textInputLayout_Usuario;
    /**
     * Bound to the same view id as mUsuario, so both fields refer to one widget. This one drives
     * the live length warning, and mUsuario is read in validarCampos.
     */
    private EditText usuario;
    
    /**
     * The layout wrappers show errors under their fields. The mismatch check in validarCampos sets
     * an error on both password layouts at once.
     */
    private TextInputLayout textInputLayout_contraseña;
    private EditText mPasswordView;
    
    private TextInputLayout textInputLayout_confirmar_contraseña;
    private EditText mPasswordViewConfirm;
    
    /**
     * Filled from the confirmation field at each validation run and compared with password.
     */
    private String passwordConfirm; 
    private AutoCompleteTextView mUsuario;   
    private TextView mEntrarInvitado;
    /**
     * Anchor view for the no-connection Snackbar.
     */
    View parentLayout;
    public LinearLayout mCrearUsuario;

    
    //spinner genero
    private Spinner spinnerGenero;
    
  //imagen dinámica
    private ImageView avatar;
    /**
     * Holds the layout of the avatar dialog opened most recently. Each dialog method inflates a
     * new one and overwrites this field.
     */
    private View dialogLayoutAviso;
    /**
     * Tag of the avatar tapped in the open dialog. It is reset to "" whenever a dialog opens, so
     * confirming without a tap matches no branch and leaves the avatar as it was.
     */
    private String seleccionado;
    
    /**
     * Set by the spinner listener to "Mujer", "Hombre" or "No proporcionado", and sent to the
     * server as "sexo". Until the listener has run, it stays null.
     */
    private String genero;
    
  //urls generos
    private String urlMujer_formal = "https://i.imgur.com/gltbQym.png";
    /**
     * Each address pairs with a local drawable of the same style. The drawable is what the screen
     * shows, and the address is what is stored in preferences and sent to the server.
     */
    private String urlMujer_corto = "https://i.imgur.com/rS36DCn.png";
    private String urlMujer_colitas = "https://i.imgur.com/QYr0vr9.png";
    private String urlMujer_ondulado = "https://i.imgur.com/2dv0Dnu.png";
    private String urlMujer_hippie = "https://i.imgur.com/G4aflBR.png";
    private String urlMujer_morena = "https://i.imgur.com/MRxktdl.png";
    private String urlMujer_abuela = "https://i.imgur.com/SToX0rW.png";
    private String urlMujer_punk = "https://i.imgur.com/JAqje9V.png";
	private String urlMujer_rubia = "https://i.imgur.com/4nGXrMR.png";
	
	private String urlHombre_formal = "https://i.imgur.com/mlkraU2.png";
	private String urlHombre_barba = "https://i.imgur.com/3HICWPW.png";
	private String urlHombre_bigote = "https://i.imgur.com/lnRlrOw.png";
	private String urlHombre_moreno = "https://i.imgur.com/yQH0VeX.png";
	private String urlHombre_rubio = "https://i.imgur.com/gYJPMvG.png";
	private String urlHombre_punk = "https://i.imgur.com/5SzEGq2.png";
	private String urlHombre_abuelo = "https://i.imgur.com/KVNoxVl.png";
	private String urlHombre_hippie = "https://i.imgur.com/QbfDw2x.png";
	private String urlHombre_informal = "https://i.imgur.com/9PtTWo1.png";
	
	/**
	 * Address stored for any spinner value other than "Mujer" or "Hombre", including the
	 * placeholder.
	 */
	private String urlAnonimo = "https://i.imgur.com/2PWJufb.png";
	

    //json u obtencion de datos
    private String responseString;
    /**
     * Written on the OkHttp callback thread and then read inside the runnable posted to the UI
     * thread.
     */
    private Estado_response estado_response;
    private final OkHttpClient client = new OkHttpClient();
    private String urlGetUser ="http://203.0.113.10:80/app69/GETS/obtener_usuario.php";
    /**
     * Endpoint that receives the JSON body built in insertUser.
     */
    private String urlInsertUsuario ="http://203.0.113.10:80/app69/INSERTS/insertar_usuario.php";


    
    /*Comprobar datos usuario coincidentes*/
    String usuario_motel;
    /**
     * Raw password as typed. It is sent unchanged in the request body.
     */
    String password;
    String usuarioResponse;

    
    //progressDialog
    private ProgressDialog progressDialog; 

    // valores de validación de datos
    // comprobación de errores de datos y manejar el foco
    private boolean cancel;
    /**
     * cancel records whether any check in validarCampos failed. focusView keeps the field of the
     * last failing check, and that field receives focus.
     */
    private View focusView;
    
    
    /**
     * Wires every listener of the screen. The session check runs right after the layout is set,
     * and if it passes it finishes this activity, although the rest of the setup still runs before
     * onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_usuario);
        mUsuario = (AutoCompleteTextView) findViewById(R.id.usuario);
        avatar = (ImageView)findViewById(R.id.avatar);
        // Starts with the anonymous picture until the spinner listener swaps it.
        avatar.setImageDrawable(getResources().getDrawable(R.drawable.anonimo));
        
        //ProgressDialog
        progressDialog = new ProgressDialog(this);

        /*-------------------*/
        /*----view snackbar--*/
        /*----Sin internet---*/
        /*-------------------*/
        parentLayout = findViewById(R.id.relative_Layout);
        
        //VALIDACIÓN AUSENCIA DE DATOS
        textInputLayout_Usuario = (TextInputLayout)findViewById(R.id.textInputLayout_Usuario);
        textInputLayout_contraseña = (TextInputLayout)findViewById(R.id.textInputLayout_contraseña);
        textInputLayout_confirmar_contraseña = (TextInputLayout)findViewById(R.id.textInputLayout_confirmar_contraseña);

        /*Verificar inicio de sesion*/
        preferenciasSesion = getApplicationContext().getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);
        // A stored true flag, written after a successful registration, means that this screen is
        // skipped.
        inicio_sesion = preferenciasSesion.getBoolean("inicio_sesion", false);
        if(inicio_sesion){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
        inicio_sesion = preferenciasSesion.getBoolean("inicio_sesion", false);
        
        usuario = (EditText) findViewById(R.id.usuario);
        
        // CAMPOS DE CONTRASEÑA: la acción del teclado valida los campos
        mPasswordView = (EditText) findViewById(R.id.editText_contraseña);
        // The keyboard action with the R.id.login id, or IME_NULL from the Enter key, runs the
        // full validation. Returning true consumes the event, and any other action falls through
        // to the default handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
					// Exceptions from validarCampos are only printed, so a failure here leaves the
					// screen as it is.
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
        
        // The confirmation field triggers the same validation as the password field.
        mPasswordViewConfirm = (EditText) findViewById(R.id.editText_confirmar_contraseña);
        mPasswordViewConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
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


        // BOTON PARA CREAR NUEVA CUENTA
        mCrearUsuario = (LinearLayout) findViewById(R.id.crear_usuario);
        // The create button first requires a real gender choice, so the validation never runs
        // while the spinner shows the "Eres..." placeholder.
        mCrearUsuario.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // compareTo returning 0 means an exact, case-sensitive match of the item text.
                    if (spinnerGenero.getSelectedItem().toString().compareTo("Eres...")==0) {
                        Toast.makeText(view.getContext(), "Escoge alguna opción de género", Toast.LENGTH_SHORT).show();
                    } else {
                        validarCampos();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        
        /*Iniciar app sin hacer login*/
        mEntrarInvitado = (TextView) findViewById(R.id.entrar_como_invitado);
        mEntrarInvitado.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	// Guest entry: the session flag is committed as false synchronously and
            	// Cambiar_ciudad is opened. This activity is not finished, so Back returns to it.
            	preferenciasSesion.edit().putBoolean("inicio_sesion", false).commit();
            	inicio_sesion = preferenciasSesion.getBoolean("inicio_sesion", false);
            	 Intent intent = new Intent(getApplicationContext(), Cambiar_ciudad.class);
                 startActivity(intent);
            
            }
        });
        
        
        
        /*********************************************************/
        /**********VALIDACION DE DATOS RUTINA**********/
        /*********************************************************/

        
        
        usuario.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the old error on each keystroke before re-checking the length.
				textInputLayout_Usuario.setError(null);
				// The warning appears above 45 characters. For example, 46 characters shows it,
				// and 45 shows nothing while typing, yet validarCampos rejects 45 because its
				// limit is 45 or more.
				if(s.length()>45){
					textInputLayout_Usuario.setError("Escoge un usuario mas corto");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        mPasswordView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textInputLayout_contraseña.setError(null);
				// The warning appears from 20 characters up. For example, 20 characters is flagged
				// here, but validarCampos accepts 20 and rejects only 21 or more.
				if(s.length()>=20){
					textInputLayout_contraseña.setError("Escoge una contraseña mas corta");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        mPasswordViewConfirm.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both password errors are cleared because the mismatch check sets the same error
				// on both layouts. Editing either side clears that error.
				textInputLayout_contraseña.setError(null);
				textInputLayout_confirmar_contraseña.setError(null);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

        

/*--------------------------------------------------*/
/*---------------SPINNER PARA GENERO-----------------*/
/*--------------------------------------------------*/

        spinnerGenero = (Spinner) findViewById(R.id.spinnerGenero);

        // Item texts come from the R.array.Genero resource. The handlers compare them with the
        // literals "Eres...", "Mujer", "Hombre" and "Prefiero no decirlo", so the resource and
        // these literals must agree.
        ArrayAdapter<CharSequence> adapterGenero = ArrayAdapter.createFromResource(this, R.array.Genero,R.layout.spinner_item_crear_usuario);

        adapterGenero.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerGenero.setAdapter(adapterGenero);

        // Each selection resets the avatar to the default for that gender and overwrites any
        // address chosen earlier in a dialog. Every value other than "Mujer" or "Hombre" falls to
        // the anonymous branch.
        spinnerGenero.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {



            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if(spinnerGenero.getSelectedItem().toString().compareTo("Mujer")==0){
                    genero = "Mujer";
                    avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_formal));
                	// commit writes synchronously, so the value is already in place when
                	// validarCampos later reads "avatar".
                	preferenciasSesion.edit().putString("avatar", urlMujer_formal).commit();

                }else if(spinnerGenero.getSelectedItem().toString().compareTo("Hombre")==0){
                	genero = "Hombre";
                    avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_formal));
                    preferenciasSesion.edit().putString("avatar", urlHombre_formal).commit();

                } else{
                    // The placeholder and "Prefiero no decirlo" both end up here, so the server
                    // receives "No proporcionado" for either.
                    genero = "No proporcionado";
                    avatar.setImageDrawable(getResources().getDrawable(R.drawable.anonimo));
                	preferenciasSesion.edit().putString("avatar", urlAnonimo).commit();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /*-------------------------------*/
        /*------Cargar dialogo de avatar-*/
        /*-------------------------------*/
        
        avatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the dialog for the selected gender. "Prefiero no
                // decirlo" deliberately does nothing, and any other value (the placeholder) shows
                // a hint instead.
                if(spinnerGenero.getSelectedItem().toString().compareTo("Mujer")==0){
                	cargarDialogoImagenMujer();
                }else if(spinnerGenero.getSelectedItem().toString().compareTo("Hombre")==0){
                	cargarDialogoImagenHombre();
                } else if(spinnerGenero.getSelectedItem().toString().compareTo("Prefiero no decirlo")==0){

                } else {
                	Toast.makeText(getApplicationContext() ,"Selecciona una opción de género", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
    }


/*-----------------------------------------*/
/*-----Validando datos principales---------*/
/*-----------------------------------------*/

    private void validarCampos() throws Exception {
        // The progress dialog is shown before any check. Each failing check, the no-network branch
        // and the reply handlers in insertUser dismiss it.
        progressDialog.setMessage("Autenticando información...");
        progressDialog.show();

        // NORMAL VALIDACIÓN DE DATOS
        // Resetear los errores.
        mUsuario.setError(null);
        mPasswordView.setError(null);

        // Almacenar valores en el intento de inicio de sesión.
        usuario_motel = mUsuario.getText().toString();
        password = mPasswordView.getText().toString();
        passwordConfirm = mPasswordViewConfirm.getText().toString();

        // Reset on every run. The checks below never return early, so all of them run and several
        // errors can be shown at once.
        cancel = false;
        focusView = null;
        
        // Example: a 45-character name sets cancel here, while 44 characters passes this check.
        if(usuario_motel.length()>=45){
        	textInputLayout_Usuario.setError(getString(R.string.usuario_mas_corto));
        	focusView = mUsuario;
        	cancel = true;
        }
        // This only sets the layout message. For an empty name, cancel is set by the isEmpty block
        // that follows.
        if(usuario_motel.length()==0){
        	textInputLayout_Usuario.setError(getString(R.string.usuario_vacio));
        }
        // isEmpty is true only for length zero, so a name made of spaces passes.
        if (TextUtils.isEmpty(usuario_motel)) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            mUsuario.setError(getString(R.string.error_field_required));
            focusView = mUsuario;
            cancel = true;
        }

        // An empty password sets the error on the EditText itself, and the length-zero check
        // further down also sets the layout error.
        if (TextUtils.isEmpty(password)) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        
        if (TextUtils.isEmpty(passwordConfirm)) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            mPasswordViewConfirm.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordViewConfirm;
            cancel = true;
        }
        
        
        // Exact, case-sensitive comparison. For example, "Abc" against "abc" fails, and the
        // mismatch error is placed on both layouts with focus on the confirmation field.
        if(password.compareTo(passwordConfirm)!=0){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        	textInputLayout_contraseña.setError(getString(R.string.contraseñas_iguales));
        	textInputLayout_confirmar_contraseña.setError(getString(R.string.contraseñas_iguales));
        	focusView = mPasswordViewConfirm;
        	cancel = true;
        }
        
        // Repeats the emptiness condition for the layout error and moves focus back to the
        // password field.
        if(password.length()==0){
        	textInputLayout_contraseña.setError(getString(R.string.contraseña_vacia));
        	focusView = mPasswordView;
        	cancel = true;
        }
        
        // A length of 21 or more is rejected. For example, 20 characters passes, in line with the
        // server-side length the TextWatcher hints at.
        if(password.length()>20){
        	textInputLayout_contraseña.setError(getString(R.string.contraseña_larga));
        	focusView = mPasswordView;
        	cancel = true;
        }
        
        // The confirmation field has the same length limit. A mismatch in length is also caught by
        // the equality check above.
        if(passwordConfirm.length()>20){
        	textInputLayout_confirmar_contraseña.setError(getString(R.string.contraseña_larga));
        	focusView = mPasswordViewConfirm;
        	cancel = true;
        }


        // Each block that sets cancel also sets focusView, so focusView is not null on this
        // branch.
        if (cancel) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            focusView.requestFocus();
            
        } else if (validarRed()) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Snackbar.make(parentLayout, R.string.noInternet,
                    Snackbar.LENGTH_LONG).show();

        } else {
            /*ENVIAR DATOS DEL NUEVO USUARIO*/
            insertUser(usuario_motel, password, genero, preferenciasSesion.getString("avatar", "no hay"));
        }
    }

    
	/**
	 * Builds a JSON body with the name, password, gender, creation time and avatar address, and
	 * posts it asynchronously. The avatar parameter is the address string and hides the ImageView
	 * field of the same name inside this method.
	 */
	private void insertUser(String usuario_motel, String password, String genero, String avatar) {
		// Local time in the default time zone, formatted as year/month/day hour:minute with a
		// 24-hour clock.
		String fecha = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
    	
		// These property names are the fields the insert endpoint reads from the body.
		JsonObject sesion = new JsonObject();
		sesion.addProperty("usuario", usuario_motel);
		sesion.addProperty("password", password);
		sesion.addProperty("sexo", genero);
		sesion.addProperty("fecha_creacion", fecha);
		sesion.addProperty("avatar", avatar);
        
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is the compact JSON text of the object, encoded as UTF-8.
        RequestBody body = RequestBody.create(JSON, sesion.toString());

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlInsertUsuario)
                .post(body)
                .build();

        // enqueue returns immediately. Both callbacks run on an OkHttp background thread, so every
        // view and Toast call is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                if(this!=null) {

                    // Dismissing the dialog and showing the Toast must happen on the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if(progressDialog.isShowing()){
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
                // The body can be read only once. The same string is used for parsing and, on
                // failure, as the exception message.
                responseString = response.body().string();
                Gson gson = new Gson();

                try {
                    // Malformed JSON is turned into null, so it takes the same path as a missing
                    // estado.
                    estado_response = gson.fromJson(responseString, Estado_response.class);
                } catch (JsonSyntaxException e) {
                    estado_response = null;
                }
                // A reply that does not parse, or has no estado, is handled like a network
                // failure. The user then sees the same error Toast, and the dialog is dismissed.
                if (estado_response == null || estado_response.getEstado() == null) {
                    onFailure(call, new IOException(responseString));
                    return;
                }
                

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Server codes: "1" means created, "2" means a generic failure, and "3"
                        // means the name is taken. Any other value only dismisses the dialog, with
                        // no message.
                        if (estado_response.getEstado().compareTo("1") == 0) {

                            Intent intent = new Intent(getApplicationContext(), Cambiar_ciudad.class);
                            // The two flags are committed synchronously. The name, gender and
                            // avatar use apply, which writes in the background. Because
                            // inicio_sesion becomes true, the next launch of this screen jumps to
                            // MainActivity.
                            preferenciasSesion.edit().putBoolean("inicio_sesion",true).commit();
                            preferenciasSesion.edit().putBoolean("usuario_creado",true).commit();
                            preferenciasSesion.edit().putString("usuario",usuario_motel).apply();
                            preferenciasSesion.edit().putString("sexo",genero).apply();
                            // This is the address parameter of insertUser, not the ImageView.
                            preferenciasSesion.edit().putString("avatar", avatar).apply();
                            
                            ActivityInicio activityInicio = new ActivityInicio();
                            activityInicio.finish();
                            
                            startActivity(intent);
                            // Finishing removes the registration screen from the back stack after
                            // Cambiar_ciudad starts.
                            finish();

                        } else if (estado_response.getEstado().compareTo("2") == 0) {
                            Toast.makeText(getApplicationContext(), "Algo anduvo mal mientras iniciabas sesión. Intenta nuevamente", Toast.LENGTH_SHORT).show();
                        } else if (estado_response.getEstado().compareTo("3") == 0) {
                            Toast.makeText(getApplicationContext(), "El usuario "+usuario_motel+" ya existe. Utiliza otro.", Toast.LENGTH_SHORT).show();
                        }


                        // Runs after every estado branch, including unknown codes.
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                    }
                });
            }
        });
    }

/*-----------------------------------------*/
/*-----VALIDACIÓN DE INTERNET--------------*/
/*-----------------------------------------*/

    public boolean validarRed() {
        // The result is inverted compared with its name: it returns true when there is no active
        // network. Having an active network does not mean it is connected, because isConnected is
        // not checked.
        boolean Red = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (!(activeNetworkInfo == null)) {
            Red = false;
        } else { Red = true; }
        return Red;
    }

    
    /**
     * Shows a dialog with nine female avatars. Tapping an image marks it as selected and records
     * its tag, "Confirmar" maps that tag to both the drawable and the stored address, and "Volver"
     * closes the dialog without changes.
     */
    private void cargarDialogoImagenMujer() {

        final AlertDialog alertDialogAviso = new AlertDialog.Builder(Crear_usuario.this).create();
        LayoutInflater inflaterAviso = LayoutInflater.from(Crear_usuario.this);
        
        dialogLayoutAviso = inflaterAviso.inflate(R.layout.dialog_avatar_mujer, null);

        final Button boton_confirmar;
        Button boton_volver;
        
        boton_confirmar = (Button) dialogLayoutAviso.findViewById(R.id.confirmarButton);
        boton_volver = (Button) dialogLayoutAviso.findViewById(R.id.volverButton);
        
        // Semi-transparent black window background, with alpha 100 out of 255.
        Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(100);
		alertDialogAviso.getWindow().setBackgroundDrawable(d);
		
        alertDialogAviso.setView(dialogLayoutAviso);
        // The dialog is shown before the click listeners are attached. They are in place before
        // the user can tap anything, because both steps run on the UI thread.
        alertDialogAviso.show();
        
        //Obtener imagenes mujer
        final ImageView mujer_formal = (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_liso);
        final ImageView mujer_corto = (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_corto);
        final ImageView mujer_colitas=  (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_colitas);
        final ImageView mujer_ondulado=  (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_ondulado);
        final ImageView mujer_hippie=  (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_hippie);
        final ImageView mujer_morena=  (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_morena);
        final ImageView mujer_abuela=  (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_abuela);
        final ImageView mujer_punk=  (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_punk);
        final ImageView mujer_rubia=  (ImageView)dialogLayoutAviso.findViewById(R.id.mujer_rubia);
    	
        // Starts each dialog with no choice, so an old tag from a previous dialog cannot be
        // confirmed.
        seleccionado = "";
        
        // Each image listener selects its own view and deselects the other eight. This makes the
        // images behave like a single-choice group and stores a tag that the confirm handler
        // understands.
        mujer_formal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_formal.setSelected(true);
				mujer_corto.setSelected(false);
	        	mujer_colitas.setSelected(false);
	        	mujer_ondulado.setSelected(false);
	        	mujer_hippie.setSelected(false);
	        	mujer_morena.setSelected(false);
	        	mujer_abuela.setSelected(false);
	        	mujer_punk.setSelected(false);
	        	mujer_rubia.setSelected(false);
				seleccionado = "mujer_formal";
				
			}
		});
		
        mujer_corto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_corto.setSelected(true);
				mujer_formal.setSelected(false);
	        	mujer_colitas.setSelected(false);
	        	mujer_ondulado.setSelected(false);
	        	mujer_hippie.setSelected(false);
	        	mujer_morena.setSelected(false);
	        	mujer_abuela.setSelected(false);
	        	mujer_punk.setSelected(false);
	        	mujer_rubia.setSelected(false);
				seleccionado = "mujer_corto";
				
			}
		});
        
        mujer_colitas.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_colitas.setSelected(true);
				mujer_corto.setSelected(false);
	        	mujer_formal.setSelected(false);
	        	mujer_ondulado.setSelected(false);
	        	mujer_hippie.setSelected(false);
	        	mujer_morena.setSelected(false);
	        	mujer_abuela.setSelected(false);
	        	mujer_punk.setSelected(false);
	        	mujer_rubia.setSelected(false);
				seleccionado = "mujer_colitas";
				
			}
		});
      
        mujer_ondulado.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_ondulado.setSelected(true);
				mujer_colitas.setSelected(false);
	        	mujer_corto.setSelected(false);
	        	mujer_formal.setSelected(false);
	        	mujer_hippie.setSelected(false);
	        	mujer_morena.setSelected(false);
	        	mujer_abuela.setSelected(false);
	        	mujer_punk.setSelected(false);
	        	mujer_rubia.setSelected(false);
				seleccionado = "mujer_ondulado";
				
			}
		});
        
        mujer_hippie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_hippie.setSelected(true);
				mujer_ondulado.setSelected(false);
	        	mujer_colitas.setSelected(false);
	        	mujer_corto.setSelected(false);
	        	mujer_formal.setSelected(false);
	        	mujer_morena.setSelected(false);
	        	mujer_abuela.setSelected(false);
	        	mujer_punk.setSelected(false);
	        	mujer_rubia.setSelected(false);
				seleccionado = "mujer_hippie";
				
			}
		});
        
        mujer_morena.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_morena.setSelected(true);
				mujer_hippie.setSelected(false);
	        	mujer_ondulado.setSelected(false);
	        	mujer_colitas.setSelected(false);
	        	mujer_corto.setSelected(false);
	        	mujer_formal.setSelected(false);
	        	mujer_abuela.setSelected(false);
	        	mujer_punk.setSelected(false);
	        	mujer_rubia.setSelected(false);
				seleccionado = "mujer_morena";
				
			}
		});
        
        mujer_abuela.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_abuela.setSelected(true);
				mujer_morena.setSelected(false);
	        	mujer_hippie.setSelected(false);
	        	mujer_ondulado.setSelected(false);
	        	mujer_colitas.setSelected(false);
	        	mujer_corto.setSelected(false);
	        	mujer_formal.setSelected(false);
	        	mujer_punk.setSelected(false);
	        	mujer_rubia.setSelected(false);
				seleccionado = "mujer_abuela";
				
			}
		});
        
        mujer_punk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_punk.setSelected(true);
				mujer_abuela.setSelected(false);
	        	mujer_morena.setSelected(false);
	        	mujer_hippie.setSelected(false);
	        	mujer_ondulado.setSelected(false);
	        	mujer_colitas.setSelected(false);
	        	mujer_corto.setSelected(false);
	        	mujer_formal.setSelected(false);
	        	mujer_rubia.setSelected(false);
				seleccionado = "mujer_punk";
			}
		});
        
        mujer_rubia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mujer_rubia.setSelected(true);
				mujer_punk.setSelected(false);
	        	mujer_abuela.setSelected(false);
	        	mujer_morena.setSelected(false);
	        	mujer_hippie.setSelected(false);
	        	mujer_ondulado.setSelected(false);
	        	mujer_colitas.setSelected(false);
	        	mujer_corto.setSelected(false);
	        	mujer_formal.setSelected(false);
				seleccionado = "mujer_rubia";
				
			}
		});
        
        // The tags compared here must match the strings set by the image listeners exactly, or
        // confirming does nothing.
        boton_confirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// For example, the tag "mujer_formal" shows the formal drawable and stores
            	// urlMujer_formal. An empty tag matches no branch, and the dialog just closes.
            	if(seleccionado.compareTo("mujer_formal")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_formal));
					preferenciasSesion.edit().putString("avatar", urlMujer_formal).commit();
					
				}else if(seleccionado.compareTo("mujer_corto")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_corto));
					preferenciasSesion.edit().putString("avatar", urlMujer_corto).commit();
				}else if(seleccionado.compareTo("mujer_colitas")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_colitas));
					preferenciasSesion.edit().putString("avatar", urlMujer_colitas).commit();
				}else if(seleccionado.compareTo("mujer_ondulado")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_ondulado));
					preferenciasSesion.edit().putString("avatar", urlMujer_ondulado).commit();
				}else if(seleccionado.compareTo("mujer_hippie")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_hippie));
					preferenciasSesion.edit().putString("avatar", urlMujer_hippie).commit();
				}else if(seleccionado.compareTo("mujer_morena")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_morena));
					preferenciasSesion.edit().putString("avatar", urlMujer_morena).commit();
				}else if(seleccionado.compareTo("mujer_abuela")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_abuela));
					preferenciasSesion.edit().putString("avatar", urlMujer_abuela).commit();
				}else if(seleccionado.compareTo("mujer_punk")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_punk));
					preferenciasSesion.edit().putString("avatar", urlMujer_punk).commit();
				}else if(seleccionado.compareTo("mujer_rubia")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.mujer_rubia));
					preferenciasSesion.edit().putString("avatar", urlMujer_rubia).commit();
				}
                
                // The dialog closes whether or not a tag matched.
                alertDialogAviso.dismiss();
            }
          });
        
        // Closes the dialog without touching the avatar or the preferences.
        boton_volver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogAviso.dismiss();
            }
          });
    }

    
    /**
     * Same flow as the female dialog, for the nine male avatars. The tags are compared verbatim in
     * the confirm handler below, so a tag's text may differ from its view name as long as both
     * places use the same literal.
     */
    private void cargarDialogoImagenHombre() {

        final AlertDialog alertDialogAviso = new AlertDialog.Builder(Crear_usuario.this).create();
        LayoutInflater inflaterAviso = LayoutInflater.from(Crear_usuario.this);
        dialogLayoutAviso = inflaterAviso.inflate(R.layout.dialog_avatar_hombre, null);
        final Button boton_confirmar;
        final Button boton_volver;

        boton_confirmar = (Button) dialogLayoutAviso.findViewById(R.id.confirmarButton);
        boton_volver = (Button) dialogLayoutAviso.findViewById(R.id.volverButton);
        final ImageView hombre_formal = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_formal);
        final ImageView hombre_barba = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_barba);
        final ImageView hombre_bigote = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_bigote);
       
        final ImageView hombre_moreno = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_moreno);
       
        final ImageView hombre_rubio = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_rubio);
        final ImageView hombre_punk = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_punk);
        final ImageView hombre_abuelo = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_abuelo);
        final ImageView hombre_hippie = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_hippie);
        final ImageView hombre_informal = (ImageView) dialogLayoutAviso.findViewById(R.id.hombre_informal);

       // Clears the previous choice before the dialog appears.
       seleccionado = "";
       
       Drawable d = new ColorDrawable(Color.BLACK);
		d.setAlpha(100);
		// Same translucent backdrop as the female dialog, with alpha 100 out of 255.
		alertDialogAviso.getWindow().setBackgroundDrawable(d);
        alertDialogAviso.setView(dialogLayoutAviso);
        alertDialogAviso.show();
        
        // Each listener selects its own image and clears the other eight, then records its tag.
        hombre_formal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_formal.setSelected(true);
	        	hombre_barba.setSelected(false);
	        	hombre_bigote.setSelected(false);
	        	hombre_moreno.setSelected(false);
	        	hombre_rubio.setSelected(false);
	        	hombre_punk.setSelected(false);
	        	hombre_abuelo.setSelected(false);
	        	hombre_hippie.setSelected(false);
	        	hombre_informal.setSelected(false);
				seleccionado = "hombre_formal";
				
			}
		});
		
        hombre_barba.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_barba.setSelected(true);
	        	hombre_formal.setSelected(false);
	        	hombre_bigote.setSelected(false);
	        	hombre_moreno.setSelected(false);
	        	hombre_rubio.setSelected(false);
	        	hombre_punk.setSelected(false);
	        	hombre_abuelo.setSelected(false);
	        	hombre_hippie.setSelected(false);
	        	hombre_informal.setSelected(false);
				seleccionado = "hombre_barba";
				
			}
		});
        
        hombre_bigote.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_bigote.setSelected(true);
	        	hombre_barba.setSelected(false);
	        	hombre_formal.setSelected(false);
	        	hombre_moreno.setSelected(false);
	        	hombre_rubio.setSelected(false);
	        	hombre_punk.setSelected(false);
	        	hombre_abuelo.setSelected(false);
	        	hombre_hippie.setSelected(false);
	        	hombre_informal.setSelected(false);
				seleccionado = "hombre_bigote";
				
			}
		});
      
        // The tag stored here differs from the view's name. The confirm handler checks the same
        // literal and maps it to urlHombre_moreno, so the two literals must be changed together.
        hombre_moreno.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_moreno.setSelected(true);
	        	hombre_bigote.setSelected(false);
	        	hombre_barba.setSelected(false);
	        	hombre_formal.setSelected(false);
	        	hombre_rubio.setSelected(false);
	        	hombre_punk.setSelected(false);
	        	hombre_abuelo.setSelected(false);
	        	hombre_hippie.setSelected(false);
	        	hombre_informal.setSelected(false);
				seleccionado = "hombre_NIGGA";
				
			}
		});
        
        hombre_rubio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_rubio.setSelected(true);
	        	hombre_moreno.setSelected(false);
	        	hombre_bigote.setSelected(false);
	        	hombre_barba.setSelected(false);
	        	hombre_formal.setSelected(false);
	        	hombre_punk.setSelected(false);
	        	hombre_abuelo.setSelected(false);
	        	hombre_hippie.setSelected(false);
	        	hombre_informal.setSelected(false);
				seleccionado = "hombre_rubio";
				
			}
		});
        
        hombre_punk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_punk.setSelected(true);
	        	hombre_rubio.setSelected(false);
	        	hombre_moreno.setSelected(false);
	        	hombre_bigote.setSelected(false);
	        	hombre_barba.setSelected(false);
	        	hombre_formal.setSelected(false);
	        	hombre_abuelo.setSelected(false);
	        	hombre_hippie.setSelected(false);
	        	hombre_informal.setSelected(false);
				seleccionado = "hombre_punk";
				
			}
		});
                
        hombre_abuelo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_abuelo.setSelected(true);
	        	hombre_punk.setSelected(false);
	        	hombre_rubio.setSelected(false);
	        	hombre_moreno.setSelected(false);
	        	hombre_bigote.setSelected(false);
	        	hombre_barba.setSelected(false);
	        	hombre_formal.setSelected(false);
	        	hombre_hippie.setSelected(false);
	        	hombre_informal.setSelected(false);
				seleccionado = "hombre_abuelo";
				
			}
		});
        
        hombre_hippie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_hippie.setSelected(true);
	        	hombre_abuelo.setSelected(false);
	        	hombre_punk.setSelected(false);
	        	hombre_rubio.setSelected(false);
	        	hombre_moreno.setSelected(false);
	        	hombre_bigote.setSelected(false);
	        	hombre_barba.setSelected(false);
	        	hombre_formal.setSelected(false);
	        	hombre_informal.setSelected(false);
				seleccionado = "hombre_hippie";
				
			}
		});
                        
        // This tag includes a ".png" suffix, and the confirm handler compares the same suffixed
        // literal.
        hombre_informal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hombre_informal.setSelected(true);
	        	hombre_hippie.setSelected(false);
	        	hombre_abuelo.setSelected(false);
	        	hombre_punk.setSelected(false);
	        	hombre_rubio.setSelected(false);
	        	hombre_moreno.setSelected(false);
	        	hombre_bigote.setSelected(false);
	        	hombre_barba.setSelected(false);
	        	hombre_formal.setSelected(false);
				seleccionado = "hombre_informal.png";
				
			}
		});
                
      
        
        boton_confirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Maps the recorded tag to the local drawable shown on screen and to the remote
            	// address saved under "avatar". An empty tag leaves both as they were.
            	if(seleccionado.compareTo("hombre_formal")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_formal));
					preferenciasSesion.edit().putString("avatar", urlHombre_formal).commit();
					
				}else if(seleccionado.compareTo("hombre_barba")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_barba));
					preferenciasSesion.edit().putString("avatar", urlHombre_barba).commit();
				}else if(seleccionado.compareTo("hombre_bigote")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_bigote));
					preferenciasSesion.edit().putString("avatar", urlHombre_bigote).commit();
				}else if(seleccionado.compareTo("hombre_NIGGA")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_nigga));
					preferenciasSesion.edit().putString("avatar", urlHombre_moreno).commit();
				}else if(seleccionado.compareTo("hombre_rubio")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_rubio));
					preferenciasSesion.edit().putString("avatar", urlHombre_rubio).commit();
				}else if(seleccionado.compareTo("hombre_punk")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_punk));
					preferenciasSesion.edit().putString("avatar", urlHombre_punk).commit();
				}else if(seleccionado.compareTo("hombre_abuelo")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_abuelo));
					preferenciasSesion.edit().putString("avatar", urlHombre_abuelo).commit();
				}else if(seleccionado.compareTo("hombre_hippie")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_hippie));
					preferenciasSesion.edit().putString("avatar", urlHombre_hippie).commit();
				}else if(seleccionado.compareTo("hombre_informal.png")==0){
					avatar.setImageDrawable(getResources().getDrawable(R.drawable.hombre_informal));
					preferenciasSesion.edit().putString("avatar", urlHombre_informal).commit();
				}
            	
                // The dialog closes after confirmation even when no avatar was tapped.
                alertDialogAviso.dismiss();
            }
          });

        // Cancels the dialog and keeps the current avatar and stored address.
        boton_volver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialogAviso.dismiss();
            }
        });
    }
    
}
