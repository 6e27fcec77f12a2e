package my.com.pririvo.ecoupon.parking.model.beans.combo;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.PrimaryKey;
import my.com.pririvo.annotations.Table;
import my.com.pririvo.ecoupon.parking.components.SingleLineItem;

/**
 * A vehicle colour, persisted to the COLOR table. The value is the id a vehicle keeps as colorid;
 * the server sends the colours as a table string whose header names the fields, value and text.
 */
@Table(Color.TABLE_NAME)
public class Color extends SingleLineItem {
    public static final String TABLE_NAME = "COLOR";

    /**
     * Unique key of up to 3 characters; the text is up to 50.
     */
    @PrimaryKey
    @Column(name = "value", type = Column.TYPE.VARCHAR, length = 3, nullable = false)
    private String value;

    @Column(name = "text", type = Column.TYPE.VARCHAR, length = 50, nullable = false)
    private String text;

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * An ArrayAdapter shows toString, so a spinner lists the text while getValue gives the id.
     */
    @Override
    public String toString() {
        return text;
    }
}
