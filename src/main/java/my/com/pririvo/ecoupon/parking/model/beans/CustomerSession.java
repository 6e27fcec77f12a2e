/*
 * Captures a customer id, name and login time once, at construction. All three fields are final
 * and have only getters, though the Date object itself can still be changed by whoever holds it.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.util.Date;

public class CustomerSession {
	private final String customerId;
	private final String customerName;
	private final Date loginTime;
	
	public CustomerSession(String customerId, String customerName, Date loginTime){
		this.customerId = customerId;
		this.customerName= customerName;
		this.loginTime = loginTime;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public Date getLoginTime() {
		return loginTime;
	}

	
}
