// Stand-in for the uni-app/Weex host's WXSDKInstance, which no registry here serves: the host
// makes one per page on its Activity and hands it to each module. Only what Main calls.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
