/*
 * Declares one lookup that takes a GetDataByCarNumberRequest and returns a
 * GetDataByCarNumberResponse, with the handler typed to that response.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.ecoupon.parking.model.beans.GetDataByCarNumberRequest;
import my.com.pririvo.ecoupon.parking.model.beans.GetDataByCarNumberResponse;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface CompoundModule {

    public GetDataByCarNumberResponse GetDataByCarNumber(ModuleResponseHandler<GetDataByCarNumberResponse> handler, @Param("NotUsed") GetDataByCarNumberRequest getDataByCarNumberRequest);



}
