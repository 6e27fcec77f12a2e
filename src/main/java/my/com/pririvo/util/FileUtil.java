package my.com.pririvo.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;

import my.com.pririvo.http.util.QueryUtil;

public class FileUtil {
    
    private static String ROOT_PATH;
    private static String WEB_INF_PATH;
    private static String CLASSES_PATH;
    
    static{
        // Presence of android.app.Activity on the classpath marks an Android runtime, where the
        // server paths are never set and stay null.
        boolean android=true;
        try{
            Class.forName("android.app.Activity");
        }
        catch(ClassNotFoundException cnfe){
            android=false;
        }
        
        if(!android){
            initForServer();
        }
    }
    
    private static void initForServer()
    {
        // Takes the location of this class, drops the slash before a drive letter and everything
        // from WEB-INF on, leaving the web application root; e.g. "/C:/app/WEB-INF/classes/" becomes
        // "C:\app\" on Windows and "/app/WEB-INF/classes/" stays "/app/" elsewhere.
        ROOT_PATH=FileUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath()
                .replaceFirst("^/(?=[A-Za-z]:)", "")
                .replaceFirst("WEB-INF.+", "")
                .replace("/", File.separator);
        // The location path is URL-encoded, so spaces arrive as "%20" and must be decoded before
        // use.
        ROOT_PATH=QueryUtil.decode(ROOT_PATH);
        
        WEB_INF_PATH=getAbsolutePath("WEB-INF");
        
        CLASSES_PATH=WEB_INF_PATH+File.separator+"classes";
    }
    
    public static File getFile(String path)
    {
        return new File(path);
    }
    
    public static File getFileIfExists(String path)
    {
        File f=getFile(path);
        if(!f.exists())
        {
            f=null;
        }
        
        return f;
    }
    
    /**
     * Get the absolute path of the file specified in 'relativePath'
     * @param relativePath
     * @return 
     */
    public static String getAbsolutePath(String relativePath){
        // Plain concatenation: ROOT_PATH ends with a separator, so relativePath must not start
        // with one.
        return ROOT_PATH+relativePath;
    }
    
    public static String getString(File file, Charset charset) throws FileNotFoundException, IOException
    {
        // Missing files give null rather than an exception.
        if (file == null || !file.exists())
        {
            return null;
        }
                
        return StringUtil.fromByteArray(StreamUtil.getContent(file), charset);
    }
    
    public static void save(File file, byte[]content) throws IOException
    {
        StreamUtil.setContent(file, content);
    }
    
    public static void save(File file, String content, Charset charset) throws IOException
    {
        save(file, StringUtil.toByteArray(content, charset));
    }
    
    public static void append(File file, String content) throws IOException
    {
        // Opened in append mode with the platform default charset.
        FileWriter fw=new FileWriter(file, true);
        fw.write(content);
        fw.close();
    }
    
    public static File[] listDirectory(File directory)
    {
        return directory.listFiles();
    }
    
    public static File[] listDirectory(String directory)
    {
        return listDirectory(new File(directory));
    }
    
    /**
     * Walk recursively the file tree, starting from 'root', performing
     * 'task' on each file found.
     * 
     * @param task the task to perform on files
     * @param root
     * @throws Exception 
     */
    public static void traverseFileTree(FileTask task, File root)throws Exception{
        // listFiles returns null when root is not a readable directory, which makes this loop
        // throw NullPointerException.
        for(File f : root.listFiles()){
            if(f.isDirectory()){
                traverseFileTree(task, f);
            }
            else{
                task.perform(f);
            }
        }
    }
    
    /**
     * Walk through classes
     * 
     * @param task The task to perform on files
     * @param packageName the package name
     * @throws Exception
     */
    public static void traverseClasses(FileTask task, String packageName)throws Exception{
        // Package dots become directory separators, e.g. "a.b" maps to CLASSES_PATH/a/b.
        String path=CLASSES_PATH+File.separatorChar+packageName.replace('.', File.separatorChar);
        
        File root=new File(path);
        // Only the top level is handled here; subdirectories are walked by traverseFileTree, so
        // nested packages are visited too.
        for(File f : root.listFiles()){
            if(f.isDirectory()){
                traverseFileTree(task, f);
            }
            else{
                task.perform(f);
            }
        }
    }
    
    /**
     * Get the path of relativePath relative to WEB-INF
     * 
     * @param relativePath
     * @return 
     */
    public static String getWebInfPath(String relativePath){
        return WEB_INF_PATH+File.separator+relativePath;
    }
    
    public static String getClassesPath(){
        return CLASSES_PATH;
    }
    
    
    
    public static interface FileTask{
        public void perform(File f)throws Exception;
    }
}
