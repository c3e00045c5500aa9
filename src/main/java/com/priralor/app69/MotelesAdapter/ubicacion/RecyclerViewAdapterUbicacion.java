/*
 * Binds Motel models to location-list cards that show a motel's name, its distance and an
 * estimated travel time, with a map image loaded through Picasso. For a membership of "SI" the
 * distance is treated as metres: above 1000 it is shown in kilometres, below 1000 in metres, and
 * the time is estimated at 35 km/h. Any other membership shows a "coming soon" overlay instead.
 * The adapter keeps its own copy of the list and reconciles it with new lists through animateTo,
 * which runs removal, addition and move passes that each notify per item. Clicks are handled by
 * RecyclerViewHolderUbicacion, which reads the id and membership texts written here.
 */
package com.priralor.app69.MotelesAdapter.ubicacion;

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

public class RecyclerViewAdapterUbicacion extends RecyclerView.Adapter<RecyclerViewHolderUbicacion> {

    private final LayoutInflater mInflater;
    private List<Motel> motelList;
    /**
     * These scratch fields are overwritten by every bind and keep their last values between binds.
     */
    private float distanciaAlMotel;
    private String distanciaDecimal;

    public RecyclerViewAdapterUbicacion(Context context, List<Motel> models) {
        mInflater = LayoutInflater.from(context);
        // The copy keeps animateTo's edits off the caller's list.
        this.motelList = new ArrayList<>(models);
    }

    @Override
    public RecyclerViewHolderUbicacion onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moteles_vertical_ubicacion, null);

        RecyclerViewHolderUbicacion viewHolder = new RecyclerViewHolderUbicacion(view);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolderUbicacion holder, int position) {

        Motel object = motelList.get(position);


        // The comparison is case-sensitive, so only "SI" shows the distance and time.
        if (object.getMembresia().compareTo("SI")==0) {
            holder.layout_proximamente.setVisibility(View.GONE);
            holder.id_motel.setText(Integer.toString(object.getId()));
            holder.nombre_establecimiento.setText(object.getNombre());
            holder.membresia.setText(object.getMembresia());

            distanciaAlMotel = object.getDistanciaAlMotel();

            // For example, 2500 becomes 2.5 and is shown as "2.50" kilometres; the time is
            // (2.50/35)*60 = 4.28, and the int cast truncates it to 4 minutes.
            if (object.getDistanciaAlMotel() > 1000) {
                //estoy a más de 1 kilometro
                distanciaAlMotel = object.getDistanciaAlMotel()/1000;

                // String.format follows the default locale, so a comma decimal separator is turned
                // into a dot; without this, Float.parseFloat below fails on text like "2,50".
                distanciaDecimal = String.format("%.2f", distanciaAlMotel);
                distanciaDecimal = distanciaDecimal.replace(',', '.');

                holder.distancia_motel.setText(distanciaDecimal);

                //Tiempo estimado en minutos a una velocidad de 35km/h

                if (distanciaAlMotel!=0){
                    // The time is computed from the rounded text, not from the raw float.
                    holder.tiempo_distancia_motel.setText(Integer.toString((int)((Float.parseFloat(distanciaDecimal)/35)*60)));
                }else{
                    holder.tiempo_distancia_motel.setText("0");
                }

                holder.text_distancia.setText("Kilómetros");

            } else if (distanciaAlMotel < 1000) {
                //Estoy a menos de 1 kilometro
                distanciaDecimal = String.format("%.2f", distanciaAlMotel);
                distanciaDecimal = distanciaDecimal.replace(',', '.');

                holder.distancia_motel.setText(distanciaDecimal);
                // Metres are converted to kilometres and then to minutes at 35 km/h: 700 gives
                // 0.7/35*60 = 1.2, truncated to 1. Any distance below about 583 shows 0.
                holder.tiempo_distancia_motel.setText(Integer.toString((int)((distanciaAlMotel/1000/35)*60)));

                holder.text_distancia.setText("Metros");
            }

        } else  {
            // Non-member cards set only the membership, the overlay, the id and the name, which is
            // enough for the click handler.
            holder.membresia.setText(object.getMembresia());
            holder.layout_proximamente.setVisibility(View.VISIBLE);
            holder.id_motel.setText(Integer.toString(object.getId()));
            holder.nombre_establecimiento.setText(object.getNombre());
        }

        // This card loads getImagenMapa rather than getImagen as its background.
        Picasso.with(holder.imagen_fondo.getContext()).load(object.getImagenMapa()).into(holder.imagen_fondo);

    }

    public void setModels(List<Motel> models) {
        // The list is replaced without any notify call, so the caller must refresh the view or use
        // animateTo.
        this.motelList = new ArrayList<>(models);
    }


    @Override
    public int getItemCount() {
        return motelList.size();
    }


    /**
     * removeItem, addItem and moveItem each change the list and then notify the matching
     * single-item change.
     */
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
        // The removal happens first, so toPosition indexes the shortened list; for example, moving
        // 2 to 0 in [A,B,C] gives [C,A,B].
        final Motel model = motelList.remove(fromPosition);
        motelList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters: removals leave only kept items, additions then insert at their target
     * indices, and moves reorder once every item is present. Matching uses Motel.equals.
     */
    public void animateTo(List<Motel> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Motel> newModels) {
        // The loop runs backwards so that each removal does not shift the indices still to be
        // checked.
        for (int i = motelList.size() - 1; i >= 0; i--) {
            final Motel model = motelList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Motel> newModels) {
        // Missing models are inserted at their index in the new list, which is valid because the
        // earlier entries have already been placed or kept.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Motel model = newModels.get(i);
            if (!motelList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Motel> newModels) {
        // Moves are applied from the last target position down, and each model found at another
        // index is moved to its target.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Motel model = newModels.get(toPosition);
            final int fromPosition = motelList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


}
