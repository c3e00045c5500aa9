/*
 * Shows a list of motels downloaded from a server and lets the user narrow it by name or by the
 * services a motel must offer. onCreateView wires the views, shows a progress dialog and calls
 * cargarMoteles. That method fetches JSON with OkHttp, parses it with Gson into motelArrayList and
 * then, on the UI thread, gives that list to a new RecyclerViewAdapter. The name search
 * (onQueryTextChange through filter) and the service filter (checkbox flags read by
 * FiltrarServicios) both work on motelArrayList in memory and send their result to the adapter's
 * animateTo, so neither changes the list until a load has set mAdapter. The options menu reloads
 * the list, or, depending on the session flag in shared preferences, logs the user out through
 * updateSesion or opens ActivityInicio.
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
import android.support.v7.widget.CardView;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.ActivityInicio;
import com.priralor.app69.Estado_response;
import com.priralor.app69.LoginActivity;
import com.priralor.app69.Moteles.Motel;
import com.priralor.app69.Moteles.Moteles;
import com.priralor.app69.MotelesAdapter.RecyclerViewAdapter;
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

/**
 * Implements SearchView.OnQueryTextListener so the fragment itself can be registered on
 * searchView. Its fields are shared between UI-thread handlers and OkHttp callbacks that run on a
 * worker thread and post their view changes back with runOnUiThread.
 */
public class Lista_moteles_servicios extends Fragment implements SearchView.OnQueryTextListener {

    // Servicios que tiene el Motel

    private String stringResponse;
    private SearchView searchView;
    private RelativeLayout layout_error;
    /**
     * Filled by the response callback of updateSesion and read by the runnable it posts to the UI
     * thread.
     */
    private Estado_response estado_response;
    private CardView cardviewFiltro;
    private ImageView boton_filtro;
    private Animation animation_visible;
    private Animation animation_invisible;
    /**
     * Holds the keys "inicio_sesion", "usuario" and "primera_vez_servicio", which are read and
     * written across the fragment.
     */
    private SharedPreferences preferenciasSesion;

    // Variables para el showcase view
    private static final String SHOWCASE_ID = "com.priralor.app69.servicios";

    /**
     * Created in onCreateView and replaced by a new instance when logging out; the lifecycle
     * methods and callbacks dismiss whatever instance the field holds when they run.
     */
    private ProgressDialog progressDialog;

    // RecyclerView
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private RecyclerViewAdapter mAdapter;
    private Moteles moteles;
    /**
     * The full downloaded list, used as the source by both the name search and the service filter.
     * It is appended to on the OkHttp worker thread and emptied only by the refresh menu item.
     */
    ArrayList<Motel> motelArrayList = new ArrayList<Motel>();
    /**
     * The last result of the name search, built fresh from motelArrayList on every text change.
     */
    private List<Motel> filteredMotelList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;

    // CheckBox
    private ImageView boton_location;
    private CheckBox checkBoxJacuzzi, checkBoxTurco, checkBoxServicioCuarto, checkBoxEspejos, checkBoxColumpio, checkBoxSexShop,
            checkBoxConductorElegido, checkBoxDescuentoAmanecida, checkBoxSillonAmor, checkBoxParqueadero, checkBoxAire, checkBoxPoolDance,
            checkBoxAcompañante, checkBoxRestaurante;
    /**
     * Each flag mirrors one checkbox and is updated by that checkbox's click listener. All start
     * false, which FiltrarServicios treats as "service not required".
     */
    private boolean isCheckedJacuzzi, isCheckedTurco, isCheckedServicioCuarto, isCheckedEspejos, isCheckedColumpio, isCheckedSexShop,
            isCheckedConductorElegido, isCheckedDescuentoAmanecida, isCheckedSillonAmor, isCheckedParqueadero, isCheckedAire,
            isCheckedPoolDance, isCheckedAcompañante, isCheckedRestaurante;
    private Button boton_encontrar_filtro;
    /**
     * Result buffer for FiltrarServicios. The same instance is reused on every run and emptied
     * after each adapter update.
     */
    final List<Motel> filteredServiciosList = new ArrayList<Motel>();
    private ImageView image_boton_filtro;

    // URL
    private static String urlFiltrarServicios = "http://203.0.113.10:80/app69/GETS/filtrar_servicios.php";

    /**
     * Runs before onCreateView, so the options-menu request is in place before the menu is built.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu, onPrepareOptionsMenu or
        // onOptionsItemSelected on this fragment, so the refresh and session items would never
        // reach it.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

         /* -------------------------------------------------------------
                          INFLAR EL LAYOUT
        -------------------------------------------------------------*/
        View rootView =  inflater.inflate(R.layout.fragment_lista_moteles_servicios, container, false);

        // Opened in private mode by name; the same file holds the login state read by the options
        // menu and the first-run flag checked below.
        preferenciasSesion = getActivity().getSharedPreferences("preferencias_app69", Context.MODE_PRIVATE);

         /* -------------------------------------------------------------
                        OBTENER EL VIEW DEL LAYOUT
        -------------------------------------------------------------*/
        layout_error = (RelativeLayout) rootView.findViewById(R.id.layout_error);

        // SearchView
        searchView = (SearchView) rootView.findViewById(R.id.searchView);

        image_boton_filtro = (ImageView) rootView.findViewById(R.id.boton_filtro);

        // Animations filtro
        animation_visible = AnimationUtils.loadAnimation(getActivity(), R.anim.up);
        animation_invisible = AnimationUtils.loadAnimation(getActivity(), R.anim.down);

        // Looks up the same id as image_boton_filtro, so both fields refer to one ImageView; this
        // one gets the toggle listener and is the showcase target.
        boton_filtro = (ImageView) rootView.findViewById(R.id.boton_filtro);

        cardviewFiltro = (CardView) rootView.findViewById(R.id.cardView_filtro);

        // CheckBox
        checkBoxJacuzzi = (CheckBox) rootView.findViewById(R.id.checkbox_jacuzzi);
        checkBoxTurco = (CheckBox) rootView.findViewById(R.id.checkbox_turco);
        checkBoxServicioCuarto = (CheckBox) rootView.findViewById(R.id.checkbox_servicio_cuarto);
        checkBoxEspejos = (CheckBox) rootView.findViewById(R.id.checkbox_espejos);
        checkBoxColumpio = (CheckBox) rootView.findViewById(R.id.checkbox_columpio);
        checkBoxSexShop = (CheckBox) rootView.findViewById(R.id.checkbox_sex_shop);
        checkBoxConductorElegido = (CheckBox) rootView.findViewById(R.id.checkbox_conductor_elegido);
        checkBoxDescuentoAmanecida = (CheckBox) rootView.findViewById(R.id.checkbox_descuento_amanecida);
        checkBoxSillonAmor = (CheckBox) rootView.findViewById(R.id.checkbox_sillon_amor);
        checkBoxParqueadero = (CheckBox) rootView.findViewById(R.id.checkbox_parqueadero_privado);
        checkBoxAire = (CheckBox) rootView.findViewById(R.id.checkbox_aire);
        checkBoxPoolDance = (CheckBox) rootView.findViewById(R.id.checkbox_pool_dance);
        checkBoxAcompañante = (CheckBox) rootView.findViewById(R.id.checkbox_acompañante);
        checkBoxRestaurante = (CheckBox) rootView.findViewById(R.id.checkbox_restaurante);

        // Boton Encontrar Motel
        boton_encontrar_filtro = (Button) rootView.findViewById(R.id.boton_encontrar_filtro);

        // RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a full
        // relayout when items change.
        recyclerView.setHasFixedSize(true);

        // Linear Layout Manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        /* -------------------------------------------------------------
                      MATERIAL SHOWCASE PRIMERA VEZ
        --------------------------------------------------------------*/

        if (!preferenciasSesion.getBoolean("primera_vez_servicio", false)) {

            // commit writes synchronously, so the flag is stored before the showcase appears and
            // later visits skip this block; singleUse below guards the showcase again by its own
            // id.
            preferenciasSesion.edit().putBoolean("primera_vez_servicio", true).commit();

            // Highlights the filter button after a 500 ms delay with a short explanation and a
            // dismiss button.
            new MaterialShowcaseView.Builder(getActivity())
                    .setTarget(boton_filtro)
                    .setDismissText("LO TENGO")
                    .setContentText("Filtra los moteles según los servicios que estés buscando.")
                    .setDelay(500)
                    .singleUse(SHOWCASE_ID) // provide a unique ID used to ensure it is only shown once
                    .show();
        }

        // ProgressDialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Cargando información...");
        progressDialog.setCancelable(false);
        // Not cancelable, so it stays until a load callback dismisses it, or until onPause, onStop
        // or onDestroy do.
        progressDialog.show();

        // Cargar moteles
        try {
            // This only enqueues the request and returns at once. The catch sees errors raised
            // while building the call, not network failures, which arrive in the callback's
            // onFailure.
            cargarMoteles();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A tap on the collapsed SearchView expands it and sets the hint, so the user can type
        // right away.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
                searchView.setQueryHint("Buscar motel");
            }
        });

        // After this, every keystroke calls onQueryTextChange, which re-filters by name.
        searchView.setOnQueryTextListener(this);

        boton_filtro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap toggles the filter card. GONE removes it from layout, so the list gets
                // the space back; the up and down animations play as it opens and closes.
                if (cardviewFiltro.getVisibility() == View.VISIBLE) {
                    cardviewFiltro.startAnimation(animation_invisible);
                    cardviewFiltro.setVisibility(View.GONE);
                } else {
                    cardviewFiltro.startAnimation(animation_visible);
                    cardviewFiltro.setVisibility(View.VISIBLE);
                }
            }
        });

        // This listener and the thirteen below all follow one pattern: on each click they copy the
        // checkbox state into the matching isChecked flag. Nothing filters at that point; the
        // flags are read only when boton_encontrar_filtro is pressed.
        checkBoxJacuzzi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxJacuzzi.isChecked()) {
                    isCheckedJacuzzi = true;
                } else {
                    isCheckedJacuzzi = false;
                }
            }
        });

        checkBoxTurco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxTurco.isChecked()) {
                    isCheckedTurco = true;
                } else {
                    isCheckedTurco = false;
                }
            }
        });

        checkBoxServicioCuarto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxServicioCuarto.isChecked()) {
                    isCheckedServicioCuarto = true;
                } else {
                    isCheckedServicioCuarto = false;
                }
            }
        });

        checkBoxEspejos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxEspejos.isChecked()) {
                    isCheckedEspejos = true;
                } else {
                    isCheckedEspejos = false;
                }
            }
        });

        checkBoxColumpio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxColumpio.isChecked()) {
                    isCheckedColumpio = true;
                } else {
                    isCheckedColumpio = false;
                }
            }
        });

        checkBoxSexShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxSexShop.isChecked()) {
                    isCheckedSexShop = true;
                } else {
                    isCheckedSexShop = false;
                }
            }
        });

        checkBoxConductorElegido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxConductorElegido.isChecked()) {
                    isCheckedConductorElegido = true;
                } else {
                    isCheckedConductorElegido = false;
                }
            }
        });

        checkBoxDescuentoAmanecida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxDescuentoAmanecida.isChecked()) {
                    isCheckedDescuentoAmanecida = true;
                } else {
                    isCheckedDescuentoAmanecida = false;
                }
            }
        });

        checkBoxSillonAmor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxSillonAmor.isChecked()) {
                    isCheckedSillonAmor = true;
                } else {
                    isCheckedSillonAmor = false;
                }
            }
        });

        checkBoxParqueadero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxParqueadero.isChecked()) {
                    isCheckedParqueadero = true;
                } else {
                    isCheckedParqueadero = false;
                }
            }
        });

        checkBoxAire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxAire.isChecked()) {
                    isCheckedAire = true;
                } else {
                    isCheckedAire = false;
                }
            }
        });

        checkBoxPoolDance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxPoolDance.isChecked()) {
                    isCheckedPoolDance = true;
                } else {
                    isCheckedPoolDance = false;
                }
            }
        });

        checkBoxAcompañante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxAcompañante.isChecked()) {
                    isCheckedAcompañante = true;
                } else {
                    isCheckedAcompañante = false;
                }
            }
        });

        checkBoxRestaurante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkBoxRestaurante.isChecked()) {
                    isCheckedRestaurante = true;
                } else {
                    isCheckedRestaurante = false;
                }
            }
        });

        // Pressing the find button closes the card with the same animation as the toggle and then
        // applies the ticked services. Because the card is left GONE, the next tap on the filter
        // button opens it again.
        boton_encontrar_filtro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide CardViewFiltro
                cardviewFiltro.startAnimation(animation_invisible);
                cardviewFiltro.setVisibility(View.GONE);

                FiltrarServicios();
            }
        });

        return rootView;
    }

    /**
     * Downloads the motel list without blocking the caller. On success it appends one Motel per
     * parsed entry to motelArrayList, builds a new adapter over it and dismisses the progress
     * dialog. On a network failure, or a body that does not parse into a list, it shows
     * layout_error, hides the list and shows a toast. Callers that reload must clear
     * motelArrayList first, as the refresh menu item does.
     */
    private void cargarMoteles() throws Exception {

        OkHttpClient client = new OkHttpClient();
        // A plain GET with no parameters or body, so the server returns its whole list and all
        // filtering happens on the device.
        Request request = new Request.Builder().url(urlFiltrarServicios).build();

        // OkHttp runs these callbacks on a worker thread, not the UI thread, so every view change
        // below is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // getActivity() returns null once the fragment is detached, for example when the
                // user leaves before the reply arrives; the UI work is skipped then.
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The dialog may already have been dismissed by onPause or onStop,
                            // hence the check before dismissing.
                            if (progressDialog.isShowing()) {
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

                // The list is made visible before the body is parsed. If parsing fails, the
                // failure path below posts a later runnable that switches back to the error
                // layout, and posted runnables run in order.
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layout_error.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Reads the whole body into memory on this worker thread; a response body can be
                // consumed only once.
                stringResponse = response.body().string();
                Gson gson = new Gson();

                try {
                    // Malformed JSON throws JsonSyntaxException, which is turned into null so it
                    // takes the same path as a reply without a motel list.
                    moteles = gson.fromJson(stringResponse, Moteles.class);
                } catch (JsonSyntaxException e) {
                    moteles = null;
                }
                // An empty body also ends here, because Gson returns null for empty input.
                if (moteles == null || moteles.getMoteles() == null) {
                    // Reuses the failure handler with the body as the exception message, so a bad
                    // reply shows the same error layout and toast as a network error. The return
                    // stops the copy loop below.
                    onFailure(call, new IOException(stringResponse));
                    return;
                }

                // Copies every field of each parsed motel into a new Motel and appends it. Nothing
                // is cleared here, so two calls without clearing leave every motel in the list
                // twice.
                for (int i = 0; i < moteles.getMoteles().size(); i++) {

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

                    // Servicios que ofrece el Motel
                    motel.setJacuzzi(moteles.getMoteles().get(i).getJacuzzi());
                    motel.setTurco(moteles.getMoteles().get(i).getTurco());
                    motel.setServicioAlCuarto(moteles.getMoteles().get(i).getServicioAlCuarto());
                    motel.setEspejos(moteles.getMoteles().get(i).getEspejos());
                    motel.setColumpio(moteles.getMoteles().get(i).getColumpio());
                    motel.setSexShop(moteles.getMoteles().get(i).getSexShop());
                    motel.setConductorElegido(moteles.getMoteles().get(i).getConductorElegido());
                    motel.setDescuentoAmanecida(moteles.getMoteles().get(i).getDescuentoAmanecida());
                    motel.setSillonDelAmor(moteles.getMoteles().get(i).getSillonDelAmor());
                    motel.setParqueaderoPrivado(moteles.getMoteles().get(i).getParqueaderoPrivado());
                    motel.setAireAcondicionado(moteles.getMoteles().get(i).getAireAcondicionado());
                    motel.setPoolDance(moteles.getMoteles().get(i).getPoolDance());
                    motel.setAcompañante(moteles.getMoteles().get(i).getAcompañante());
                    motel.setRestaurante(moteles.getMoteles().get(i).getRestaurante());

                    // Agregar Motel al Arraylist
                    motelArrayList.add(motel);
                }

                // The adapter is created on the UI thread because it touches views. The dialog is
                // dismissed only after the adapter is attached, so the user never sees an empty
                // list without the dialog.
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Agregar motelArrayList al RecyclerViewAdapter
                            mAdapter = new RecyclerViewAdapter(getActivity(), motelArrayList);

                            // Adapter al RecyclerView
                            recyclerView.setAdapter(mAdapter);

                            // onPause or onStop may already have closed the dialog while the
                            // request was running.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns false so the SearchView's default submit handling runs; filtering already happens on
     * each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters the full motelArrayList, not the previous result, so deleting characters widens the
     * list again. An empty query matches every motel, because contains("") is true, and restores
     * the full list. Returns true once the adapter is updated. Before the first load mAdapter is
     * null, the exception is swallowed and false is returned.
     */
    @Override
    public boolean onQueryTextChange(String query) {

        boolean resultado = false;

        filteredMotelList = filter(motelArrayList, query);

        try {
            mAdapter.animateTo(filteredMotelList);
            recyclerView.scrollToPosition(0);
            resultado = true;
        } catch (Exception e) {

        }

        return resultado;
    }

    /**
     * Case-insensitive substring match on the motel name that keeps the input order. For example,
     * the query "UN" becomes "un" and keeps a motel named "Luna" because "luna" contains "un".
     * toLowerCase uses the default locale.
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

    /**
     * Closes the dialog when the fragment stops being visible, so it does not outlive the screen;
     * the null check covers a stop before onCreateView has built it.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Keeps the motels that offer every ticked service, where a service counts as offered when its
     * value is "si" in any letter case. With no box ticked every motel is kept. The result goes to
     * the adapter through animateTo and the buffer is then emptied. Flags are read as they stand,
     * so ticking a box without pressing the find button changes nothing.
     */
    private void FiltrarServicios() {

        // Per-motel state for the mixed case: yaAgregue records that this motel is in the result,
        // and puedoAgregar turns false once a ticked service is missing. Both are reset at the end
        // of each iteration.
        boolean yaAgregue = false;
        boolean puedoAgregar = true;

        for (final Motel motel : motelArrayList) {

            // Lowercasing lets "Si", "SI" and "si" all count as offered; any other value, such as
            // "no", counts as missing.
            String jacuzzi = motel.getJacuzzi().toLowerCase();
            String turco = motel.getTurco().toLowerCase();
            String servicio_cuarto = motel.getServicioAlCuarto().toLowerCase();
            String espejos = motel.getEspejos().toLowerCase();
            String columpio = motel.getColumpio().toLowerCase();
            String sex_shop = motel.getSexShop().toLowerCase();
            String conductor_elegido = motel.getConductorElegido().toLowerCase();
            String descuento_amanecida = motel.getDescuentoAmanecida().toLowerCase();
            String sillon_amor = motel.getSillonDelAmor().toLowerCase();
            String parqueadero = motel.getParqueaderoPrivado().toLowerCase();
            String aire = motel.getAireAcondicionado().toLowerCase();
            String pool_dance = motel.getPoolDance().toLowerCase();
            String acompañante = motel.getAcompañante().toLowerCase();
            String restaurante = motel.getRestaurante().toLowerCase();

            // With all fourteen boxes ticked, a motel is kept only when all fourteen services are
            // "si".
            if (isCheckedJacuzzi && isCheckedTurco && isCheckedServicioCuarto && isCheckedEspejos && isCheckedColumpio &&
                    isCheckedSexShop && isCheckedConductorElegido && isCheckedDescuentoAmanecida && isCheckedSillonAmor &&
                    isCheckedParqueadero && isCheckedAire && isCheckedPoolDance && isCheckedAcompañante && isCheckedRestaurante) {

                if (jacuzzi.compareTo("si") == 0 && turco.compareTo("si") == 0 && servicio_cuarto.compareTo("si") == 0
                        && espejos.compareTo("si") == 0 && columpio.compareTo("si") == 0 && sex_shop.compareTo("si") == 0
                        && conductor_elegido.compareTo("si") == 0 && descuento_amanecida.compareTo("si") == 0
                        && sillon_amor.compareTo("si") == 0 && parqueadero.compareTo("si") == 0 && aire.compareTo("si") == 0
                        && pool_dance.compareTo("si") == 0
                        && acompañante.compareTo("si") == 0 && restaurante.compareTo("si") == 0) {

                    filteredServiciosList.add(motel);
                }

            } else if (!isCheckedJacuzzi && !isCheckedTurco && !isCheckedServicioCuarto && !isCheckedEspejos && !isCheckedColumpio &&
                    !isCheckedSexShop && !isCheckedConductorElegido && !isCheckedDescuentoAmanecida && !isCheckedSillonAmor &&
                    !isCheckedParqueadero && !isCheckedAire && !isCheckedPoolDance && !isCheckedAcompañante && !isCheckedRestaurante) {

                // With no box ticked, every motel is kept, so pressing the find button with
                // nothing ticked restores the full list.
                filteredServiciosList.add(motel);

            } else {

                // Mixed selection: the checks run in a fixed order and only ticked services are
                // tested. For example, with Jacuzzi and Aire ticked, a motel with jacuzzi "Si" and
                // aire "no" is added by the Jacuzzi check and then removed by the Aire check. With
                // jacuzzi "no" and aire "si", the Jacuzzi check clears puedoAgregar, so the Aire
                // check cannot add it. The motel stays only when every ticked service matches.
                if (isCheckedJacuzzi) {
                    if (jacuzzi.compareTo("si") == 0) {

                        // Adds the motel on its first matching ticked service, and only if no
                        // earlier ticked service was missing; yaAgregue keeps later matches from
                        // adding the same motel a second time.
                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        // A missing service blocks any later add for this motel, and removes it if
                        // an earlier match already added it; remove drops the first element equal
                        // to motel.
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedTurco) {
                    if (turco.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedServicioCuarto) {
                    if (servicio_cuarto.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedEspejos) {
                    if (espejos.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedColumpio) {
                    if (columpio.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedSexShop) {
                    if (sex_shop.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedConductorElegido) {
                    if (conductor_elegido.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedDescuentoAmanecida) {
                    if (descuento_amanecida.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedSillonAmor) {
                    if (sillon_amor.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedParqueadero) {
                    if (parqueadero.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedAire) {
                    if (aire.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedPoolDance) {
                    if (pool_dance.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                if (isCheckedAcompañante) {
                    if (acompañante.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                            yaAgregue = true;
                            puedoAgregar = true;
                        }
                    } else {
                        puedoAgregar = false;
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }

                // The last check does not update the flags, because nothing reads them again
                // before they are reset for the next motel.
                if (isCheckedRestaurante) {
                    if (restaurante.compareTo("si") == 0) {

                        if (!yaAgregue && puedoAgregar) {
                            filteredServiciosList.add(motel);
                        }
                    } else {
                        if (yaAgregue) {
                            filteredServiciosList.remove(motel);
                        }
                    }
                }
            }

            // Resets the per-motel state so one motel's result does not carry over to the next.
            yaAgregue = false;
            puedoAgregar = true;
        }

        // Before the first load mAdapter is null; the exception is swallowed and the list on
        // screen stays as it was.
        try {
            mAdapter.animateTo(filteredServiciosList);
            recyclerView.scrollToPosition(0);
            // Empties the shared buffer after the adapter update, so the next press builds its
            // result from scratch.
            filteredServiciosList.clear();
        } catch (Exception e) {

        }
    }

    /**
     * Called each time the menu is about to show, so the session item's title follows the login
     * flag as it is at that moment.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem menu_sesion = menu.findItem(R.id.sesion);

        // The flag defaults to false, so with no stored state the item reads "Iniciar sesión".
        if (!preferenciasSesion.getBoolean("inicio_sesion", false)) {
            menu_sesion.setTitle("Iniciar sesión");

        } else {
            menu_sesion.setTitle("Cerrar sesión");
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears any items already in the menu before inflating main, so the menu shows only
        // main's items and none twice.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles refresh and the session item and returns true for both, even when an exception was
     * caught; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean resultado = false;

        int id = item.getItemId();

         /* -------------------------------------------------------------
                           MENÚ REFRESH
           -------------------------------------------------------------*/

        if (id == R.id.refresh) {

            try {

                // Reuses the dialog field; the load callbacks dismiss it when the new download
                // ends.
                progressDialog.setMessage("Cargando información...");
                progressDialog.show();

                // Eliminar moteles del ArrayList
                motelArrayList.clear();
                // The list is cleared first because cargarMoteles appends to motelArrayList and
                // would otherwise repeat every motel.
                cargarMoteles();

            } catch (Exception e) {
                e.printStackTrace();
            }

            resultado = true;

        } else if (id == R.id.sesion) {

              /* -------------------------------------------------------------
                             MENU CERRAR SESIÓN
               -------------------------------------------------------------*/

            try {

                // Logged in: the server is told to end the session, and push subscriptions for the
                // channel named after the user are removed. The Parse result is only logged;
                // navigating away depends only on updateSesion's reply.
                if (preferenciasSesion.getBoolean("inicio_sesion", false)) {

                    // If no user name is stored, the default "No hay" is sent as the user.
                    updateSesion(preferenciasSesion.getString("usuario", "No hay"));

                    // The request above is asynchronous, so this new dialog is normally in the
                    // field before its callbacks run and dismiss it.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Cerrando sesión");
                    progressDialog.show();

                    ParsePush.unsubscribeInBackground(preferenciasSesion.getString("usuario", "No hay"), new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (e == null) {
                                Log.d("Parse", "Success");
                            } else {
                                Log.d("Parse", "Failed");
                            }
                        }
                    });

                } else {

                    // Not logged in: opens ActivityInicio and finishes the hosting activity, so
                    // Back does not return to this list.
                    Intent intent = new Intent(getActivity(), ActivityInicio.class);
                    startActivity(intent);

                    getActivity().finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            resultado = true;

        } else {
            // For a Fragment the default implementation returns false, leaving other items to the
            // activity.
            resultado = super.onOptionsItemSelected(item);
        }

        return resultado;
    }

    /**
     * Dismisses the dialog before destruction so it is not left attached to a window that is going
     * away.
     */
    @Override
    public void onDestroy() {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Closes the dialog whenever the fragment pauses. A load still running will then attach its
     * adapter with no dialog showing.
     */
    @Override
    public void onPause() {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onPause();
    }

    /**
     * Ends the user's session on the server with an asynchronous JSON POST. A reply with estado
     * "1" resets the stored login state, opens LoginActivity and finishes the hosting activity.
     * Any other estado, or a network failure, only closes the dialog and shows a toast.
     */
    private void updateSesion(String usuario) {

        JsonObject sesion = new JsonObject();
        sesion.addProperty("usuario", usuario);
        // The body sent is {"usuario": <usuario>, "sesion_activa": "NO"}, with both values as
        // strings.
        sesion.addProperty("sesion_activa", "NO");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody body = RequestBody.create(JSON, sesion.toString());

        OkHttpClient client = new OkHttpClient();

        String urlUpdateSesion = "http://203.0.113.10:80/app69/UPDATES/actualizar_sesion.php";

        Request request = new Request.Builder()
                .url(urlUpdateSesion)
                .post(body)
                .build();

        // As in cargarMoteles, the callbacks run on an OkHttp worker thread, and view work is
        // posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Stops if the fragment is already detached, because getActivity() is needed both
                // to post the runnable and to build the toast.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "No puedes iniciar sesión. Revisa tu conexión a internet",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Parsed on the worker thread and kept in fields, so the posted runnable can read
                // estado_response.
                stringResponse = response.body().string();
                Gson gson = new Gson();

                estado_response = gson.fromJson(stringResponse, Estado_response.class);

                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Only the exact string "1" counts as success; every other value shows
                            // the error toast and keeps the local login state.
                            if (estado_response.getEstado().compareTo("1") == 0) {

                                // Two separate synchronous commits: the login flag becomes false
                                // and the stored user becomes "no hay", so onPrepareOptionsMenu
                                // will later show "Iniciar sesión".
                                preferenciasSesion.edit().putBoolean("inicio_sesion", false).commit();
                                preferenciasSesion.edit().putString("usuario", "no hay").commit();

                                // Opens the login screen and finishes the hosting activity so the
                                // logged-out list is not kept on the back stack.
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);

                                getActivity().finish();

                            } else {
                                Toast.makeText(getActivity(),
                                        "Algo anduvo mal mientras iniciabas sesión. Intenta nuevamente",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
