package my.com.pririvo.ecoupon.parking.listeners;

/**
 * Base of the request beans, which copy an existing DeviceInfo through this constructor. No code
 * reads a device field from it, so it holds none and the copy has nothing to take over.
 */
public class DeviceInfo {

    /**
     * The argument is never read, so it may be null.
     */
    public DeviceInfo(DeviceInfo deviceInfo) {
    }
}
