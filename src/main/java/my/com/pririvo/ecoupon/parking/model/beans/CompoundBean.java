/*
 * Holds a compound's number, amnkmp, date and time as four strings with no parsing or checks, so
 * compDate and compTime keep whatever text they are given.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

public class CompoundBean {
	private String CompoundNumber;
	private String amnkmp;
	private String compDate;
	private String compTime;

	public String getAmnkmp() {
		return amnkmp;
	}

	public void setAmnkmp(String amnkmp) {
		this.amnkmp = amnkmp;
	}

	public String getCompDate() {
		return compDate;
	}

	public void setCompDate(String compDate) {
		this.compDate = compDate;
	}

	public String getCompoundNumber() {
		return CompoundNumber;
	}

	/**
	 * The field name starts with a capital letter, so it differs from the parameter and needs no
	 * this qualifier.
	 */
	public void setCompoundNumber(String compoundNumber) {
		CompoundNumber = compoundNumber;
	}

	public String getCompTime() {
		return compTime;
	}

	public void setCompTime(String compTime) {
		this.compTime = compTime;
	}

}
