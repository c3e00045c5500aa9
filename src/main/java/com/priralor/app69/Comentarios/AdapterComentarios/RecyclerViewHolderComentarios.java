/*
 * Holds direct references to the four views of one comment row, looked up once when the row is
 * created so that each bind only sets their contents.
 */
package com.priralor.app69.Comentarios.AdapterComentarios;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralor.app69.R;

public class RecyclerViewHolderComentarios extends RecyclerView.ViewHolder {
    public TextView usuario;
    public TextView fecha;
    public TextView comentario;
    public ImageView avatar;

    /**
     * findViewById returns null for an id absent from item_comentario, so each of these ids must
     * exist in that layout.
     */
    public RecyclerViewHolderComentarios(View itemView) {
        super(itemView);
        usuario = (TextView) itemView.findViewById(R.id.usuario);
        fecha = (TextView) itemView.findViewById(R.id.fecha);
        comentario = (TextView) itemView.findViewById(R.id.comentario);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
    }
}
