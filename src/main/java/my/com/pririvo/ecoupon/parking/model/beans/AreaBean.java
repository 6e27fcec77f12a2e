/*
 * Carries an area id and description as plain values, without the table annotations, filtering and
 * list behaviour that Area adds to the same two properties.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

public class AreaBean {
    private Integer areaID;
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

}
