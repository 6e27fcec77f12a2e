package my.com.pririvo.ecoupon.parking.model.beans.combo;

import my.com.pririvo.ecoupon.parking.components.SingleLineItem;

/**
 * A value with the text shown for it in a spinner.
 */
public class Combo extends SingleLineItem {
    private String value;
    private String text;

    public Combo(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * An ArrayAdapter shows toString, so the spinner row shows text while getValue gives the id.
     */
    @Override
    public String toString() {
        return text;
    }
}
