/*
 * Runs the app's launch screen. It stores the screen size in the AppSettings object from
 * getInstance and sizes its views against a 720 by 1280 reference. It shows a home menu with
 * gallery, camera, saved, share, rate and more buttons plus two promoted-app tiles. Once storage
 * and camera permissions are held, it shows a timed loading dialog with an interstitial and runs
 * InitTask; when that task finishes, it completes content setup and carries out any gallery or
 * camera tap that had to wait, using the pendingStart and pendingGallery flags. AppListTask can
 * replace the two promoted apps with entries from a remote list, which loadRemoteContent then
 * shows.
 */
package com.garnobex.portaraiteffect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.linecorp.kuru.KuruEngine;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.provider.ContentProvider;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick tells the buttons apart by comparing the clicked view
 * with the bound fields.
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    ImageView icon1, icon2;
    TextView downloadTitle, name1, name2;
    LinearLayout galleryButton, cameraButton;
    LinearLayout savedButton, shareButton, rateButton, moreButton;
    ImageView galleryIcon, cameraIcon;
    ImageView savedIcon, shareIcon, rateIcon, moreIcon;
    TextView galleryText, cameraText;
    TextView savedText, shareText, rateText, moreText;
    LinearLayout app1Layout, app2Layout, linear2Layout;
    LinearLayout appFrame;
    ImageView startButton;
    FrameLayout adBar;
    TextView loadingText;

    FrameLayout topFrame;
    Dialog adDialog, exitDialog;

    /**
     * Set by the gallery and camera taps and read in InitTask.onPostExecute: pendingStart says a
     * navigation is waiting, and pendingGallery chooses the gallery picker over the camera screen.
     */
    boolean pendingStart = false, pendingGallery = false;

    /**
     * Shared settings object that carries the screen width and height used by every size
     * calculation below, the package name and the parsed payload.
     */
    AppSettings config = AppSettings.getInstance();
    /**
     * Requested and checked as one set: hasPermissions needs every entry granted, and
     * requestPermissions asks for all three at once.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    };
    tools.HttpRequester apiClient = new tools.HttpRequester();

    /**
     * Index 0 belongs to the first promoted tile and index 1 to the second in all three arrays;
     * onCreate fills defaults for the package names only, and AppListTask may overwrite all of
     * them.
     */
    String packageNames[] = new String[2];
    String logoUrls[] = new String[2];
    String appNames[] = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The metrics must be stored before bindViews runs, because every layout size and text
        // size there is derived from config.width and config.height.
        config.height = displaymetrics.heightPixels;
        config.width = displaymetrics.widthPixels;
        config.init();
        config.loadContent(getApplicationContext());
        config.setupAds(getApplicationContext());
        bindViews();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Built-in texts and icons for the two promoted tiles, shown until loadRemoteContent
        // replaces them.
        downloadTitle.setText("Download our lovely apps");
        name1.setText("Photo Lab\nPhoto Wonder Effect");
        name2.setText("3D Photo Lab Effect\n3D Camera");
        icon1.setImageResource(R.drawable.icon_color_smash);
        icon2.setImageResource(R.drawable.icon_3d_effect);
        packageNames[0] = "com.garnobex.photowonderLab";
        packageNames[1] = "com.garnobex.cameraeffect3d";
        config.packageName = getPackageName();
        // readAssetText opens whatever assetName holds at call time, so the name is set
        // immediately before the read.
        assetName = "bin.json";
        String text = readAssetText(getApplicationContext());
        // decryptPayload returns an empty string if decryption throws, so parseConfig receives
        // either the decrypted text or "".
        String writer = decryptPayload(text);
        config.payload = config.parseConfig(writer);

        // With permissions already held, the loading ad and initialisation start now; otherwise
        // onRequestPermissionsResult starts InitTask once all requested permissions are granted.
        if (hasPermissions(SplashActivity.this, PERMISSIONS)) {
            showLoadingAd();
            new InitTask().execute();
        } else requestPermissions(SplashActivity.this, PERMISSIONS);
        // Fetching the promoted-app list does not depend on permissions and runs whenever config
        // says it should.
        if (config.shouldFetchAppList(getApplicationContext()))
            new AppListTask().execute();
    }

    /**
     * Shows the non-cancelable loading dialog for at most six seconds; the timer dismisses it even
     * if no interstitial has loaded.
     */
    void showLoadingAd() {
        loadInterstitial(getApplicationContext());
        showNativeAdDialog();
        // Only onFinish matters here; the one-second tick interval is not used.
        new CountDownTimer(6000, 1000) {
            public void onTick(long l) {
            }

            public void onFinish() {
                dismissAdDialog();
            }
        }.start();
    }

    /**
     * Loads a Facebook Audience Network interstitial with the ID from resources; any exception
     * during setup is ignored, so the screen simply continues without the ad.
     */
    public void loadInterstitial(Context context) {
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(context, getResources().getString(R.string.fb_interstitial));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    try {
                        if (adDialog != null && adDialog.isShowing()) {
                            adDialog.dismiss();
                            interstitialAd.show();
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            interstitialAd.loadAd();
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up every view, applies the proportional layout, sets text sizes and registers this
     * activity as the click listener for all nine tappable views.
     */
    private void bindViews() {
        topFrame = (FrameLayout) findViewById(R.id.top_frame);
        appFrame = (LinearLayout) findViewById(R.id.app_frame);
        app1Layout = (LinearLayout) findViewById(R.id.app1);
        icon1 = (ImageView) findViewById(R.id.icon1);
        name1 = (TextView) findViewById(R.id.name1);
        app2Layout = (LinearLayout) findViewById(R.id.app2);
        icon2 = (ImageView) findViewById(R.id.icon2);
        name2 = (TextView) findViewById(R.id.name2);
        downloadTitle = (TextView) findViewById(R.id.download_title);
        galleryButton = (LinearLayout) findViewById(R.id.gallery_btn);
        galleryIcon = (ImageView) findViewById(R.id.gallery_icon);
        galleryText = (TextView) findViewById(R.id.gallery_text);
        cameraButton = (LinearLayout) findViewById(R.id.camera_btn);
        cameraIcon = (ImageView) findViewById(R.id.camera_icon);
        cameraText = (TextView) findViewById(R.id.camera_text);
        adBar = (FrameLayout) findViewById(R.id.adbar);
        linear2Layout = (LinearLayout) findViewById(R.id.linear2);
        savedButton = (LinearLayout) findViewById(R.id.saved_btn);
        savedIcon = (ImageView) findViewById(R.id.saved_icon);
        savedText = (TextView) findViewById(R.id.saved_text);
        shareButton = (LinearLayout) findViewById(R.id.share_btn);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
        shareText = (TextView) findViewById(R.id.share_text);
        rateButton = (LinearLayout) findViewById(R.id.rate_btn);
        rateIcon = (ImageView) findViewById(R.id.rate_icon);
        rateText = (TextView) findViewById(R.id.rate_text);
        moreButton = (LinearLayout) findViewById(R.id.more_btn);
        moreIcon = (ImageView) findViewById(R.id.more_icon);
        moreText = (TextView) findViewById(R.id.more_text);
        startButton = (ImageView) findViewById(R.id.start);
        applyLayoutParams();
        // Text sizes are in pixels scaled from the 720-wide reference; on a 1080-pixel-wide screen
        // 1080 * 25 / 720 gives 37 px, with integer division dropping the fraction.
        galleryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 25 / 720);
        cameraText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 25 / 720);
        savedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 25 / 720);
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 25 / 720);
        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 25 / 720);
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 25 / 720);

        downloadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 20 / 720);
        name1.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 30 / 720);
        name2.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 30 / 720);

        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        savedButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        app1Layout.setOnClickListener(this);
        app2Layout.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * Sizes views in pixels as fractions of the screen: horizontal sizes scale with width against
     * 720, vertical ones with height against 1280, and some heights follow from their widths to
     * keep an aspect ratio.
     */
    private void applyLayoutParams() {
        // Each of the four small bottom icons is a square one tenth of the screen width, for
        // example 108 px on a 1080-wide screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(config.width / 10, config.width / 10);
        params.bottomMargin = config.height * 5 / 1280;
        savedIcon.setLayoutParams(params);
        shareIcon.setLayoutParams(params);
        rateIcon.setLayoutParams(params);
        moreIcon.setLayoutParams(params);
        // The bottom bar height is a quarter of the width, for example 1080 / 4 = 270 px.
        int adbarHeight = config.width / 4;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adbarHeight);
        linear2Layout.setLayoutParams(params);
        // Top area height: 1920 * 267 / 1280 = 400 px on a 1920-tall screen, since 400.5
        // truncates.
        int topHeight = config.height * 267 / 1280;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topHeight);
        topFrame.setLayoutParams(params);

        int titleHeight = config.height * 70 / 1280;
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, titleHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        downloadTitle.setLayoutParams(titleParams);

        // Each promoted tile is half the width and keeps a 360:250 shape: 1080 * 360 / 720 = 540
        // wide, then 540 * 250 / 360 = 375 high.
        int appLayoutWidth = config.width * 360 / 720;
        int appLayoutHeight = appLayoutWidth * 250 / 360;
        params = new LinearLayout.LayoutParams(appLayoutWidth, appLayoutHeight, 1);
        params.rightMargin = config.width * 5 / 720;
        app1Layout.setLayoutParams(params);
        params = new LinearLayout.LayoutParams(appLayoutWidth, appLayoutHeight, 1);
        params.leftMargin = config.width * 5 / 720;
        app2Layout.setLayoutParams(params);

        // The tile icons use the screen height for both sides, so they stay square whatever the
        // aspect ratio.
        int iconWidth = config.height * 90 / 1280;
        params = new LinearLayout.LayoutParams(iconWidth, iconWidth);
        params.topMargin = config.height * 60 / 1280;
        icon1.setLayoutParams(params);
        icon2.setLayoutParams(params);

        // The start image keeps a 350:264 shape: 1080 * 350 / 720 = 525 wide and 525 * 264 / 350 =
        // 396 high.
        int startWidth = config.width * 350 / 720;
        int startHeight = startWidth * 264 / 350;
        params = new LinearLayout.LayoutParams(startWidth, startHeight);
        startButton.setLayoutParams(params);
        // The gallery and camera icons share one params object: 315 px squares on a 1080-wide
        // screen with 45 px side margins.
        int iconWidthHeight = config.width * 210 / 720;
        params = new LinearLayout.LayoutParams(iconWidthHeight, iconWidthHeight);
        params.bottomMargin = config.height * 5 / 1280;
        params.leftMargin = params.rightMargin = config.width * 30 / 720;
        galleryIcon.setLayoutParams(params);
        cameraIcon.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Gallery and camera record their intent first, so a tap made before permissions are
        // granted still navigates after InitTask finishes.
        if (v == galleryButton) {
            pendingStart = true;
            pendingGallery = true;
            if (hasPermissions(SplashActivity.this, PERMISSIONS)) {
                openGallery();
            } else requestPermissions(SplashActivity.this, PERMISSIONS);
        } else if (v == cameraButton) {
            pendingStart = true;
            pendingGallery = false;
            if (hasPermissions(SplashActivity.this, PERMISSIONS)) {
                openMainActivity();
            } else requestPermissions(SplashActivity.this, PERMISSIONS);
        } else if (v == savedButton) {
            Intent i = new Intent(getApplicationContext(), DownloadGrid.class);
            startActivity(i);
        } else if (v == shareButton) {
            // The share text links to this app's store page, built from the running package name.
            String sendText = "Hey, Wanna be an artist? This app will help you. You will get best photo effect from here:\nhttp://play.google.com/store/apps/details?id=" +
                    getPackageName();
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.TEXT", sendText);
            // createChooser is wrapped so that a device with no activity for the send intent shows
            // a toast instead of crashing.
            try {
                Intent i = Intent.createChooser(sendIntent, "Share App by...");
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "No Application can found", Toast.LENGTH_SHORT).show();
            }
        } else if (v == rateButton) {
            // Each store link first tries the market scheme and falls back to the web store page
            // when no activity handles market URIs.
            try {
                startActivity(
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(
                        new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("http://play.google.com/store/apps/details?id=" +
                                        getPackageName())));
            }

        } else if (v == moreButton) {
            try {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://search?q=pub:Sample Apps")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/search?q=pub:Sample%20Apps")));
            }
        } else if (v == app1Layout) {
            // The promoted tiles open the store page for packageNames, which holds either the
            // built-in defaults or the values from AppListTask.
            try {
                startActivity(
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + packageNames[0])));
            } catch (ActivityNotFoundException e) {
                startActivity(
                        new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("http://play.google.com/store/apps/details?id=" +
                                        packageNames[0])));
            }
        } else if (v == app2Layout) {
            try {
                startActivity(
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + packageNames[1])));
            } catch (ActivityNotFoundException e) {
                startActivity(
                        new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("http://play.google.com/store/apps/details?id=" +
                                        packageNames[1])));
            }
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), com.cyvotor.portra.MainActivity.class);
        startActivity(intent);
    }

    /**
     * Launches a JPEG picker only when external storage reports MEDIA_MOUNTED; otherwise the tap
     * does nothing. Request code 200 ties the result to onActivityResult.
     */
    private void openGallery() {
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED) &&
                !Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_CHECKING)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.GET_CONTENT");
            intent.setType("image/jpeg");
            startActivityForResult(intent, 200);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from openGallery is handled; the chosen image URI is passed to
        // SecondScreen as intent data, with the transition animation turned off.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getApplicationContext(), SecondScreen.class);
            intent.setData(data.getData());
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial ends the handling, so InitTask runs only when every result is a grant.
        // The request code is not checked.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) return;
        }
        new InitTask().execute();
    }

    /**
     * Uses the support library with request code 0; results arrive in onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    public static boolean hasPermissions(Activity context, String[] permissions) {
        // Returns false at the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    // Decrypts text read from an asset with the app key.
    public String decryptPayload(String str) {
        String out = "";
        try {
            out = tools.Decryptor.decrypt("YourSecKey", str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Shared by every asset read; onCreate, AppListTask and loadRemoteContent each set it just
     * before calling readAssetText.
     */
    public String assetName;

    /**
     * Reads the asset named by assetName into a buffer sized by available() and decodes it as
     * UTF-8; an IOException is printed and yields an empty string.
     */
    public String readAssetText(Context context) {
        try {
            InputStream is = context.getAssets().open(assetName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Runs on the main thread from AppListTask.onPostExecute after the list has loaded: it sets
     * both names and loads both logos with Picasso from a base URL read from array2.json plus each
     * logo path.
     */
    void loadRemoteContent() {
        try {
            name1.setText(appNames[0]);
            name2.setText(appNames[1]);
            assetName = "array2.json";
            String base = decryptPayload(readAssetText(getApplicationContext()));
            // The placeholders are the built-in icons, so a failed load leaves the default image
            // in place; both callbacks are empty.
            Picasso.with(getApplicationContext()).load(base + logoUrls[0]).placeholder(R.drawable.icon_color_smash).into(icon1, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
            Picasso.with(getApplicationContext()).load(base + logoUrls[1]).placeholder(R.drawable.icon_3d_effect).into(icon2, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Runs KuruEngine.initAssets off the main thread, then does content setup and any pending navigation on
     * the main thread.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {
        private long startTime = 0L;

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Asset setup runs on the background thread; the remaining steps touch views and start
            // activities, so they stay in onPostExecute on the main thread.
            KuruEngine.initAssets(SplashActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Built-in contents are unpacked from the app assets only until the flag is recorded;
            // the flag is saved only after a successful unzip, so a failed unzip is tried again on
            // the next run.
            if (!PreferenceManager.isBuiltInContents(getApplicationContext())) {
                boolean ok = ContentProvider.getInstance(getApplicationContext()).unzipBuiltIn(getApplicationContext().getAssets());
                if (ok)
                    PreferenceManager.setBuiltInContents(getApplicationContext(), ok);

            }
            // Completes a gallery or camera tap that was waiting for permissions; on a normal
            // launch pendingStart is false and nothing opens.
            if (pendingStart) {
                if (pendingGallery) {
                    openGallery();
                } else {
                    openMainActivity();
                }
            }
        }
    }

    /**
     * Posts the app's package name to a URL read from array1.json and takes the first two entries
     * of the response's data array as the promoted apps.
     */
    private class AppListTask extends AsyncTask<String, Void, String> {
        boolean loaded = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                List<NameValuePair> keypairs = new ArrayList<>();
                keypairs.add(new BasicNameValuePair("app", getPackageName()));
                assetName = "array1.json";
                String base = decryptPayload(readAssetText(getApplicationContext()));
                // The response is expected to look like
                // {"data":[{"name":..,"package":..,"logo":..},{...}]}; the contains check is only
                // a substring test before parsing.
                String result = apiClient.request(base, "POST", keypairs);
                if (result.contains("data")) {
                    appNames[0] = new JSONObject(result).getJSONArray("data").getJSONObject(0).getString("name");
                    packageNames[0] = new JSONObject(result).getJSONArray("data").getJSONObject(0).getString("package");
                    logoUrls[0] = new JSONObject(result).getJSONArray("data").getJSONObject(0).getString("logo");
                    appNames[1] = new JSONObject(result).getJSONArray("data").getJSONObject(1).getString("name");
                    packageNames[1] = new JSONObject(result).getJSONArray("data").getJSONObject(1).getString("package");
                    logoUrls[1] = new JSONObject(result).getJSONArray("data").getJSONObject(1).getString("logo");
                    // loaded becomes true only after all six values have been read; a missing key
                    // or fewer than two entries throws first, so the UI is not updated.
                    loaded = true;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The return value is always null, so only the loaded flag decides whether the tiles
            // are refreshed.
            if (loaded) loadRemoteContent();
        }
    }

    /**
     * Builds the exit dialog once and reuses it, so sizes and listeners are set only on the first
     * call; later calls just show it when it is hidden.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.Theme_Transparent);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.exit);
            exitDialog.setCancelable(true);
            LinearLayout mainLinear = (LinearLayout) exitDialog.findViewById(R.id.main_linear);
            TextView title = (TextView) exitDialog.findViewById(R.id.title);
            TextView desc = (TextView) exitDialog.findViewById(R.id.desc);
            LinearLayout buttonLinear = (LinearLayout) exitDialog.findViewById(R.id.button_linear);
            TextView button1Text = (TextView) exitDialog.findViewById(R.id.exit);
            TextView button3Text = (TextView) exitDialog.findViewById(R.id.rate);
            TextView button2Text = (TextView) exitDialog.findViewById(R.id.later);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 45 / 720);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 35 / 720);
            button1Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 33 / 720);
            button3Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 33 / 720);
            button2Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 33 / 720);
            // Title height is 1920 * 100 / 1280 = 150 px on a 1920-tall screen, with a 22 px
            // bottom margin from 1920 * 15 / 1280.
            int iconWH = config.height * 100 / 1280;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconWH);
            params.bottomMargin = config.height * 15 / 1280;
            title.setLayoutParams(params);
            params = new LinearLayout.LayoutParams(config.width * 670 / 720, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = config.height * 15 / 1280;
            params.topMargin = config.height * 55 / 1280;
            buttonLinear.setLayoutParams(params);
            // Weight 1 on each button lets them share the button row equally; the rate button gets
            // its own params because it adds side margins.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            button1Text.setLayoutParams(params);
            button2Text.setLayoutParams(params);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = params.rightMargin = config.width * 20 / 720;
            button3Text.setLayoutParams(params);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            flp.leftMargin = flp.rightMargin = config.width * 10 / 720;
            mainLinear.setLayoutParams(flp);
            desc.setPadding(config.width * 7 / 720, 0, config.width * 7 / 720, 0);


            // The exit button closes the dialog before finishing, so the dialog window is not left
            // attached to the finished activity.
            button1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog != null && exitDialog.isShowing()) exitDialog.dismiss();
                    finish();
                }
            });

            // Rate dismisses the dialog, then opens the store page with the same market-then-web
            // fallback as the rate button.
            button3Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog != null && exitDialog.isShowing()) exitDialog.dismiss();
                    try {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(goToMarket);
                    }
                }
            });
            button2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitDialog != null && exitDialog.isShowing()) exitDialog.dismiss();
                }
            });
        }
        // Showing only when hidden prevents repeated back presses from stacking show calls.
        if (exitDialog != null && !exitDialog.isShowing()) exitDialog.show();
    }

    /**
     * Builds the loading dialog once and keeps loadingText bound to its label. The dialog cannot
     * be cancelled by the user, so only dismissAdDialog or a loaded interstitial closes it.
     */
    private void showNativeAdDialog() {
        if (adDialog == null) {
            adDialog = new Dialog(this, R.style.Theme_Transparent);
            adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            adDialog.setContentView(R.layout.native_dialog);
            adDialog.setCancelable(false);
            LinearLayout mainLinear = (LinearLayout) adDialog.findViewById(R.id.main_linear);
            LinearLayout loaderLinear = (LinearLayout) adDialog.findViewById(R.id.loader_linear);
            loadingText = (TextView) adDialog.findViewById(R.id.desc);
            ProgressBar progressBar = (ProgressBar) adDialog.findViewById(R.id.progressBar1);
            loadingText.setText("Showing Ads...");
            loaderLinear.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mainLinear.setLayoutParams(flp);

            // The progress spinner is a square scaled from height, 1920 * 80 / 1280 = 120 px,
            // inside a bar of 1920 * 100 / 1280 = 150 px.
            int pbTile = config.height * 80 / 1280;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pbTile, pbTile);
            params.rightMargin = config.width * 15 / 720;
            progressBar.setLayoutParams(params);
            int barHeight = config.height * 100 / 1280;
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight);
            loaderLinear.setLayoutParams(params);
            loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.width * 40 / 720);
        }
        try {
            // show is guarded so that an exception from showing the dialog is printed instead of
            // crashing the launch.
            if (adDialog != null && !adDialog.isShowing()) adDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the six-second timer; the dialog may already be closed by onAdLoaded, hence the
     * isShowing check, and exceptions from dismissing are ignored.
     */
    private void dismissAdDialog() {
        try {
            if (adDialog != null && adDialog.isShowing()) adDialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
