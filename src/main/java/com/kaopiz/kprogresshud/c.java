package com.kaopiz.kprogresshud;

/**
 * A determinate progress view: takes the maximum its progress runs to.
 */
public interface c {
    void a(int max);
}
