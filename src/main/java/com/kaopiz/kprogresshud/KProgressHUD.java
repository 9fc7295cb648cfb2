package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Builder for the HUD. Setters return this so calls chain, and the dialog reads these settings
 * when it is first created.
 */
public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE;
    }


    private Context e;
    private float b_3;
    private a_2 a;
    private int c_3;
    private float d_3;
    private int f_2;
    private boolean h_2;
    private int i;
    private boolean k;


    // Creates a HUD for the given context
    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }



    /**
     * Defaults are no dimming, the spin style and no show delay: i is 0, so a() shows at once.
     */
    public KProgressHUD(Context context) {
        this.e = context;
        this.a = new a_2(context);
        this.b_3 = 0.0f;
        this.c_3 =  context.getResources().getColor(R.color.kprogresshud_default_color);
        this.f_2 = 1;
        this.d_3 = 10;
        this.h_2 = true;
        this.i = 0;
        this.k = false;
        // Called last because it hands the view to the dialog, which must already exist.
        setStyle(Style.SPIN_INDETERMINATE);
    }

    // Sets the progress view shown for the given style
    public KProgressHUD setStyle(Style style) {
        View view = null;
        switch (style) {
            case SPIN_INDETERMINATE:
                view = new i(e);
                break;
            case PIE_DETERMINATE:
                view = new g(e);
                break;
            case ANNULAR_DETERMINATE:
                view = new com.kaopiz.kprogresshud.a_2(e);
                break;
            case BAR_DETERMINATE:
                view = new com.kaopiz.kprogresshud.b(e);
                break;
        }
        // Until the dialog is created the view is only stored; onCreate adds it to the container.
        a.a(view);
        return this;
    }

    // Sets the dim amount behind the HUD; values outside [0, 1] are ignored
    public KProgressHUD a(float dimAmount) {
        if (dimAmount >= 0 && dimAmount <= 1) {
            this.b_3 = dimAmount;
        }
        return this;
    }

    /**
     * Specify animation speed
     * @param speed
     * @return
     */
    public KProgressHUD a(int speed) {
        // Applied only when the dialog is created, and only if the progress view is an e.
        this.f_2 = speed;
        return this;
    }

    // Shows the HUD, optionally after a delay
    public KProgressHUD a() {
        // Calling this while already showing does nothing.
        if (!b()) {
            // Clearing the cancel flag lets a delayed show run again after an earlier c().
            k = false;
            if (i == 0) {
                a.show();
            } else {
                j = new Handler();
                j.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // k is set by c(), so a delayed show that fires after dismissal does
                        // nothing.
                        if (a != null && !k) {
                            a.show();
                        }
                    }
                }, i);
            }
        }
        return this;
    }

    // Whether the HUD is currently showing
    public boolean b() {
        return (a != null) && a.isShowing();
    }

    // Dismisses the HUD and cancels a pending delayed show
    public void c() {
        // Set first, so a delayed runnable that still runs sees the cancel.
        k = true;
        if (a != null && a.isShowing()) {
            a.dismiss();
        }
        if (j != null) {
            j.removeCallbacksAndMessages(null);
            j = null;
        }
    }

    private int g;
    private Handler j;

    /**
     * Dialog holding the HUD views. Until onCreate runs, the setters only store values, because
     * the views are still null.
     */
    private class a_2 extends Dialog {
        private FrameLayout i;
        private int k;
        private int l;
        private BackgroundLayout j;
        private View d_3;
        private c b;
        private e c_3;

        private TextView e;
        private String g;
        private int m;

        private TextView f_2;
        private String h_2;
        private int n;

        public a_2(Context context) {
            super(context);
            // Label and details text default to white.
            m = n = Color.WHITE;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must come before setContentView; requesting a window feature after content is set
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.kprogresshud_hud);
            Window window = getWindow();
            // A transparent window background leaves only the layout's own background visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            // The dim amount is read only here, so changing it after the first show does not
            // affect this dialog.
            params.dimAmount = KProgressHUD.this.b_3;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            window.setAttributes(params);
            setCanceledOnTouchOutside(false);
            // Runs after setContentView so findViewById can find the views.
            a();
        }

        // Binds the views of the layout and applies the stored settings
        private void a() {
            j = (BackgroundLayout) findViewById(R.id.background);
            j.a(KProgressHUD.this.c_3);
            j.a(KProgressHUD.this.d_3);
            // The custom size is applied only when a non-zero width was stored.
            if (k != 0) {
                b();
            }

            i = (FrameLayout) findViewById(R.id.container);
            // Adds the progress view chosen before the first show.
            b(d_3);
            if (b != null) {
                b.a(KProgressHUD.this.g);
            }
            if (c_3 != null) {
                c_3.a(KProgressHUD.this.f_2);
            }

            e = (TextView) findViewById(R.id.label);
            // Re-applies any label set before the dialog existed; a null label hides the view.
            a(g, m);
            f_2 = (TextView) findViewById(R.id.details_label);
            b(h_2, n);
        }

        /**
         * A null view is ignored and the container is left as it is.
         */
        private void b(View customView) {
            if (customView != null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                i.addView(customView, params);
            }
        }

        // Applies the custom width and height to the background
        private void b() {
            ViewGroup.LayoutParams params = j.getLayoutParams();
            params.width = d.a(k, getContext());
            params.height = d.a(l, getContext());
            j.setLayoutParams(params);
        }

        public void a(View customView) {
            if (customView != null) {
                // A view may be both a c and an e, so each cast is kept separately for later
                // calls.
                if (customView instanceof c) {
                    this.b = (c) customView;
                }
                if (customView instanceof e) {
                    this.c_3 = (e) customView;
                }
                this.d_3 = customView;
                // The container exists only after onCreate. While showing, the old view is removed
                // and the new one added.
                if (isShowing()) {
                    i.removeAllViews();
                    b(customView);
                }
            }
        }

        /**
         * Stores the label even before the views exist; null hides the label rather than clearing
         * it.
         */
        public void a(String label, int color) {
            this.g = label;
            this.m = color;
            if (e != null) {
                if (label != null) {
                    e.setText(label);
                    e.setTextColor(color);
                    e.setVisibility(View.VISIBLE);
                } else {
                    e.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Follows the same rules as a(String, int), applied to the details line.
         */
        public void b(String details, int color) {
            this.h_2 = details;
            this.n = color;
            if (f_2 != null) {
                if (details != null) {
                    f_2.setText(details);
                    f_2.setTextColor(color);
                    f_2.setVisibility(View.VISIBLE);
                } else {
                    f_2.setVisibility(View.GONE);
                }
            }
        }
    }



}
