// Stand-in for Baidu's map SDK class Marker: a marker on the map.
package com.baidu.mapapi.map;

public final class Marker extends Overlay {
    Marker() {
    }
}
