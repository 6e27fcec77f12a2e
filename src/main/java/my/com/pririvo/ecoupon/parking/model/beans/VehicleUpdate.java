/*
 * Groups vehicles into insert, update and delete arrays, each settable from an array or a List,
 * and counts them all with size().
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.util.List;

public class VehicleUpdate {
    private Vehicle[] insert;
    private Vehicle[] update;
    private Vehicle[] delete;

    public void setInsert(Vehicle[] insert) {
        this.insert = insert;
    }

    public void setUpdate(Vehicle[] update) {
        this.update = update;
    }

    public void setDelete(Vehicle[] delete) {
        this.delete = delete;
    }

    public Vehicle[] getInsert() {
        return insert;
    }

    public Vehicle[] getUpdate() {
        return update;
    }

    public Vehicle[] getDelete() {
        return delete;
    }

    /**
     * Copies the list into a new array through toArray, so later changes to the list are not seen
     * here.
     */
    public void setUpdate(List<Vehicle> uploading) {
        setUpdate(uploading.toArray(new Vehicle[0]));
    }

    public void setDelete(List<Vehicle> uploading) {
        setDelete(uploading.toArray(new Vehicle[0]));
    }

    public void setInsert(List<Vehicle> uploading) {
        setInsert(uploading.toArray(new Vehicle[0]));
    }

    /**
     * Treats a null array as empty; for example, two inserts, no update array and one delete give
     * 3.
     */
    public int size() {
        return size(insert) + size(update) + size(delete);
    }

    private int size(Vehicle[] arr) {
        return arr == null ? 0 : arr.length;
    }
}
