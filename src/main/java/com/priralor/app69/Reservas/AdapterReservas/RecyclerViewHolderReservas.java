/*
 * Holds the views of one reservation row. The constructor looks up each child view once by id, so
 * the adapter can write them on every bind without searching the layout again. It also registers
 * the holder as the click listener for the whole row. The fields are public so the adapter can set
 * them directly.
 */
package com.priralor.app69.Reservas.AdapterReservas;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralor.app69.R;

public class RecyclerViewHolderReservas extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView id_motel;
    public TextView numero_reserva;
    public TextView nombre_motel;
    public TextView nombre_habitacion;
    public TextView fecha_reserva;
    public TextView hora_reserva;
    public TextView hora_llegada;
    public TextView estado_reserva;
    public TextView total_cuenta;
    public TextView url_imagen_motel;
    public TextView usuario;
    public ImageView logo_motel;

    public RecyclerViewHolderReservas(View itemView) {
        super(itemView);
        // The listener is set on the root item view, so a tap anywhere on the row reaches onClick.
        itemView.setOnClickListener(this);

        // Each cast assumes item_reserva declares a view of that type under the id. A missing id
        // leaves the field null, and a view of another type throws ClassCastException here.
        id_motel = (TextView) itemView.findViewById(R.id.id_motel);
        numero_reserva = (TextView) itemView.findViewById(R.id.numero_reserva_motel);
        nombre_motel = (TextView) itemView.findViewById(R.id.nombre_motel_reserva);
        nombre_habitacion = (TextView) itemView.findViewById(R.id.nombre_habitacion_reserva);
        fecha_reserva = (TextView) itemView.findViewById(R.id.fecha_reserva_motel);
        hora_reserva = (TextView) itemView.findViewById(R.id.hora_reserva);
        hora_llegada = (TextView) itemView.findViewById(R.id.hora_llegada_reserva);
        estado_reserva = (TextView) itemView.findViewById(R.id.estado_reserva);
        total_cuenta = (TextView) itemView.findViewById(R.id.total_cuenta);
        url_imagen_motel = (TextView) itemView.findViewById(R.id.url_imagen);
        logo_motel = (ImageView) itemView.findViewById(R.id.logo_motel);
        usuario = (TextView) itemView.findViewById(R.id.usuario);

    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        int position = getPosition();
    }
}
