/*
 * Declares payment calls: requesting a mobile payment gateway for an order, submitting a
 * MOLPayMobileResponse, and paging through the customer's payment history with _offset, _limit and
 * _sort. Each handler is typed to its method's return type.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.PaymentGatewayBean;
import my.com.pririvo.ecoupon.parking.model.beans.base.PaymentBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.request.OrderRequest;
import my.com.pririvo.ecoupon.parking.model.beans.response.MOLPayMobileResponse;
import my.com.pririvo.ecoupon.parking.model.beans.response.PaymentResponse;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface PaymentModule {

    /**
     * The whole order is passed as one OrderRequest bean under the name orderRequest.
     */
    public PaymentGatewayBean getMobilePaymentGateway(ModuleResponseHandler<PaymentGatewayBean> handler, @Param("orderRequest") OrderRequest orderRequest);

    /**
     * Takes a MOLPayMobileResponse under the name molPayMobileResponse and returns a
     * PaymentResponse.
     */
    public PaymentResponse createPaymentGateway(ModuleResponseHandler<PaymentResponse> handler, @Param("molPayMobileResponse") MOLPayMobileResponse molPayMobileResponse);

    /**
     * get payment list for payment history
     */
    public PaymentBeanList getCustomerPaymentList(ModuleResponseHandler<PaymentBeanList> handler
            , @Param("_offset") Integer offset
            , @Param("_limit") Integer limit
            , @Param("_sort") String sort);

}
