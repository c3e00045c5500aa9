/*
 * Turns a list of Comentario objects into scrolling rows: onCreateViewHolder inflates a row and
 * wraps its views in RecyclerViewHolderComentarios, onBindViewHolder fills those views from the
 * item at that position, and getItemCount bounds the positions the RecyclerView asks for.
 */
package com.priralor.app69.Comentarios.AdapterComentarios;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priralor.app69.Comentarios.Comentario;
import com.priralor.app69.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds each Comentario to one item_comentario row: user, date, comment and avatar.
 */
public class RecyclerViewAdapterComentarios extends RecyclerView.Adapter<RecyclerViewHolderComentarios> {

    private List<Comentario> comentarioList;

    public RecyclerViewAdapterComentarios(Context context, List<Comentario> models) {
        // Keeps its own shallow copy of the list, so adding to or clearing the caller's list
        // afterwards does not change the rows or the count.
        comentarioList = new ArrayList<>(models);
    }

    @Override
    public RecyclerViewHolderComentarios onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comentario, null);
        return new RecyclerViewHolderComentarios(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderComentarios holder, int position) {
        Comentario object = comentarioList.get(position);
        holder.usuario.setText(object.getUsuario());
        holder.fecha.setText(object.getFecha());
        holder.comentario.setText(object.getComentario());
        // Picasso loads the avatar URL asynchronously and places the image in this row's
        // ImageView.
        Picasso.with(holder.avatar.getContext()).load(object.getAvatar()).into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return comentarioList.size();
    }
}
