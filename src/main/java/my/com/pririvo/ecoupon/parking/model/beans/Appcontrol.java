/*
 * Holds one application control record whose key is an AppcontrolId, along with a description,
 * version date, priority, url, creation date, last update and last user.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.io.Serializable;
import java.util.Date;

public class Appcontrol implements Serializable{

	/**
	 * A fixed value keeps serialized instances readable after compatible changes to the class;
	 * changing it makes older serialized forms fail to load.
	 */
	private static final long serialVersionUID = -2034625373792827870L;
	private AppcontrolId id;
	private String descr;
	private Date versiondate;
	private String priority;
	private String url;
	private Date credate;
	private Long lastupd;
	private String lastusr;

	/**
	 * Leaves every field null, id included, until the setters run.
	 */
	public Appcontrol() {
	}



	/**
	 * Sets all eight fields at once, in the order they are declared.
	 */
	public Appcontrol(AppcontrolId id, String descr, Date versiondate,
			String priority, String url, Date credate, Long lastupd,
			String lastusr) {
		this.id = id;
		this.descr = descr;
		this.versiondate = versiondate;
		this.priority = priority;
		this.url = url;
		this.credate = credate;
		this.lastupd = lastupd;
		this.lastusr = lastusr;
	}

	

	public AppcontrolId getId() {
		return this.id;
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

	public void setId(AppcontrolId id) {
		this.id = id;
	}

	
	
	

}
