/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which cannot be had here: only the members the
 * adapter calls, working from the calls alone with no ad server.
 */
package com.vungle.warren;

/**
 * Play settings; the defaults are used.
 */
public class AdConfig {
}
