/*
 * Declares vehicle calls: create, update and delete each take one Vehicle and return a String. A
 * list query filters by a Vehicle and pages with _offset, _limit and _sort, without the ended and
 * started flags that ParkingModule uses.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import java.util.List;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.base.VehicleBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.VehicleList;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface VehicleModule {

    /**
     * method to create vehicle
     */
    public String createVehicle(ModuleResponseHandler<String> handler, @Param("vehicle") Vehicle vehicle);

    /**
     * method to update vehicle
     */
    public String updateVehicle(ModuleResponseHandler<String> handler, @Param("vehicle") Vehicle vehicle);

    /**
     * method to delete vehicle
     */
    public String deleteVehicle(ModuleResponseHandler<String> handler, @Param("vehicle") Vehicle vehicle);

    /**
     * get vehicle list
     */
    public VehicleBeanList getVehicleList(ModuleResponseHandler<VehicleBeanList> handler
            , @Param("vehicle") Vehicle vehicle
            , @Param("_offset") Integer offset
            , @Param("_limit") Integer limit
            , @Param("_sort") String sort);

    /**
     * Sends all the vehicles as one List under the name vehicles and returns a VehicleList, a
     * different type from the paged VehicleBeanList.
     */
    public VehicleList syncVehicles(ModuleResponseHandler<VehicleList> handler, @Param("vehicles") List<Vehicle> vehicles);

}
