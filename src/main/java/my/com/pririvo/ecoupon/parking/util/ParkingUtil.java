/*
 * Merges back-to-back parking records of one vehicle into a single record, and sorts parking
 * lists, with matching methods for ParkingBean and ParkingHistoryBean. The sort helpers order by
 * vehicle id descending, then by start time descending, using comparators chained by
 * getCombinedComparator. The merge methods walk a list from its end, so a list sorted that way
 * yields each vehicle's records oldest first. That lets each record be tested against the one that
 * ends where it starts. Merging edits the kept record in place.
 */
package my.com.pririvo.ecoupon.parking.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import my.com.pririvo.ecoupon.parking.model.beans.ParkingBean;
import my.com.pririvo.ecoupon.parking.model.beans.ParkingHistoryBean;

public class ParkingUtil {

    /**
     * Arguments are compared in reverse, so later start times sort first; vehicleIdComparator
     * reverses the same way.
     */
    private static Comparator<ParkingBean> startTimeDESCComparator = new Comparator<ParkingBean>() {
        @Override
        public int compare(ParkingBean lhs, ParkingBean rhs) {
            return rhs.getStarttime().compareTo(lhs.getStarttime());
        }
    };

    private static Comparator<ParkingBean> vehicleIdComparator = new Comparator<ParkingBean>() {
        @Override
        public int compare(ParkingBean lhs, ParkingBean rhs) {
            return rhs.getVehicleid().compareTo(lhs.getVehicleid());
        }
    };

    private static Comparator<ParkingHistoryBean> startTimeDESCComparatorHistory = new Comparator<ParkingHistoryBean>() {
        @Override
        public int compare(ParkingHistoryBean lhs, ParkingHistoryBean rhs) {
            return rhs.getStarttime().compareTo(lhs.getStarttime());
        }
    };

    private static Comparator<ParkingHistoryBean> vehicleIdComparatorHistory = new Comparator<ParkingHistoryBean>() {
        @Override
        public int compare(ParkingHistoryBean lhs, ParkingHistoryBean rhs) {
            return rhs.getVehicleid().compareTo(lhs.getVehicleid());
        }
    };

    /**
     * Ties on vehicle id fall through to start time. Static fields initialise in text order, so
     * these must stay below the comparators they combine or null would be passed in.
     */
    private static Comparator<ParkingBean> vehicleIdStartTimeComparator = getCombinedComparator(vehicleIdComparator, startTimeDESCComparator);
    private static Comparator<ParkingHistoryBean> vehicleIdStartTimeComparatorHistory = getCombinedComparator(vehicleIdComparatorHistory, startTimeDESCComparatorHistory);

    /**
     * Returns a new list, in reverse of input order, of each record that begins a run; later
     * records of the same vehicle that start exactly at the run's end are absorbed into it.
     * Example: A 10:00-10:30 with duration 30 and amount 1, then B 10:30-11:00 with duration 30
     * and amount 1, become one record with duration 30+30=60, end 11:00 and amount 2.
     */
    public static List<ParkingBean> getCombinedParking(List<ParkingBean> from) {
        List<ParkingBean> to = new ArrayList<>();
        ParkingBean last = null;

        for (int i = from.size() - 1 ; i >= 0 ; i--) {
            ParkingBean parkingBean = from.get(i);

            if (last == null) {
                to.add(parkingBean);
            } else {
                // last's end time has already moved with earlier merges, so three back-to-back
                // records collapse into one.
                if (sameVehicleAndStartTimeConnected(last, parkingBean)) {
                    last.setDuration(last.getDuration() + parkingBean.getDuration());
                    last.setEndtime(parkingBean.getEndtime());
                    last.setAmount(last.getAmount().add(parkingBean.getAmount()));
                    // keep merging following entries into the same one
                    continue;
                } else {
                    to.add(parkingBean);
                } // end else
            }
            // Reached only without a merge; after a merge, continue leaves last on the absorbing
            // record.
            last = parkingBean;

        } // end for

        return to;
    }

    public static List<ParkingHistoryBean> getCombinedParkingHistory(List<ParkingHistoryBean> from) {
        List<ParkingHistoryBean> to = new ArrayList<>();
        ParkingHistoryBean last = null;

        for (int i = from.size() - 1 ; i >= 0 ; i--) {
            ParkingHistoryBean parkingBean = from.get(i);

            if (last == null) {
                to.add(parkingBean);
            } else {
                if (sameVehicleAndStartTimeConnected(last, parkingBean)) {
                    last.setDuration(last.getDuration() + parkingBean.getDuration());
                    last.setEndtime(parkingBean.getEndtime());
                    // Amounts are added only when both exist; otherwise the kept record's amount
                    // is left as it was.
                    if (last.getAmt() != null && parkingBean.getAmt() != null) {
                        last.setAmt(last.getAmt().add(parkingBean.getAmt()));
                    }
                    // keep merging following entries into the same one
                    continue;
                } else {
                    to.add(parkingBean);
                } // end else
            }
            last = parkingBean;

        } // end for

        return to;
    }

    public static boolean sameVehicleAndStartTimeConnected(ParkingBean lhs, ParkingBean rhs) {
        return sameVehicle(lhs, rhs) && startTimeConnected(lhs, rhs);
    }

    public static boolean sameVehicleAndStartTimeConnected(ParkingHistoryBean lhs, ParkingHistoryBean rhs) {
        return sameVehicle(lhs, rhs) && startTimeConnected(lhs, rhs);
    }

    public static boolean sameVehicle(ParkingHistoryBean lhs, ParkingHistoryBean rhs) {
        return StringUtil.areEqual(lhs.getVehicleid(), rhs.getVehicleid());
    }

    public static boolean sameVehicle(ParkingBean lhs, ParkingBean rhs) {
        return StringUtil.areEqual(lhs.getVehicleid(), rhs.getVehicleid());
    }

    /**
     * True only when lhs ends at the exact millisecond rhs starts; any gap or overlap keeps them
     * apart, and swapping the arguments changes the result.
     */
    public static boolean startTimeConnected(ParkingBean lhs, ParkingBean rhs) {
        long millis = lhs.getEndtime().getTime() - rhs.getStarttime().getTime();
        return millis == 0;
    }

    public static boolean startTimeConnected(ParkingHistoryBean lhs, ParkingHistoryBean rhs) {
        long millis = lhs.getEndtime().getTime() - rhs.getStarttime().getTime();
        return millis == 0;
    }

    public static void sortByStartTime(List<ParkingBean> parkingList) {
        Collections.sort(parkingList, startTimeDESCComparator);
    }

    public static void sortByVehicleIdStartTime(List<ParkingBean> parkingList) {
        Collections.sort(parkingList, vehicleIdStartTimeComparator);
    }

    public static void sortByVehicleIdStartTimeHistory(List<ParkingHistoryBean> parkingList) { Collections.sort(parkingList, vehicleIdStartTimeComparatorHistory); }

    public static void sortByStartTimeHistory(List<ParkingHistoryBean> parkingList) {
        Collections.sort(parkingList, startTimeDESCComparatorHistory);
    }

    /**
     * Returns the first non-zero result in argument order, or 0 when all comparators tie or none
     * is given.
     */
    public static <T> Comparator<T> getCombinedComparator(final Comparator<T>... comparatorArray) {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                int retVal ;
                for (Comparator comparator : comparatorArray) {
                    retVal =  comparator.compare(lhs, rhs);
                    if (retVal != 0) {
                        return retVal;
                    }
                } // end for

                return 0;
            }
        };
    }

}
