/*
 * Describes one callable method for access checks: its name, an optional label from a Description
 * annotation, and a public flag set when the method carries PublicMethod. Instances are built from
 * reflection or from plain strings and stored per name inside ModuleInfo.
 */
package my.com.pririvo.http.server.modules.access;

import java.lang.reflect.Method;

import my.com.pririvo.annotations.Description;
import my.com.pririvo.annotations.PublicMethod;

public class MethodInfo {

    private String name;
    private String label;
    private Boolean isPublic;

    public MethodInfo(Method method) {
        this(method.getName(), method);
    }

    MethodInfo(String name, Method method) {
        Description description = method.getAnnotation(Description.class);
        this.name = name;
        this.label = description == null ? null : description.value();
        // A missing annotation leaves the field null rather than false; isPublic() reads null as
        // false, so both mean not public.
        this.isPublic = method.getAnnotation(PublicMethod.class) == null ? null : true;
    }

    MethodInfo(String name, String label, Boolean isPublic) {
        this.name = name;
        this.label = label;
        this.isPublic = isPublic;
    }

    MethodInfo(String name, String label) {
        this(name, label, null);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPublic() {
        return isPublic == null ? false : isPublic;
    }

    public void setIsPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }
}
