/*
 * Feeds a RecyclerView with Habitacion rows taken from its own copy of the list.
 * onCreateViewHolder inflates item_habitaciones into a holder, and onBindViewHolder fills its id,
 * type, name, price and image from the record at that position. animateTo reshapes the copy into a
 * new list through removeItem, addItem and moveItem. Each of these sends the matching fine-grained
 * notify call so the view can animate, while setModels swaps the list without any notification.
 */
package com.priralor.app69.Habitaciones.HabitacionesAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priralor.app69.Habitaciones.Habitacion;
import com.priralor.app69.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterHabitaciones extends RecyclerView.Adapter<RecyclerViewHolderHabitaciones> {

    private List<Habitacion> habitacionList;
    private final LayoutInflater mInflater;

    public RecyclerViewAdapterHabitaciones(Context context, List<Habitacion> models) {
        mInflater = LayoutInflater.from(context);
        // Copying keeps the adapter apart from the caller's list, so later edits there are not
        // seen until setModels or animateTo.
        habitacionList = new ArrayList<>(models);
    }

    // Usada para crear un nuevo controlador
    @Override
    public RecyclerViewHolderHabitaciones onCreateViewHolder(final ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_habitaciones, null);

        RecyclerViewHolderHabitaciones viewHolder = new RecyclerViewHolderHabitaciones(view);
        return viewHolder;
    }

    // Usada para asignar datos una vez
    @Override
    public void onBindViewHolder(RecyclerViewHolderHabitaciones holder, int position) {

        Habitacion object = habitacionList.get(position);
        // The id text is the only link back to the record: the holder's click handler parses it to
        // query the server.
        holder.id_habitacion.setText(Integer.toString(object.getHabitacionId()));
        holder.tipo_habitacion.setText(object.getTipoHabitacion());
        holder.nombre_habitacion.setText(object.getNombreHabitacion());

        // Shows the discount when it is non-zero. With precio 50000 and descuento 0 the row shows
        // 50000; with descuento 40000 it shows 40000.
        if (object.getPrecio_descuento().intValue() == 0) {
            holder.precio_habitacion.setText(Integer.toString(object.getPrecio().intValue()));
        } else {
            holder.precio_habitacion.setText(Integer.toString(object.getPrecio_descuento().intValue()));
        }

        Picasso.with(holder.imagen_habitacion.getContext())
                .load(object.getImagenHabitacion())
                .into(holder.imagen_habitacion);
    }

    /**
     * There is no notify call here, so the caller must refresh the view itself.
     */
    public void setModels(List<Habitacion> models){
        habitacionList = new ArrayList<>(models);
    }

    // Notifica cantidad de items
    @Override
    public int getItemCount() {
        return habitacionList.size();
    }

    public Habitacion removeItem(int position) {
        final Habitacion model = habitacionList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Habitacion model) {
        habitacionList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Habitacion model = habitacionList.remove(fromPosition);
        habitacionList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters. Removing first leaves only shared items, in their old order. Additions
     * then insert at their target index, and moves fix what is still out of place, so the list
     * ends equal to models. Matching uses contains and indexOf, which for Habitacion means the
     * same instance.
     */
    public void animateTo(List<Habitacion> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Habitacion> newModels) {
        // Walks backward so that removing index i does not shift the items not yet visited. Going
        // forward over [A,B,C], deleting B at index 1 would move C into index 1 and skip it.
        for (int i = habitacionList.size() - 1; i >= 0; i--) {
            final Habitacion model = habitacionList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Habitacion> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Habitacion model = newModels.get(i);
            if (!habitacionList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Habitacion> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Habitacion model = newModels.get(toPosition);
            final int fromPosition = habitacionList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }
}
