/*
 * Turns delimited text into typed objects: the first row names the fields, and each later row
 * becomes a JSON object that JsonUtil converts to the requested class.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.util.JsonUtil;

public class ComboMaker {
    private static final String DELIMITER_ROW = "\r\n";
    private static final String DELIMITER_COL = "\u00a8";

    /**
     * Empty input yields an empty list, since its only row becomes the header. A header row code,
     * name and a data row A, Alpha (columns joined by U+00A8) give one object built from
     * {"code":"A","name":"Alpha"}, with every value added as a JSON string.
     */
    public static <T> List<T> getCombo(String comboString, Class<T> comboClass) {
        List<T> combos = new ArrayList<>();
        boolean isFirst = true;
        String[] header = null;
        for(String row: comboString.split(DELIMITER_ROW)) {
            String[] data = row.split(DELIMITER_COL);
            if(isFirst) {
                header = data;
                isFirst = false;
            } else {
                JsonObject jsonObject = new JsonObject();
                for (int i = 0; i < data.length; i++) {
                    // A data row must not have more columns than the header, or header[i] throws.
                    // Trailing empty cells are dropped by split, so their fields are simply
                    // absent.
                    jsonObject.add(header[i], new JsonPrimitive(data[i]));
                }
                combos.add(JsonUtil.fromJson(jsonObject, comboClass));
            }
        }
        return combos;
    }


}
