package com.kaopiz.kprogresshud;

/**
 * A determinate progress view: takes the maximum its progress runs to.
 */
public interface Determinate {
    void setMax(int max);
}
