/*
 * Groups appid, versionid and devicetype as the key object of an Appcontrol, with a getter and
 * setter for each.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.io.Serializable;

/**
 * Must be Serializable because Appcontrol holds it as a field, so default serialization of an
 * Appcontrol writes this key too.
 */
public class AppcontrolId implements Serializable{

	private static final long serialVersionUID = -3581338118127738634L;
	private String appid;
	private String versionid;
	private String devicetype;

	public AppcontrolId() {
	}

	public AppcontrolId(String appid, String versionid, String devicetype) {
		this.appid = appid;
		this.versionid = versionid;
		this.devicetype = devicetype;
	}

	public String getAppid() {
		return this.appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getVersionid() {
		return this.versionid;
	}

	public void setVersionid(String versionid) {
		this.versionid = versionid;
	}

	public String getDevicetype() {
		return this.devicetype;
	}

	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}


}
