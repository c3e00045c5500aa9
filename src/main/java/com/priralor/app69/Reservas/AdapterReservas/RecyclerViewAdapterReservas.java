/*
 * Shows a list of reservations in a RecyclerView. The adapter keeps its own copy of the Reserva
 * list and creates one RecyclerViewHolderReservas per item_reserva row. On each bind it fills that
 * holder's text views from one Reserva, colours the status text and loads the logo image with
 * Picasso. setModels replaces the whole list, and getItemCount reports its size.
 */
package com.priralor.app69.Reservas.AdapterReservas;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priralor.app69.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterReservas extends RecyclerView.Adapter<RecyclerViewHolderReservas> {
    private List<Reserva> reservaList;
    private final LayoutInflater mInflater;

    // Constructor
    public RecyclerViewAdapterReservas(Context context, List<Reserva> models) {
        mInflater = LayoutInflater.from(context); // Initialize inflator
        // Copies the list, so later changes to the caller's list don't reach the adapter; only
        // setModels swaps in new content.
        reservaList = new ArrayList<>(models);
    }

    @Override
    public RecyclerViewHolderReservas onCreateViewHolder(ViewGroup parent, int viewType) {
        //El ViewHolder se crea por primera ves, la vista se crea por primera vez.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reserva,null);
        RecyclerViewHolderReservas viewHolder = new RecyclerViewHolderReservas(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderReservas holder, int position) {
        //EL Holder se regresa a utilizar al hacer scroll, la vista se reutiliza
        Reserva object = reservaList.get(position);

        // motelId and usuario must be non-null, since toString on null throws
        // NullPointerException. A null total shows as the text "null" through String.valueOf.
        holder.id_motel.setText(object.getMotelId().toString()); //Lo pasa a String
        holder.usuario.setText(object.getUsuario().toString());
        holder.numero_reserva.setText(object.getNumeroReserva());
        holder.nombre_motel.setText(object.getNombreMotel());
        holder.nombre_habitacion.setText(object.getNombreHabitacion());
        holder.fecha_reserva.setText(object.getFechaReserva());
        holder.hora_reserva.setText(object.getHoraReserva());
        holder.hora_llegada.setText(object.getHoraLlegada());
        holder.total_cuenta.setText(String.valueOf(object.getTotal_cuenta()));

        // The match is exact and case-sensitive: "Esperando" gets purple, "Cancelado" gets
        // orange-red, and any other status gets green. A null status throws NullPointerException
        // at this compareTo.
        if(object.getEstadoServicio().compareTo("Esperando")==0) {
            holder.estado_reserva.setTextColor(Color.parseColor("#7E57C2"));
            holder.estado_reserva.setText(object.getEstadoServicio());

        }else if (object.getEstadoServicio().compareTo("Cancelado")==0){
            holder.estado_reserva.setTextColor(Color.parseColor("#FF3D00"));
            holder.estado_reserva.setText(object.getEstadoServicio());
        }else{
            holder.estado_reserva.setTextColor(Color.parseColor("#2E7D32"));
            holder.estado_reserva.setText(object.getEstadoServicio());
        }



        // Picasso fetches the logo location asynchronously and sets the image into this recycled
        // ImageView when it is ready.
        Picasso.with(holder.logo_motel.getContext()).load(object.getLogo()).into(holder.logo_motel);
    }

    public void setModels(List<Reserva> models){
        reservaList = new ArrayList<>(models);
    }

    @Override
    public int getItemCount() {
        return reservaList.size();
    }
}
