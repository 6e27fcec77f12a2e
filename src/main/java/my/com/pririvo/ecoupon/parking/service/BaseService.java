/*
 * Base for foreground services that talk to bound clients through a Messenger. A client binds,
 * sends MSG_REGISTER_CLIENT with its replyTo Messenger, and from then on receives whatever
 * broadcastMessage sends. Any other message code goes to the subclass's handleIncoming. Each start
 * command runs the subclass's serviceStart and then puts the service in the foreground with its
 * default text. Later calls to notify replace that same notification, since both use
 * getPrimaryNotificationID.
 */
package my.com.pririvo.ecoupon.parking.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import my.com.pririvo.ecoupon.parking.util.UIUtil;

public abstract class BaseService extends Service {
    public static final int MSG_REGISTER_CLIENT = 254;
    public static final int MSG_UNREGISTER_CLIENT = 255;

    /**
     * Its binder is what onBind hands to clients, and its handler routes their messages.
     */
    final Messenger messenger = new Messenger(new IncomingHandler(this));

    /**
     * A client that registers twice is stored twice and gets each message twice; one unregister
     * removes only the first matching entry.
     */
    ArrayList<Messenger> messageListeners = new ArrayList<>();

    public void broadcastMessage(Message message) {
        // Iterating backwards means removing the entry at i does not shift the entries still to be
        // visited.
        for (int i = messageListeners.size() - 1; i >= 0; i--) {
            try {
                messageListeners.get(i).send(message);
            } catch (RemoteException e) {
                // A client whose send fails is dropped and gets no further messages.
                messageListeners.remove(i);
            }
        }
    }

    /**
     * Do not override this, override service start instead (the abstract methods below)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // This runs on every start command, not only the first, so a repeated start repeats the
        // subclass's setup.
        serviceStart();

        // The foreground notification is posted silently, with no sound or vibration.
        startForeground(getPrimaryNotificationID(), getNotification(getDefaultNotificationText(), true, false, false));

        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    public void notify(String contentText, boolean silent, boolean playSound, boolean doVibrate) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing the primary ID replaces the foreground notification's content instead of adding
        // a second notification.
        notificationManager.notify(getPrimaryNotificationID(), getNotification(contentText, silent, playSound, doVibrate));
    }

    private Notification getNotification(String contentText, boolean silent, boolean playSound, boolean doVibrate) {
        return UIUtil.getNotification(this, getNotificationTitle(), contentText, getNotificationIcon(), silent, playSound, doVibrate,"");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    //the abstract methods:
    protected abstract int getNotificationIcon();
    public abstract String getNotificationTitle();
    public abstract int getPrimaryNotificationID();
    public abstract void serviceStart();
    public abstract String getDefaultNotificationText();
    public abstract boolean handleIncoming(Message msg);

    private class IncomingHandler extends Handler {
        private BaseService service;

        private IncomingHandler(BaseService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    service.messageListeners.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    service.messageListeners.remove(msg.replyTo);
                    break;
                default:
                    // When handleIncoming returns false, the message falls through to Handler's
                    // default handling.
                    if (!handleIncoming(msg)) {
                        super.handleMessage(msg);
                    }
            }
        }
    }
}
