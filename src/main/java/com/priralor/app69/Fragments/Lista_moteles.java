/*
 * Downloads the motel list, parses it with Gson into Moteles and shows it in a RecyclerView, with
 * a blocking progress dialog during the request and an error panel on failure. cargarMoteles,
 * ordenar, crearAdapter and animarA are overridable steps: the response callback runs the parsed
 * list through ordenar, then on the UI thread appends it to motelArrayList and passes that list to
 * crearAdapter. Search text is filtered from motelArrayList and handed to animarA, and the refresh
 * item clears that shared list and loads again.
 */
package com.priralor.app69.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.priralor.app69.Moteles.Motel;
import com.priralor.app69.Moteles.Moteles;
import com.priralor.app69.MotelesAdapter.RecyclerViewAdapter;
import com.priralor.app69.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lista de inicio: todos los moteles, los mejor calificados primero. La sesión del menú la
 * atiende MainActivity. Lista_moteles_ubicacion cambia el orden y el adapter.
 */
public class Lista_moteles extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Protected so a subclass can show or hide the list and error views itself when it skips the
     * request.
     */
    protected RecyclerView recyclerView;
    private RecyclerViewAdapter mAdapter;
    protected ProgressDialog progressDialog;
    protected RelativeLayout layout_error;
    protected TextView text_layout_error;
    private SearchView searchView;
    /**
     * Full unfiltered list of the last load; the adapter receives this same list object and every
     * search filters from it.
     */
    ArrayList<Motel> motelArrayList = new ArrayList<>();

    private static String urlGetByCalificacion = "http://203.0.113.10:80/app69/GETS/obtener_moteles_por_calificacion.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment is never asked for onCreateOptionsMenu, so the refresh item
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista_moteles, container, false);

        layout_error = (RelativeLayout) view.findViewById(R.id.layout_error);
        text_layout_error = (TextView) view.findViewById(R.id.text_layout_error);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Cargando información...");
        progressDialog.setCancelable(false);
        // Shown before the request starts; the load callbacks and onPause dismiss it, and it
        // cannot be cancelled with back.
        progressDialog.show();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
                searchView.setQueryHint("Buscar motel");
            }
        });
        searchView.setOnQueryTextListener(this);

        cargarMoteles();
        return view;
    }

    protected void cargarMoteles() {
        // A new client per load; enqueue runs the request and its callbacks on an OkHttp
        // background thread, so all view work goes through runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(urlGetByCalificacion).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity is null once the fragment is detached, and then the result is
                // dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            text_layout_error.setText("Ocurrió un error al cargar la información");
                            layout_error.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Ocurrió un error al cargar la información. Intenta nuevamente", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both parsing and
                // the error message.
                String cuerpo = response.body().string();
                Moteles leidos;
                try {
                    leidos = new Gson().fromJson(cuerpo, Moteles.class);
                } catch (JsonSyntaxException e) {
                    leidos = null;
                }
                // Gson returns null for an empty body, and getMoteles is null when the JSON has
                // "moteles": null; a body of {} instead yields an empty list and an empty screen,
                // not the error panel.
                if (leidos == null || leidos.getMoteles() == null) {
                    // Reuses the failure path on this same background thread, with the raw body as
                    // the exception message.
                    onFailure(call, new IOException(cuerpo));
                    return;
                }
                final List<Motel> moteles = ordenar(leidos.getMoteles());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layout_error.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Appends rather than replaces; the refresh item clears the list
                            // first, so a load without that clear would show each motel twice.
                            motelArrayList.addAll(moteles);
                            recyclerView.setAdapter(crearAdapter(motelArrayList));
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    //SearchView para filtrar los moteles
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Before the first successful load there is no adapter, so typing is ignored.
        if (recyclerView.getAdapter() == null) {
            return false;
        }
        // Filters from the full list each time, so deleting characters widens the results again.
        animarA(filtrar(motelArrayList, query));
        recyclerView.scrollToPosition(0);
        return true;
    }

    /** El orden en que se muestran los moteles que llegan: el del servidor. */
    protected List<Motel> ordenar(List<Motel> moteles) {
        return moteles;
    }

    /**
     * Stores the adapter so animarA can animate it; a subclass that creates another adapter type
     * must override both methods.
     */
    protected RecyclerView.Adapter crearAdapter(List<Motel> moteles) {
        mAdapter = new RecyclerViewAdapter(getActivity(), moteles);
        return mAdapter;
    }

    protected void animarA(List<Motel> moteles) {
        mAdapter.animateTo(moteles);
    }

    /**
     * Case-insensitive substring match on the name, kept in list order: query "SOL" matches "El
     * Sol" and "Soleado", and an empty query matches every motel.
     */
    private static List<Motel> filtrar(List<Motel> models, String query) {
        query = query.toLowerCase();
        final List<Motel> filteredModelList = new ArrayList<>();
        for (Motel model : models) {
            if (model.getNombre().toLowerCase().contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items already in the menu so main is not inflated on top of them.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            progressDialog.show();
            motelArrayList.clear();
            cargarMoteles();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Dismissing here keeps the dialog off a window that is being paused; the pending callback
        // checks isShowing before dismissing again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPause();
    }
}
