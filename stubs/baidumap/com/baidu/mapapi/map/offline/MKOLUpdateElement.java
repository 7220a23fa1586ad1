// Stand-in for Baidu's offline map class MKOLUpdateElement: the download state of one city.
// size is the bytes downloaded so far, serversize the package size, ratio the percentage.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;
    public static final int WAITING = 2;
    public static final int SUSPENDED = 3;
    public static final int FINISHED = 4;

    public int cityID;
    public String cityName;
    public int ratio;
    public int status;
    public int size;
    public int serversize;

    MKOLUpdateElement copy() {
        MKOLUpdateElement e = new MKOLUpdateElement();
        e.cityID = cityID;
        e.cityName = cityName;
        e.ratio = ratio;
        e.status = status;
        e.size = size;
        e.serversize = serversize;
        return e;
    }
}
