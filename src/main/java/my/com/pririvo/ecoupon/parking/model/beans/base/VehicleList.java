/*
 * Plain ArrayList of Vehicle, unlike VehicleBeanList which extends BeanList.
 */
package my.com.pririvo.ecoupon.parking.model.beans.base;

import java.util.ArrayList;

import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;

public class VehicleList extends ArrayList<Vehicle> {}
