/*
 * Binds Motel objects to RecyclerView rows and keeps its own copy of the list. animateTo changes
 * that copy into a new list step by step, sending a removal, insertion or move notification for
 * each step instead of a full refresh. Rows whose membership is "SI" show the address and rating;
 * any other row shows the "coming soon" layout. Images load through Picasso.
 */
package com.priralor.app69.MotelesAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priralor.app69.Moteles.Motel;
import com.priralor.app69.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Private copy of the rows; every index passed to the notify calls refers to this list.
     */
    private List<Motel> motelList;
    private final LayoutInflater mInflater;


    public RecyclerViewAdapter(Context context, List<Motel> motels){

        mInflater = LayoutInflater.from(context);
        // Copying means later changes to the caller's list cannot change the rows without a
        // matching notification.
        motelList = new ArrayList<>(motels);

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // With a null root, the item layout's root parameters are not applied against the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moteles_vertical,null);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        Motel object = motelList.get(position);
        // The test is exact and case-sensitive, so "si" takes the else branch. Both branches write
        // the id and membership texts because the holder's click handler reads them back.
        if(object.getMembresia().compareTo("SI") == 0) {
            holder.layout_proximamente.setVisibility(View.GONE);
            holder.direccion_motel.setVisibility(View.VISIBLE);
            holder.membresia.setText(object.getMembresia());
            holder.id_motel.setText(Integer.toString(object.getId()));
            holder.nombre_establecimiento.setText(object.getNombre());
            holder.direccion_motel.setText(object.getDireccion());
            holder.ratingBar.setRating(object.getCalificacion());
            holder.calificacion_motel.setText(object.getCalificacion().toString());
        }
        else{
            holder.layout_proximamente.setVisibility(View.VISIBLE);
            holder.membresia.setText(object.getMembresia());
            holder.id_motel.setText(Integer.toString(object.getId()));
            holder.nombre_establecimiento.setText(object.getNombre());
            holder.direccion_motel.setVisibility(View.GONE);
        }
        Picasso.with(holder.imagen_fondo.getContext())
                .load(object.getImagen())
                .into(holder.imagen_fondo);
        // "---" marks a row with no logo. Cancelling any pending load and clearing the image stops
        // a recycled view from showing the previous row's logo.
        if(object.getLogo().compareTo("---") != 0) {
            Picasso.with(holder.imagen_logo.getContext())
                    .load(object.getLogo())
                    .into(holder.imagen_logo);
        } else {
            Picasso.with(holder.imagen_logo.getContext()).cancelRequest(holder.imagen_logo);
            holder.imagen_logo.setImageDrawable(null);
        }
    }

    /**
     * Replaces the list without any notification, so the caller must refresh the view itself.
     */
    public void setModels(List<Motel> models) {
        this.motelList = new ArrayList<>(models);
    }

    @Override
    public int getItemCount() {
        return motelList.size();
    }

    public Motel removeItem(int position) {
        final Motel model = motelList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Motel model) {
        motelList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Motel model = motelList.remove(fromPosition);
        motelList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals run first, then additions, then moves. For example, with [A,B,C] becoming [C,D,A]:
     * B is removed to give [A,C], D is inserted at 1 to give [A,D,C], then A moves from 0 to 2 and
     * D from 0 to 1, giving [C,D,A]. Matching uses Motel's equals.
     */
    public void animateTo(List<Motel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Motel> newModels) {
        // Walking backwards means a removal never shifts the index of an item not yet checked.
        for (int i = motelList.size() - 1; i >= 0; i--) {
            final Motel model = motelList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Motel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Motel model = newModels.get(i);
            if (!motelList.contains(model)) {
                addItem(i, model);
            }
        }
    }
    private void applyAndAnimateMovedItems(List<Motel> newModels) {
        // Filling target positions from the end leaves each position fixed once it has been set.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Motel model = newModels.get(toPosition);
            final int fromPosition = motelList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
