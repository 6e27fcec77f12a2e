/*
 * Adds a process-wide in-memory cache over BaseDBHelper. listMap keeps one loaded list per bean
 * class, and mapMap keeps a key-to-object index for classes implementing Mappable. Reads with
 * readFromDatabase false fill the cache from the database on first use and serve it afterwards.
 * storeList updates both caches and can also replace the table's rows. Vehicles come back as
 * clones, but other beans are the cached instances themselves, so changing one changes the cache.
 * Account lookups and removals skip the cache and filter by an ic condition.
 */
package my.com.pririvo.ecoupon.parking.model.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.pririvo.ecoupon.parking.components.Mappable;
import my.com.pririvo.ecoupon.parking.model.beans.AccountBean;
import my.com.pririvo.ecoupon.parking.model.beans.Area;
import my.com.pririvo.ecoupon.parking.model.beans.Council;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.Zone;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Color;
import my.com.pririvo.ecoupon.parking.model.beans.combo.VehicleMaker;

public class DBHelper extends BaseDBHelper {
    private static Map<Class<?>, List<?>> listMap = new HashMap<Class<?>, List<?>>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> void storeList(Context context, Class<T> type, List<T> list, boolean persist) {
        listMap.put(type, list);
        if (list != null && Mappable.class.isAssignableFrom(type)) {
            // The key index is rebuilt from list, so keys from an earlier list disappear.
            Map<String, Mappable> map = toMap((List<Mappable>) list);
            mapMap.put(type, map);
        }
        if (persist) {
            DBHelper.insert(context, true, type, list);
        }
    }

    /**
     * Static fields initialise in declaration order before any method runs, so declaring this
     * after storeList does no harm.
     */
    private static Map<Class<?>, Map<String, Mappable>> mapMap = new HashMap<Class<?>, Map<String, Mappable>>();

    public static Map<String, Mappable> toMap(List<Mappable> list) {
        Map<String, Mappable> map = new HashMap<String, Mappable>();
        for (Mappable mappable : list) {
            // When two elements share a key, the later one wins.
            map.put(mappable.getKey(), mappable);
        }
        return map;
    }

    public static <T> void clearStoreTable(Context context, Class<T> type) {
        listMap.remove(type);
        mapMap.remove(type);
        // With an empty list and persist true, the replace deletes all rows and inserts none. The
        // caches then hold the empty list and, for Mappable types, an empty map.
        storeList(context, type, new ArrayList<T>(), true);
    }

    public static void storeCustomer(Context context, Customer customer) {
        List<Customer> list = new ArrayList<Customer>();
        list.add(customer);
        // Replaces the whole Customer table, so at most this one customer stays stored.
        storeList(context, Customer.class, list, true);
    }

    public static Council getCouncil(Context context, String councilID) {
        // Looks the id up in the cached index; returns null when the id is unknown.
        return (Council) getMap(context, Council.class, false).get(councilID);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Mappable> Map<String, Mappable> getMap(Context context, Class<T> type,
            boolean readFromDatabase) {
        // Guards raw-type callers that get past the generic bound.
        if (!Mappable.class.isAssignableFrom(type)) {
            return null;
        }
        Map<String, Mappable> map = mapMap.get(type);
        // Once built, the index is reused and readFromDatabase is ignored on later calls.
        if (map == null) {
            map = toMap((List<Mappable>) getList(context, type, readFromDatabase));
            mapMap.put(type, map);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Context context, Class<T> type, boolean readFromDatabase) {
        List<T> list;
        if (readFromDatabase) {
            // Reads the database directly without reading or updating the cache.
            list = getList(context, type);
        }
        else {
            list = (List<T>) listMap.get(type);
            if (list == null) {
                // The first miss loads from the database and caches the list without writing it
                // back.
                list = BaseDBHelper.getList(context, type);
                DBHelper.storeList(context, type, list, false);
            }
        }
        // vehicles are handed out as copies so callers cannot change the cached ones
        List<T> result = new ArrayList<T>();
        for (T t : list) {
            if (t instanceof Vehicle) {
                Vehicle vehicle = (Vehicle) t;
                try {
                    // A Vehicle whose clone fails is left out of the result.
                    result.add((T) vehicle.clone());
                }
                catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            else {
                result.add(t);
            }
        }
        return result;
    }

    public static List<Area> getArea(Context context, boolean readFromDatabase) {
        return getList(context, Area.class, readFromDatabase);
    }

    public static List<Color> getColorList(Context context, boolean readFromDatabase) {
        return getList(context, Color.class, readFromDatabase);
    }

    public static List<VehicleMaker> getVehicleMakerList(Context context, boolean readFromDatabase) {
        return getList(context, VehicleMaker.class, readFromDatabase);
    }

    public static VehicleMaker getVehicleMaker(Context context, String value) {
        if (value == null) {
            return null;
        }
        // Linear scan of the cached list; the first maker with a matching value is returned.
        for (VehicleMaker vehicleMaker : getVehicleMakerList(context, false)) {
            if (value.equals(vehicleMaker.getValue())) {
                return vehicleMaker;
            }
        }
        return null;
    }

    public static Color getColor(Context context, String value) {
        if (value == null) {
            return null;
        }
        for (Color color : getColorList(context, false)) {
            if (value.equals(color.getValue())) {
                return color;
            }
        }
        return null;
    }

    public static ArrayList<Vehicle> getVehicleList(Context context, boolean readFromDatabase) {
        // The cast holds because getList always builds an ArrayList.
        return (ArrayList<Vehicle>) getList(context, Vehicle.class, readFromDatabase);
    }

    public static List<Zone> getZoneList(Context context, boolean readFromDatabase) {
        return getList(context, Zone.class, readFromDatabase);
    }

    public static Zone getZone(Context context, String councilID, String zoneID) {
        if (zoneID == null) {
            return null;
        }
        for (Zone zone : getZoneList(context, false)) {
            // A null councilID throws when a zone id matches.
            if (zoneID.equals(zone.getId().getZoneid()) && councilID.equals(zone.getId().getCouncilid())) {
                return zone;
            }
        }
        return null;
    }

    public static int clearTable(Context context, Class<?> type) {
        // Deletes every row but leaves listMap and mapMap as they are, unlike clearStoreTable.
        return delete(context, type, null);
    }

    public static List<Council> getCouncilList(Context context, boolean readFromDatabase) {
        return getList(context, Council.class, readFromDatabase);
    }

    public static Customer getCustomer(Context context, boolean readFromDatabase) {
        List<Customer> list = getList(context, Customer.class, readFromDatabase);
        return list == null || list.size() == 0 ? null : list.get(0);
    }

    public static List<AccountBean> getAccountList(Context context) {
        // Always read from the database; accounts are not cached.
        return getList(context, AccountBean.class);
    }

    public static void addAccount(Context context, AccountBean account) {
        // Appends without removing existing accounts, inside a transaction.
        insert(context, false, account);
    }

    public static AccountBean getAccount(Context context, String ic) {
        // A null ic adds no condition, so the first row of the whole table is returned.
        List<AccountBean> list = getList(context, AccountBean.class, getICConditions(ic));
        if (list.size() > 0) {
            return list.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * get first account
     */
    public static AccountBean getAccount(Context context) {
        return getAccount(context, null);
    }

    public static void removeAccount(Context context) {
        // A null ic removes every vehicle and every account.
        removeAccount(context, null);
    }

    public static void removeAccount(Context context, String ic) {
        List<String> icConditions = getICConditions(ic);
        // Vehicles are deleted first. The two deletes run as separate operations, so a failure in
        // the second leaves the vehicles already deleted.
        delete(context, Vehicle.class, icConditions);
        delete(context, AccountBean.class, icConditions);
    }

    public static List<String> getICConditions(String ic) {
        List<String> list = null;
        if (ic == null) {
            // Returns null rather than an empty list, so callers add no condition.
            return list;
        }
        list = new ArrayList<String>();
        // Double quotes inside ic are doubled before it is wrapped in quotes; for example, ab"c
        // becomes ic="ab""c".
        list.add(String.format("ic=\"%s\"", ic.replace("\"", "\"\"")));
        return list;
    }
}
