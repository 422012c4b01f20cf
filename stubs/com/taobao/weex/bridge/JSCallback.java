// Stand-in for the uni-app/Weex host's JSCallback: the page's JavaScript function that a module
// answers through.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
