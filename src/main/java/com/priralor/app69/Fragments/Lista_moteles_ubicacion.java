/*
 * Reuses the whole load of Lista_moteles, but first requires a last known device location, then
 * computes each motel's distance from it, sorts nearest first and shows the result through
 * RecyclerViewAdapterUbicacion.
 */
package com.priralor.app69.Fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.priralor.app69.Moteles.Motel;
import com.priralor.app69.MotelesAdapter.ubicacion.RecyclerViewAdapterUbicacion;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Moteles según la distancia desde la última ubicación conocida del usuario, el más cercano
 * primero.
 */
public class Lista_moteles_ubicacion extends Lista_moteles {

    /**
     * The base class keeps its adapter private, so this class holds its own for animarA.
     */
    private RecyclerViewAdapterUbicacion mAdapter;
    private Location locationUsuario;

    @Override
    protected void cargarMoteles() {
        // Read on each load, so the refresh item also picks up a newer location.
        locationUsuario = getLastKnownLocation();
        // Without any location no request is sent, and the error panel replaces the list.
        if (locationUsuario == null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            text_layout_error.setText("Activa el GPS de tu celular para calcular la distancia a los moteles.");
            layout_error.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Activa el GPS de tu celular para calcular la distancia a los moteles.", Toast.LENGTH_SHORT).show();
            return;
        }
        super.cargarMoteles();
    }

    @Override
    protected List<Motel> ordenar(List<Motel> moteles) {
        for (Motel motel : moteles) {
            Location locationMotel = new Location("Location Motel");
            locationMotel.setLatitude(motel.getLatitud());
            locationMotel.setLongitude(motel.getLongitud());
            // distanceTo gives meters, and the value is stored on the Motel object itself.
            motel.setDistanciaAlMotel(locationUsuario.distanceTo(locationMotel));
        }
        // Sorts the list in place, nearest first: distances 1200, 350 and 800 come out as 350,
        // 800, 1200.
        Collections.sort(moteles, new Comparator<Motel>() {
            @Override
            public int compare(Motel a, Motel b) {
                return Float.compare(a.getDistanciaAlMotel(), b.getDistanciaAlMotel());
            }
        });
        return moteles;
    }

    @Override
    protected RecyclerView.Adapter crearAdapter(List<Motel> moteles) {
        mAdapter = new RecyclerViewAdapterUbicacion(getActivity(), moteles);
        return mAdapter;
    }

    @Override
    protected void animarA(List<Motel> moteles) {
        mAdapter.animateTo(moteles);
    }

    /**
     * Asks every enabled provider for its cached fix, skips those without one and keeps the fix
     * with the smallest accuracy radius; returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
}
