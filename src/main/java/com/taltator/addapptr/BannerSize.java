/*
 * Lists the fixed placement sizes, each named by its width and height.
 */
package com.taltator.addapptr;

/**
 * Placement sizes in dp.
 */
public enum BannerSize {
    Banner320x53,
    Banner768x90,
    Banner300x250
}
