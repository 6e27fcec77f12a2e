/*
 * Declares reload calls: creating a reload from a Reload bean, and paging the customer's reload
 * history with _offset, _limit and _sort. The paging arguments are boxed and so may be null, and
 * neither call takes a customer id.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.Reload;
import my.com.pririvo.ecoupon.parking.model.beans.ReloadResponse;
import my.com.pririvo.ecoupon.parking.model.beans.base.ReloadBeanList;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface ReloadModule {

    /**
     * method to create reload
     */
    public ReloadResponse createReload(ModuleResponseHandler<ReloadResponse> handler, @Param("reload") Reload reload);

    /**
     * get reload list for reload history
     */
    public ReloadBeanList getCustomerReloadList(ModuleResponseHandler<ReloadBeanList> handler
            , @Param("_offset") Integer offset
            , @Param("_limit") Integer limit
            , @Param("_sort") String sort);

}
