/*
 * Holds one filter row's subviews, fills them from a ContentBase and switches the visibility of
 * the download and new-item views. A click first goes through the base holder to the adapter's
 * EventListener. It then writes the row's position into the static
 * ContentAdapter.mSelectedPosition and highlights this row. There are three download states:
 * downloadViewShow shows progress only, downloadViewHide hides both views, and downloadViewCancel
 * shows the download icon only.
 */
package com.cyvotor.portra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnobex.portaraiteffect.R;
import com.cyvotor.portra.model.ContentBase;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ItemViewHolder extends RecyclerEventViewAdapter.ViewHolder {
    /**
     * Hex RGB strings, parsed with Color.parseColor each time they are applied.
     */
    public static final String TEXT_HIGHLIGHT_COLOR = "#404248";
    public static final String TEXT_NORMAL_COLOR = "#c9c9c9";

    private Context mContext;
    private TextView mFilterTextView;
    private ImageView mThumbnailImageView;
    private ImageView mDownloadImageView;
    private ProgressBar mDownloadProgressBar;
    private ImageView mNewIconImageView;

    /**
     * The views are looked up by id once per holder, so the inflated layout must contain all five
     * ids.
     */
    public ItemViewHolder(Context context, View v) {
        super(v);
        mContext = context;
        mThumbnailImageView = (ImageView) v.findViewById(R.id.thumbnail);
        mFilterTextView = (TextView) v.findViewById(R.id.filterTextView);
        mDownloadImageView = (ImageView) v.findViewById(R.id.downloadImageView);
        mDownloadProgressBar = (ProgressBar) v.findViewById(R.id.downloadProgressBar);
        mNewIconImageView = (ImageView) v.findViewById(R.id.newIconView);
    }

    public void setViewData(ContentBase data) {
        // The thumbnail is read from a local file path, not from a URL.
        Picasso.with(mContext).load(new File(data.getThumbnailPath())).into(mThumbnailImageView);
        mFilterTextView.setText(data.getName());
        // The badge uses GONE rather than INVISIBLE, so it takes no layout space when the content
        // is not new.
        if (data.isNew(mContext)) {
            mNewIconImageView.setVisibility(View.VISIBLE);
        } else {
            mNewIconImageView.setVisibility(View.GONE);
        }

        // Every bind resets both download views to hidden, so a recycled row does not keep another
        // row's progress state.
        downloadViewHide();
    }

    public TextView getFilterTextView() {
        return mFilterTextView;
    }

    public ImageView getDownloadImageView() {
        return mDownloadImageView;
    }

    public ProgressBar getDownloadProgressBar() {
        return mDownloadProgressBar;
    }

    public ImageView getNewIconImageView() {
        return mNewIconImageView;
    }

    public void downloadViewShow() {
        mDownloadProgressBar.setVisibility(View.VISIBLE);
        mDownloadImageView.setVisibility(View.INVISIBLE);
    }

    public void downloadViewHide() {
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
        mDownloadImageView.setVisibility(View.INVISIBLE);
    }

    public void downloadViewCancel() {
        mDownloadProgressBar.setVisibility(View.INVISIBLE);
        mDownloadImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the static selection changes, so while it runs
        // getSelectionPosition still returns the previous row.
        super.onClick(v);
        // If the holder has no adapter position, getAdapterPosition gives NO_POSITION (-1), and
        // the next bind then highlights no row.
        selectionPosition(getAdapterPosition());
    }

    /**
     * Only this row's text color and selected state change; the previously highlighted row changes
     * through deSelection or through a rebind in ContentAdapter.
     */
    public void selectionPosition(int position) {
        ContentAdapter.mSelectedPosition = position;
        mFilterTextView.setTextColor(Color.parseColor(TEXT_HIGHLIGHT_COLOR));
        itemView.setSelected(true);
    }

    public void deSelection() {
        mFilterTextView.setTextColor(Color.parseColor(TEXT_NORMAL_COLOR));
        itemView.setSelected(false);
    }
}
