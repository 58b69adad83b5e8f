/*
 * Requests at run time the dangerous permissions listed in the app's manifest that are not yet
 * granted, and reports the outcome to a PermissionCallback. request splits the manifest's
 * dangerous permissions into granted and missing. With none missing it answers synchronously.
 * Otherwise it hands both lists to a RequestFragment, added to the activity without a view. The
 * fragment asks the system for the missing ones in onCreate, appends the newly granted ones to the
 * same grant list, removes itself and only then calls the callback.
 */
package com.alnedex.hmreader.common.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.alnedex.hmreader.common.permission.model.PermissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：申请应用在清单中声明的危险权限，结果交给回调
 */
public class PermissionHelper {

    /**
     * Tag under which each RequestFragment is added; every request adds a new fragment with this
     * same tag.
     */
    private static final String FRAGMENT_TAG = "permission.helper";

    public interface PermissionCallback {

        /**
         * Called when nothing is missing or denied; grant then lists the permissions held.
         */
        void onGranted(List<PermissionItem> grant);

        /**
         * grant lists those held and denied those refused; denied is empty when the system
         * answered with no permissions at all.
         */
        void onDenied(List<PermissionItem> grant, List<PermissionItem> denied);
    }

    /**
     * Asks for the dangerous permissions of the app's manifest that are not granted yet. With
     * all of them granted already, onGranted is called at once. The context must be a
     * FragmentActivity, which gets the system's request dialog.
     */
    public static void request(Context context, PermissionCallback callback) {
        // This list is later shared with the fragment, which appends the newly granted permissions
        // to it, so the callback sees old and new grants together.
        List<PermissionItem> grant = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : dangerousPermissions(context)) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                grant.add(new PermissionItem(permission));
            } else {
                missing.add(permission);
            }
        }
        // Also taken when the manifest requests no dangerous permission, so onGranted gets an
        // empty list and no fragment is added.
        if (missing.isEmpty()) {
            callback.onGranted(grant);
            return;
        }
        // The cast throws ClassCastException when context is not a FragmentActivity. The fields
        // are set before the commit because onCreate reads them.
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.grant = grant;
        fragment.missing = missing.toArray(new String[0]);
        // commitNow runs the transaction before returning; allowing state loss keeps it from
        // throwing after the activity has saved its state.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
    }

    private static List<String> dangerousPermissions(Context context) {
        List<String> result = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which stays null when the manifest
            // requests none.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                        // protectionLevel carries flag bits beside the base level, so only the
                        // masked base is compared; a dangerous permission with extra flags still
                        // counts.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                                == PermissionInfo.PROTECTION_DANGEROUS) {
                            result.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // not a permission of the platform
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app itself is always found
        }
        return result;
    }

    /** Holds the system request and hands its result to the callback, then removes itself. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 1;

        /**
         * Set by request before the commit and kept in no saved state, so a fragment rebuilt by
         * the system has a null callback.
         */
        PermissionCallback callback;
        List<PermissionItem> grant;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // recreated by the system without its caller: nothing to answer
                removeSelf();
                return;
            }
            // Asking through the fragment sends the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<PermissionItem> denied = new ArrayList<>();
            // grantResults runs parallel to permissions, one result per name.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grant.add(new PermissionItem(permissions[i]));
                } else {
                    denied.add(new PermissionItem(permissions[i]));
                }
            }
            // The callback is moved into a local and the field is cleared, and the fragment is
            // removed, all before the caller is told.
            PermissionCallback result = callback;
            callback = null;
            removeSelf();
            // Example: CAMERA and RECORD_AUDIO are missing and only CAMERA is allowed. grant gains
            // CAMERA, denied holds RECORD_AUDIO, and onDenied is called.
            if (permissions.length == 0 || !denied.isEmpty()) {
                // an empty answer means the request was cancelled
                result.onDenied(grant, denied);
            } else {
                result.onGranted(grant);
            }
        }

        private void removeSelf() {
            // getFragmentManager is null once the fragment is detached; the removal itself is
            // committed asynchronously.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
