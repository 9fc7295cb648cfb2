/*
 * Binds the filter list that SplashActivity holds to RecyclerView rows and colors the text of the
 * selected row. mSelectedPosition is static, so every ContentAdapter and every ItemViewHolder
 * shares it. A row click writes it through ItemViewHolder, and each bind reads it to choose the
 * highlight or normal color.
 */
package com.cyvotor.portra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnobex.portaraiteffect.R;
import com.linecorp.kuru.service.KuruContentView;
import com.cyvotor.portra.SplashActivity;
import com.cyvotor.portra.model.ContentBase;

import java.util.List;

public class ContentAdapter extends RecyclerEventViewAdapter<ItemViewHolder> {
    /**
     * -1 means no row is selected: no bound position equals it, so every row gets the normal
     * color.
     */
    public static int mSelectedPosition = -1;
    private List<ContentBase> mFilterList;
    private Context mContext;

    public ContentAdapter(Context context, KuruContentView kuruContentView) {
        mContext = context;
        // Holds the same List reference as SplashActivity.filterList, so changes made there show
        // here once the adapter is notified.
        mFilterList = SplashActivity.filterList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_content_item, parent, false);
        return new ItemViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.setViewData(mFilterList.get(position));

        // The color is set on every bind because a recycled holder keeps whatever color its
        // previous row had.
        if (position == mSelectedPosition) {
            holder.getFilterTextView().setTextColor(Color.parseColor(ItemViewHolder.TEXT_HIGHLIGHT_COLOR));
        } else {
            holder.getFilterTextView().setTextColor(Color.parseColor(ItemViewHolder.TEXT_NORMAL_COLOR));
        }
    }

    public String getFilterName(int position) {
        // Returns the stripped name, while the row text set in setViewData uses the raw getName().
        return prefixCutName(mFilterList.get(position).getName());
    }

    public ContentBase getFilterContent(int position) {
        return mFilterList.get(position);
    }

    public int getSelectionPosition() {
        return mSelectedPosition;
    }

    public void setSelectionPosition(int position) {
        mSelectedPosition = position;
    }
    private String prefixCutName(String name){
        // Strips a leading run of digits plus one underscore: "03_Glow" becomes "Glow", and
        // "Glow_3" is unchanged.
        return name.replaceAll("^[\\d]+_", "");
    }

    @Override
    public int getItemCount() {
        return mFilterList.size();
    }
}
