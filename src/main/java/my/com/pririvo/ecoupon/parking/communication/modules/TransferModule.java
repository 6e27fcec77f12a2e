/*
 * Declares a credit transfer call and an email check, each returning a String through a
 * String-typed handler. The transfer sends councilid, custid, email and a Float amount.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface TransferModule {

    /**
     * do stored procedure for credit transfer
     */
    public String spTransferCredit(ModuleResponseHandler<String> handler
                                   , @Param("councilid") String councilid
                                   , @Param("custid") String custid
                                   , @Param("email") String email
                                   , @Param("amount") Float amount);

    public String validationEmail(ModuleResponseHandler<String> handler, @Param("email") String email);

}
