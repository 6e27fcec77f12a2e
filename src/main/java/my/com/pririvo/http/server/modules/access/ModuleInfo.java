/*
 * Groups the MethodInfo entries of one module by method name, with an optional module label.
 * RoleInfo fills it through put, walks it with each when writing a role string, and combines two
 * modules with merge, where entries already present win.
 */
package my.com.pririvo.http.server.modules.access;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ModuleInfo {
    private String label;
    private Map<String, MethodInfo> methods;

    ModuleInfo(String label) {
        setLabel(label);
        methods = new HashMap<>();
    }

    public void put(Method method) {
        put(method.getName(), method);
    }

    public void put(String methodName, Method method) {
        put(methodName, new MethodInfo(method));
    }

    public void put(String methodName, MethodInfo mi) {
        methods.put(methodName, mi);
    }

    /**
     * The index counts from 0 in HashMap iteration order, which is not fixed; RoleInfo.toString
     * uses it only to tell the first entry from later ones.
     */
    public void each(MethodInfoTask task) {
        int i = 0;
        for (MethodInfo methodInfo : methods.values()) {
            task.perform(methodInfo, i);
            i++;
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public MethodInfo get(String methodName) {
        return methods.get(methodName);
    }

    public void merge(ModuleInfo mi) {
        for (Map.Entry<String, MethodInfo> entry : mi.methods.entrySet()) {
            String methodName = entry.getKey();
            // On a name clash this module's entry is kept: merging {createUser, disableUser} into
            // {createUser} adds only disableUser, and this module's label is unchanged.
            if (methods.get(methodName) == null) {
                methods.put(methodName, entry.getValue());
            }
        }
    }

    @Override
    public ModuleInfo clone() {
        ModuleInfo mi = new ModuleInfo(label);
        // The copy gets its own map but shares the same MethodInfo objects, so a setter called
        // through one is seen through the other.
        for (Map.Entry<String, MethodInfo> entry : methods.entrySet()) {
            mi.put(entry.getKey(), entry.getValue());
        }
        return mi;
    }

    public interface MethodInfoTask {
        void perform(MethodInfo mi, int index);
    }
}
