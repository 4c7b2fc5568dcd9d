/*
 * Maps permission keys to the string resource used as the bold label of an entry row; both dialogs
 * call getStringResId and drop any row that gets -1.
 */
package permission.ui;

import java.util.HashMap;
import java.util.Map;

import res.StringRes;

public class PermissionStringMap {
    /**
     * Filled once in the static initializer with the 32 keys 1001 through 1032; nothing shown
     * changes it afterwards.
     */
    private static final Map<Integer, Integer> resIdMap = new HashMap<>();

    static {
        resIdMap.put(1001, StringRes.permissionText1001);
        resIdMap.put(1002, StringRes.permissionText1002);
        resIdMap.put(1003, StringRes.permissionText1003);
        resIdMap.put(1004, StringRes.permissionText1004);
        resIdMap.put(1005, StringRes.permissionText1005);
        resIdMap.put(1006, StringRes.permissionText1006);
        resIdMap.put(1007, StringRes.permissionText1007);
        resIdMap.put(1008, StringRes.permissionText1008);
        resIdMap.put(1009, StringRes.permissionText1009);

        resIdMap.put(1010, StringRes.permissionText1010);
        resIdMap.put(1011, StringRes.permissionText1011);
        resIdMap.put(1012, StringRes.permissionText1012);
        resIdMap.put(1013, StringRes.permissionText1013);
        resIdMap.put(1014, StringRes.permissionText1014);
        resIdMap.put(1015, StringRes.permissionText1015);
        resIdMap.put(1016, StringRes.permissionText1016);
        resIdMap.put(1017, StringRes.permissionText1017);
        resIdMap.put(1018, StringRes.permissionText1018);
        resIdMap.put(1019, StringRes.permissionText1019);

        resIdMap.put(1020, StringRes.permissionText1020);
        resIdMap.put(1021, StringRes.permissionText1021);
        resIdMap.put(1022, StringRes.permissionText1022);
        resIdMap.put(1023, StringRes.permissionText1023);
        resIdMap.put(1024, StringRes.permissionText1024);
        resIdMap.put(1025, StringRes.permissionText1025);
        resIdMap.put(1026, StringRes.permissionText1026);
        resIdMap.put(1027, StringRes.permissionText1027);
        resIdMap.put(1028, StringRes.permissionText1028);
        resIdMap.put(1029, StringRes.permissionText1029);

        resIdMap.put(1030, StringRes.permissionText1030);
        resIdMap.put(1031, StringRes.permissionText1031);
        resIdMap.put(1032, StringRes.permissionText1032);


    }

    public static Integer getStringResId(int permissionId) {
        // Returns -1 for keys at or below 1000, at or above 2000, or without an entry. Example:
        // 1005 returns permissionText1005; 1033 passes the range test but is unmapped, so -1; 2000
        // fails the range test. Callers unbox the result into int, which is fine here because null
        // is never returned.
        if (permissionId <= 1000 || permissionId >= 2000 || !resIdMap.containsKey(permissionId)) {
            return -1;
        }
        return resIdMap.get(permissionId);
    }
}
