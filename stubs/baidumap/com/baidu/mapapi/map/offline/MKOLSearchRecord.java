// Stand-in for Baidu's offline map class MKOLSearchRecord: a city, or a province (cityType 1) whose
// cities are in childCities. size is the package size in bytes.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
    public int size;
    /** 0 country, 1 province, 2 city. */
    public int cityType;
    public ArrayList<MKOLSearchRecord> childCities;
}
