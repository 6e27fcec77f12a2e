// Part of the back-end stand-in (the app's server, which is not here): its vehicle module, for the
// signed-in customer's own vehicles.
package my.com.pririvo.backend.modules;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.constants.ErrorCode;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.base.VehicleBeanList;
import my.com.pririvo.http.HttpException;

public class VehicleModule {

    /** "0" added, V0001 the customer has that vehicle already. */
    public String createVehicle(@Param("vehicle") Vehicle vehicle, HttpSession session) throws HttpException {
        Map<String, Vehicle> own = Store.get().vehiclesOf(Store.get().signedIn(session));
        if (own.containsKey(vehicle.getId().getVehicleid())) {
            return ErrorCode.VEHICLE_DUPLICATE;
        }
        vehicle.setLastupd(System.currentTimeMillis());
        own.put(vehicle.getId().getVehicleid(), vehicle);
        return "0";
    }

    /** "0" updated; 404 for a vehicle the customer does not have. */
    public String updateVehicle(@Param("vehicle") Vehicle vehicle, HttpSession session) throws HttpException {
        Map<String, Vehicle> own = owning(vehicle, session);
        vehicle.setLastupd(System.currentTimeMillis());
        own.put(vehicle.getId().getVehicleid(), vehicle);
        return "0";
    }

    /** "D" deleted; 404 for a vehicle the customer does not have. */
    public String deleteVehicle(@Param("vehicle") Vehicle vehicle, HttpSession session) throws HttpException {
        owning(vehicle, session).remove(vehicle.getId().getVehicleid());
        return "D";
    }

    /** The customer's vehicles by number ("...:DESC" reversed). */
    public VehicleBeanList getVehicleList(@Param("vehicle") Vehicle vehicle, @Param("_offset") Integer offset,
            @Param("_limit") Integer limit, @Param("_sort") String sort, HttpSession session) throws HttpException {
        return Store.page(VehicleBeanList.class,
                new ArrayList<>(Store.get().vehiclesOf(Store.get().signedIn(session)).values()),
                (a, b) -> a.getId().getVehicleid().compareTo(b.getId().getVehicleid()), sort, offset, limit);
    }

    private Map<String, Vehicle> owning(Vehicle vehicle, HttpSession session) throws HttpException {
        Map<String, Vehicle> own = Store.get().vehiclesOf(Store.get().signedIn(session));
        if (!own.containsKey(vehicle.getId().getVehicleid())) {
            throw new HttpException(404, "No vehicle " + vehicle.getId().getVehicleid());
        }
        return own;
    }
}
