// Stand-in for Baidu's route search class TransitRouteResult: only named by OnGetRoutePlanResultListener;
// this stand-in searches driving routes only.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
