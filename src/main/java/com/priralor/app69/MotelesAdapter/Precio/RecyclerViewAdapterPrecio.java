/*
 * Binds Motel models to price-list cards in a RecyclerView and keeps its own copy of the list in
 * sync with new lists through animated, per-item updates. onBindViewHolder fills a card according
 * to the membership text: "SI" shows address and price, and any other value shows the "coming
 * soon" overlay. In both cases it loads a background image and an optional logo with Picasso.
 * animateTo reconciles the held list with a new one in three passes (removals, additions, moves),
 * and each pass goes through removeItem, addItem or moveItem so that every change is notified. The
 * id and membership texts written here are what RecyclerViewHolderPrecio reads when a card is
 * clicked.
 */
package com.priralor.app69.MotelesAdapter.Precio;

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

public class RecyclerViewAdapterPrecio extends RecyclerView.Adapter<RecyclerViewHolderPrecio> {

    private final LayoutInflater mInflater;
    private List<Motel> motelList;

    public RecyclerViewAdapterPrecio(Context context, List<Motel> models) {
        mInflater = LayoutInflater.from(context);
        // The incoming list is copied, so removals, additions and moves change only the adapter's
        // list and never the caller's.
        this.motelList = new ArrayList<>(models);
    }

    @Override
    public RecyclerViewHolderPrecio onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moteles_vertical_precio, null);

        RecyclerViewHolderPrecio viewHolder = new RecyclerViewHolderPrecio(view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolderPrecio holder, int position) {

        Motel object = motelList.get(position);

        // compareTo is case-sensitive, so only the exact text "SI" shows the full card; "si" or an
        // empty string takes the second branch.
        if (object.getMembresia().compareTo("SI")==0){

            // Recycled views may still carry the "coming soon" state
            holder.layout_proximamente.setVisibility(View.GONE);
            holder.direccion_motel.setVisibility(View.VISIBLE);
            // The holder's click handler reads the id and membership texts back from the views, so
            // both branches must set them.
            holder.id_motel.setText(Integer.toString(object.getId()));
            holder.nombre_establecimiento.setText(object.getNombre());
            holder.direccion_motel.setText(object.getDireccion());
            holder.precio_motel.setText(Integer.toString(object.getPrecio()));
            holder.membresia.setText(object.getMembresia());


        }else if (object.getMembresia().compareTo("SI")!=0){

            // This branch does not write the price text, and it hides the address view rather than
            // clearing it.
            holder.layout_proximamente.setVisibility(View.VISIBLE);
            holder.id_motel.setText(Integer.toString(object.getId()));
            holder.nombre_establecimiento.setText(object.getNombre());
            holder.direccion_motel.setVisibility(View.GONE);
            holder.membresia.setText(object.getMembresia());
        }



        // Picasso is keyed on the ImageView, so a new load into a recycled view replaces any
        // earlier request for that view.
        Picasso.with(holder.imagen_fondo.getContext()).load(object.getImagen()).into(holder.imagen_fondo);

        // A logo value of "---" is treated as no logo: the pending request is cancelled and the
        // drawable cleared, so a recycled view does not keep another motel's logo.
        if (object.getLogo().compareTo("---")!=0){
            Picasso.with(holder.imagen_logo.getContext()).load(object.getLogo()).into(holder.imagen_logo);
        } else {
            Picasso.with(holder.imagen_logo.getContext()).cancelRequest(holder.imagen_logo);
            holder.imagen_logo.setImageDrawable(null);
        }

    }

    public void setModels(List<Motel> models) {
        // The list is replaced without any notify call, so the caller must refresh the view itself
        // or use animateTo instead.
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

    /**
     * Removing first shifts later items down, so toPosition indexes the shortened list; for
     * example, moving 0 to 2 in [A,B,C] gives [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final Motel model = motelList.remove(fromPosition);
        motelList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals run first so that additions index into a list holding only kept items, and moves
     * run last, once every item of the new list is present. Membership and position are found with
     * contains and indexOf, so they depend on Motel.equals.
     */
    public void animateTo(List<Motel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Motel> newModels) {
        // The loop walks backwards so that removing index i does not shift the indices still to be
        // visited.
        for (int i = motelList.size() - 1; i >= 0; i--) {
            final Motel model = motelList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Motel> newModels) {
        // Each missing model is inserted at its index in the new list; for example, with old [A,C]
        // and new [A,B,C], B is added at 1, giving [A,B,C].
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Motel model = newModels.get(i);
            if (!motelList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Motel> newModels) {
        // The loop goes from the last target position down. For current [B,A] and new [A,B]: at
        // position 1 it finds B at 0 and moves it, giving [A,B]; at position 0 A is already in
        // place.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Motel model = newModels.get(toPosition);
            final int fromPosition = motelList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


}
