/*
 * Module with a described class and method, an undescribed method and a static method, for the
 * role checks to find or leave out.
 */
package my.com.pririvo.http.server.modules.access.modules;

import my.com.pririvo.annotations.Description;
import my.com.pririvo.annotations.Param;

@Description("label.module.meter")
public class MeterModule {

    @Description("label.method.meter.create")
    public String createParking(@Param("plate") String plate) {
        return "parked " + plate;
    }

    public String getParkingList() {
        return "[]";
    }

    public static String version() {
        return "1";
    }
}
