// Part of the back-end stand-in (the app's server, which is not here): its statement module, for
// the years that have a statement and emailing a month's statement.
package my.com.pririvo.backend.modules;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpSession;

import my.com.pririvo.annotations.Param;
import my.com.pririvo.backend.Store;
import my.com.pririvo.ecoupon.parking.model.beans.Customer;
import my.com.pririvo.http.HttpException;

public class StatementModule {

    /**
     * One "id,year,datetime" entry per year with any parking, reload, payment or transfer, newest
     * year first: the id is the year, the datetime that of the year's last transaction.
     */
    public List<String> getYearStatement(@Param("custid") String custid, HttpSession session) throws HttpException {
        TreeMap<Integer, Date> last = new TreeMap<>();
        for (Date date : activity(custid, session)) {
            last.merge(field(date, Calendar.YEAR), date, (a, b) -> a.after(b) ? a : b);
        }
        List<String> years = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Integer year : last.descendingKeySet()) {
            years.add(year + "," + year + "," + format.format(last.get(year)));
        }
        return years;
    }

    /** "1" the month (1-12) of the year had transactions, so its statement is emailed; "0" none. */
    public String checkStatementExist(@Param("custid") String custid, @Param("year") String year,
            @Param("month") String month, HttpSession session) throws HttpException {
        for (Date date : activity(custid, session)) {
            if (String.valueOf(field(date, Calendar.YEAR)).equals(year)
                    && String.valueOf(field(date, Calendar.MONTH) + 1).equals(month)) {
                return "1";
            }
        }
        return "0";
    }

    /** The signed-in customer's transaction dates; none when custid names another customer. */
    private List<Date> activity(String custid, HttpSession session) throws HttpException {
        Store store = Store.get();
        Customer customer = store.signedIn(session);
        return customer.getCustid().equals(custid) ? store.listOf(store.activity, customer) : new ArrayList<Date>();
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
