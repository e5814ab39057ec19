/*
 * Filters a requested permission list down to the entries not yet granted, keeping their order and
 * any duplicates.
 */
package cn.pelbedex.xczxapp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil2 {
    /**
     * 将需要申请的权限检查出来，全部已授予时返回 null
     */
    public static String[] filterDeniedPermissions(Context context, String[] reqPermissions) {
        List<String> deniedPermissionList = new ArrayList<>();
        // A null or empty request returns null, the same as when everything is granted, so callers
        // never receive an empty array.
        if (reqPermissions != null && reqPermissions.length > 0) {
            for (int i = 0; i < reqPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context, reqPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissionList.add(reqPermissions[i]);
                }
            }

            if (!deniedPermissionList.isEmpty()) {
                String[] permissions = new String[deniedPermissionList.size()];
                for (int i = 0; i < deniedPermissionList.size(); i++) {
                    permissions[i] = deniedPermissionList.get(i);
                }
                return permissions;
            }

            return null;
        }

        return null;
    }
}
