/** Stand-in for the app's obfuscated image request (com.a.a.x): a wrapper over Picasso's RequestCreator. */
package com.a.a;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class x {
    private final Picasso picasso;
    private final RequestCreator request;

    x(Picasso picasso, RequestCreator request) {
        this.picasso = picasso;
        this.request = request;
    }

    /** fit() */
    public x a() {
        request.fit();
        return this;
    }

    /** centerCrop() */
    public x c() {
        request.centerCrop();
        return this;
    }

    /** into(imageView) */
    public void a(ImageView imageView) {
        request.into(imageView);
    }

    /** into(imageView, callback): success calls e.a(), failure calls e.b(). */
    public void a(ImageView imageView, final e callback) {
        // A grid cell bound twice before it has a size would otherwise keep two deferred loads,
        // and Picasso drops the callback of the one it replaces.
        picasso.cancelRequest(imageView);
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.a();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.b();
                }
            }
        });
    }
}
