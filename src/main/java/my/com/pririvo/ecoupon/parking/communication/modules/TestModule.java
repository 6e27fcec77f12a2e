/*
 * Declares two greeting calls that take the same name argument. One returns a single Hello, the
 * other a List of Hello, each with a matching handler type.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import java.util.List;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.Hello;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface TestModule {

    public Hello getGreeting(ModuleResponseHandler<Hello> handler, @Param("name") String name);

    public List<Hello> getGreetingList(ModuleResponseHandler<List<Hello>> handler, @Param("name") String name);

}
