// Stand-in for the platform's permission service (stubs/ replaces the host platform).
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber,
                                                  String permItemId) {
        throw new UnsupportedOperationException("PermissionServiceHelper.getAllPermOrgs");
    }

    public static boolean checkPermission(long userId, String appNumber, String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("PermissionServiceHelper.checkPermission");
    }
}
