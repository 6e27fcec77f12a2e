/*
 * Shows the user's registered vehicles in a swipe-to-refresh grid and lets them add, edit and
 * delete them through dialogs that call the server vehicle module. Every resume and every
 * confirmed change reloads the full list from the server, replaces the contents of the shared
 * vehicleList in place, and caches it in the local database. Deletion from a card first marks the
 * vehicle locally, then asks for confirmation before calling the server. A separate background
 * sync stamps marked vehicles and either pushes the whole list to the server or stores it locally,
 * guarded by the syncing flag.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.GridSpacingDecoration;
import my.com.pririvo.ecoupon.parking.components.VarColumnGridLayoutManager;
import my.com.pririvo.ecoupon.parking.components.adapters.GenericViewAdapter;
import my.com.pririvo.ecoupon.parking.components.viewholders.VehicleViewHolder;
import my.com.pririvo.ecoupon.parking.components.views.RecyclerViewOnEmptySupport;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.VehicleId;
import my.com.pririvo.ecoupon.parking.model.beans.VehicleUpdate;
import my.com.pririvo.ecoupon.parking.model.beans.base.VehicleBeanList;
import my.com.pririvo.ecoupon.parking.model.beans.base.VehicleList;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Color;
import my.com.pririvo.ecoupon.parking.model.beans.combo.VehicleMaker;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;
import my.com.pririvo.util.ValidationUtil;

/**
 * Keeps one vehicleList that loads, syncs, saved instance state and the adapter all work from.
 */
public class VehicleListFragment extends BaseFragment {

    public static final String FRAGMENT_NAME = "VehicleListFragment";
    /**
     * Bundle key under which vehicleList is saved in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    private static final String KEY_VEHICLE_LIST = "KEY_VEHICLE_LIST";
    private RecyclerViewOnEmptySupport recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VehicleViewAdapter adapter;
    /**
     * Grows by the number of vehicles in each list response.
     */
    private int offset;
    /**
     * Total count reported by the server in the last list response.
     */
    private int itemsToLoad;
    private static final int limit = 10;
    /**
     * Filter object sent with every list request.
     */
    private Vehicle criteria;
    /**
     * Filled in place with clear and addAll by loads, syncs and state restore, so the same
     * instance stays handed to the adapter.
     */
    private ArrayList<Vehicle> vehicleList = new ArrayList<>();
    /**
     * Minimum card width in dp given to VarColumnGridLayoutManager, which picks the column count
     * from it.
     */
    private static final int MIN_CARD_WIDTH_DP = 360;
    /**
     * Set when a sync thread starts and cleared when the server sync callback runs, so a second
     * syncVehicles call in between returns at once.
     */
    private boolean syncing;

    /**
     * Puts the given layout resource id into the argument bundle under "layout_id".
     */
    public static Fragment create(int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt("layout_id", layoutId);
        Fragment fragment = new VehicleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Runs the base setup first, before the views are looked up through activity.
        super.onActivityCreated(savedInstanceState);

        // Views are found on the host activity, not on the fragment's own view.
        recyclerView = activity.findViewById(R.id.recycler_view);

        // Handed to setEmptyView below as the view for an empty list.
        View emptyView = activity.findViewById(R.id.txt_empty_parking);

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout = activity.findViewById(R.id.swipe_refresher);
        // A pull starts a full reload and turns the spinner off at once; since the layout is
        // already refreshing, loadVehicleList posts nothing, and its callback clears the spinner
        // again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVehicleList(false);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Use a grid layout manager
        // making grid vary size user experience improvement
        RecyclerView.LayoutManager mLayoutManager = new VarColumnGridLayoutManager(activity, MIN_CARD_WIDTH_DP, GridLayoutManager.VERTICAL) {};
        // Column count comes from VarColumnGridLayoutManager, based on the minimum card width.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setEmptyView(emptyView);

        // Use adapter
        adapter = new VehicleViewAdapter();

        // Routes card actions by string: "edit" opens the dialog, "delete" marks and asks to
        // delete, "undo" clears the mark; any other action is ignored.
        adapter.setViewHolderActionListener(new GenericViewAdapter.ViewHolderActionListener<Vehicle>() {
            @Override
            public void onHolderAction(String action, int position, Vehicle vehicle) {

                switch (action) {
                    case "edit":
                        editVehicle(position, vehicle);
                        break;
                    case "delete":
                        // The card is marked and redrawn before the confirmation dialog appears;
                        // if the user cancels, it stays marked until an "undo" action.
                        delete(position, vehicle);
                        deleteVehicle(vehicle);
                        break;
                    case "undo":
                        undo(position, vehicle);
                        break;
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Binds the adapter to vehicleList, which may still be empty here.
        adapter.notifyDataSetChanged(vehicleList);

        // improve outlook of grid view making half of space from parent -> half of space between grid cells -> half of space between parent and grids

        recyclerView.addItemDecoration(GridSpacingDecoration.newGridSpacingFAB());


        // When the activity demands an app update, its message is shown instead of the add dialog;
        // position -1 with a null vehicle opens the dialog in create mode, also used as the
        // fallback when the check throws.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if(activity.forceUpdateApp){
                        activity.showAppUpdate(activity.appUpdateMsg);
                    }else{
                        editVehicle(-1, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    editVehicle(-1, null);
                }

            }
        });

        // Restores the list saved in onSaveInstanceState; onResume still reloads it from the
        // server afterwards.
        if (savedInstanceState != null) {
            vehicleList.clear();
            vehicleList.addAll(savedInstanceState.<Vehicle>getParcelableArrayList(KEY_VEHICLE_LIST));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the whole list is fetched again.
        loadVehicleList(false);
    }

    /**
     * Opens the vehicle dialog with dVehicle and, on the positive button, builds a vehicle from
     * the fields; a negative position means create, any other means update.
     */
    public void editVehicle(final int position, final Vehicle dVehicle) {

        UIUtil.vehicleDialog(new UIUtil.OnClickListener(){
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType buttonType) {
                if (buttonType == UIUtil.ButtonType.POSITIVE) {

                        final EditText txtVehicle = dialog.findViewById(R.id.txt_vehicle);
                        final EditText txtRemark = dialog.findViewById(R.id.txt_remark);
                        final Spinner sprMaker = dialog.findViewById(R.id.spr_maker);
                        final Spinner sprColor = dialog.findViewById(R.id.spr_color);
                        final EditText txtModel = dialog.findViewById(R.id.txt_model);

                        String vehicleid = txtVehicle.getText().toString();
                        String remark = txtRemark.getText().toString();
                        String model = txtModel.getText().toString();

                        Color color = (Color) sprColor.getSelectedItem();
                        VehicleMaker vehicleMaker = (VehicleMaker) sprMaker.getSelectedItem();

                        // Only colour and model are checked here; on failure an alert is shown and
                        // the callback returns without saving.
                        if(ValidationUtil.isNull(color))
                        {
                            UIUtil.alert(activity, getString(R.string.error), getString(R.string.err_color_empty));
                            return;
                        }
                        else if(ValidationUtil.isNull(model))
                        {
                            UIUtil.alert(activity, getString(R.string.error), getString(R.string.err_modal_empty));
                            return;
                        }

                       String colorid = color.getValue();
                       String makerid = vehicleMaker.getValue();

                        Vehicle vehicle = new Vehicle();

                        // When editing, the existing list item is reused, so its fields are
                        // overwritten in place before the server has confirmed anything.
                        if (!ValidationUtil.isNull(dVehicle)) {
                            vehicle = dVehicle;
                        }

                        // A fresh VehicleId is set every time, carrying the id typed into the text
                        // field.
                        vehicle.setId(new VehicleId());
                        vehicle.getId().setVehicleid(vehicleid);
                        vehicle.setColorid(colorid);
                        vehicle.setMakerid(makerid);
                        vehicle.setModel(model);
                        vehicle.setRemark(remark);

                        // Position -1, as passed by the add button, goes to createVehicle.
                        if(position < 0){
                            createVehicle(vehicle);
                        }else{
                            updateVehicle(vehicle);
                        }
                }
            }
        }, activity, dVehicle);
    }

    /**
     * Asks for confirmation, sends the vehicle to the server and reloads the list only when the
     * server answers "0"; the confirmation is shown only while isAdded() is true.
     */
    public void createVehicle(final Vehicle vehicle)
    {

        String msg = getString(R.string.sure_to_create);
        if(isAdded()) {
            UIUtil.confirm(new UIUtil.OnClickListener(){
                    @Override
                    public void onClick(AlertDialog dialog, UIUtil.ButtonType which) {
                        if (which == UIUtil.ButtonType.POSITIVE) {

                                // The progress dialog is dismissed first thing in the callback,
                                // whatever the outcome.
                                final ProgressDialog progressDialog = UIUtil.progress(activity, getString(R.string.vehicle), getString(R.string.progress_please_wait));

                                CommHelper.vehicleModule.createVehicle(new ModuleResponseHandler<String>() {
                                    @Override
                                    public void handle(String response, Exception ex) {

                                        progressDialog.dismiss();

                                        // Any answer other than "0" is shown as an error toast
                                        // with the raw response text, and the list is not
                                        // reloaded.
                                        if("0".equalsIgnoreCase(response))
                                        {
                                            UIUtil.toast(activity, activity.getString(R.string.vehicle) + " " + vehicle.getId().getVehicleid() + activity.getString(R.string.success_create), UIUtil.ToastType.SUCCESS);
                                        }
                                        else
                                        {
                                            UIUtil.toast(activity, response, UIUtil.ToastType.ERROR);
                                            return;
                                        }

                                        loadVehicleList(true);
                                    }
                                },vehicle);
                        }
                    }
            }, activity, getString(R.string.vehicle),  msg, getString(R.string.ok));
        }
    }

    /**
     * Same confirm, progress and reload flow as createVehicle, but the server signals success with
     * "D", and the texts are fixed English strings.
     */
    public void deleteVehicle(final Vehicle vehicle)
    {

        UIUtil.confirm(new UIUtil.OnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType which) {
                if (which == UIUtil.ButtonType.POSITIVE) {

                        final ProgressDialog progressDialog = UIUtil.progress(activity, "Vehicle", "Please wait...");

                        CommHelper.vehicleModule.deleteVehicle(new ModuleResponseHandler<String>() {

                            @Override
                            public void handle(String response, Exception ex) {

                                progressDialog.dismiss();

                                // Any other answer shows a generic error and skips the reload, so
                                // the card stays marked as deleted.
                                if("D".equalsIgnoreCase(response))
                                {
                                    UIUtil.toast(activity, "Vehicle " + vehicle.getId().getVehicleid() + " successfully deleted.", UIUtil.ToastType.SUCCESS);
                                }
                                else
                                {
                                    UIUtil.toast(activity, "Unable to delete vehicle", UIUtil.ToastType.ERROR);
                                    return;
                                }

                                loadVehicleList(true);

                            }
                        },vehicle);
                }
            }
        }, activity, "Vehicle",  "Are you sure want to delete it?", getString(R.string.ok));
    }

    /**
     * Same flow as createVehicle without the isAdded() check; success is "0", and a failure shows
     * a fixed message instead of the response.
     */
    public void updateVehicle(final Vehicle vehicle)
    {
        String msg = getString(R.string.sure_to_update);

        UIUtil.confirm(new UIUtil.OnClickListener(){
            @Override
            public void onClick(AlertDialog dialog, UIUtil.ButtonType which) {
                if (which == UIUtil.ButtonType.POSITIVE) {

                        final ProgressDialog progressDialog = UIUtil.progress(activity,  getString(R.string.vehicle), getString(R.string.progress_please_wait));

                        CommHelper.vehicleModule.updateVehicle(new ModuleResponseHandler<String>() {
                            @Override
                            public void handle(String response, Exception ex) {

                                progressDialog.dismiss();

                                if("0".equalsIgnoreCase(response))
                                {
                                    UIUtil.toast(activity, activity.getString(R.string.vehicle) + " " + vehicle.getId().getVehicleid() + activity.getString(R.string.success_update), UIUtil.ToastType.SUCCESS);
                                }
                                else
                                {
                                    UIUtil.toast(activity, activity.getString(R.string.unable_update_vehicle), UIUtil.ToastType.ERROR);
                                    return;
                                }

                                loadVehicleList(true);
                            }
                        },vehicle);
                }
            }
        }, activity, getString(R.string.vehicle),  msg, getString(R.string.ok));
    }

    /**
     * Fetches the full vehicle list and replaces vehicleList with it.
     */
    private void loadVehicleList(boolean refresh) {

        if (!swipeRefreshLayout.isRefreshing()) {
            // Posted to the view's message queue so the spinner is switched on after the layout
            // has been laid out.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        ModuleResponseHandler<VehicleBeanList> moduleResponseHandler = new ModuleResponseHandler<VehicleBeanList>() {
            @Override
            public void handle(VehicleBeanList response, Exception ex) {

                // The spinner is cleared before the null check, so a failed load does not leave it
                // spinning.
                swipeRefreshLayout.setRefreshing(false);

                // With no response, the current list and database cache are left as they are.
                if (response == null) {
                    return;
                }

                List<Vehicle> vehicles = response.getList();

                int len = vehicles.size();
                offset += len;
                itemsToLoad = response.getCount();

                // Contents are replaced rather than appended, so every load shows exactly the
                // server's list.
                vehicleList.clear();
                vehicleList.addAll(vehicles);

                adapter.notifyDataSetChanged();

                // The activity gets the loaded vehicles so it can update its vehicle count.
                activity.updateVehicleCount(vehicles);

                DBHelper.storeList(activity, Vehicle.class, response.getList(), true);

            }
    };

    // Requested from offset 0 with the literal count -1, sorted by "id.vehicleid:ASC".
    CommHelper.vehicleModule.getVehicleList(moduleResponseHandler, criteria, 0, -1, "id.vehicleid:ASC");
}

    /**
     * Only clears the local deleted mark and redraws that one card; no server call is made.
     */
    public void undo(int position, Vehicle vehicle) {
        vehicle.setDeleted(false);
        adapter.notifyItemChanged(position);
    }

    /**
     * Only sets the local deleted mark and redraws that one card; the server call is made by
     * deleteVehicle.
     */
    public void delete(int position, Vehicle vehicle) {
        vehicle.setDeleted(true);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The list is put in the bundle before super so it is part of the saved state.
        savedInstanceState.putParcelableArrayList(KEY_VEHICLE_LIST, vehicleList);
        super.onSaveInstanceState(savedInstanceState);
    }



    @Override
    public Integer getFabIcon() {
        return R.drawable.ic_directions_car_white_24dp;
    }

    @Override
    public String getTitle() {
        return getResourceString(R.string.vehicles);
    }

    /**
     * Binds Vehicle items to VehicleViewHolder using the list_item_vehicle layout; Vehicle.class
     * is given to the generic base.
     */
    public class VehicleViewAdapter extends GenericViewAdapter<Vehicle, VehicleViewHolder> {

        VehicleViewAdapter() {
            super(Vehicle.class);
        }

        @Override
        public int getLayoutId() {
            return R.layout.list_item_vehicle;
        }
    }

    /**
     * Applies pending marks before a sync, using one timestamp for the whole pass; for example, a
     * vehicle both updated and deleted ends with status "C", lastupd set to now, and all three
     * flags false.
     */
    private void prepareList(List<Vehicle> vehicleList) {
        long now = System.currentTimeMillis();
        for (Vehicle v : vehicleList) {
            if (v.isUpdated()) {
                v.setLastupd(now);
            }
            if (v.isDeleted()) {
                v.setVehiclestatus("C");
                v.setLastupd(now);
            }
            // Flags are cleared for every vehicle, including unmarked ones.
            v.setDeleted(false);
            v.setFresh(false);
            v.setUpdated(false);
        }
    }

    /**
     * Runs the sync on a new thread and returns at once.
     */
    public void syncVehicles(final boolean pushToServer) {

        if (syncing) {
            return;
        }

        syncing = true;

        // The count is shown from the current list before the background work starts.
        activity.updateVehicleCount(vehicleList.size());

        new Thread() {
            @Override
            public void run() {

                // Gives this worker thread a Looper, so code on it that needs one, such as
                // creating a Handler, does not throw.
                Looper.prepare();

                // Mutates the shared vehicleList from the worker thread.
                prepareList(vehicleList);

                // Either pushes the prepared list to the server or only caches it locally.
                if (pushToServer) {
                    syncToServer(activity, vehicleList);
                } else {
                    DBHelper.storeList(activity, Vehicle.class, vehicleList, true);
                }

            }
        }.start();
    }

    /**
     * Compares the in-memory list with the local database by vehicle id, with linear lookups; for
     * example, DB {A, B} against field {B2, C}, where B2 has B's id but is not equal to B, gives
     * delete [A], update [B2], insert [C].
     */
    private VehicleUpdate compareToDB(Context context, List<Vehicle> vehicleListField) {

        List<Vehicle> vehicleListDB = DBHelper.getVehicleList(context, false);

        List<Vehicle> insertList = new ArrayList<>();
        List<Vehicle> deleteList = new ArrayList<>();
        List<Vehicle> updateList = new ArrayList<>();

        for (Vehicle vVehicleDB : vehicleListDB) {

            Vehicle vVehicleFieldFound = findVehicle(vVehicleDB.getId().getVehicleid(), vehicleListField);

            if (vVehicleFieldFound == null) {
                deleteList.add(vVehicleDB);
            } else {
                // Update entries carry the in-memory version, not the database one.
                if (!vVehicleDB.equals(vVehicleFieldFound)) {
                    updateList.add(vVehicleFieldFound);
                }
            }
        }

        for (Vehicle vVehicleField : vehicleListField) {
            Vehicle vVehicleDBFound = findVehicle(vVehicleField.getId().getVehicleid(), vehicleListDB);
            if (vVehicleDBFound == null) {
                insertList.add(vVehicleField);
            }
        }

        VehicleUpdate vu = new VehicleUpdate();
        vu.setInsert(insertList);
        vu.setUpdate(updateList);
        vu.setDelete(deleteList);

        return vu;
    }

    /**
     * Sends the list to the server, then caches the returned list and, if the fragment is still
     * shown, puts it on screen.
     */
    private void syncToServer(final Context context, List<Vehicle> vehicleListField) {

        ModuleResponseHandler moduleResponseHandler = new ModuleResponseHandler<VehicleList>() {

            @Override
            public void handle(VehicleList response, Exception ex){

                // Cleared before the null check, so a failed sync still allows a new one.
                syncing = false;

                if (response == null) {
                    UIUtil.toast((Activity) context, "Unable to sync vehicles", UIUtil.ToastType.ERROR);
                    return;
                }

                DBHelper.storeList(context, Vehicle.class, response, true);

                // Views are only touched if the fragment is still on screen. The callback may
                // arrive off the main thread, so the list is refilled and the adapter notified
                // through runOnUiThread.
                if (isFragmentUIActive()) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vehicleList.clear();
                            vehicleList.addAll(response);
                            adapter.notifyDataSetChanged();
                            activity.updateVehicleCount(vehicleList.size());
                        }
                    });

                }
                // Reported even when the fragment is no longer on screen.
                UIUtil.toast((Activity) context, "Vehicle data synced", UIUtil.ToastType.SUCCESS);
            }

        };

        CommHelper.vehicleModule.syncVehicles(moduleResponseHandler, vehicleListField);
    }

    /**
     * Returns the position of the first vehicle whose id string equals vehicleID, or -1 when none
     * matches or the list is empty.
     */
    private int findVehicleIndex(String vehicleID, List<Vehicle> vehicles) {
        int index = -1;
        for (Vehicle v : vehicles) {
            index++;
            if (v.getId().getVehicleid().equals(vehicleID)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the vehicle itself, or null where findVehicleIndex gives -1.
     */
    private Vehicle findVehicle(String vehicleID, List<Vehicle> vehicles) {
        int index = findVehicleIndex(vehicleID, vehicles);
        if (index == -1) {
            return null;
        }
        return vehicles.get(index);
    }

    @Override
    public void onDetach() {

        // Computes the difference between the in-memory list and the database before the base
        // detach runs.
        compareToDB(activity, vehicleList);

        super.onDetach();
    }
}
