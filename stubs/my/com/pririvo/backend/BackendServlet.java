// Stand-in for the app's back end (a server that is not here): the module servlet of that server,
// built on the project's own server library. It calls the method named by "_method" on the module
// class registered under the name sent as "_module".
package my.com.pririvo.backend;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import my.com.pririvo.backend.modules.AgentModule;
import my.com.pririvo.backend.modules.CustomerModule;
import my.com.pririvo.backend.modules.ParkingModule;
import my.com.pririvo.backend.modules.PaymentModule;
import my.com.pririvo.backend.modules.ReloadModule;
import my.com.pririvo.backend.modules.StatementModule;
import my.com.pririvo.backend.modules.TransferModule;
import my.com.pririvo.backend.modules.VehicleModule;

import my.com.pririvo.http.HttpException;
import my.com.pririvo.http.server.servlets.ModuleActionCallerServlet;
import my.com.pririvo.http.util.ServletUtil;

public class BackendServlet extends ModuleActionCallerServlet {

    private static final long serialVersionUID = 1L;

    private static final Map<String, Class<?>> MODULES = new HashMap<String, Class<?>>();

    static {
        register(CustomerModule.class);
        register(ParkingModule.class);
        register(VehicleModule.class);
        register(ReloadModule.class);
        register(PaymentModule.class);
        register(TransferModule.class);
        register(StatementModule.class);
        register(AgentModule.class);
    }

    /**
     * Serves the public methods of moduleClass under its simple name, which is the name the app's
     * client sends (the simple name of its module interface).
     */
    public static synchronized void register(Class<?> moduleClass) {
        MODULES.put(moduleClass.getSimpleName(), moduleClass);
    }

    /**
     * One call at a time, as the modules share the in-memory Store.
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        synchronized (Store.class) {
            super.service(request, response);
        }
    }

    @Override
    public synchronized Class<?> _getModuleClass(String moduleName) throws ClassNotFoundException {
        return MODULES.get(moduleName);
    }

    @Override
    public HttpException _exceptionCast(Exception e) throws HttpException {
        if (e instanceof HttpException) {
            return (HttpException) e;
        }
        if (e instanceof ClassNotFoundException || e instanceof NoSuchMethodException) {
            return new HttpException(404, e.getMessage());
        }
        e.printStackTrace();
        return new HttpException(500, e.toString());
    }

    @Override
    public ServletUtil.ArgumentProvider _getArgumentProvider() {
        return null;
    }

    @Override
    public boolean _precall(Method method) {
        return true;
    }
}
