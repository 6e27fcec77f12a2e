/*
 * Zone record mapped by annotations to a ZONE table. Its composite key is held in a ZoneId, and
 * its columns are name, minimum and maximum time, rate and restriction. Apart from plain
 * accessors, toString and the first text entry give the name, getKey and the second text entry
 * give the zoneid part of the key, and include matches a search string against the name. Equality
 * and hashing use all six fields.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.Composite;
import my.com.pririvo.annotations.Table;
import my.com.pririvo.ecoupon.parking.components.FilterableItem;
import my.com.pririvo.ecoupon.parking.components.Mappable;
import my.com.pririvo.ecoupon.parking.components.MultiLineItem;

@Table("ZONE")
public class Zone implements MultiLineItem, FilterableItem,Mappable {

    /**
     * The councilid and zoneid columns are declared inside ZoneId. It stays null until setId is
     * called, and until then getTextArray and getKey throw NullPointerException.
     */
    @Composite
    private ZoneId id;

    @Column(name = "zonename", type = Column.TYPE.VARCHAR, length = 50, nullable = false)
    private String zonename;

    @Column(name = "mintime", type = Column.TYPE.INT, nullable = false)
    private Integer mintime;

    @Column(name = "maxtime", type = Column.TYPE.INT, nullable = false)
    private Integer maxtime;

    @Column(name = "rate", type = Column.TYPE.DOUBLE, nullable = false)
    private Double rate;

    @Column(name = "restriction", type = Column.TYPE.VARCHAR, length = 50)
    private String restriction;

    public String getZonename() {
        return zonename;
    }

    public void setZonename(String zonename) {
        this.zonename = zonename;
    }

    public Integer getMintime() {
        return mintime;
    }

    public void setMintime(Integer mintime) {
        this.mintime = mintime;
    }

    public Integer getMaxtime() {
        return maxtime;
    }

    public void setMaxtime(Integer maxtime) {
        this.maxtime = maxtime;
    }

    public String getRestriction() {
        return restriction;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public ZoneId getId() {
        return id;
    }

    public void setId(ZoneId id) {
        this.id = id;
    }

    public Double getRate() {
        return rate;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        return zonename;
    }



    /**
     * Two entries, name first and zoneid second; the council id is left out.
     */
    @Override
    public String[] getTextArray() {
        return  new String[]{zonename,this.id.getZoneid()};
    }

    /**
     * Null-tolerant checks, field by field, where two nulls count as a match; returns false at the
     * first difference, and the last line returns true only if restriction also matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Zone)) return false;

        Zone zone = (Zone) o;

        if (getId() != null ? !getId().equals(zone.getId()) : zone.getId() != null) return false;
        if (getZonename() != null ? !getZonename().equals(zone.getZonename()) : zone.getZonename() != null)
            return false;
        if (getMintime() != null ? !getMintime().equals(zone.getMintime()) : zone.getMintime() != null) return false;
        if (getMaxtime() != null ? !getMaxtime().equals(zone.getMaxtime()) : zone.getMaxtime() != null) return false;
        if (rate != null ? !rate.equals(zone.rate) : zone.rate != null) return false;
        return !(getRestriction() != null ? !getRestriction().equals(zone.getRestriction()) : zone.getRestriction() != null);

    }

    /**
     * Folds the same six fields as equals, a null adding 0, so equal zones hash alike; with every
     * field null each step is 31 times 0 plus 0, giving 0.
     */
    @Override
    public int hashCode() {
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getZonename() != null ? getZonename().hashCode() : 0);
        result = 31 * result + (getMintime() != null ? getMintime().hashCode() : 0);
        result = 31 * result + (getMaxtime() != null ? getMaxtime().hashCode() : 0);
        result = 31 * result + (rate != null ? rate.hashCode() : 0);
        result = 31 * result + (getRestriction() != null ? getRestriction().hashCode() : 0);
        return result;
    }

    /**
     * Case-insensitive substring test against the name only, lowercased with the default locale;
     * an empty key matches any named zone, and a null key or name throws NullPointerException.
     */
    @Override
    public boolean include(CharSequence key) {
        String pattern = key.toString().toLowerCase();
        return this.zonename.toLowerCase().contains(pattern) || this.zonename.toLowerCase().contains(pattern);
    }


    @Override
    public String getKey() {
        return getId().getZoneid();
    }

}
