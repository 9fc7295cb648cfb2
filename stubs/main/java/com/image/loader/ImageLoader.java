/** Stand-in for the com.image.loader image loader: with(ctx).load(url).placeholder(res).into(view, callback), handed on to Picasso 2.5.2. */
package com.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {
    private final Picasso picasso;

    private ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Picasso.with(context));
    }

    public Request load(String url) {
        return new Request(picasso.load(url));
    }

    public static class Request {
        private final RequestCreator request;

        Request(RequestCreator request) {
            this.request = request;
        }

        public Request placeholder(int resId) {
            request.placeholder(resId);
            return this;
        }

        public void into(ImageView imageView, final ImageCallback callback) {
            request.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }
    }
}
