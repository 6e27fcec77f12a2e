// Part of the back-end stand-in (the app's server, which is not here): its agent module, for the
// areas served, the agents nearest a position and an agent's sale of an e-coupon.
package my.com.pririvo.backend.modules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.constants.ErrorCode;
import my.com.pririvo.ecoupon.parking.model.beans.AgentLocation;
import my.com.pririvo.ecoupon.parking.model.beans.AgentResponse;
import my.com.pririvo.ecoupon.parking.model.beans.base.AgentLocationBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.AreaBeanList;
import my.com.pririvo.http.HttpException;

public class AgentModule {

    private static final int NEAREST = 5;

    public AreaBeanList getArea(HttpSession session) throws HttpException {
        Store store = Store.get();
        store.signedIn(session);
        return Store.page(AreaBeanList.class, store.areas, null, null, null, null);
    }

    /** The agents nearest the position, nearest first, at most five. */
    public AgentLocationBeanList getNearestAgent(@Param("latitude") Double latitude,
            @Param("longitude") Double longitude, HttpSession session) throws HttpException {
        Store store = Store.get();
        store.signedIn(session);
        List<AgentLocation> agents = new ArrayList<>(store.agents);
        agents.sort(Comparator.comparingDouble(agent -> distance(latitude, longitude,
                Double.parseDouble(agent.getLatitude()), Double.parseDouble(agent.getLongitude()))));
        return Store.page(AgentLocationBeanList.class, agents, null, null, 0, NEAREST);
    }

    /** Sells a new e-coupon of the amount for the council: "0" with its number, R0004 no such council or amount. */
    public AgentResponse createAgentCoupon(@Param("councilId") String councilId, @Param("amount") BigDecimal amount,
            HttpSession session) throws HttpException {
        Store store = Store.get();
        store.signedIn(session);
        if (!store.councils.containsKey(councilId) || amount == null || amount.signum() <= 0) {
            return new AgentResponse(ErrorCode.RELOAD_NOT_EXIST, null);
        }
        return new AgentResponse("0", store.issueCoupon(councilId, amount, true));
    }

    /** Great-circle distance in km (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
