/*
 * Shows a list of motels downloaded from a server and lets the user narrow it by name with the
 * search box or by a minimum price chosen in a radio-button dialog. The options menu can reload
 * the list or sign the user in or out. onCreateView builds the views, starts the asynchronous
 * download and opens the price dialog straight away. The OkHttp callback fills motelArrayList on a
 * background thread and only afterwards creates mAdapter on the UI thread. Both filters read
 * motelArrayList and pass their result to mAdapter.animateTo, so they have no visible effect until
 * a download has finished. Session state lives in SharedPreferences, and updateSesion changes it
 * only after the server confirms the sign-out.
 */
package com.priralor.app69.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.ActivityInicio;
import com.priralor.app69.Estado_response;
import com.priralor.app69.LoginActivity;
import com.priralor.app69.Moteles.Motel;
import com.priralor.app69.Moteles.Moteles;
import com.priralor.app69.MotelesAdapter.Precio.RecyclerViewAdapterPrecio;
import com.priralor.app69.R;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class Lista_moteles_precio extends Fragment implements SearchView.OnQueryTextListener {

    private RecyclerView recyclerView;
    private RecyclerViewAdapterPrecio mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressDialog progressDialog;
    private String stringResponse;
    /**
     * Master list of every downloaded motel. cargarMoteles appends to it, and only the refresh
     * menu item empties it. Both filters read it but never change it.
     */
    ArrayList<Motel> motelArrayList = new ArrayList<>();
    private Moteles moteles;

    private SearchView searchView;
    private ImageView boton_location;
    private ImageView image_boton_filtro;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Result of the most recent name search. It is always rebuilt from the full master list, never
     * from an earlier result.
     */
    private List<Motel> filteredMotelList = new ArrayList<>();
    private Estado_response estado_response;
    private RelativeLayout layout_error;
    private TextView text_layout_error;

    //Datos layout dialog_precio
    private RadioButton radioButton_20mil;
    private RadioButton radioButton_40mil;
    private RadioButton radioButton_60mil;
    private RadioButton radioButton_80mil;
    private RadioButton radioButton_100mil;
    private Button aceptarButton;
    private Button volverButton;
    /**
     * Minimum price chosen in the dialog. A value of 0 means no range was selected, and then no
     * filtering happens.
     */
    private int valor=0;
    /**
     * Scratch list that one Aceptar click fills. It is cleared again after being handed to the
     * adapter, so each click starts from an empty list.
     */
    private List<Motel> filteredMotelListPrecio = new ArrayList<>();
    private SharedPreferences preferenciasSesion;

    /**
     * Key that singleUse gives the showcase library. It works alongside the primera_vez_precio
     * flag so the hint appears only once.
     */
    private static final String SHOWCASE_ID = "com.priralor.app69.precio";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's menu callbacks (onCreateOptionsMenu,
        // onPrepareOptionsMenu, onOptionsItemSelected) are never invoked.
        this.setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Se obtiene el layout para este fragment
        View view = inflater.inflate(R.layout.fragment_lista_moteles_precio, container, false);

        // The same preferences file holds the tutorial flag, the inicio_sesion flag and the stored
        // usuario.
        preferenciasSesion = getActivity().getSharedPreferences("preferencias_app69",Context.MODE_PRIVATE);

        //Layout error
        layout_error = (RelativeLayout) view.findViewById(R.id.layout_error);
        text_layout_error = (TextView) view.findViewById(R.id.text_layout_error);

        boton_location = (ImageView)  view.findViewById(R.id.location_button);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        image_boton_filtro = (ImageView) view.findViewById(R.id.boton_filtro);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        //Comprobamos si no es la primera vez que se accede a este fragment
        if (preferenciasSesion.getBoolean("primera_vez_precio", false)==false){
            preferenciasSesion.edit().putBoolean("primera_vez_precio",true).commit();
            new MaterialShowcaseView.Builder(getActivity())
                    .setTarget(image_boton_filtro)
                    .setDismissText("LO TENGO")
                    .setContentText("Filtra los moteles según tu presupuesto.")
                    .setDelay(500) // optional but starting animations immediately in onCreate can make them choppy
                    .singleUse(SHOWCASE_ID) // provide a unique ID used to ensure it is only shown once
                    .show();
        }



        //Progress Dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Cargando información...");
        progressDialog.setCancelable(false);
        // Stays visible until the load callback dismisses it, on success or on failure, or until
        // onPause, onStop or onDestroy closes it.
        progressDialog.show();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
                searchView.setQueryHint("Buscar motel");
            }
        });
        searchView.setOnQueryTextListener(this);

        image_boton_filtro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarLayoutPrecio();
            }
        });


        // This catch only sees errors raised while the request is being built or queued. Network
        // and parse failures come back later through the callback's onFailure.
        try {
            cargarMoteles();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The price dialog opens on every view creation while the download is still running.
        // Pressing Aceptar before the list arrives filters an empty list.
        cargarLayoutPrecio();


        return view;
    }

    private static String urlGetByPrecio = "http://203.0.113.10:80/app69/GETS/obtener_moteles_por_precio.php";

    /**
     * Sends a GET request and parses the body with Gson into Moteles. Each element is copied into
     * a new Motel and appended to motelArrayList. Because it appends, a caller that reloads must
     * clear the list first, as the refresh item does. The callbacks run off the UI thread, so view
     * changes go through runOnUiThread and are skipped once the fragment has no activity.
     */
    private void cargarMoteles() throws Exception {
        //Cliente OkHTTP para obtener los datos de la DB
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlGetByPrecio).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // The dialog may already have been dismissed by a lifecycle callback,
                            // so it is checked before dismissing.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            layout_error.setVisibility(RelativeLayout.VISIBLE);
                            recyclerView.setVisibility(RecyclerView.GONE);

                            Toast.makeText(getActivity(), "Ocurrió un error al cargar la información. Intenta nuevamente", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The error layout is hidden before the body is parsed. If parsing then fails,
                // onFailure posts a second runnable that shows the error again. The two run in
                // that order on the UI thread.
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            layout_error.setVisibility(RelativeLayout.GONE);
                            recyclerView.setVisibility(RecyclerView.VISIBLE);
                        }
                    });
                }
                // The body is read only once. stringResponse is a shared field that updateSesion's
                // callback also overwrites.
                stringResponse = response.body().string();

                Gson gson = new Gson();
                //aquí convertimos el stringResponse al modelo Moteles para la información obtenida del servidor
                try {
                    moteles = gson.fromJson(stringResponse, Moteles.class);
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is turned into null so it takes the same path as a reply with
                    // no motel list.
                    moteles = null;
                }
                if (moteles == null || moteles.getMoteles() == null) {
                    // Reuses the failure path, which dismisses the progress dialog, shows the
                    // error layout and shows a toast. The body is passed as the exception message,
                    // but onFailure never reads it.
                    onFailure(call, new IOException(stringResponse));
                    return;
                }
                // Copies each parsed motel field by field into a fresh Motel and appends it, so
                // earlier entries stay unless the list was cleared.
                for (int i=0; i<moteles.getMoteles().size(); i++) {
                    Motel motel = new Motel();

                    motel.setId(moteles.getMoteles().get(i).getId());
                    motel.setNombre(moteles.getMoteles().get(i).getNombre());
                    motel.setDireccion(moteles.getMoteles().get(i).getDireccion());
                    motel.setPrecio(moteles.getMoteles().get(i).getPrecio());
                    motel.setTelefono1(moteles.getMoteles().get(i).getTelefono1());
                    motel.setTelefono2(moteles.getMoteles().get(i).getTelefono2());
                    motel.setCorreo(moteles.getMoteles().get(i).getCorreo());
                    motel.setHorario(moteles.getMoteles().get(i).getHorario());
                    motel.setLatitud(moteles.getMoteles().get(i).getLatitud());
                    motel.setLongitud(moteles.getMoteles().get(i).getLongitud());
                    motel.setCalificacion(moteles.getMoteles().get(i).getCalificacion());
                    motel.setMembresia(moteles.getMoteles().get(i).getMembresia());
                    motel.setImagen(moteles.getMoteles().get(i).getImagen());
                    motel.setLogo(moteles.getMoteles().get(i).getLogo());
                    motel.setCantidadComentarios(moteles.getMoteles().get(i).getCantidadComentarios());

                    motelArrayList.add(motel);

                }
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // A new adapter is created on every successful load. It is built only
                            // after the loop, so it sees the complete list.
                            mAdapter = new RecyclerViewAdapterPrecio(getActivity(), motelArrayList);
                            recyclerView.setAdapter(mAdapter);
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }

                        }
                    });
                }

            }
        });

    }

    //SearchView para filtrar los motesles
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit action to the SearchView. Filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering from the full master list means deleting characters widens the results again.
        filteredMotelList = filter(motelArrayList, query);
        try {
            // Before the first load mAdapter is still null. The exception is swallowed here and
            // the method returns false.
            mAdapter.animateTo(filteredMotelList);
            recyclerView.scrollToPosition(0);
            return true;
        }catch (Exception e){}


        return false;
    }

    /**
     * Case-insensitive substring match on nombre. For example, the query "LUNA" becomes "luna" and
     * matches a motel named "Motel La Luna". Matches keep the order of the input list.
     */
    private List<Motel> filter(List<Motel> models, String query) {
        query = query.toLowerCase();

        final List<Motel> filteredModelList = new ArrayList<>();
        for (Motel model : models) {
            final String text = model.getNombre().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a new non-cancelable dialog from dialog_precio on every call. The radio and button
     * fields are reassigned to that newest dialog's views. Only Aceptar with a range selected, or
     * Volver, closes it.
     */
    private void cargarLayoutPrecio(){
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final android.support.v7.app.AlertDialog alertDialog = dialog.create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_precio, null);
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);

        alertDialog.show();

        //PARA HACER CAMBIOS EN DIALOG PRESUPUESTO
        radioButton_20mil = (RadioButton) dialogLayout.findViewById(R.id.radioButton_20mil);
        radioButton_40mil = (RadioButton) dialogLayout.findViewById(R.id.radioButton_40mil);
        radioButton_60mil = (RadioButton) dialogLayout.findViewById(R.id.radioButton_60mil);
        radioButton_80mil = (RadioButton) dialogLayout.findViewById(R.id.radioButton_80mil);
        radioButton_100mil = (RadioButton) dialogLayout.findViewById(R.id.radioButton_100mil);

        aceptarButton = (Button) dialogLayout.findViewById(R.id.aceptarButton);
        volverButton = (Button) dialogLayout.findViewById(R.id.volverButton);

        aceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The buttons are checked from lowest to highest, and the first checked one
                    // sets valor. For example, radioButton_60mil gives 60000.
                    if (radioButton_20mil.isChecked()) {
                        valor =20000;
                    } else if (radioButton_40mil.isChecked()) {
                        valor =40000;
                    } else if (radioButton_60mil.isChecked()) {
                        valor =60000;
                    } else if (radioButton_80mil.isChecked()) {
                        valor =80000;
                    } else if (radioButton_100mil.isChecked()) {
                        valor =100000;
                    } else{
                        // Resetting valor to 0 skips the filter below and leaves the dialog open
                        // so the user can pick a range.
                        valor = 0;
                        Toast.makeText(getActivity(),"Selecciona un rango de precios",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                if (valor!=0) {

                    // Keeps motels whose precio is greater than or equal to valor, so valor acts
                    // as a minimum. For example, with valor 40000 and prices 30000 then 50000: the
                    // first motel shows the error because nothing has matched yet, and the second
                    // is added and makes the list visible again.
                    for (Motel motel : motelArrayList) {

                        final int precio = motel.getPrecio();

                        if (precio >= valor) {

                            recyclerView.setVisibility(RecyclerView.VISIBLE);
                            layout_error.setVisibility(RelativeLayout.GONE);
                            filteredMotelListPrecio.add(motel);
                        }else if (filteredMotelListPrecio.isEmpty()) {

                            // Solo se muestra el error mientras ningún motel cumpla el filtro
                            recyclerView.setVisibility(RecyclerView.GONE);
                            layout_error.setVisibility(RelativeLayout.VISIBLE);
                            text_layout_error.setText("No hay moteles según tu búsqueda");

                        }
                    }
                    // The dialog closes only when a range was chosen, even if no motel matched.
                    alertDialog.dismiss();


                try {

                    // When nothing matched, an empty list is passed, so the adapter shows no rows
                    // while the error layout is visible. Before the first load mAdapter is null
                    // and the exception is ignored.
                    mAdapter.animateTo(filteredMotelListPrecio);
                    recyclerView.scrollToPosition(0);
                    filteredMotelListPrecio.clear();
                }catch (Exception e){}
                }


            }
        });


        // Closes the dialog and leaves the current list unchanged.
        volverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        //FIN DE CAMBIOS
    }

    //MENÚ SUPERIOR
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menu_sesion = menu.findItem(R.id.sesion);

        // The title is recomputed each time the menu is prepared, so it follows the current value
        // of the inicio_sesion flag.
        if (preferenciasSesion.getBoolean("inicio_sesion", false) == false){
            menu_sesion.setTitle("Iniciar sesión");
        }else {
            menu_sesion.setTitle("Cerrar sesión");
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only the items from R.menu.main
        // remain.
        menu.clear();
        inflater.inflate(R.menu.main, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();



        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh) {
            // Reuses the existing progress dialog. The master list is cleared before reloading
            // because cargarMoteles appends rather than replaces.
            try {
                progressDialog.setMessage("Cargando información...");
                progressDialog.show();
                motelArrayList.clear();
                cargarMoteles();
            }catch (Exception e){
                e.printStackTrace();
            }

            return true;
        } else if (id == R.id.sesion){

            //ir a sesión

            try {
                // Signed-in branch. It posts the sign-out to the server and shows a fresh progress
                // dialog stored in the shared field, which the updateSesion callbacks read when
                // they run. It also unsubscribes the push channel named after the stored user, and
                // that result is only logged. "No hay" is the fallback when no user is stored.
                if (preferenciasSesion.getBoolean("inicio_sesion", false) == true) {
                    updateSesion(preferenciasSesion.getString("usuario","No hay"));
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Cerrando sesión");
                    progressDialog.show();

                    ParsePush.unsubscribeInBackground(preferenciasSesion.getString("usuario","No hay"), new SaveCallback() {
                        @Override
                        public void done (ParseException e){
                            if (e == null) {
                                Log.d("Parse", "Success");
                            } else {
                                Log.d("Parse", "Failed");
                            }
                        }
                    });
                } else {
                    //Ir al segundo activity inicio de sesión
                    //Ir al segundo activity
                    Intent intent = new Intent(getActivity(), ActivityInicio.class);
                    // Not signed in: opens ActivityInicio and finishes the host activity, so Back
                    // does not return to this screen.
                    startActivity(intent);
                    getActivity().finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    //CIERRA SESIÓN

    private static final String urlUpdateSesion = "http://203.0.113.10:80/app69/UPDATES/actualizar_sesion.php";

    /**
     * Posts the JSON object {"usuario": usuario, "sesion_activa": "NO"}. When the reply's estado
     * is "1", it clears the local session flag and stored user, then opens LoginActivity. Any
     * other estado only shows a toast and leaves the preferences untouched.
     */
    private void updateSesion(String usuario){


        JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario", usuario);
        sesion.addProperty("sesion_activa","NO");

        //Cliente OkHTTP para subir al servidor
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, sesion.toString());
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(urlUpdateSesion).post(body).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // With no activity attached there is nothing to update, so the failure is dropped
                // without a message.
                if(getActivity() == null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "No puedes iniciar sesión. Revisa tu conexión a internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                stringResponse = response.body().string();
                Gson gson = new Gson();

                // Stored in a field so the UI runnable below can read it.
                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {

                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            // compareTo returning 0 means the estado string is exactly "1".
                            if (estado_response.getEstado().compareTo("1") == 0){

                                preferenciasSesion.edit().putBoolean("inicio_sesion",false).commit();
                                // The stored placeholder "no hay" is lowercase, while reads
                                // elsewhere fall back to "No hay".
                                preferenciasSesion.edit().putString("usuario","no hay").commit();

                                //Ir al segundo activity
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                Toast.makeText(getActivity(), "Algo anduvo mal mientras iniciabas sesión. Intenta nuevamente", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }


            }
        });


    }





}
