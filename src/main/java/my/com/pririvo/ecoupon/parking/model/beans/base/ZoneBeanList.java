package my.com.pririvo.ecoupon.parking.model.beans.base;

import my.com.pririvo.ecoupon.parking.model.beans.Zone;

public class ZoneBeanList extends BeanList<Zone> {
}
