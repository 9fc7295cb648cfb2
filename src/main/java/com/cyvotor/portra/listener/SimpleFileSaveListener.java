package com.cyvotor.portra.listener;

import java.io.File;

/**
 * Empty callbacks of a file save; callers override the ones they need.
 */
public class SimpleFileSaveListener {
    public void onFileSaved(boolean success, File path) {
    }

    public void onFileSaveError() {
    }
}
