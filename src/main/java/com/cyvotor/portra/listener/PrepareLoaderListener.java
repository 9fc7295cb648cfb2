/*
 * Single callback telling the caller whether a load completed, as one boolean.
 */
package com.cyvotor.portra.listener;

public interface PrepareLoaderListener {
    void onCompletion(boolean isLoaded);
}
