package com.alnedex.hmreader.common.permission.model;

/**
 * 一项运行时权限
 */
public class PermissionItem {

    /** The permission's name, e.g. android.permission.WRITE_EXTERNAL_STORAGE. */
    public final String permission;

    public PermissionItem(String permission) {
        this.permission = permission;
    }
}
