// Stand-in for the Baidu trace SDK's Trace: which service and entity (vehicle) a track belongs to.
package com.baidu.trace;

import android.content.Context;

public class Trace {
    private String entityName;

    public Trace(Context context, int serviceId, String entityName, int traceType) {
        this.entityName = entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
