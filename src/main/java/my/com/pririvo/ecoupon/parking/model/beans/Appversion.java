/*
 * Holds one application version record: app and version ids, description, version date, priority,
 * url, creation date, last update and last user, each with a plain getter and setter. It carries
 * the same values as Appcontrol but keeps appid and versionid directly instead of in a key object,
 * and it has no devicetype.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and any
 * change to its members makes older serialized forms unreadable.
 */
public class Appversion implements Serializable{

	
	private String appid;
	private String versionid;
	private String descr;
	private Date versiondate;
	private String priority;
	private String url;
	private Date credate;
	private Long lastupd;
	private String lastusr;

	public Appversion() {
	}
	/**
	 * Sets only appid; the other eight fields stay null.
	 */
	public Appversion(String appid){
		this.appid = appid;
	}
	/**
	 * Arguments follow field order, and many of them are Strings, so swapping two arguments of the
	 * same type still compiles.
	 */
	public Appversion(String appid, String versionid, String descr,
			Date versiondate, String priority, String url, Date credate,
			Long lastupd, String lastusr) {
		this.appid = appid;
		this.versionid = versionid;
		this.descr = descr;
		this.versiondate = versiondate;
		this.priority = priority;
		this.url = url;
		this.credate = credate;
		this.lastupd = lastupd;
		this.lastusr = lastusr;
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

	public String getDescr() {
		return this.descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public Date getVersiondate() {
		return this.versiondate;
	}

	public void setVersiondate(Date versiondate) {
		this.versiondate = versiondate;
	}

	public String getPriority() {
		return this.priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getCredate() {
		return this.credate;
	}

	public void setCredate(Date credate) {
		this.credate = credate;
	}

	public Long getLastupd() {
		return this.lastupd;
	}

	public void setLastupd(Long lastupd) {
		this.lastupd = lastupd;
	}

	public String getLastusr() {
		return this.lastusr;
	}

	public void setLastusr(String lastusr) {
		this.lastusr = lastusr;
	}


	

}
