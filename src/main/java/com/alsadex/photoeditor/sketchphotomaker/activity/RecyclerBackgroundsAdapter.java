/*
 * Shows an array of drawable resource ids as a strip of square image views and reports taps to one
 * optional listener. onCreateViewHolder builds each view in code, and onBindViewHolder sets the
 * drawable for the row's position. Each FrameHolder installs its click listener once and looks up
 * the current position at tap time.
 */
package com.alsadex.photoeditor.sketchphotomaker.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/** The frame strip: one row a drawable; a tap reports the row's position and drawable. */
public class RecyclerBackgroundsAdapter extends RecyclerView.Adapter<RecyclerBackgroundsAdapter.FrameHolder> {

    public interface OnItemClickListener {
        void onImageClick(int pos, int resId);
    }

    public Context context;
    public int[] ids;
    public OnItemClickListener listener;

    public RecyclerBackgroundsAdapter(Context context, int[] ids) {
        this.context = context;
        this.ids = ids;
    }

    public void setListner(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is 64 dp in pixels: at density 2.0 each cell is 128 by 128 px, and the cast drops
        // any fraction.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new FrameHolder(imageView);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(ids[position]);
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }

    public class FrameHolder extends RecyclerView.ViewHolder {

        public FrameHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not bind time, so a recycled holder
                    // reports the row it now shows. A NO_POSITION during an adapter update drops
                    // the tap, and so does a missing listener.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onImageClick(position, ids[position]);
                    }
                }
            });
        }
    }
}
