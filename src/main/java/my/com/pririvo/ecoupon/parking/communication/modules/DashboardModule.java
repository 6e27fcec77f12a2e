/*
 * Declares one call that returns the complete council list as a CustomerAccountList, the same type
 * that CustomerModule.getCustomerAccountBalance returns.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface DashboardModule {

    /**
     * get complete council list for dashboard
     */
    public CustomerAccountList getCompleteCouncilList(ModuleResponseHandler<CustomerAccountList> handler);

}
