package com.garradex.module.video.activity.base;

import java.util.List;

/**
 * 运行时权限申请的结果
 */
public interface PermissionListener {
    //全部授予
    void onGranted();

    //部分授予：已授予的权限
    void onGranted(List<String> grantedPermission);

    //部分授予：被拒绝的权限
    void onDenied(List<String> deniedPermission);

    //有权限被拒绝
    void onDenied();
}
