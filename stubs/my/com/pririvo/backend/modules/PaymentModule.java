// Part of the back-end stand-in (the app's server, which is not here): its payment module, for
// card reloads through the MOLPay gateway: the order, then the gateway's result.
package my.com.pririvo.backend.modules;

import java.math.BigDecimal;
import java.util.Date;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.ecoupon.parking.model.beans.PaymentGatewayBean;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadBean;
import my.com.pririvo.ecoupon.parking.model.beans.request.OrderRequest;
import my.com.pririvo.ecoupon.parking.model.beans.response.MOLPayMobileResponse;
import my.com.pririvo.ecoupon.parking.model.beans.response.PaymentResponse;
import my.com.pririvo.http.HttpException;

public class PaymentModule {

    /**
     * Opens an order (doctype "N") for the amount in the council and answers the gateway's
     * settings with its order id; the gateway is off for a council the customer has no account in.
     */
    public PaymentGatewayBean getMobilePaymentGateway(@Param("orderRequest") OrderRequest orderRequest,
            HttpSession session) throws HttpException {
        Store store = Store.get();
        Customer customer = store.signedIn(session);
        PaymentGatewayBean gateway = new PaymentGatewayBean();
        if (store.account(customer, orderRequest.getCouncilId()) == null) {
            gateway.setMP_ENABLED_MSG("Card payment is not available for this council.");
            return gateway;
        }
        ReloadBean order = new ReloadBean();
        order.setCouncilid(orderRequest.getCouncilId());
        order.setOrderid(store.nextId("OR"));
        order.setDoctype("N");
        order.setDocdate(new Date());
        order.setLastcheck(order.getDocdate());
        order.setDocamt(orderRequest.getOrderAmt());
        store.listOf(store.reloads, customer).add(order);
        gateway.setMP_ENABLED(true);
        gateway.setMP_ORDER_ID(order.getOrderid());
        gateway.setMP_MERCHANT_ID("ecoupon_parking");
        gateway.setMP_APP_NAME("ecoupon");
        gateway.setMP_USERNAME("ecoupon_api");
        gateway.setMP_PASSWORD("ecoupon_api");
        gateway.setMP_VERIFICATION_KEY(store.nextId("VK"));
        gateway.setMP_COUNTRY("MY");
        gateway.setMP_CURRENCY("MYR");
        gateway.setMP_CHANNEL("multi");
        return gateway;
    }

    /**
     * Records the gateway's result on the order: paid ("00") credits the order's amount once
     * (doctype "G"), failed ("11") leaves it new ("N"), anything else pending "P". 404 for an order that
     * is not the customer's.
     */
    public PaymentResponse createPaymentGateway(@Param("molPayMobileResponse") MOLPayMobileResponse response,
            HttpSession session) throws HttpException {
        Store store = Store.get();
        Customer customer = store.signedIn(session);
        ReloadBean order = null;
        for (ReloadBean bean : store.listOf(store.reloads, customer)) {
            if (bean.getOrderid() != null && bean.getOrderid().equals(response.getOrder_id())) {
                order = bean;
            }
        }
        if (order == null) {
            throw new HttpException(404, "No order " + response.getOrder_id());
        }
        Date now = new Date();
        order.setLastcheck(now);
        if (!"G".equals(order.getDoctype())) {
            order.setTransid(response.getTxn_ID());
            order.setChannel(response.getChannel());
            if ("00".equals(response.getStatus_code())) {
                order.setDoctype("G");
                order.setDocdate(now);
                CustomerAccountBean account = store.account(customer, order.getCouncilid());
                store.credit(account, order.getDocamt(), now);
                account.setLastreloaddate(now);
                store.listOf(store.activity, customer).add(now);
            } else {
                order.setDoctype("11".equals(response.getStatus_code()) ? "N" : "P");
            }
        }
        BigDecimal paid = "G".equals(order.getDoctype()) ? order.getDocamt() : BigDecimal.ZERO;
        return Store.bean(PaymentResponse.class, "responseCode", "0", "paymentAmt", paid, "paymentDate", order.getDocdate());
    }
}
