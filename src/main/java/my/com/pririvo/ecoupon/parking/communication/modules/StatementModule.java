/*
 * Declares statement calls keyed by customer id: one lists years as strings, and the other checks
 * a single year and month.
 */
package my.com.pririvo.ecoupon.parking.communication.modules;

import java.util.List;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.http.client.ModuleResponseHandler;

public interface StatementModule {

    public List<String> getYearStatement(ModuleResponseHandler<List<String>> handler, @Param("custid") String custid);

    /**
     * Year and month travel as strings, in whatever format the caller supplies.
     */
    public String checkStatementExist(ModuleResponseHandler<String> handler, @Param("custid") String custid
            , @Param("year") String year
            , @Param("month") String month);

}
