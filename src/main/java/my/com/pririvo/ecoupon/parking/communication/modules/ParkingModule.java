/*
 * Declares parking calls: the server date, two variants of parking creation, and three queries
 * that share one filter-and-paging signature and differ only in their result type. Each handler is
 * typed to its method's own return type.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import java.util.Date;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.ActiveParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.Parking;
import my.com.pririvo.ecoupon.parking.model.beans.base.ParkingBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.ParkingHistoryBeanList;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface ParkingModule {

    Date getServerDate(ModuleResponseHandler<Date> handler);

    String createParking(ModuleResponseHandler<String> handler, @Param("parking") Parking parking);

    /**
     * Same signature as createParking, so the two are told apart only by name.
     */
    String createParkingV2(ModuleResponseHandler<String> handler, @Param("parking") Parking parking);

    /**
     * Paging uses the underscored names _offset, _limit and _sort next to parking, ended and
     * started. Every argument is a boxed type, so any of them may be null.
     */
    ParkingBeanList getParkingList(ModuleResponseHandler<ParkingBeanList> handler, @Param("parking") Parking parking
            , @Param("_offset") Integer offset
            , @Param("_limit") Integer limit
            , @Param("ended") Boolean ended
            , @Param("started") Boolean started
            , @Param("_sort") String sort);

    ParkingHistoryBeanList getParkingHistoryList(ModuleResponseHandler<ParkingHistoryBeanList> handler, @Param("parking") Parking parking
            , @Param("_offset") Integer offset
            , @Param("_limit") Integer limit
            , @Param("ended") Boolean ended
            , @Param("started") Boolean started
            , @Param("_sort") String sort);

    /**
     * Returns a single ActiveParkingBean, although it takes the same paging arguments as the two
     * list queries above.
     */
    ActiveParkingBean getActiveParking(ModuleResponseHandler<ActiveParkingBean> handler, @Param("parking") Parking parking
            , @Param("_offset") Integer offset
            , @Param("_limit") Integer limit
            , @Param("ended") Boolean ended
            , @Param("started") Boolean started
            , @Param("_sort") String sort);

}
