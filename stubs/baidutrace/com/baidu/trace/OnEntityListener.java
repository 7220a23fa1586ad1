// Stand-in for the Baidu trace SDK's entity query callback; the app only declares a field of it.
package com.baidu.trace;

public interface OnEntityListener {
}
