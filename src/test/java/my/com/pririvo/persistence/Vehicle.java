/*
 * Holds one parked vehicle's plate, owner and parking minutes as a plain bean, filled either by
 * the three-argument constructor or by the empty constructor followed by the setters; the id is
 * never set by either constructor and stays null until setId is called.
 */
package my.com.pririvo.persistence;

/**
 * A parked vehicle, mapped by webapp/WEB-INF/db/h2test/Vehicle.hbm.xml.
 */
public class Vehicle {
    /**
     * Boxed so it can be null while the vehicle has no id yet.
     */
    private Integer id;
    private String plateNo;
    private String owner;
    private int minutes;

    /**
     * Lets the object be made first and filled through its setters afterwards.
     */
    public Vehicle() {
    }

    public Vehicle(String plateNo, String owner, int minutes) {
        this.plateNo = plateNo;
        this.owner = owner;
        this.minutes = minutes;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
