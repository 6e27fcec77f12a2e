/*
 * Declares a single call that fetches a string by key, sent under the @Param name key.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface ComboModule {

    /**
     * get main-sub data from a key
     */
    public String getComboString(ModuleResponseHandler<String> handler, @Param("key") String key);

}
