/*
 * Wraps one CompoundBean in a single field named d, read and written through getD and setD.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

public class GetDataByCarNumberResponse {
	private CompoundBean d;

	public CompoundBean getD() {
		return d;
	}

	public void setD(CompoundBean d) {
		this.d = d;
	}

}
