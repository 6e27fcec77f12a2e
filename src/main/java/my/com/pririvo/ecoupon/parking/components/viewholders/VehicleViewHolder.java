/*
 * Shows one saved vehicle as a list row. The row is drawn in one of two modes: a deleted vehicle
 * gets struck-through red text and an undo button, and any other vehicle gets a delete button.
 * Text colours also mark fresh or updated records. A description line is built from colour and
 * maker lookups in DBHelper plus the vehicle's model. The undo, delete and row taps are passed to
 * doAction with an action name and the bound vehicle.
 */
package my.com.pririvo.ecoupon.parking.components.viewholders;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.model.beans.Vehicle;
import my.com.pririvo.ecoupon.parking.model.beans.combo.Color;
import my.com.pririvo.ecoupon.parking.model.beans.combo.VehicleMaker;
import my.com.pririvo.ecoupon.parking.model.db.DBHelper;

public class VehicleViewHolder extends GenericViewHolder<Vehicle> {
    private final TextView txt_vehicle;
    private final TextView txt_remark;
    private final TextView txt_vehicle_descr;
    private final ImageButton btn_delete;
    private final ImageButton btn_undo;

    /**
     * Fixed ARGB colours stored as signed ints: one for deleted vehicle numbers, one for fresh
     * vehicle numbers and one for updated remarks.
     */
    private static final int clr_delete = -3397059;
    private static final int clr_fresh = -13132250;
    private static final int clr_update = -15567144;

    /**
     * These hold the layout's own text colours. They are read once per holder so bindItem can
     * restore them when a recycled row no longer needs a highlight colour.
     */
    private Integer clr_lbl;
    private Integer clr_header;

    private Context context;

    public VehicleViewHolder(final View view) {
        super(view);

        context = view.getContext();

        txt_vehicle = view.findViewById(R.id.txt_vehicle_number);
        txt_remark = view.findViewById(R.id.txt_remark);
        txt_vehicle_descr = view.findViewById(R.id.txt_vehicle_descr);
        btn_delete = view.findViewById(R.id.btn_close);
        btn_undo = view.findViewById(R.id.btn_undo);

        if (clr_lbl == null)
            clr_lbl = txt_remark.getCurrentTextColor();

        if (clr_header == null)
            clr_header = txt_vehicle.getCurrentTextColor();
    }

    @Override
    public void bindItem(final Vehicle vehicle) {
        // The whole row is taken to be the remark's parent. The cast fails if the layout nests the
        // remark under anything other than a RelativeLayout.
        final RelativeLayout parent = (RelativeLayout) txt_remark.getParent();

        // Both branches set button visibility, colour and strike-through. A recycled holder may
        // still show the previous vehicle's state. The strike flag is OR-ed in or masked out so
        // that other paint flags are kept.
        if (vehicle.isDeleted()) {
            btn_delete.setVisibility(View.GONE);
            btn_undo.setVisibility(View.VISIBLE);
            txt_vehicle.setTextColor(clr_delete);
            txt_vehicle.setPaintFlags(txt_vehicle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            btn_delete.setVisibility(View.VISIBLE);
            btn_undo.setVisibility(View.GONE);
            txt_vehicle.setTextColor(vehicle.isFresh() ? clr_fresh : clr_header);
            txt_vehicle.setPaintFlags(txt_vehicle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        }

        // The remark colour is likewise set on every bind, falling back to the captured label
        // colour.
        if (vehicle.isUpdated())
            txt_remark.setTextColor(clr_update);
        else
            txt_remark.setTextColor(clr_lbl);

        txt_vehicle.setText(vehicle.getId().getVehicleid());
        txt_remark.setText(vehicle.getRemark());

        // A part whose lookup or value is null becomes empty; colour and maker carry a trailing
        // space. With colour "Red", maker "Toyota" and a null model, the text is "Red Toyota ".
        VehicleMaker vehicleMaker = DBHelper.getVehicleMaker(context, vehicle.getMakerid());
        Color color = DBHelper.getColor(context, vehicle.getColorid());
        String colorText = (color == null) ? "" : color.getText() + " ";
        String makerText = (vehicleMaker == null) ? "" : vehicleMaker.getText() + " ";
        String model = vehicle.getModel();
        String modelText = (model == null) ? "" : model;

        txt_vehicle_descr.setText(colorText + makerText + modelText);

        // Clears listeners a recycled holder may still carry. Setting a listener, even null, makes
        // a view clickable, so both are made unclickable again and their taps reach the row.
        txt_vehicle_descr.setOnClickListener(null);
        txt_remark.setOnClickListener(null);
        txt_vehicle_descr.setClickable(false);
        txt_remark.setClickable(false);

        // Each listener captures this bind's vehicle, so rebinding replaces it and a tap always
        // acts on the vehicle currently shown.
        btn_undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("undo", vehicle);
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAction("delete", vehicle);
            }
        });

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deleted flag is read at tap time, so a row that is deleted after binding
                // ignores edit taps.
                if (!vehicle.isDeleted())
                    doAction("edit", vehicle);
            }
        });

    }
}
