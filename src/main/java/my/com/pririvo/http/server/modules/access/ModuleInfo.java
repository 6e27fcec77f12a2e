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

    public void put(Method m) {
        put(m.getName(), m);
    }

    public void put(String methodName, Method m) {
        put(methodName, new MethodInfo(m));
    }

    /**
     * A later put under the same method name replaces the earlier entry.
     */
    public void put(String methodName, MethodInfo mi) {
        methods.put(methodName, mi);
    }

    /**
     * The index counts visits in HashMap order, so it is stable within one call but not tied to
     * insertion order.
     */
    public void each(MethodInfoTask task) {
        int i = 0;
        for (MethodInfo m : methods.values()) {
            task.perform(m, i);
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

    /**
     * Entries already present win; only method names missing here are copied over, and the
     * MethodInfo objects are shared, not copied.
     */
    public void merge(ModuleInfo mi) {
        for (Map.Entry<String, MethodInfo> entry : mi.methods.entrySet()) {
            String k = entry.getKey();
            MethodInfo v = entry.getValue();

            MethodInfo x = methods.get(k);
            if (x == null) {
                methods.put(k, v);
            }
        }
    }

    @Override
    public ModuleInfo clone() {
        ModuleInfo mi = new ModuleInfo(label);
        for (Map.Entry<String, MethodInfo> entry : methods.entrySet()) {
            String k = entry.getKey();
            MethodInfo v = entry.getValue();
            mi.put(k, v);
        }
        return mi;
    }

    public interface MethodInfoTask {
        void perform(MethodInfo mi, int index);
    }
}
