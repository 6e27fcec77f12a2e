/*
 * On any broadcast it receives, asks WatchService to start; that happens only when notifications
 * are enabled, the service isn't running and a customer is stored.
 */
package my.com.pririvo.ecoupon.parking.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import my.com.pririvo.ecoupon.parking.service.WatchService;

public class SystemStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WatchService.startServiceIfShould(context);
    }
}
