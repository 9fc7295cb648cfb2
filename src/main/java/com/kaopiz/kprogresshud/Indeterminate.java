package com.kaopiz.kprogresshud;

/**
 * An indeterminate progress view: takes its animation speed, 1 being normal.
 */
public interface Indeterminate {
    void setAnimationSpeed(float speed);
}
