// Stand-in for the Baidu trace SDK's location mode setting.
package com.baidu.trace;

public enum LocationMode {
    High_Accuracy
}
