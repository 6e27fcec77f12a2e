/*
 * Holds one static proxy for each server module, so screens can call module methods directly. init
 * asks CommunicationCore to set up its two HTTP clients and, only when that reports a fresh setup,
 * fills the fields from the main client, except compoundModule, which comes from the compound
 * client. Until the first such init, every field is null. Once the core is initialised, its inner
 * guard makes later calls return false, so a forced reload in practice only refreshes the core's
 * stored context.
 */
package my.com.pririvo.ecoupon.parking.communication;

import android.content.Context;

import my.com.pririvo.ecoupon.parking.communication.modules.AgentModule;
import my.com.pririvo.ecoupon.parking.communication.modules.ComboModule;
import my.com.pririvo.ecoupon.parking.communication.modules.CompoundModule;
import my.com.pririvo.ecoupon.parking.communication.modules.CustomerModule;
import my.com.pririvo.ecoupon.parking.communication.modules.DashboardModule;
import my.com.pririvo.ecoupon.parking.communication.modules.GCMModule;
import my.com.pririvo.ecoupon.parking.communication.modules.ParkingModule;
import my.com.pririvo.ecoupon.parking.communication.modules.PaymentModule;
import my.com.pririvo.ecoupon.parking.communication.modules.ReloadModule;
import my.com.pririvo.ecoupon.parking.communication.modules.StatementModule;
import my.com.pririvo.ecoupon.parking.communication.modules.TestModule;
import my.com.pririvo.ecoupon.parking.communication.modules.TransferModule;
import my.com.pririvo.ecoupon.parking.communication.modules.VehicleModule;

public class CommHelper {
    public static ComboModule comboModule;
    public static CustomerModule customerModule;
    public static VehicleModule vehicleModule;
    public static ParkingModule parkingModule;
    public static DashboardModule dashboardModule;
    public static ReloadModule reloadModule;
    public static GCMModule gcmModule;
    public static PaymentModule paymentModule;
    public static CompoundModule compoundModule;
    public static TestModule testModule;
    public static AgentModule agentModule;
    public static TransferModule transferModule;
    public static StatementModule statementModule;

    /**
     * @param context      application context
     * @param forceReload  retry initialisation even when already initialised
     * @return true if the service proxies were created
     */
    public static boolean init(Context context, boolean forceReload) {
        // reloaded is the core's answer, not proof that the proxies below were built.
        boolean reloaded = CommunicationCore.init(context, forceReload);
        if (reloaded)
            try {
                // Assignments run in order. If one proxy throws, the fields before it hold new
                // proxies and the fields after it keep their earlier values, and init still
                // returns true.
                comboModule = CommunicationCore.getServiceProxy(ComboModule.class);
                testModule = CommunicationCore.getServiceProxy(TestModule.class);
                customerModule = CommunicationCore.getServiceProxy(CustomerModule.class);
                parkingModule = CommunicationCore.getServiceProxy(ParkingModule.class);
                vehicleModule = CommunicationCore.getServiceProxy(VehicleModule.class);
                dashboardModule = CommunicationCore.getServiceProxy(DashboardModule.class);
                reloadModule = CommunicationCore.getServiceProxy(ReloadModule.class);
                gcmModule = CommunicationCore.getServiceProxy(GCMModule.class);
                paymentModule = CommunicationCore.getServiceProxy(PaymentModule.class);
                // The only proxy built on the compound client, which sets its request format flags
                // and exception handling differently.
                compoundModule = CommunicationCore.getCompoundServiceProxy(CompoundModule.class);
                agentModule = CommunicationCore.getServiceProxy(AgentModule.class);
                transferModule = CommunicationCore.getServiceProxy(TransferModule.class);
                statementModule = CommunicationCore.getServiceProxy(StatementModule.class);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        return reloaded;
    }
}
