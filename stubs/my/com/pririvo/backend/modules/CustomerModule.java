// Part of the back-end stand-in (the app's server, which is not here): its customer module, for
// sign-up, sign-in and sign-out, the start's data, the profile, the device and push token, and the
// balances.
package my.com.pririvo.backend.modules;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.constants.ErrorCode;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.InitData;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.base.AreaBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.ecoupon.parking.model.beans.base.VehicleBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.ZoneBeanList;
import my.com.pririvo.http.HttpException;
import my.com.pririvo.util.JsonUtil;

public class CustomerModule {

    /** "0" signed in, C0006 email not yet verified, C0007 wrong email or password, C0008 account closed. */
    public String signIn(@Param("customer") Customer customer, HttpSession session) {
        Customer found = Store.get().customerByEmail(customer.getEmail());
        if (found == null || !found.getPwd().equals(customer.getPwd())) {
            return ErrorCode.CUSTOMER_LOGIN_FAIL;
        }
        if (Store.get().closedCustomers.contains(found.getCustid())) {
            return ErrorCode.CUSTOMER_CLOSE;
        }
        if (!Store.get().activeCustomers.contains(found.getCustid())) {
            return ErrorCode.CUSTOMER_INACTIVE;
        }
        session.setAttribute(Store.SESSION_CUSTID, found.getCustid());
        return "0";
    }

    /** "0" signed up (active once the emailed link is followed), C0001 email already signed up. */
    public String signUp(@Param("customer") Customer customer) {
        if (Store.get().customerByEmail(customer.getEmail()) != null) {
            return ErrorCode.CUSTOMER_EMAIL_EXIST;
        }
        Store.get().addCustomer(customer);
        return "0";
    }

    /** "0" a reset link is emailed, C0004 no such email, C0006 email not yet verified. */
    public String createForgotPassword(@Param("customer") Customer customer) {
        Customer found = Store.get().customerByEmail(customer.getEmail());
        if (found == null) {
            return ErrorCode.CUSTOMER_NOT_EXIST;
        }
        return Store.get().activeCustomers.contains(found.getCustid()) ? "0" : ErrorCode.CUSTOMER_INACTIVE;
    }

    public String signOut(HttpSession session) {
        session.removeAttribute(Store.SESSION_CUSTID);
        return "0";
    }

    /** The signed-in customer (without the password) with the lists the app stores. */
    public InitData downloadInitData(@Param("appId") String appId, @Param("appVersion") String appVersion,
            HttpSession session) throws HttpException {
        Store store = Store.get();
        Customer customer = store.signedIn(session);
        Customer copy = JsonUtil.fromJson(JsonUtil.toJson(customer), Customer.class);
        copy.setPwd(null);
        List<Vehicle> vehicles = new ArrayList<>(store.vehiclesOf(customer).values());
        return Store.bean(InitData.class,
                "councils", getCustomerAccountBalance(session),
                "vehicles", Store.page(VehicleBeanList.class, vehicles, null, null, null, null),
                "color", store.colors,
                "vehicleMaker", store.vehicleMakers,
                "customer", copy,
                "zones", Store.page(ZoneBeanList.class, store.zones, null, null, null, null),
                "appControl", store.appControl,
                "area", Store.page(AreaBeanList.class, store.areas, null, null, null, null));
    }

    /** The signed-in customer's account in each council. */
    public CustomerAccountList getCustomerAccountBalance(HttpSession session) throws HttpException {
        CustomerAccountList list = new CustomerAccountList();
        list.addAll(Store.get().accounts.get(Store.get().signedIn(session).getCustid()).values());
        return list;
    }

    /** Takes the device's IMEI and SIM numbers. */
    public String updateCustomerDevice(@Param("customer") Customer customer, HttpSession session) throws HttpException {
        Customer own = Store.get().signedIn(session);
        own.setImeinum(customer.getImeinum());
        own.setSimnum(customer.getSimnum());
        return "0";
    }

    /** Takes the name and mobile number; false for another customer's record. */
    public Boolean updateCustomer(@Param("customer") Customer customer, HttpSession session) throws HttpException {
        Customer own = Store.get().signedIn(session);
        if (customer.getCustid() != null && !customer.getCustid().equals(own.getCustid())) {
            return false;
        }
        own.setCustname(customer.getCustname());
        own.setMobilenum(customer.getMobilenum());
        return true;
    }

    /** "0" changed, C0009 the current password given is wrong. */
    public String changePassword(@Param("customer") Customer customer, @Param("newPassword") String newPassword,
            HttpSession session) throws HttpException {
        Customer own = Store.get().signedIn(session);
        if (!own.getPwd().equals(customer.getPwd()) || newPassword == null) {
            return ErrorCode.CUSTOMER_INVALID_PWD;
        }
        own.setPwd(newPassword);
        return "0";
    }

    /** Keeps the device's push token with the customer, in place of the old one. */
    public String registerGCMToken(@Param("token") String token, @Param("oldToken") String oldToken,
            HttpSession session) throws HttpException {
        Store.get().signedIn(session).setToken(token);
        return "0";
    }
}
