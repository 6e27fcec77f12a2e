/*
 * Composite zone key pairing a council id with a zone id, each declared as a non-null VARCHAR
 * column of up to 10 characters, with plain getters and setters.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import my.com.pririvo.annotations.Column;

public class ZoneId {
    @Column(name = "councilid", type = Column.TYPE.VARCHAR, length = 10, nullable = false)
    private String councilid;

    public String getCouncilid() {
        return councilid;
    }

    public void setCouncilid(String councilid) {
        this.councilid = councilid;
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    @Column(name = "zoneid",type = Column.TYPE.VARCHAR,length = 10,nullable = false)
    private String zoneid;


}
