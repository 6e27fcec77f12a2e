package my.com.pririvo.http.server.modules.access;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named roles, plus composite roles whose name is a comma-separated list of role names.
 */
public class RoleManager {
    private Map<String, RoleInfo> map;

    public RoleManager() {
        map = new ConcurrentHashMap<String, RoleInfo>();
    }

    public RoleInfo put(String name, RoleInfo roleInfo) {
        return map.put(name, roleInfo);
    }

    public RoleInfo put(String name, String roleString) {
        return put(name, RoleInfo.fromString(roleString));
    }

    /**
     * Null or empty names give null. Any other unknown name is built as a composite and cached,
     * even when none of its parts exist, which yields an empty role.
     */
    public RoleInfo get(String name) {
        if (name == null || "".equals(name)) {
            return null;
        }

        RoleInfo ri = map.get(name);
        if (ri == null) {
            return createCompositeRole(name);
        } else {
            return ri;
        }
    }

    // Builds a role whose name is a comma-separated list of roles by merging them
    private synchronized RoleInfo createCompositeRole(String name) {
        RoleInfo ri = map.get(name);
        if (ri == null) {
            ri = new RoleInfo();
            String[] roles = name.split(",");
            for (int i = 0; i < roles.length; i++) {
                // Names are not trimmed, so "1, 2" looks up " 2" and merges nothing for it.
                ri.merge(map.get(roles[i]));
            }
            // Stored only once merged, so get() never hands out a half-built role. It reflects the
            // parts as they were at first request; later put() calls on parts do not update it.
            map.put(name, ri);
            return ri;
        }
        return ri;
    }

    public static void main(String[] args) {
        RoleManager rm = new RoleManager();
        rm.put(
                "1",
                "UserModule:createUser,updateUser"
                        + "|"
                        + "VehicleModule:addVehicle,deleteVehicle");

        rm.put(
                "2",
                "UserModule:disableUser"
                        + "|"
                        + "VehicleModule:addVehicle,disableV"
                        + "|"
                        + "NewModule:nothing");

        RoleInfo mix = rm.get("1,2");
        RoleInfo ri1 = rm.get("1");
        RoleInfo ri2 = rm.get("2");

        System.out.println(mix);
        System.out.println("--------");
        System.out.println(ri1);
        System.out.println(ri2);
        System.out.println("--------");

        System.out.println(mix.has("UserModule", "createUser"));
        System.out.println(mix.has("UserModule", "disableUser"));
    }
}
