// Part of the back-end stand-in (the app's server, which is not here): the one in-memory store
// behind every module of that server, with its seed data and the helpers the modules share.
package my.com.pririvo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpSession;

import my.com.pririvo.ecoupon.parking.model.beans.AgentLocation;
import my.com.pririvo.ecoupon.parking.model.beans.Appcontrol;
import my.com.pririvo.ecoupon.parking.model.beans.AppcontrolId;
import my.com.pririvo.ecoupon.parking.model.beans.Area;
import my.com.pririvo.ecoupon.parking.model.beans.CompoundBean;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.Zone;
import my.com.pririvo.ecoupon.parking.model.beans.ZoneId;
import my.com.pririvo.ecoupon.parking.model.beans.base.BeanList;
import my.com.pririvo.http.HttpException;

/**
 * Customers and their sessions, balances per council, vehicles, parkings, coupons, reloads and
 * card orders, agents, the lists the app stores (councils, zones, areas, colours, makers) and the
 * crash reports sent to it. Every request runs under the lock on Store.class.
 */
public class Store {

    /** The session attribute holding the signed-in customer's id. */
    public static final String SESSION_CUSTID = "custid";
    /** Tables as ComboMaker.getCombo reads them: rows split on CRLF, columns on U+00A8. */
    private static final String ROW = "\r\n";
    private static final String COL = "\u00a8";
    private static final int MIN_MINUTES = 30;
    private static final Gson GSON = new Gson();

    private static Store store = new Store();

    public final Map<String, String> councils = new LinkedHashMap<>();
    public final List<Zone> zones = new ArrayList<>();
    public final List<Area> areas = new ArrayList<>();
    public final List<AgentLocation> agents = new ArrayList<>();
    public String colors = "value" + COL + "text";
    public String vehicleMakers = "value" + COL + "text";
    public Appcontrol appControl = new Appcontrol(new AppcontrolId("ECOUPON", "1.0", "A"),
            "Current version", new Date(), "0", null, new Date(), null, "system");

    public final Map<String, Customer> customers = new LinkedHashMap<>();
    public final Set<String> activeCustomers = new HashSet<>();
    /** Customers whose account is closed. */
    public final Set<String> closedCustomers = new HashSet<>();
    public final Map<String, Map<String, CustomerAccountBean>> accounts = new HashMap<>();
    public final Map<String, Map<String, Vehicle>> vehicles = new HashMap<>();
    public final Map<String, List<ParkingBean>> parkings = new HashMap<>();
    public final Map<String, List<ReloadBean>> reloads = new HashMap<>();
    /** Dates of each customer's parkings, reloads, payments and transfers, for the statements. */
    public final Map<String, List<Date>> activity = new HashMap<>();
    public final Map<String, Coupon> coupons = new HashMap<>();
    public final Map<String, CompoundBean> compounds = new HashMap<>();
    /** Crash reports by file name: the stack traces the app posted. */
    public final Map<String, String> crashReports = new LinkedHashMap<>();

    /** How far the server's clock runs ahead of this machine's, as when a device's clock is off. */
    public long clockAhead;

    private final SecureRandom random = new SecureRandom();
    private long sequence;

    /** An e-coupon: sold by an agent (or else still in stock), used once by a reload. */
    public static class Coupon {
        public final String councilid;
        public final BigDecimal amount;
        public boolean sold;
        public boolean used;

        Coupon(String councilid, BigDecimal amount, boolean sold) {
            this.councilid = councilid;
            this.amount = amount;
            this.sold = sold;
        }
    }

    private Store() {
        councils.put("MBJB", "Riverton City Council");
        councils.put("MPKU", "Lakeside Municipal Council");
        zone("MBJB", "Z01", "City Centre");
        zone("MBJB", "Z02", "Harbour Front");
        zone("MPKU", "Z01", "Lakeside Town");
        area(1, "City Centre");
        area(2, "Harbour Front");
        area(3, "Lakeside Town");
        colors += row("BLK", "Black") + row("WHT", "White") + row("SLV", "Silver") + row("RED", "Red");
        vehicleMakers += row("PRO", "Proton") + row("PER", "Perodua") + row("TOY", "Toyota") + row("HON", "Honda");
        agents.add(bean(AgentLocation.class, "agentname", "Riverton Central Kiosk", "agentaddr", "1 Station Road, Riverton",
                "latitude", "1.4927", "longitude", "103.7414"));
        agents.add(bean(AgentLocation.class, "agentname", "Harbour Mart", "agentaddr", "18 Quay Street, Riverton",
                "latitude", "1.4620", "longitude", "103.7640"));
        agents.add(bean(AgentLocation.class, "agentname", "Lakeside Stationers", "agentaddr", "5 Lake Avenue, Lakeside",
                "latitude", "1.6610", "longitude", "103.6030"));
        compounds.put("JHB1234", bean(CompoundBean.class, "CompoundNumber", "CP0000001", "amnkmp", "30.00",
                "compDate", "2024-01-15", "compTime", "10:30:00"));
    }

    public static Store get() {
        return store;
    }

    /** A fresh store holding the seed data only. */
    public static synchronized void reset() {
        store = new Store();
    }

    private void zone(String councilid, String zoneid, String name) {
        Zone zone = new Zone();
        ZoneId id = new ZoneId();
        id.setCouncilid(councilid);
        id.setZoneid(zoneid);
        zone.setId(id);
        zone.setZonename(name);
        zone.setMintime(MIN_MINUTES);
        zone.setMaxtime(600);
        zone.setRate(0.6);
        zones.add(zone);
    }

    private void area(int id, String descr) {
        Area area = new Area();
        area.setAreaID(id);
        area.setDescr(descr);
        areas.add(area);
    }

    private static String row(String value, String text) {
        return ROW + value + COL + text;
    }

    /**
     * Signs up a customer who has already verified the email address: active, with an account at
     * zero in every council.
     */
    public Customer seedCustomer(String email, String password, String name) {
        Customer customer = new Customer();
        customer.setEmail(email);
        customer.setPwd(password);
        customer.setCustname(name);
        addCustomer(customer);
        verifyEmail(email);
        return customer;
    }

    /** Adds a customer, not yet active, with an account at zero in every council. */
    public void addCustomer(Customer customer) {
        customer.setCustid(nextId("C"));
        customers.put(customer.getCustid(), customer);
        Map<String, CustomerAccountBean> own = new LinkedHashMap<>();
        for (Map.Entry<String, String> council : councils.entrySet()) {
            CustomerAccountBean account = new CustomerAccountBean();
            account.setCouncilid(council.getKey());
            account.setCouncilname(council.getValue());
            account.setMintime(MIN_MINUTES);
            account.setBalamt(BigDecimal.ZERO);
            own.put(council.getKey(), account);
        }
        accounts.put(customer.getCustid(), own);
    }

    /** What the link in the sign-up email does: the customer becomes active. */
    public void verifyEmail(String email) {
        activeCustomers.add(customerByEmail(email).getCustid());
    }

    public Customer customerByEmail(String email) {
        for (Customer customer : customers.values()) {
            if (email != null && email.equalsIgnoreCase(customer.getEmail())) {
                return customer;
            }
        }
        return null;
    }

    /** The signed-in customer, or 401 when the session has none. */
    public Customer signedIn(HttpSession session) throws HttpException {
        Object custid = session.getAttribute(SESSION_CUSTID);
        Customer customer = custid == null ? null : customers.get(custid);
        if (customer == null) {
            throw new HttpException(401, "Not signed in");
        }
        return customer;
    }

    public CustomerAccountBean account(Customer customer, String councilid) {
        return accounts.get(customer.getCustid()).get(councilid);
    }

    /** Adds the amount (less when negative) to the balance and marks the account's last transaction. */
    public void credit(CustomerAccountBean account, BigDecimal amount, Date date) {
        account.setBalamt(account.getBalamt().add(amount));
        account.setLasttransdate(date);
    }

    public <T> List<T> listOf(Map<String, List<T>> map, Customer customer) {
        return map.computeIfAbsent(customer.getCustid(), custid -> new ArrayList<>());
    }

    /** The customer's vehicles by vehicle number, in its order. */
    public Map<String, Vehicle> vehiclesOf(Customer customer) {
        return vehicles.computeIfAbsent(customer.getCustid(), custid -> new TreeMap<>());
    }

    /** Issues a coupon of 16 digits; only a sold one can be reloaded. */
    public String issueCoupon(String councilid, BigDecimal amount, boolean sold) {
        String code;
        do {
            code = String.format("%08d%08d", random.nextInt(100000000), random.nextInt(100000000));
        } while (coupons.containsKey(code));
        coupons.put(code, new Coupon(councilid, amount, sold));
        return code;
    }

    /** The server's time. */
    public Date now() {
        return new Date(System.currentTimeMillis() + clockAhead);
    }

    public String nextId(String prefix) {
        return String.format("%s%08d", prefix, ++sequence);
    }

    /** A bean of the app's own class, its fields filled by name as the JSON would fill them. */
    public static <T> T bean(Class<T> type, Object... namesAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return GSON.fromJson(json, type);
    }

    /**
     * One page of the list in the order asked ("field:DESC" reverses the given order; a null order
     * keeps the list's), with the total of all; a null or negative limit takes all from the offset.
     */
    public static <T, L extends BeanList<?>> L page(Class<L> type, List<T> all, Comparator<T> order,
            String sort, Integer offset, Integer limit) {
        List<T> sorted = new ArrayList<>(all);
        if (order != null) {
            Collections.sort(sorted, sort != null && sort.toUpperCase().endsWith(":DESC") ? order.reversed() : order);
        }
        int from = Math.min(offset == null ? 0 : offset, sorted.size());
        int to = limit == null || limit < 0 ? sorted.size() : Math.min(from + limit, sorted.size());
        return bean(type, "list", sorted.subList(from, to), "total", sorted.size());
    }
}
