/*
 * Supplies the ImageViews for an ImageSwitcher and loads frame images from the assets folder
 * "Frames" into the view it is showing, using Picasso. The constructor lists that folder once and
 * fills two lists index by index: asset URIs for loading and raw file names for labels. After that
 * it installs this object as the switcher's factory and sets fade animations. setFrameImage
 * records the chosen index and loads that path, and getFrameName and getFrameCount read the same
 * indexes.
 */
package com.cyvotor.portra.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.garnobex.portaraiteffect.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FrameAdapter implements ViewSwitcher.ViewFactory {
    private List<String> mFramePathList;
    private List<String> mFrameNameList;
    private ImageSwitcher mSwitcherView;
    private Context mContext;
    /**
     * Index last passed to setFrameImage. It stays 0 until the first call, even when no frames
     * exist.
     */
    private int mSelectedFrameIndex = 0;

    public FrameAdapter(Context context, ImageSwitcher imageSwitcher) {
        mContext = context;
        // Must be created before loadFrames runs, because loadFrames adds each name to it.
        mFrameNameList = new ArrayList<>();
        mFramePathList = loadFrames(context.getAssets());
        mSwitcherView = imageSwitcher;
        // setFactory makes the switcher call makeView for its children, so this must come after
        // the context is stored.
        mSwitcherView.setFactory(this);

        Animation outTop2Bottom = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        Animation inTop2Bottom = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

        mSwitcherView.setOutAnimation(outTop2Bottom);
        mSwitcherView.setInAnimation(inTop2Bottom);
    }

    private List<String> loadFrames(AssetManager assetManager) {
        List<String> items = new ArrayList<>();

        try {
            // If listing throws, the exception is only printed and the frames gathered so far are
            // kept.
            String[] list = assetManager.list("Frames");
            for (String name : list) {
                items.add(String.format("file:///android_asset/Frames/%s", name));
                mFrameNameList.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public String getFrameName(int position) {
        return prefixCutFrameName(mFrameNameList.get(position));
    }

    private String prefixCutFrameName(String name) {
        // Removes the numeric prefix and the extension: "01_Gold.png" becomes "Gold".
        return name.replaceAll("^[\\d]+_", "")
                .replaceAll(".png$", "");
    }

    public void setFrameImage(int position) {
        mSelectedFrameIndex = position;
        // Loads into the child already shown rather than the next one, and no showNext is called,
        // so the switcher keeps the same displayed child.
        Picasso.with(mContext)
                .load(mFramePathList.get(mSelectedFrameIndex))
                .into((ImageView) mSwitcherView.getCurrentView());
    }

    public int getSelectedFrameIndex() {
        return mSelectedFrameIndex;
    }

    public int getFrameCount() {
        return mFramePathList.size();
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(mContext);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        return view;
    }
}
