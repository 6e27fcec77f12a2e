/*
 * Declares three agent calls, each taking a ModuleResponseHandler typed to its own return type,
 * with every further argument named by @Param.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import java.math.BigDecimal;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.AgentResponse;
import my.com.pririvo.ecoupon.parking.model.beans.base.AgentLocationBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.AreaBeanList;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface AgentModule {

    AreaBeanList getArea(ModuleResponseHandler<AreaBeanList> handler);

    /**
     * Latitude and longitude are boxed Doubles, so either may be passed as null.
     */
    AgentLocationBeanList getNearestAgent(ModuleResponseHandler<AgentLocationBeanList> handler, @Param("latitude") Double latitude, @Param("longitude") Double longitude);

    /**
     * The amount is a BigDecimal here, whereas TransferModule passes its amount as a Float.
     */
    AgentResponse createAgentCoupon(ModuleResponseHandler<AgentResponse> handler, @Param("councilId") String councilId, @Param("amount") BigDecimal amount);
}
