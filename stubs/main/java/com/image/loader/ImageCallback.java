/** Stand-in for the com.image.loader load callback. */
package com.image.loader;

public interface ImageCallback {
    void onSuccess();

    void onError();
}
