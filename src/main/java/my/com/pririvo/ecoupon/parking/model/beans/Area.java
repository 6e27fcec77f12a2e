/*
 * Maps an AREA table row with a non-null integer key areaID and a description of up to 100
 * characters. It serves list, filter and map components through its interface methods, and each of
 * those is built from the same two values.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.PrimaryKey;
import my.com.pririvo.annotations.Table;
import my.com.pririvo.ecoupon.parking.components.FilterableItem;
import my.com.pririvo.ecoupon.parking.components.Mappable;
import my.com.pririvo.ecoupon.parking.components.MultiLineItem;

@Table(Area.TABLE_NAME)
public class Area implements MultiLineItem, FilterableItem, Mappable{
	
	public static final String TABLE_NAME = "AREA";
	
	@Column(name="areaID",type=Column.TYPE.INT,nullable=false)
	@PrimaryKey
	private Integer areaID;
	
	@Column(name="descr",type=Column.TYPE.VARCHAR,nullable=false,length=100)
	private String descr;

	public Integer getAreaID() {
		return areaID;
	}

	public void setAreaID(Integer areaID) {
		this.areaID = areaID;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	@Override
	public String toString() {
		return descr;
	}

	@Override
	public String[] getTextArray() {
		return new String[] { descr, String.valueOf(areaID) };
	}

	/**
	 * Matches case-insensitively as a substring of either the id text or the description. For
	 * example, key "cen" matches "City Centre", and key "1" matches areaID 12.
	 */
	@Override
	public boolean include(CharSequence key) {
		String lowerKey = key.toString().toLowerCase();
		String areaIdStr = String.valueOf(areaID).toLowerCase();
		return areaIdStr.contains(lowerKey) || descr.toLowerCase().contains(lowerKey);
	}

	/**
	 * Returns the id as text; a null id gives the string "null" through String.valueOf.
	 */
	@Override
	public String getKey() {
		return String.valueOf(getAreaID());
	}
}
