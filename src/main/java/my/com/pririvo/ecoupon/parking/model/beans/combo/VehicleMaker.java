package my.com.pririvo.ecoupon.parking.model.beans.combo;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.PrimaryKey;
import my.com.pririvo.annotations.Table;
import my.com.pririvo.ecoupon.parking.components.SingleLineItem;

/**
 * A vehicle maker, persisted to the VEHICLE_MAKER table. The value is the id a vehicle keeps as
 * makerid; the server sends the makers as a table string whose header names the fields, value and
 * text.
 */
@Table(VehicleMaker.TABLE_NAME)
public class VehicleMaker extends SingleLineItem {
    public static final String TABLE_NAME = "VEHICLE_MAKER";

    /**
     * Unique key of up to 3 characters, the id vehicles store as makerid; text holds up to 50.
     */
    @PrimaryKey
    @Column(name = "value", type = Column.TYPE.VARCHAR, length = 3, nullable = false)
    private String value;

    @Column(name = "text", type = Column.TYPE.VARCHAR, length = 50, nullable = false)
    private String text;

    public String getValue() {
        return value;
    }

    /**
     * Unlike Color, VehicleMaker has setters, so it can also be filled in code.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * A spinner shows toString, hence the text.
     */
    @Override
    public String toString() {
        return text;
    }
}
