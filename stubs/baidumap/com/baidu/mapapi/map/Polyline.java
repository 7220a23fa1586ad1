// Stand-in for Baidu's map SDK class Polyline: a line on the map.
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    Polyline() {
    }
}
