// Stand-in for the Baidu map SDK's overlay options: builds the overlay the map keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
