/*
 * Base adapter whose holders send clicks and long clicks on the whole row to one EventListener
 * stored on the adapter. A holder keeps no reference to its adapter. At event time it reaches the
 * adapter through the item view's parent RecyclerView and reads the listener there.
 */
package com.cyvotor.portra.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerEventViewAdapter<T extends RecyclerEventViewAdapter.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * Null until setEventListener is called; events are then ignored.
     */
    protected EventListener mEventListener;

    public interface EventListener {
        boolean onLongClick(View v, int position);

        boolean onClick(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ViewHolder(View v) {
            super(v);
            // The whole item view is the click target, so subclasses that override onClick must
            // call super to keep the listener dispatch.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            EventListener listener = getEventListener();
            if (listener != null) {
                listener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            EventListener listener = getEventListener();
            // The long click counts as consumed only when a listener exists and returns true.
            return listener != null && listener.onLongClick(v, getAdapterPosition());
        }

        private EventListener getEventListener() {
            // The item view must be attached directly to a RecyclerView whose adapter is a
            // RecyclerEventViewAdapter when the event fires, or the casts fail.
            RecyclerView parent = (RecyclerView) itemView.getParent();
            RecyclerEventViewAdapter adapter = (RecyclerEventViewAdapter) parent.getAdapter();
            return adapter.mEventListener;
        }
    }

    public void setEventListener(EventListener listener) {
        this.mEventListener = listener;
    }
}
