/*
 * Declares the customer account calls: session lookup, sign-in, sign-up and sign-out, device and
 * push-token registration, profile and password changes, balances and init data. Every method
 * takes a ModuleResponseHandler first, and the profile-related calls pass a Customer under the
 * @Param name customer.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerSession;
import my.com.pririvo.ecoupon.parking.model.beans.InitData;
import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface CustomerModule {
    /**
     * Get the user that was signed in.
     */
    public CustomerSession getLoggedInUser(ModuleResponseHandler<String> handler) ;

    /**
     * Both the new token and the previous one are sent, under the names token and oldToken.
     */
    public String registerGCMToken(ModuleResponseHandler<String> handler, @Param("token") String token, @Param("oldToken") String oldToken);

    /**
     * Declares throws Exception, so every caller has to catch or propagate a checked exception.
     */
    public String signIn(ModuleResponseHandler<String> handler, @Param("customer") Customer customer) throws Exception;

    /**
     * Signs up a new user.
     */
    public String signUp(ModuleResponseHandler<String> handler, @Param("customer") Customer customer);

    public String updateCustomerDevice(ModuleResponseHandler<String> handler, @Param("customer") Customer customer);

    public Customer getCustomer(ModuleResponseHandler<Customer> handler);

    /**
     * get customer accounts from customer
     */
    public CustomerAccountList getCustomerAccountBalance(ModuleResponseHandler<CustomerAccountList> handler);

    /**
     * method to update customer
     */
    public Boolean updateCustomer(ModuleResponseHandler<Boolean> handler, @Param("customer") Customer customer);

    /**
     * method to get init data
     */
    public InitData getInitData(ModuleResponseHandler<InitData> handler, @Param("appId") String appId, @Param("versionId") String versionId, @Param("deviceType") String deviceType);

    public String signOut(ModuleResponseHandler<String> handler);

    public String resetPassword(ModuleResponseHandler<String> handler, @Param("customer") Customer customer);

    public String resendEmailVerification(ModuleResponseHandler<String> handler, @Param("customer") Customer customer, CustomerSession loggedInUser) throws Exception;

    /**
     * The Customer object and the new password are sent as separate arguments, under the names
     * customer and newPassword.
     */
    public String changePassword(ModuleResponseHandler<String> handler, @Param("customer") Customer customer, @Param("newPassword") String newPassword);

    /**
     * Sends appId and appVersion, while getInitData names its version argument versionId and also
     * sends deviceType.
     */
    public InitData downloadInitData(ModuleResponseHandler<InitData> handler, @Param("appId") String appId, @Param("appVersion") String appVersion);

    /**
     * This overload takes no arguments besides the handler, so the two downloadInitData variants
     * differ only in their parameter lists.
     */
    public InitData downloadInitData(ModuleResponseHandler<InitData> handler);

    public String createForgotPassword(ModuleResponseHandler<String> handler, @Param("customer") Customer customer);
}
