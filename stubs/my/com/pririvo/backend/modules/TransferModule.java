// Part of the back-end stand-in (the app's server, which is not here): its transfer module, for
// moving credit in one council from the signed-in customer to another customer.
package my.com.pririvo.backend.modules;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.constants.ErrorCode;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.http.HttpException;

public class TransferModule {

    /** "0" a customer who can receive, C0004 no such email, C0006 email not yet verified. */
    public String validationEmail(@Param("email") String email, HttpSession session) throws HttpException {
        Store store = Store.get();
        store.signedIn(session);
        Customer target = store.customerByEmail(email);
        if (target == null) {
            return ErrorCode.CUSTOMER_NOT_EXIST;
        }
        return store.activeCustomers.contains(target.getCustid()) ? "0" : ErrorCode.CUSTOMER_INACTIVE;
    }

    /**
     * "1" the amount moved from the customer's balance in the council to the other customer's,
     * "0" refused: not the signed-in customer's id, no such active other customer or council, an
     * amount not above zero or above the balance.
     */
    public String spTransferCredit(@Param("councilid") String councilid, @Param("custid") String custid,
            @Param("email") String email, @Param("amount") Float amount, HttpSession session) throws HttpException {
        Store store = Store.get();
        Customer from = store.signedIn(session);
        Customer to = store.customerByEmail(email);
        if (!from.getCustid().equals(custid) || to == null || to == from || amount == null
                || !store.activeCustomers.contains(to.getCustid())) {
            return "0";
        }
        BigDecimal value = new BigDecimal(amount.toString());
        CustomerAccountBean fromAccount = store.account(from, councilid);
        if (fromAccount == null || value.signum() <= 0 || fromAccount.getBalamt().compareTo(value) < 0) {
            return "0";
        }
        Date now = new Date();
        store.credit(fromAccount, value.negate(), now);
        store.credit(store.account(to, councilid), value, now);
        store.listOf(store.activity, from).add(now);
        store.listOf(store.activity, to).add(now);
        return "1";
    }
}
