/*
 * Gathers the data a client starts from: council accounts, vehicles, zones and areas as list
 * types, colour and vehicle maker strings, the customer and an Appcontrol. Only customer has a
 * setter; the other seven fields can be assigned only inside this class or through field-level
 * access such as reflection, and they stay null until then.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import my.com.pririvo.ecoupon.parking.model.beans.base.AreaBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.ecoupon.parking.model.beans.base.VehicleBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.ZoneBeanList;

public class InitData {
	private CustomerAccountList councils;
	private VehicleBeanList vehicles;
	private String color;
	private String vehicleMaker;
	private Customer customer;
	private ZoneBeanList zones;
	private Appcontrol appControl;
	private AreaBeanList area;

	public String getColor() {
		return color;
	}

	public CustomerAccountList getCouncils() {
		return councils;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getVehicleMaker() {
		return vehicleMaker;
	}

	public VehicleBeanList getVehicles() {
		return vehicles;
	}

	public ZoneBeanList getZones() {
		return zones;
	}

	public Appcontrol getAppControl() {
		return appControl;
	}

	public AreaBeanList getArea() {
		return area;
	}

}
