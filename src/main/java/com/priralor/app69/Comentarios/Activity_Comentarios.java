/*
 * Shows the comments for one item whose id arrives in the launching intent, and lets the user post
 * a new one. onCreate builds the views, shows a progress dialog and starts obtenerComentarios,
 * whose OkHttp callback parses the JSON on a background thread and then hands the list to the UI
 * thread. The send button checks length and blocked words before enviar_comentario posts the text.
 * A successful or rejected post both lead to a reload of the list and a call to
 * actualizarCantidadComentarios. Pull-to-refresh reruns the same fetch through onRefresh.
 */
package com.priralor.app69.Comentarios;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.Comentarios.AdapterComentarios.RecyclerViewAdapterComentarios;
import com.priralor.app69.Estado_response;
import com.priralor.app69.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The activity is its own SwipeRefreshLayout listener, so a pull gesture calls onRefresh below.
 */
public class Activity_Comentarios extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read only in enviar_comentario, to fetch the stored user name sent with each new comment.
     */
    private SharedPreferences preferencias;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager mLayoutManager;
    private RecyclerViewAdapterComentarios mAdapter;
    private ProgressDialog progressDialog;
    /**
     * Holds the last parsed GET response; it is rewritten by every fetch callback.
     */
    private Comentarios comentarios; // POJO
    private Estado_response estado_response;
    private Estado_response estado_response_update;
    private RelativeLayout layout_sin_comentarios;
    private RelativeLayout layout_error;
    private LinearLayout layout_comentarios;
    /**
     * Item id taken from the intent; every request built here carries it, and if the extra is
     * absent the string concatenation puts the text "null" into the URLs.
     */
    private String id;
    private TextInputLayout comentario_layout;
    private EditText editTextComentario;
    private ImageView boton_enviar_comentario;
    String comentario;
    /**
     * Written by both the GET and the POST callbacks, so it holds whichever response body was read
     * most recently.
     */
    private String stringResponse;
    private String stringResponseUpdate;
    /**
     * Server script endpoints: one for reading comments by id, one for inserting a comment, one
     * for updating the item's comment count.
     */
    private static String urlGetComentarios = "http://203.0.113.1:80/app69/GETS/obtener_comentarios_por_id.php";
    private static String urlPostComentarios = "http://203.0.113.1:80/app69/INSERTS/insertar_comentario.php";
    private String urlUpdateCantidadComentarios = "http://203.0.113.1:80/app69/UPDATES/actualizar_cantidad_comentarios.php";
    /**
     * Backing list handed to the adapter; it is filled only inside runOnUiThread blocks after a
     * successful fetch.
     */
    private ArrayList<Comentario> comentariosList = new ArrayList<>();

    /**
     * Blocked words and phrases; the send handler lowercases the input and rejects it if any entry
     * appears as a whole word, so entries must be written in lowercase to match, and multi-word
     * entries match only with the same single spaces.
     */
    static String[] groserias = {
            "hpta",
            "hptas",
            "puta",
            "puto",
            "putas",
            "putos",
            "malparido",
            "mps",
            "malp",
            "malps",
            "malparidos",
            "malparida",
            "malparidas",
            "gonorrea",
            "gonorreas",
            "hijueputa",
            "hijueputas",
            "hijos de puta",
            "hijas de puta",
            "marica",
            "maricas",
            "maricones",
            "maricon",
            "imbeciles",
            "ñero",
            "ñeros",
            "idiota",
            "idiotas",
            "mierda",
            "mierdas",
            "jodanse",
            "jodase",
            "pirobos",
            "pirobo",
            "sapos",
            "sapo",
            "huevon",
            "huevones",
            "guevon",
            "guevones",
            "hueva",
            "huevas",
            "zorras",
            "culo",
            "verga",
            "vergas",
            "carechimba",
            "zunga",
            "zungas",
            "gurrupleta",
            "gurrupletas",
            "gurrupletos",
            "culiao",
            "culiaos",
            "cacorro",
            "cacorros",
            "cacorras",
            "hp",
            "hps",
            "pichurria",
            "pichurrias",
            "desgraciado",
            "desgraciada",
            "desgraciados",
            "desgraciadas",
            "cretino",
            "cretina",
            "cretinos",
            "cretinas",
            ".I.",
            "tortolo",
            "mamenlo",
            "mamemelo",
            "mamamelo",
            "mamenmelo",
            "chupelo",
            "chupenmelo",
            "chupemelo",
            "cabrones",
            "chupenlo",
            "chimbada",
            "asquerosa",
            "asqueroso",
            "asquerosos",
            "coscorrias",
            "coscorria",
            "care verga",
            "percanta",
            "pedorros",
            "pedorro",
            "gurrupletas",
            "gurrupleta",
            "chunchurria",
            "chunchurrias",
            "monda",
            "vergajos",
            "la madre que"
    };

    /**
     * Wires the views, shows the loading dialog and starts the first fetch; the dialog is
     * dismissed later by whichever fetch callback runs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comentario);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        layout_comentarios = (LinearLayout) findViewById(R.id.layout_comentarios);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.back_arrow);

        // Private preferences file shared with the rest of the app; enviar_comentario reads the
        // "usuario" key from it.
        preferencias = getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        comentario_layout = (TextInputLayout) findViewById(R.id.textInputLayout_comentario);
        editTextComentario = (EditText) findViewById(R.id.editText_comentario);
        boton_enviar_comentario = (ImageView) findViewById(R.id.btn_enviar_comentario);
        layout_sin_comentarios = (RelativeLayout) findViewById(R.id.layout_sin_comentarios);
        layout_error = (RelativeLayout) findViewById(R.id.layout_error);
        comentario = comentario_layout.getEditText().getText().toString();

        // Shown before the request starts so the first load blocks the screen; both success
        // branches and the failure path dismiss it only if it is still showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando información...");
        progressDialog.show();

        // Must be set before obtenerComentarios runs, because the GET URL is built from it.
        id = getIntent().getStringExtra("id");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a single vertical column of comments.
        mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);

        // obtenerComentarios only enqueues the request, so this catch covers request building, not
        // network errors, which arrive in onFailure.
        try {
            obtenerComentarios(id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after the first fetch has started, so a pull during the first load starts a
        // second request.
        swipeRefreshLayout.setOnRefreshListener(this);

        boton_enviar_comentario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Rejects empty or very short text: a length of 3 or less fails, so "hola" (4
                    // characters) passes while "hey" (3) shows the error.
                    if (editTextComentario.getText().toString().toLowerCase().length() == 0 || editTextComentario.getText().toString().length() <= 3) {
                        comentario_layout.setError("Escribe un comentario mas largo.");
                    } else {
                        // Upper bound: 51 or more characters are refused; text of 4 to 50
                        // characters reaches the word check.
                        if (editTextComentario.getText().toString().toLowerCase().length() > 50) {
                            comentario_layout.setError("Comentario demasiado largo.");
                        } else if (editTextComentario.getText().toString().toLowerCase().length() >= 3 && editTextComentario.getText().toString().length() <= 50) {
                            // The loop does not stop at the first hit; it scans all entries and
                            // only the flag decides whether to send.
                            boolean groseria = false;
                            for (String g : groserias) {
                                String editTextInput = editTextComentario.getText().toString().toLowerCase();
                                // (?U) makes \b Unicode-aware so entries with ñ are bounded
                                // correctly, and Pattern.quote makes dots in ".I." literal. A
                                // whole-word match is needed: "sapo" matches in "eres un sapo" but
                                // not in "saporoso", because the following "r" is a word
                                // character.
                                if (Pattern.compile("(?U)\\b" + Pattern.quote(g) + "\\b").matcher(editTextInput).find()) {
                                    comentario_layout.setError("No se permiten groserías ni insultos.");
                                    groseria = true;
                                }
                            }
                            // Only a clean comment is posted; otherwise the error set in the loop
                            // stays visible.
                            if(!groseria) {
                                enviar_comentario();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        editTextComentario.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke clears the previous error, including one set by the send
                // handler, so the field shows only the current length warning.
                comentario_layout.setError(null);
                // Warns while typing once the text reaches 50 characters; the send handler still
                // accepts exactly 50.
                if (s.length() >= 50) {
                    comentario_layout.setError("Comentario demasiado largo");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The toolbar back arrow arrives as android.R.id.home and simply closes the activity; other
     * items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Fetches the comment list for the given id and updates the screen; every UI change in the
     * callbacks is posted with runOnUiThread because OkHttp calls them on a background thread.
     */
    private void obtenerComentarios(String id) throws Exception {
        String url = urlGetComentarios + "?id=" + id;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Failure hides both spinners and shows the error layout plus a toast; parse problems in
        // onResponse are routed here too.
        client.newCall(request).enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                if (this != null) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }
                                                            if (swipeRefreshLayout.isRefreshing()) {
                                                                swipeRefreshLayout.setRefreshing(false);
                                                            }
                                                            layout_error.setVisibility(View.VISIBLE);
                                                            Toast.makeText(getApplicationContext(), "Ocurrió un error al cargar la información. Intenta nuevamente", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                // The error layout is hidden as soon as any response
                                                // arrives; if parsing then fails, onFailure makes it
                                                // visible again.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        layout_error.setVisibility(View.GONE);
                                                    }
                                                });
                                                // The body can be read only once, so it is kept in a
                                                // field and reused as the failure message below.
                                                stringResponse = response.body().string();
                                                Gson gson = new Gson();
                                                try {
                                                    comentarios = gson.fromJson(stringResponse, Comentarios.class);
                                                } catch (JsonSyntaxException e) {
                                                    comentarios = null;
                                                }
                                                // Invalid JSON or a response without a comment list
                                                // is treated like a network failure, passing the raw
                                                // body as the exception message.
                                                if (comentarios == null || comentarios.getComentarios() == null) {
                                                    onFailure(call, new IOException(stringResponse));
                                                    return;
                                                }
                                                // Copies each item's four fields into new objects on
                                                // the background thread; only the finished list is
                                                // handed to the UI thread.
                                                final ArrayList<Comentario> leidos = new ArrayList<>();
                                                for (int i = 0; i < comentarios.getComentarios().size(); i++) {
                                                    Comentario comentario = new Comentario();
                                                    comentario.setComentario(comentarios.getComentarios().get(i).getComentario());
                                                    comentario.setFecha(comentarios.getComentarios().get(i).getFecha());
                                                    comentario.setUsuario(comentarios.getComentarios().get(i).getUsuario());
                                                    comentario.setAvatar(comentarios.getComentarios().get(i).getAvatar());
                                                    leidos.add(comentario);
                                                }
                                                // An empty list shows the "no comments" layout and
                                                // leaves the adapter as it was; a non-empty list
                                                // hides that layout and replaces the adapter
                                                // contents.
                                                if (comentarios.getComentarios().size() == 0) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            layout_sin_comentarios.setVisibility(View.VISIBLE);
                                                            if (progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }
                                                            if (swipeRefreshLayout.isRefreshing()) {
                                                                swipeRefreshLayout.setRefreshing(false);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // The shared list is cleared and refilled on the UI
                                                    // thread, and a new adapter is attached on each
                                                    // successful load rather than notifying the old one.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            layout_sin_comentarios.setVisibility(View.GONE);
                                                            comentariosList.clear();
                                                            comentariosList.addAll(leidos);
                                                            mAdapter = new RecyclerViewAdapterComentarios(getApplicationContext(), comentariosList);
                                                            recyclerView.setAdapter(mAdapter);
                                                            if (progressDialog.isShowing()) {
                                                                progressDialog.dismiss();
                                                            }
                                                            if (swipeRefreshLayout.isRefreshing()) {
                                                                swipeRefreshLayout.setRefreshing(false);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
        );
    }

    /**
     * Builds a JSON comment from the input, posts it, and on any parsed reply reloads the list and
     * updates the comment count.
     */
    private void enviar_comentario() throws Exception {
        //Crear un JSON
        JsonObject comentario = new JsonObject();
        // Date and time are taken from two separate Date objects in the device's time zone, using
        // a yyyy/MM/dd date and a 24-hour HH:mm time.
        String fecha = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        String hora = new SimpleDateFormat("HH:mm").format(new Date());
        comentario.addProperty("motel_id", id);
        comentario.addProperty("comentario", editTextComentario.getText().toString());
        comentario.addProperty("fecha", fecha);
        comentario.addProperty("hora", hora);
        // If no user name was stored, the literal default "no hay" is sent as the user.
        comentario.addProperty("usuario", preferencias.getString("usuario", "no hay"));

        //método POST
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The JSON object's string form is sent as the body with a UTF-8 JSON media type.
        RequestBody body = RequestBody.create(JSON, comentario.toString());

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(urlPostComentarios)
                .post(body)
                .build();

        // Network failure and an unparsable reply both end in the same top-anchored error
        // Snackbar.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Snackbar con mensaje de error
                        Snackbar snackbar = Snackbar.make(layout_comentarios, "Ha ocurrido un error al insertar tu comentario, vuelve a intentarlo.", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        // The cast requires the Snackbar view to have FrameLayout.LayoutParams;
                        // gravity TOP then moves it to the top edge instead of the bottom.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                        params.gravity = Gravity.TOP;
                        snackbarView.setLayoutParams(params);
                        snackbar.show();
                    }
                });
            }

            // A reply that parses with a non-null estado counts as handled, whether it reports
            // success or not.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stringResponse = response.body().string();
                Gson gson = new Gson();
                try {
                    estado_response = gson.fromJson(stringResponse, Estado_response.class);
                } catch (JsonSyntaxException e) {
                    estado_response = null;
                }
                // Routes a missing or malformed estado to onFailure so the user sees the error
                // Snackbar.
                if (estado_response == null || estado_response.getEstado() == null) {
                    onFailure(call, new IOException(stringResponse));
                    return;
                }
                System.out.print(stringResponse);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the exact string "1" counts as success; any other estado shows the
                        // error message.
                        if (estado_response.getEstado().compareTo("1") == 0) {
                            // Snackbar con mensaje
                            Snackbar snackbar = Snackbar.make(layout_comentarios, "Tu comentario se ha agregado con éxito.", Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                            params.gravity = Gravity.TOP;
                            snackbarView.setLayoutParams(params);
                            snackbar.show();
                            Log.i("RESPONSE CALIFICACION", stringResponse);
                        } else {
                            // Snackbar con mensaje de error
                            Snackbar snackbar = Snackbar.make(layout_comentarios, "Ha ocurrido un error al insertar tu comentario, vuelve a intentarlo.", Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                            params.gravity = Gravity.TOP;
                            snackbarView.setLayoutParams(params);
                            snackbar.show();
                        }
                        // Runs after both outcomes: the list is cleared, refetched, the input
                        // emptied, and the count update sent.
                        try {
                            comentariosList.clear();
                            obtenerComentarios(id);
                            // Clearing the text fires onTextChanged, which also removes any error
                            // shown under the field.
                            editTextComentario.setText("");
                            actualizarCantidadComentarios();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the list and refetches; the spinner started by the gesture is stopped inside the
     * fetch callbacks.
     */
    @Override
    public void onRefresh() {
        try {
            comentariosList.clear();
            obtenerComentarios(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to update the stored comment count for this id; the result is only logged.
     */
    private void actualizarCantidadComentarios() throws Exception {
        // Construir un JSON
        JsonObject motel = new JsonObject();
        motel.addProperty("id", id);

        // Hacer un UPDATE con el método POST
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, motel.toString());

        OkHttpClient client = new OkHttpClient();
        // The id is sent twice, as a query parameter and inside the JSON body.
        String url = urlUpdateCantidadComentarios + "?id=" + id;

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // Network failure is ignored, so a missed count update gives no feedback to the user.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parses the update reply without the null and syntax checks used in the other
                // callbacks.
                stringResponseUpdate = response.body().string();
                Gson gson = new Gson();
                estado_response_update = gson.fromJson(stringResponseUpdate, Estado_response.class);
                // Estado "1" logs the raw reply; any other value logs a fixed error message.
                if (estado_response_update.getEstado().compareTo("1") == 0) {
                    Log.i("UPDATE_COMMENT_ESTABL", stringResponseUpdate);
                } else {
                    Log.i("UPDATE_COMMENT_ESTABL", "Error al actualizar los comentarios");
                }
            }
        });
    }
}
