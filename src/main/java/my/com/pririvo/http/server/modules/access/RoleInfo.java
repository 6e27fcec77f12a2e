/*
 * Holds one role's permissions as a map from module name to ModuleInfo. A role can be parsed from
 * a "Module:m1,m2|Module2:m3" string, built by scanning a package by reflection with an optional
 * MethodCheck filter, merged with another role, and written back in the same string form by
 * toString. has and get answer whether the role includes a given module method.
 */
package my.com.pririvo.http.server.modules.access;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import my.com.pririvo.annotations.Description;
import my.com.pririvo.util.JsonUtil;
import my.com.pririvo.util.ReflectionUtil;

public class RoleInfo {

    /**
     * ":" and "," hold no regex metacharacters, so they can be passed straight to String.split.
     */
    private static final String METHOD_SEPARATOR = ",";
    private static final String MODULE_METHOD_SEPARATOR = ":";
    /**
     * Used only when writing; fromString splits on the escaped pattern "\\|" because split takes a
     * regex and a bare "|" would match the empty string.
     */
    private static final String MODULE_SEPARATOR = "|";

    /**
     * Each module name maps to exactly one ModuleInfo, which add creates the first time the name
     * is seen.
     */
    private Map<String, ModuleInfo> moduleMap;

    RoleInfo() {
        moduleMap = new HashMap<>();
    }

    /**
     * Expects "Module:m1,m2|Module2:m3". A segment with no ":" makes moduleAndMethods[1] throw
     * ArrayIndexOutOfBoundsException; an empty string also fails this way.
     */
    public static RoleInfo fromString(String roleString) {
        RoleInfo ri = new RoleInfo();

        final String[] moduleSegments = roleString.split("\\|");
        for (String seg : moduleSegments) {
            // "A:x:y" yields three parts and only "x" is read, so "y" is dropped; "A:" yields just
            // ["A"] because split drops trailing empty strings.
            final String[] moduleAndMethods = seg.split(MODULE_METHOD_SEPARATOR);
            final String module = moduleAndMethods[0];
            final String[] methods = moduleAndMethods[1].split(METHOD_SEPARATOR);
            for (String method : methods) {
                // A repeated name such as "A:x,x" leaves a single entry, since ModuleInfo.put
                // replaces by name.
                ri.add(module, method);
            }
        }

        return ri;
    }

    /**
     * Writes modules and their methods in HashMap iteration order, so reparsing with fromString
     * gives the same content but the text order can differ. Only names are written; module labels,
     * method labels and public flags are lost. Example: module A holding x and y gives "A:x,y"; a
     * second module B holding z adds "|B:z".
     */
    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        // Puts "|" before every module except the first one written.
        boolean moduleWritten = false;
        for (Map.Entry<String, ModuleInfo> moduleEntry : moduleMap.entrySet()) {
            final String module = moduleEntry.getKey();
            if (moduleWritten) {
                buffer.append(MODULE_SEPARATOR);
            } else {
                moduleWritten = true;
            }
            buffer.append(module);
            buffer.append(MODULE_METHOD_SEPARATOR);

            moduleEntry.getValue().each(new ModuleInfo.MethodInfoTask() {
                @Override
                public void perform(MethodInfo mi, int index) {
                    if (index > 0) {
                        buffer.append(METHOD_SEPARATOR);
                    }

                    buffer.append(mi.getName());
                }
            });
        }

        return buffer.toString();
    }

    /**
     * A null role is ignored. A module new to this role is cloned so its method map is not shared
     * with ri; a module already here gains only the methods it lacks.
     */
    public void merge(RoleInfo ri) {
        if (ri == null) {
            return;
        }

        for (Map.Entry<String, ModuleInfo> source : ri.moduleMap.entrySet()) {
            String moduleName = source.getKey();
            ModuleInfo mi = source.getValue();

            ModuleInfo existing = moduleMap.get(moduleName);
            if (existing == null) {
                moduleMap.put(moduleName, mi.clone());
            } else {
                existing.merge(mi);
            }
        }
    }

    /**
     * The entry gets no label and a null public flag, and no class is passed, so a newly created
     * module also has no label.
     */
    public void add(String moduleName, String methodName) {
        add(null, moduleName, methodName, new MethodInfo(methodName, (String) null));
    }

    /**
     * The module label is read from moduleClass only when the module is first created; later calls
     * with another class leave it as is. The method entry replaces any earlier one with the same
     * name.
     */
    public void add(Class<?> moduleClass, String moduleName, String methodName, MethodInfo mi) {
        ModuleInfo modInfo = moduleMap.get(moduleName);
        if (modInfo == null) {
            String label = null;
            if (moduleClass != null) {
                final Description description = moduleClass
                        .getAnnotation(Description.class);
                label = description == null ? null : description.value();
            }
            modInfo = new ModuleInfo(label);
            moduleMap.put(moduleName, modInfo);
        }
        modInfo.put(methodName, mi);
    }

    /**
     * For each method visited by ReflectionUtil.visitModuleMethod in the package, builds a
     * MethodInfo from its annotations and adds it only when methodCheck is null or returns true.
     * The check receives the same MethodInfo that is stored, so changes it makes to mi are kept.
     */
    public static RoleInfo fromPackage(final MethodCheck methodCheck, String packageName) throws Exception {
        final RoleInfo roleInfo = new RoleInfo();
        ReflectionUtil.visitModuleMethod(
                new ReflectionUtil.ModuleMethodVisitTask() {
                    @Override
                    public void perform(Class<?> moduleClass, Method methodObject, String moduleName)
                            throws Exception {
                        String methodName = methodObject.getName();
                        final MethodInfo mi = new MethodInfo(methodName, methodObject);
                        if (methodCheck == null || methodCheck.ok(moduleClass, methodObject, moduleName, mi)) {
                            roleInfo.add(moduleClass, moduleName, methodName, mi);
                        }
                    }
                },
                packageName);
        return roleInfo;
    }

    public static RoleInfo fromPackage(String packageName) throws Exception {
        return fromPackage(null, packageName);
    }

    /**
     * True only when both the module and the method entry exist.
     */
    public boolean has(String moduleName, String methodName) {
        return get(moduleName, methodName) != null;
    }

    public MethodInfo get(String moduleName, String methodName) {
        final ModuleInfo modInfo = moduleMap.get(moduleName);
        if (modInfo == null) {
            return null;
        } else {
            return modInfo.get(methodName);
        }
    }

    public interface MethodCheck {
        public boolean ok(Class<?> moduleClass, Method method, String moduleName, MethodInfo mi);
    }

    /**
     * Parses a role from JSON whose keys match the field names moduleMap, label, methods, name and
     * isPublic, then prints it back as JSON.
     */
    public static void main(String[] args) {
        RoleInfo roleInfo = JsonUtil
                .fromJson(
                        "{\"moduleMap\":{\"ReloadModule\":{\"label\":\"label.module.reload\",\"methods\":{\"createReload\":{\"name\":\"createReload\",\"label\":\"label.method.reload.create\",\"isPublic\":false},\"getReloadList\":{\"name\":\"getReloadList\",\"label\":\"label.method.reload.get.list\",\"isPublic\":false}}},\"ParkingModule\":{\"methods\":{\"getActiveAdvParkingList\":{\"name\":\"getActiveAdvParkingList\",\"isPublic\":false},\"createParking\":{\"name\":\"createParking\",\"isPublic\":false},\"getParkingList\":{\"name\":\"getParkingList\",\"isPublic\":false}}},\"GCMModule\":{\"methods\":{\"sendMessage\":{\"name\":\"sendMessage\",\"isPublic\":false}}},\"DashboardModule\":{\"methods\":{\"getCustomerAccountList\":{\"name\":\"getCustomerAccountList\",\"isPublic\":false},\"getCompleteCouncilList\":{\"name\":\"getCompleteCouncilList\",\"isPublic\":false}}},\"SPKMModule\":{\"methods\":{\"generateReloadCoupon\":{\"name\":\"generateReloadCoupon\",\"isPublic\":false}}},\"ComboModule\":{\"methods\":{\"getComboString\":{\"name\":\"getComboString\",\"isPublic\":false}}},\"CustomerModule\":{\"label\":\"label.module.customer\",\"methods\":{\"resetPassword\":{\"name\":\"resetPassword\",\"isPublic\":false},\"signUp\":{\"name\":\"signUp\",\"isPublic\":true},\"resendEmailVerification\":{\"name\":\"resendEmailVerification\",\"isPublic\":true},\"downloadInitData\":{\"name\":\"downloadInitData\",\"isPublic\":false},\"registerGCMToken\":{\"name\":\"registerGCMToken\",\"isPublic\":false},\"createForgotPassword\":{\"name\":\"createForgotPassword\",\"isPublic\":true},\"updateCustomer\":{\"name\":\"updateCustomer\",\"isPublic\":false},\"updateCustomerDevice\":{\"name\":\"updateCustomerDevice\",\"isPublic\":false},\"forgotPwdEmailVerification\":{\"name\":\"forgotPwdEmailVerification\",\"isPublic\":true},\"getCustomer\":{\"name\":\"getCustomer\",\"isPublic\":false},\"getModuleMap\":{\"name\":\"getModuleMap\",\"isPublic\":false},\"registrationEmailVerification\":{\"name\":\"registrationEmailVerification\",\"isPublic\":true},\"signIn\":{\"name\":\"signIn\",\"isPublic\":true},\"getLoggedInUser\":{\"name\":\"getLoggedInUser\",\"isPublic\":false},\"changePassword\":{\"name\":\"changePassword\",\"isPublic\":false},\"signOut\":{\"name\":\"signOut\",\"isPublic\":true},\"getCustomerAccountBalance\":{\"name\":\"getCustomerAccountBalance\",\"isPublic\":false}}},\"VehicleModule\":{\"methods\":{\"syncVehicles\":{\"name\":\"syncVehicles\",\"isPublic\":false},\"getVehicleList\":{\"name\":\"getVehicleList\",\"isPublic\":false},\"updateVehicle\":{\"name\":\"updateVehicle\",\"isPublic\":false},\"handleVehicleUpdate\":{\"name\":\"handleVehicleUpdate\",\"isPublic\":false},\"deleteVehicle\":{\"name\":\"deleteVehicle\",\"isPublic\":false},\"createVehicle\":{\"name\":\"createVehicle\",\"isPublic\":false}}}}}",
                        RoleInfo.class);
        System.out.println(JsonUtil.toJson(roleInfo));
    }
}
