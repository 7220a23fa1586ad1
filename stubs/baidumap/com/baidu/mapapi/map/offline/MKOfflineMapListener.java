// Stand-in for Baidu's offline map interface MKOfflineMapListener: type is an MKOfflineMap.TYPE_*
// constant; for TYPE_DOWNLOAD_UPDATE, state is the city ID whose progress changed.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
