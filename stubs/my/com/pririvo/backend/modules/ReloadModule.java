// Part of the back-end stand-in (the app's server, which is not here): its reload module, for
// reloading a council's balance with an e-coupon and the history of reloads and card payments.
package my.com.pririvo.backend.modules;

import java.util.Comparator;
import java.util.Date;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.constants.ErrorCode;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.ecoupon.parking.model.beans.Reload;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadResponse;
import my.com.pririvo.ecoupon.parking.model.beans.base.ReloadBeanList;
import my.com.pririvo.http.HttpException;

public class ReloadModule {

    /**
     * Credits the coupon's amount to the council: "0", R0002 the coupon was used already, R0003
     * the coupon is not sold yet, R0004 no such coupon for that council.
     */
    public ReloadResponse createReload(@Param("reload") Reload reload, HttpSession session) throws HttpException {
        Store store = Store.get();
        Customer customer = store.signedIn(session);
        Store.Coupon coupon = store.coupons.get(reload.getReloadid());
        String code = coupon == null || !coupon.councilid.equals(reload.getCouncilid()) ? ErrorCode.RELOAD_NOT_EXIST
                : !coupon.sold ? ErrorCode.RELOAD_YET_STOCK_OUT : coupon.used ? ErrorCode.RELOAD_DUPLICATE : null;
        if (code != null) {
            return new ReloadResponse(code, null, null, null);
        }
        coupon.used = true;
        Date now = new Date();
        CustomerAccountBean account = store.account(customer, coupon.councilid);
        store.credit(account, coupon.amount, now);
        account.setLastreloaddate(now);
        ReloadBean bean = new ReloadBean();
        bean.setCouncilid(coupon.councilid);
        bean.setReloadid(reload.getReloadid());
        bean.setTransid(store.nextId("T"));
        bean.setDoctype("R");
        bean.setDocdate(now);
        bean.setDocamt(coupon.amount);
        bean.setChannel("E-COUPON");
        store.listOf(store.reloads, customer).add(bean);
        store.listOf(store.activity, customer).add(now);
        return new ReloadResponse("0", null, null, coupon.amount);
    }

    /** The customer's coupon reloads and card orders by date ("docdate:DESC" newest first). */
    public ReloadBeanList getCustomerReloadList(@Param("_offset") Integer offset, @Param("_limit") Integer limit,
            @Param("_sort") String sort, HttpSession session) throws HttpException {
        Store store = Store.get();
        return Store.page(ReloadBeanList.class, store.listOf(store.reloads, store.signedIn(session)),
                Comparator.comparing(ReloadBean::getDocdate), sort, offset, limit);
    }
}
