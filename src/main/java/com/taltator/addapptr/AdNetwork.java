/*
 * Names the networks that ConsentHelper maps to vendor and purpose ids.
 */
package com.taltator.addapptr;

/**
 * The ad networks that adapters in this part serve.
 */
public enum AdNetwork {
    INNERACTIVE,
    THIRDPRESENCE,
    VUNGLE
}
