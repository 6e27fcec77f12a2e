package my.com.pririvo.backend;

import my.com.pririvo.annotations.Param;

/**
 * A module served by BackendServlet for the module RPC test.
 */
public class TestModule {

    public String describe(@Param("owner") String owner, @Param("vehicle") Vehicle vehicle) {
        return owner + ": " + vehicle.plate + " for " + vehicle.minutes + " min";
    }

    public Vehicle extend(@Param("vehicle") Vehicle vehicle, @Param("minutes") String minutes) {
        vehicle.minutes += Integer.parseInt(minutes);
        return vehicle;
    }

    public static class Vehicle {
        public String plate;
        public int minutes;
    }
}
