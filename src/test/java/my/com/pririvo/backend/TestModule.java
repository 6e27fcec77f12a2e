/*
 * Methods that give each kind of reply the RPC test checks: text, a changed bean, a list, and an
 * HttpException with status 400.
 */
package my.com.pririvo.backend;

import java.util.List;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.http.HttpException;

/**
 * A module served by BackendServlet for the module RPC test.
 */
public class TestModule {

    public String describe(@Param("owner") String owner, @Param("vehicle") Vehicle vehicle) {
        return owner + ": " + vehicle.plate + " for " + vehicle.minutes + " min";
    }

    public Vehicle extend(@Param("vehicle") Vehicle vehicle, @Param("minutes") String minutes) {
        // minutes arrives as text, so 30 plus "15" gives 45 on the same bean; non-numeric text
        // throws NumberFormatException.
        vehicle.minutes += Integer.parseInt(minutes);
        return vehicle;
    }

    public String ping() {
        return "pong";
    }

    public List<Vehicle> fleet(@Param("vehicle") Vehicle vehicle) {
        return List.of(vehicle);
    }

    public String refuse(@Param("owner") String owner) throws HttpException {
        throw new HttpException(400, "Refused");
    }

    public static class Vehicle {
        public String plate;
        public int minutes;
    }
}
