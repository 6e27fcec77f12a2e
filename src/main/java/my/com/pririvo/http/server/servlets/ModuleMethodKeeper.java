/*
 * Caches, per class, one shared instance and a name-to-method map of that class's public declared
 * methods, all held by a single process-wide keeper. Reads go straight to concurrent maps without
 * locking. On a miss, the synchronized fill methods check again before building, so concurrent
 * first requests for a class create one instance and one map. Lookups by name throw rather than
 * return null for unknown methods.
 */
package my.com.pririvo.http.server.servlets;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Module Method Keeper
 * <p>
 * Cache public methods of Class or instance.
 * 
 */

public class ModuleMethodKeeper {

	private static final ModuleMethodKeeper instance = new ModuleMethodKeeper();

	private Map<Class<?>, Map<String, Method>> moduleMethodMap = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

	private Map<Class<?>, Object> moduleMap = new ConcurrentHashMap<Class<?>, Object>();

	public static ModuleMethodKeeper getInstance() {
		return instance;
	}

	private ModuleMethodKeeper() {

	}

	/**
	 * Returns the cached instance of c, creating it on first use; the result is null if it cannot
	 * be created.
	 */
	public Object getModule(Class<?> c) {
		Object module = moduleMap.get(c);
		return (module == null) ? fillModuleMap(c) : module;
	}

	public Map<String, Method> getMethodMap(Class<?> c) {
		Map<String, Method> methodMap = moduleMethodMap.get(c);
		return (methodMap == null) ? fillMethodMap(c) : methodMap;
	}

	/**
	 * Needs an accessible no-argument constructor. If instantiation fails, the error is printed,
	 * null is returned and nothing is cached, so the next call tries again.
	 */
	public synchronized Object fillModuleMap(Class<?> c) {
		Object module = moduleMap.get(c);
		if (module == null) {
			try {
				module = c.newInstance();
				moduleMap.put(c, module);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return module;
	}

	/**
	 * Only methods declared by c itself count, not inherited ones. With several public overloads
	 * of one name, whichever getDeclaredMethods lists last is kept. The HashMap is complete before
	 * it is put into the concurrent map and is only read afterwards.
	 */
	private synchronized Map<String, Method> fillMethodMap(Class<?> c) {
		Map<String, Method> methodMap = moduleMethodMap.get(c);
		if (methodMap == null) {
			methodMap = new HashMap<String, Method>();
		} else {
			return methodMap;
		}
		for (Method method : c.getDeclaredMethods()) {
			String methodName = method.getName();
			// only public methods are cached
			if (!Modifier.isPublic(method.getModifiers())) {
				continue;
			}
			methodMap.put(methodName, method);
			method.setAccessible(true);
		}
		moduleMethodMap.put(c, methodMap);
		return methodMap;
	}

	public Method getMethod(Class<?> c, String methodName) throws IllegalArgumentException, NoSuchMethodException {
		if (c == null) {
			throw new IllegalArgumentException("Class can't be null.");
		}
		if (methodName == null) {
			throw new IllegalArgumentException("Method name can't be null.");
		}
		Map<String, Method> methodMap = getMethodMap(c);
		Method method = methodMap.get(methodName);
		if (method == null) {
			throw new NoSuchMethodException("'" + methodName + "' for class " + c.getSimpleName());
		}
		return method;
	}

	/**
	 * Uses the runtime class, so for a subclass instance only methods declared by that subclass
	 * are found.
	 */
	public Method getMethod(Object o, String methodName) throws IllegalArgumentException, NoSuchMethodException {
		if (o == null) {
			throw new IllegalArgumentException("Class object can't be null.");
		}
		return getMethod(o.getClass(), methodName);
	}

}
