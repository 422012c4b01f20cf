// Stand-in for the uni-app/Weex host's WXModule, the base class of a native module: the host
// sets mWXSDKInstance and forwards its Activity results. Only what Main uses.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
