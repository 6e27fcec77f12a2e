package my.com.pririvo.util;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import my.com.pririvo.annotations.Header;
import my.com.pririvo.annotations.Param;

public class ReflectionUtil {
       
    /**
     * Returns the first matching annotation, or null when none is present.
     */
    private static Param getParamAnnotation(Annotation []annotations)
    {
        for(Annotation a: annotations)
        {
            if(a instanceof Param)
            {
                return (Param)a;
            }
        }
        
        return null;
    }
    
    private static Header getHeaderAnnotation(Annotation []annotations)
    {
        for(Annotation a: annotations)
        {
            if(a instanceof Header)
            {
                return (Header)a;
            }
        }
        
        return null;
    }
    
    /**
     * Return the Param name of the 'annotations'. When there is none Param 
     * annotation in 'annotations', return null
     * 
     * @param annotations
     * @return 
     */
    public static String getParamName(Annotation []annotations)
    {
        Param paramAnnotation=getParamAnnotation(annotations);
        
        return paramAnnotation==null?null:paramAnnotation.value();
    }  
 
    /**
     * Return the Header name of the 'annotations'. When there is none Header 
     * annotation in 'annotations', return null
     * 
     * @param annotations
     * @return 
     */
    public static String getHeaderName(Annotation []annotations)
    {
        Header headerAnnotation=getHeaderAnnotation(annotations);
        
        return headerAnnotation==null?null:headerAnnotation.value();
    }  
    
    /**
     * Iterate all methods of classes under packageName which are public, and 
     * perform the task with class, method, shortName
     * 
     * shortName is the class name with "packageName." removed
     * e.g., when packageName is "my.com.pririvo.module", class is 
     * my.com.pririvo.module.login.Login, shortName will be "login.Login"
     * 
     * @param methodVisitTask the task to perform
     * @param packageName
     * @throws Exception 
     */
    public static void visitModuleMethod(final ModuleMethodVisitTask methodVisitTask, String packageName)throws Exception{
        final PackageVisitTask classVisitTask=new PackageVisitTask(){
            @Override
            public void perform(Class<?> clazz, String shortName)throws Exception{
                // getDeclaredMethods covers only methods declared by this class, not inherited
                // ones, and includes static methods.
                for(Method method: clazz.getDeclaredMethods()){
                    if(Modifier.isPublic(method.getModifiers())){
                        methodVisitTask.perform(clazz, method, shortName);
                    }
                }
            }
        };
        
        visitPackage(classVisitTask, packageName);
    }
    
    /**
     * Iterate classes under packageName and perform the task with class
     * and shortName.
     * 
     * @param visitTask
     * @param packageName
     * @throws Exception 
     */
    public static void visitPackage(final PackageVisitTask visitTask, final String packageName)throws Exception{
        FileUtil.FileTask fileTask=new FileUtil.FileTask(){
            @Override
            public void perform(File f) throws Exception {
                String absPath=f.getAbsolutePath();
                
                // Files with "$" in their path are nested or anonymous classes and are skipped,
                // along with any file under a directory with "$" in its name.
                if(absPath.contains("$"))
                    return;
                
                // Strips the classes directory prefix, e.g. ".../classes/my/com/x/A.class" becomes
                // "my/com/x/A.class" before the suffix is removed.
                String className=absPath.replace(FileUtil.getClassesPath()+File.separatorChar, "");
                className=className.replaceFirst("\\.class$", "");
                className=className.replace(File.separatorChar, '.');

                // replace removes every occurrence of the package prefix, not just the leading
                // one; e.g. "my.com.pririvo.module.login.Login" with package
                // "my.com.pririvo.module" gives "login.Login".
                String shortName=className.replace(packageName+".", "");
                // Loading the class runs its static initializer.
                Class<?> clazz=Class.forName(className);
                visitTask.perform(clazz, shortName);
            }
        };
        
        FileUtil.traverseClasses(fileTask, packageName);
    }
    
    public static interface ModuleMethodVisitTask
    {
        public void perform(Class<?> module, Method moduleMethod, String shortName)throws Exception;
    }
    
    public static interface PackageVisitTask
    {
        public void perform(Class<?> module, String shortName)throws Exception;
    }
}
