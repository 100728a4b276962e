package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's base of overlay options.
 */
public abstract class OverlayOptions {
}
