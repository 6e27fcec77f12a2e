/*
 * Checks, on a running server, that a module method is reached only when it is public or named in
 * the roles stored in the caller's session, and checks RoleInfo and RoleManager on their own.
 * start builds the table of callable methods with a check that drops static methods, defines roles
 * "1" and "2", registers both modules and serves RoleCheckedServlet; stop undoes these. On each
 * request the servlet copies the session's role string into a thread-local before the base class
 * handles the call, and _precall reads it there. The other tests cover merged roles, their text
 * and JSON forms, concurrent building and what both main methods print.
 */
package my.com.pririvo.http.server.modules.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import my.com.pririvo.WebApp;
import my.com.pririvo.backend.BackendServlet;
import my.com.pririvo.http.LocalJetty;
import my.com.pririvo.http.server.modules.access.modules.MeterModule;
import my.com.pririvo.http.server.modules.access.modules.SessionModule;
import my.com.pririvo.util.JsonUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Role checks deciding which module methods the back-end stand-in's servlet calls. A server test:
 * RoleInfo.fromPackage reads the module classes from WEB-INF/classes.
 */
public class RoleAccessServerTest {

    /**
     * Used as a package name for fromPackage and, with dots turned into slashes, as the folder of
     * the compiled module classes.
     */
    private static final String MODULES = "my.com.pririvo.http.server.modules.access.modules";

    private static LocalJetty jetty;

    /**
     * The back-end servlet with a role check: public methods are open to all, the others only to
     * a caller whose roles (kept in the session at sign-in) include them.
     */
    public static class RoleCheckedServlet extends BackendServlet {
        /**
         * Every method a request may name, filled once in start before the server runs; _precall
         * refuses anything not found here, whatever the caller's roles.
         */
        static RoleInfo modules;
        /**
         * Maps role names to allowed methods in Module:method form; get also takes comma-joined
         * names and merges their parts.
         */
        static final RoleManager ROLES = new RoleManager();
        /**
         * Carries the session's role string from service to _precall, which is given only the
         * Method; it is set on every request, so a value left on a reused thread is replaced
         * before it is read.
         */
        private static final ThreadLocal<String> CALLER_ROLES = new ThreadLocal<String>();

        @Override
        public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // getSession() makes a session when there is none; before sign-in the attribute is
            // null, ROLES.get(null) gives null, and only public methods pass.
            CALLER_ROLES.set((String) request.getSession().getAttribute("roles"));
            // Must follow the set above, since _precall reads the thread-local while the base
            // class handles the call.
            super.service(request, response);
        }

        @Override
        public boolean _precall(Method method) {
            // The simple class name is the key used in role strings, e.g. MeterModule in
            // "MeterModule:getParkingList".
            String module = method.getDeclaringClass().getSimpleName();
            MethodInfo mi = modules.get(module, method.getName());
            // A method left out of the table, such as the static version, is refused even for a
            // caller whose role names it; the test sees a refused call as the body "null".
            if (mi == null) {
                return false;
            }
            RoleInfo role = ROLES.get(CALLER_ROLES.get());
            // Example: with roles "1", createParking is not public and role 1 lists only
            // getParkingList, so false; after signing in with "1,2" the merged role lists
            // MeterModule:createParking, so true.
            return mi.isPublic() || (role != null && role.has(module, method.getName()));
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Must run before fromPackage below, which finds the module classes in the copied folder.
        WebApp.copy(WebApp.testPath(MODULES.replace('.', '/')), "classes/" + MODULES.replace('.', '/'));
        RoleCheckedServlet.modules = RoleInfo.fromPackage(new RoleInfo.MethodCheck() {
            @Override
            public boolean ok(Class<?> moduleClass, Method method, String moduleName, MethodInfo mi) {
                // Keeps instance methods only, so MeterModule.version never enters modules, while
                // an unfiltered fromPackage still lists it.
                return !Modifier.isStatic(method.getModifiers());
            }
        }, MODULES);
        // Entries are Module:method joined by "|"; role 1 opens getParkingList, role 2 opens
        // createParking and getCustomer.
        RoleCheckedServlet.ROLES.put("1", "MeterModule:getParkingList");
        RoleCheckedServlet.ROLES.put("2", "MeterModule:createParking|SessionModule:getCustomer");
        BackendServlet.register(MeterModule.class);
        BackendServlet.register(SessionModule.class);
        // A JVM-wide cookie store lets the session cookie set at signIn come back on later calls,
        // which the sign-in steps rely on.
        CookieHandler.setDefault(new CookieManager());
        jetty = new LocalJetty().serve("/service", RoleCheckedServlet.class).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        jetty.stop();
        // Clears the JVM-wide handler so later test classes do not inherit this class's session
        // cookie.
        CookieHandler.setDefault(null);
        WebApp.remove();
    }

    /**
     * Values are not URL-encoded; params must be empty or start with "&".
     */
    private static String call(String module, String method, String params) throws IOException {
        return jetty.get("/service?_module=" + module + "&_method=" + method + params).text();
    }

    @Test
    public void callsOutsideTheRoleAreRefused() throws Exception {
        // Not signed in yet: getCustomer is not public and there are no roles, so the refusal body
        // "null" comes back.
        assertEquals("null", call("SessionModule", "getCustomer", ""));

        // signIn carries @PublicMethod, so it runs with no roles and stores "1" in the session.
        assertEquals("signed in", call("SessionModule", "signIn", "&roles=1"));
        assertEquals("[]", call("MeterModule", "getParkingList", ""));
        assertEquals("null", call("MeterModule", "createParking", "&plate=WXY123"));

        // Signing in again in the same session replaces the role string with the composite "1,2".
        assertEquals("signed in", call("SessionModule", "signIn", "&roles=1,2"));
        assertEquals("parked WXY123", call("MeterModule", "createParking", "&plate=WXY123"));
        assertEquals("customer", call("SessionModule", "getCustomer", ""));
        // Left out of the package's role by the method check.
        assertEquals("null", call("MeterModule", "version", ""));
    }

    @Test
    public void packageRoleCarriesDescriptionsAndPublicFlags() throws Exception {
        RoleInfo all = RoleInfo.fromPackage(MODULES);
        // The label comes from @Description on the method; getParkingList has none, so its label
        // is null.
        assertEquals("label.method.meter.create", all.get("MeterModule", "createParking").getLabel());
        assertNull(all.get("MeterModule", "getParkingList").getLabel());
        assertFalse(all.get("MeterModule", "createParking").isPublic());
        assertTrue(all.get("SessionModule", "signIn").isPublic());
        assertTrue(all.has("MeterModule", "version"));
        assertFalse(RoleCheckedServlet.modules.has("MeterModule", "version"));

        // In JSON the modules sit under moduleMap keyed by simple class name; SessionModule has no
        // @Description, so it has no label key.
        JsonObject moduleMap = JsonParser.parseString(JsonUtil.toJson(all)).getAsJsonObject().getAsJsonObject("moduleMap");
        assertEquals("label.module.meter", moduleMap.getAsJsonObject("MeterModule").get("label").getAsString());
        assertFalse(moduleMap.getAsJsonObject("SessionModule").has("label"));
    }

    /** A role string as a sorted map of module to methods, whatever the order it was written in. */
    private static String modules(String roleString) {
        // Sorting modules and methods lets two role strings be compared as text, e.g. "B:y,x|A:z"
        // gives "{A=[z], B=[x, y]}"; a module written twice keeps only its last list, and an entry
        // without ":" throws.
        Map<String, TreeSet<String>> map = new TreeMap<String, TreeSet<String>>();
        for (String module : roleString.split("\\|")) {
            String[] parts = module.split(":");
            map.put(parts[0], new TreeSet<String>(Arrays.asList(parts[1].split(","))));
        }
        return map.toString();
    }

    @Test
    public void compositeRolesMergeTheirParts() {
        RoleManager rm = new RoleManager();
        rm.put("1", "UserModule:createUser|VehicleModule:addVehicle");
        rm.put("2", "UserModule:disableUser|NewModule:nothing");

        // Merging unions the methods per module: UserModule gets createUser from role 1 and
        // disableUser from role 2.
        RoleInfo mix = rm.get("1,2");
        assertEquals("{NewModule=[nothing], UserModule=[createUser, disableUser], VehicleModule=[addVehicle]}",
                modules(mix.toString()));
        assertEquals(modules(mix.toString()), modules(RoleInfo.fromString(mix.toString()).toString()));
        // The parts are left as they were, and the composite is kept as first built.
        assertFalse(rm.get("1").has("UserModule", "disableUser"));
        // Redefining a part after the composite exists leaves the composite as it was: get returns
        // the same cached object, still without removeUser.
        rm.put("1", "UserModule:removeUser");
        assertSame(mix, rm.get("1,2"));
        assertFalse(mix.has("UserModule", "removeUser"));

        // Names are not trimmed; unknown names give an empty role, null or "" none.
        assertFalse(rm.get("1, 2").has("NewModule", "nothing"));
        // An undefined name yields an empty role whose text is empty, not null.
        assertEquals("", rm.get("9").toString());
        assertNull(rm.get(null));
        assertNull(rm.get(""));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> RoleInfo.fromString("UserModule"));
    }

    /**
     * Two threads ask at once for a composite not yet built; each must see it with all 300 module
     * entries, never a partly filled one.
     */
    @Test
    public void newCompositeRoleIsWholeForConcurrentCallers() throws Exception {
        RoleManager rm = new RoleManager();
        // Modules M0 to M299, each with method a, so a composite read before it is fully filled
        // would show fewer than 300 entries.
        StringBuilder role = new StringBuilder("M0:a");
        for (int i = 1; i < 300; i++) {
            role.append("|M").append(i).append(":a");
        }
        rm.put("1", role.toString());
        ExecutorService pool = Executors.newFixedThreadPool(2);
        for (int i = 0; i < 100; i++) {
            // A new name each round, so both tasks race to build and cache that composite; the
            // second name is undefined and adds nothing.
            String name = "1," + i;
            Callable<Integer> size = () -> rm.get(name).toString().split("\\|").length;
            for (Future<Integer> future : pool.invokeAll(List.of(size, size))) {
                assertEquals(300, (int) future.get());
            }
        }
        pool.shutdown();
    }

    /**
     * Captures what main prints; System.out is put back in finally even if main throws, and the
     * text is split on any line break.
     */
    private static String[] printedBy(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString().split("\\R");
    }

    @Test
    public void mainsRun() {
        String[] lines = printedBy(() -> RoleManager.main(new String[0]));
        assertEquals(7, lines.length);
        assertEquals("{NewModule=[nothing], UserModule=[createUser, disableUser, updateUser], "
                + "VehicleModule=[addVehicle, deleteVehicle, disableV]}", modules(lines[0]));
        assertEquals("{UserModule=[createUser, updateUser], VehicleModule=[addVehicle, deleteVehicle]}", modules(lines[2]));
        assertEquals("true", lines[5]);
        assertEquals("true", lines[6]);

        lines = printedBy(() -> RoleInfo.main(new String[0]));
        // The first line printed by RoleInfo.main is JSON that reads back into a RoleInfo with
        // eight modules.
        RoleInfo printed = JsonUtil.fromJson(lines[0], RoleInfo.class);
        assertTrue(printed.get("CustomerModule", "signIn").isPublic());
        assertFalse(printed.get("CustomerModule", "getCustomer").isPublic());
        assertEquals("label.method.reload.create", printed.get("ReloadModule", "createReload").getLabel());
        assertEquals(8, JsonParser.parseString(lines[0]).getAsJsonObject().getAsJsonObject("moduleMap").size());
    }
}
