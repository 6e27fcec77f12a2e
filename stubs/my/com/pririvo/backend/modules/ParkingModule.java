// Part of the back-end stand-in (the app's server, which is not here): its parking module, for the
// server's clock, starting a parking (paid from that council's balance) and the parking lists.
package my.com.pririvo.backend.modules;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.constants.ErrorCode;
import my.com.pririvo.ecoupon.parking.model.beans.ActiveParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingId;
import my.com.pririvo.ecoupon.parking.model.beans.base.ParkingBeanList;
import my.com.pririvo.http.HttpException;

public class ParkingModule {

    private static final Comparator<ParkingBean> BY_START = Comparator.comparing(ParkingBean::getStarttime);

    /** The fields of the app's Parking that the server reads, as the JSON names them. */
    public static class ParkingForm {
        ParkingId id;
        String zoneid;
        String vehicleid;
        Date starttime;
        Integer duration;
        BigDecimal amt;
        Double latitude;
        Double longitude;

        String councilid() {
            return id == null ? null : id.getCouncilid();
        }
    }

    public Date getServerDate() {
        return Store.get().now();
    }

    /**
     * Parks the vehicle from the start for the duration, debiting the amount from the customer's
     * balance in that council: "0", A0001 no such council, P0001 the vehicle is parked (by anyone)
     * at an overlapping time, A0002 the balance is short.
     */
    public String createParkingV2(@Param("parking") ParkingForm parking, HttpSession session) throws HttpException {
        Store store = Store.get();
        Customer customer = store.signedIn(session);
        String councilid = parking.councilid();
        CustomerAccountBean account = store.account(customer, councilid);
        if (account == null) {
            return ErrorCode.ACCOUNT_COUNCIL_NOT_EXIST;
        }
        Date now = store.now();
        Date start = parking.starttime == null ? now : parking.starttime;
        Date end = new Date(start.getTime() + parking.duration * 60000L);
        for (List<ParkingBean> list : store.parkings.values()) {
            for (ParkingBean parked : list) {
                if (parked.getVehicleid().equalsIgnoreCase(parking.vehicleid)
                        && parked.getStarttime().before(end) && start.before(parked.getEndtime())) {
                    return ErrorCode.PARKING_OVERLAP;
                }
            }
        }
        if (account.getBalamt().compareTo(parking.amt) < 0) {
            return ErrorCode.ACCOUNT_BAL_INSUFFICIENT;
        }
        store.credit(account, parking.amt.negate(), now);
        account.setLastparkingdate(now);
        store.listOf(store.parkings, customer).add(Store.bean(ParkingBean.class,
                "parkingid", store.nextId("P"), "councilid", councilid, "vehicleid", parking.vehicleid,
                "starttime", start, "endtime", end, "duration", parking.duration, "amount", parking.amt,
                "latitude", parking.latitude, "longitude", parking.longitude, "zoneid", parking.zoneid));
        store.listOf(store.activity, customer).add(now);
        return "0";
    }

    /**
     * The signed-in customer's parkings, of the council and vehicle the criteria name if any;
     * ended false leaves out those ended, started true keeps only those started.
     */
    public ParkingBeanList getParkingList(@Param("parking") ParkingForm parking, @Param("_offset") Integer offset,
            @Param("_limit") Integer limit, @Param("ended") Boolean ended, @Param("started") Boolean started,
            @Param("_sort") String sort, HttpSession session) throws HttpException {
        Store store = Store.get();
        Date now = store.now();
        String councilid = parking == null ? null : parking.councilid();
        String vehicleid = parking == null ? null : parking.vehicleid;
        List<ParkingBean> found = new ArrayList<>();
        for (ParkingBean parked : store.listOf(store.parkings, store.signedIn(session))) {
            if ((councilid == null || councilid.equals(parked.getCouncilid()))
                    && (vehicleid == null || vehicleid.equalsIgnoreCase(parked.getVehicleid()))
                    && (!Boolean.FALSE.equals(ended) || parked.getEndtime().after(now))
                    && (!Boolean.TRUE.equals(started) || !parked.getStarttime().after(now))) {
                found.add(parked);
            }
        }
        return Store.page(ParkingBeanList.class, found, BY_START, sort, offset, limit);
    }

    /** The parkings as getParkingList gives them, with the accounts, the criteria's council first. */
    public ActiveParkingBean getActiveParking(@Param("parking") ParkingForm parking, @Param("_offset") Integer offset,
            @Param("_limit") Integer limit, @Param("ended") Boolean ended, @Param("started") Boolean started,
            @Param("_sort") String sort, HttpSession session) throws HttpException {
        Store store = Store.get();
        Customer customer = store.signedIn(session);
        ActiveParkingBean active = new ActiveParkingBean();
        active.setParkingBean(getParkingList(parking, offset, limit, ended, started, sort, session));
        List<CustomerAccountBean> accounts = new ArrayList<>(store.accounts.get(customer.getCustid()).values());
        String councilid = parking == null ? null : parking.councilid();
        accounts.sort(Comparator.comparing(account -> !account.getCouncilid().equals(councilid)));
        active.setCustomerAccountBean(accounts);
        return active;
    }
}
