/*
 * Builds appData.imagePaths from the entries of the appData.folderName folder under the public
 * Pictures directory, shows them as a thumbnail grid, and lets the user open one in
 * DownloadImageActivity or delete it after a confirmation dialog. onCreate sets up the views, then
 * the handler, then the banners, and only then loads the list, so the adapter reads a freshly
 * rebuilt list. loadImages, the static handler's message 1 and the delete dialog's confirm button
 * each redraw from that list and swap between the grid and noDataText when it empties or fills.
 * Finger lifts on the grid pass through advanceCounter, and the back paths call appData.showAd.
 */
package com.garnobex.portaraiteffect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;

public class DownloadGrid extends Activity implements View.OnClickListener {
    /**
     * Every size on this screen, the path list, the folder name and the ad counter are read from
     * or written to this object.
     */
    AppSettings appData = AppSettings.getInstance();

    FrameLayout topFrame, startFrame, adFrame;
    ImageView backButton;
    GridView gridView;
    /**
     * Stays null when the list was empty at load; the handler and the delete path create and
     * attach it on the first redraw that finds entries.
     */
    GridAdapter gridAdapter;
    TextView titleText, noDataText, saveButton;
    /**
     * Static, so it can be reached without a reference to the activity. Each onCreate replaces it
     * with a handler tied to the newest instance, and onDestroy clears it.
     */
    public static Handler handler = null;
    /**
     * Built lazily on the first delete tap and then reused; saveButton lives inside it.
     */
    Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_grid);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initViews must run first, because initHandler hides adFrame and loadFacebookAd adds to
        // startFrame, both found there.
        initViews();
        initHandler();
        loadFacebookAd();
        // startFrame is the container that receives the banner created in loadFacebookAd.
        startFrame.setVisibility(View.VISIBLE);
        loadImages();
        appData.showAd(getApplicationContext(), true);
    }

    private void initViews() {
        topFrame = (FrameLayout) findViewById(R.id.top_frame);
        backButton = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.top_text);
        noDataText = (TextView) findViewById(R.id.no_data);
        adFrame = (FrameLayout) findViewById(R.id.ad_bar);
        gridView = (GridView) findViewById(R.id.gridView);
        startFrame = (FrameLayout) findViewById(R.id.start_frame);

        applyLayoutSizes();
        // Text is scaled from a 720 px wide reference: on a 1080 px wide screen 1080 * 45 / 720
        // gives 67 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenWidth * 45 / 720);
        noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenWidth * 45 / 720);
        backButton.setOnClickListener(this);

        // Returning false leaves the event to the grid, so scrolling and cell taps still work
        // while each finger lift also counts toward the next ad.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    advanceCounter();
                }
                return false;
            }
        });
    }

    private void applyLayoutSizes() {
        // Heights scale from a 1280 px tall reference: a 1920 px screen gives a 150 px top bar and
        // a 120 px back button.
        int top_frame_height = appData.screenHeight * 100 / 1280;
        LinearLayout.LayoutParams linear1_param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, top_frame_height);
        topFrame.setLayoutParams(linear1_param);

        int back_button_size = appData.screenHeight * 80 / 1280;
        FrameLayout.LayoutParams frame_param = new FrameLayout.LayoutParams(back_button_size, back_button_size, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        backButton.setLayoutParams(frame_param);

        gridView.setVerticalSpacing(appData.screenHeight * 20 / 1280);
    }

    private void loadImages() {
        // Cleared first so a second onCreate rebuilds the list instead of appending the same paths
        // again.
        appData.imagePaths.clear();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + appData.folderName);
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, which the null check treats like an empty
            // folder.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].getAbsolutePath();
                    // Every entry is added with no check on type or extension, so a subfolder in
                    // that folder also becomes a cell.
                    appData.imagePaths.add(path);
                }
            }
        }

        if (appData.imagePaths.size() > 0) {
            // The grid shows the paths in reverse of the listing order; with a listing of a, b, c,
            // cell 0 is c, and that same index is what the pager receives.
            Collections.reverse(appData.imagePaths);
            gridAdapter = new GridAdapter();
            gridView.setAdapter(gridAdapter);
            gridView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    private void loadFacebookAd() {
        try {
            // Any exception while building or loading the banner is printed and ignored, so the
            // screen still opens without it.
            AdView adView = new AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
            startFrame.addView(adView);
            adView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Count and paths come straight from appData.imagePaths, so any change to that list needs
     * notifyDataSetChanged before the grid draws again; getItem and getItemId simply echo the
     * position.
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return appData.imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder current;
            // Sizing and lookups happen only when a cell is inflated; a recycled cell brings its
            // holder back through the tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.image_list_item, parent, false);
                current = new ViewHolder();
                current.frame = (FrameLayout) view.findViewById(R.id.main_frame);
                current.image = (ImageView) view.findViewById(R.id.image);
                current.progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
                current.deleteButton = (ImageView) view.findViewById(R.id.delete);
                current.deleteButton.setVisibility(View.VISIBLE);

                // On a 1080 px wide screen a cell is (int) (1080 / 2.2) = 490 px wide and 490 * 5
                // / 4 = 612 px tall, with a 90 px spinner and a 90 px delete button.
                int width = (int) (appData.screenWidth / 2.2);
                int height = width * 5 / 4;
                FrameLayout.LayoutParams frame_param = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                current.frame.setLayoutParams(frame_param);

                FrameLayout.LayoutParams img_param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
                // The 4 px-per-1280 margin leaves a band of the frame's background colour visible
                // around each thumbnail.
                img_param.topMargin = appData.screenHeight * 4 / 1280;
                img_param.bottomMargin = appData.screenHeight * 4 / 1280;
                img_param.leftMargin = appData.screenHeight * 4 / 1280;
                img_param.rightMargin = appData.screenHeight * 4 / 1280;

                current.image.setLayoutParams(img_param);
                int spinnerSize = appData.screenWidth / 12;
                FrameLayout.LayoutParams pro_param = new FrameLayout.LayoutParams(spinnerSize, spinnerSize, Gravity.CENTER);
                current.progressBar.setLayoutParams(pro_param);
                int del_size = appData.screenWidth * 60 / 720;
                FrameLayout.LayoutParams del_param = new FrameLayout.LayoutParams(del_size, del_size, Gravity.RIGHT | Gravity.BOTTOM);
                current.deleteButton.setLayoutParams(del_param);
                current.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                current.frame.setBackgroundColor(getResources().getColor(R.color.color_top));
                view.setTag(current);
            } else {
                current = (ViewHolder) view.getTag();
            }
            // The callbacks hide the spinner on success and show it on error. They act on the
            // holder captured for this bind; a cell bound again before it has a size drops its
            // earlier load, whose callback Picasso would otherwise lose.
            Picasso.with(getApplicationContext()).cancelRequest(current.image);
            Picasso.with(getApplicationContext()).load(new File(appData.imagePaths.get(position))).fit().centerCrop().into(current.image, new Callback() {
                @Override
                public void onSuccess() {
                    current.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    current.progressBar.setVisibility(View.VISIBLE);
                }
            });

            // Both listeners are set again on every bind, because a recycled cell must act on its
            // new position, not on the one it was first created for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DownloadGrid.this, DownloadImageActivity.class);
                    // INDEX is the position in appData.imagePaths, which DownloadImageActivity
                    // reads as its starting page.
                    intent.putExtra("INDEX", position);
                    startActivity(intent);
                }
            });
            current.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete dialog receives the position so its confirm button removes that
                    // entry from the list and from disk.
                    showDeleteDialog(position);
                }
            });
            return view;
        }

        class ViewHolder {
            FrameLayout frame;
            ImageView image, deleteButton;
            ProgressBar progressBar;
        }
    }

    /**
     * The handler must be assigned before loadGoogleAd runs, since that call hands the current
     * field value to AdLoadListener.
     */
    private void initHandler() {
        // The AdMob slot stays hidden until message 123 arrives.
        adFrame.setVisibility(View.GONE);
        handler = new Handler(new Handler.Callback() {

            // 123: banner loaded, 1: image list changed
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 123) {
                    adFrame.setVisibility(View.VISIBLE);
                }
                // Message 1 repeats the delete path's redraw: attach an adapter if none exists
                // yet, otherwise notify the existing one, then pick grid or empty text by list
                // size.
                if (msg.what == 1) {
                    if (appData.imagePaths.size() > 0) {
                        if (gridAdapter == null) {
                            gridAdapter = new GridAdapter();
                            gridView.setAdapter(gridAdapter);
                        } else
                            gridAdapter.notifyDataSetChanged();
                        gridView.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    } else {
                        gridView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });

        loadGoogleAd(adFrame);
    }

    // load Admob ad
    private void loadGoogleAd(final FrameLayout layout) {
        final com.google.android.gms.ads.AdView admobAd = new com.google.android.gms.ads.AdView(this);
        admobAd.setAdUnitId(getResources().getString(R.string.google_banner));
        admobAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        admobAd.setAdListener(new AdLoadListener(this, handler));
        FrameLayout.LayoutParams frame_param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        layout.addView(admobAd, frame_param);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobAd.loadAd(adRequest);
    }

    /**
     * With adInterval 3, taps raise the counter to 1, 2, 3 without effect and the fourth reaches
     * 4, resets it to 0 and calls showAd, so an ad comes on every (adInterval + 1)-th count.
     */
    private void advanceCounter() {
        appData.adCounter++;
        if (appData.adCounter > appData.adInterval) {
            appData.adCounter = 0;
            appData.showAd(getApplicationContext(), false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // showAd is called before finish, while this activity is still the one in front.
            appData.showAd(getApplicationContext(), true);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity first, so here showAd runs after the screen
        // has begun closing.
        appData.showAd(getApplicationContext(), true);
    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    private void showDeleteDialog(final int position) {
        // Only the first call builds the dialog and sets its sizes and cancel action; later calls
        // reuse it.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, R.style.Theme_Transparent);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.delete);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);

            LinearLayout linearLayout = (LinearLayout) deleteDialog.findViewById(R.id.main_linear);
            TextView head = (TextView) deleteDialog.findViewById(R.id.header);
            LinearLayout bottom = (LinearLayout) deleteDialog.findViewById(R.id.bottom_linear);
            TextView cancel = (TextView) deleteDialog.findViewById(R.id.cancel_btn);
            // Kept as a field because the confirm listener is replaced on every call, including
            // the calls that skip this block.
            saveButton = (TextView) deleteDialog.findViewById(R.id.save_btn);

            head.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenWidth * 32 / 720);
            cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenWidth * 30 / 720);
            saveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, appData.screenWidth * 30 / 720);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.bottomMargin = appData.screenHeight * 25 / 1280;
            params.topMargin = appData.screenHeight * 20 / 1280;
            params.leftMargin = params.rightMargin = appData.screenWidth * 20 / 720;
            head.setLayoutParams(params);
            // h is shared by the button row height and by both buttons, so the buttons fill the
            // row's height.
            int h = appData.screenHeight * 80 / 1280;
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
            params.bottomMargin = appData.screenHeight * 7 / 1280;
            bottom.setLayoutParams(params);

            int w = appData.screenWidth * 150 / 720;
            params = new LinearLayout.LayoutParams(w, h);
            params.leftMargin = params.rightMargin = appData.screenWidth * 7 / 720;
            cancel.setLayoutParams(params);
            // Cancel and confirm share one params object and so get identical size and margins.
            saveButton.setLayoutParams(params);

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            params1.leftMargin = params1.rightMargin = appData.screenWidth * 40 / 720;
            linearLayout.setLayoutParams(params1);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null && deleteDialog.isShowing())
                        deleteDialog.dismiss();
                }
            });
        }
        // Replaced on each call so the confirm action captures the position of the cell just
        // tapped.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    File file = new File(appData.imagePaths.get(position));
                    // The path is removed from the list only after the file is really deleted; if
                    // deletion fails, the list and grid stay as they are and the dialog still
                    // closes.
                    if (file.exists()) {
                        if (file.delete()) {
                            // Removing by index shifts later entries down, and
                            // notifyDataSetChanged rebinds cells so their captured positions match
                            // again.
                            appData.imagePaths.remove(position);
                            if (appData.imagePaths.size() > 0) {
                                if (gridAdapter == null) {
                                    gridAdapter = new GridAdapter();
                                    gridView.setAdapter(gridAdapter);
                                } else
                                    gridAdapter.notifyDataSetChanged();
                                gridView.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                            } else {
                                gridView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The media broadcast is sent whether or not the deletion succeeded, and its
                    // own failure is only printed.
                    try {
                        // From KitKat on, only the one file's path is announced to the media
                        // scanner; older versions get a mounted broadcast for the whole Pictures
                        // directory.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED, Uri
                                    .parse("file://"
                                            + Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes after every confirm tap, including when an exception was
                // caught above.
                if (deleteDialog != null && deleteDialog.isShowing())
                    deleteDialog.dismiss();
            }
        });

        // show is skipped while the dialog is already on screen.
        if (deleteDialog != null && !deleteDialog.isShowing())
            deleteDialog.show();
    }
}
