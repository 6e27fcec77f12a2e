package my.com.pririvo.util;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * JavaScript utility to execute a javascript method/function/block
 *
 */
public class JSUtil {
    /**
     * One shared engine, so variables and functions defined by one eval stay visible to later
     * calls.
     */
    private static ScriptEngineManager factory=new ScriptEngineManager();
    private static ScriptEngine engine=factory.getEngineByName("JavaScript");
    
    public static Object eval(String script) throws ScriptException{
        return engine.eval(script);
    }
    
    /**
     * Execute javascript method/function
     * @param name the method name
     * @param params the parameters for the method execution
     * @return 
     */
    public static Object executeMethod(String name, Object...params) throws ScriptException{
        StringBuilder sb=new StringBuilder();
        boolean first=true;
        for(Object p: params){
            //Escape strings
            if(p instanceof String)
            {
                // Strings are escaped and quoted to become JavaScript literals; other values are
                // appended through their toString form unchanged.
                p="\""+escapeString((String)p)+"\"";
            }
            if(!first){
                sb.append(",");
            }
            first=false;
            sb.append(p);
        }
        
        // E.g. executeMethod("f", "a", 1) evaluates the script f("a",1).
        return eval(name+"("+sb.toString()+")");
    }
    
    public static String escapeString(String s)
    {
        return StringEscapeUtils.escapeEcmaScript(s);
    }
}
