/*
 * Shows a searchable list of areas fetched from the server, sorted by description with case
 * ignored. On activity creation the fragment shows a progress dialog and requests the area list.
 * The response handler sorts the result, copies it into areaList and binds a new ListViewAdapter
 * to the list view. Each edit of the search box rebuilds array_sort from areaList by
 * case-insensitive substring match and binds a fresh adapter on it, so filtering works on the last
 * loaded list.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.adapters.ListViewAdapter;
import my.com.pririvo.ecoupon.parking.model.beans.Area;
import my.com.pririvo.ecoupon.parking.model.beans.AreaBean;
import my.com.pririvo.ecoupon.parking.model.beans.base.AreaBeanList;
import my.com.pririvo.ecoupon.parking.util.UIUtil;
import my.com.pririvo.http.client.ModuleResponseHandler;

public class AreaFragment extends BaseFragment {
    public static final String FRAGMENT_NAME = "AreaFragment";
    private static final String KEY_AREA_LIST = "KEY_AREA_LIST";
    /**
     * Holds the last loaded areas in sorted order; it is final and is refilled in place, so the
     * search listener reads the current contents directly.
     */
    private final ArrayList<Area> areaList = new ArrayList<>();
    private ListViewAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView list;
    private EditText etsearch;
    /**
     * This field hides BaseFragment._progressDialog, so the base class's dismissProgressDialog()
     * does not reach the dialog created here; the response handler dismisses this one itself.
     */
    public ProgressDialog _progressDialog = null;
    /**
     * Static, so shared by every instance; onActivityCreated replaces both lists with new empty
     * ones.
     */
    public static ArrayList<AreaBean> areaBeansArrayList;
    public static ArrayList<Area> array_sort;
    /**
     * Length of the search text at the last keystroke; areas whose description is shorter than
     * this are skipped before the substring test.
     */
    int textlength = 0;

    public static Fragment create(int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_LAYOUT_ID, layoutId);
        Fragment fragment = new AreaFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        etsearch = activity.findViewById(R.id.editText);
        list = activity.findViewById(R.id.listView);
        // Recreating both static lists here drops anything a previous instance left in them.
        areaBeansArrayList = new ArrayList<>();
        array_sort = new ArrayList<>();
        _progressDialog = UIUtil.progress(activity, getString(R.string.loading_data), getString(R.string.progress_please_wait));
        _progressDialog.show();
        // The progress dialog is shown before the request starts and is dismissed by the
        // response, also by a failed one.
        loadAreaList(false);
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textlength = etsearch.getText().length();
                // Cleared on each keystroke so earlier matches do not linger. An empty search
                // matches every area, because the length check passes and every string contains
                // the empty string. For example, typing "Jal" gives "jal", which matches "Jalan
                // Ampang".
                array_sort.clear();
                for (int i = 0; i < areaList.size(); i++) {
                    if (textlength <= areaList.get(i).getDescr().length()) {
                        Log.d("ertyyy", areaList.get(i).getDescr().toLowerCase().trim());
                        if (areaList.get(i).getDescr().toLowerCase().trim().contains(etsearch.getText().toString().toLowerCase().trim())) {
                            array_sort.add(areaList.get(i));
                        }
                    }
                }
                // A new adapter is built on array_sort for each keystroke instead of updating the
                // previous one.
                adapter = new ListViewAdapter(activity, array_sort);
                list.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Fetches the areas asynchronously. The handler dismisses _progressDialog on both paths, so
     * the dialog must exist before this call, as it does in onActivityCreated.
     */
    private void loadAreaList(final boolean refresh) {

        CommHelper.agentModule.getArea(new ModuleResponseHandler<AreaBeanList>() {
            @Override
            public void handle(AreaBeanList areaBeanList, Exception ex) {

                // A null list means the request failed; the handler shows an error and returns
                // without touching areaList, so the last loaded list stays visible.
                if (areaBeanList == null) {
                    _progressDialog.dismiss();
                    UIUtil.toast(activity, activity.getString(R.string.unable_retrieve_info_server), UIUtil.ToastType.ERROR);
                    return;
                }
                List<Area> areas = areaBeanList.getList();

                // Compares lower-cased descriptions so that upper and lower case letters sort
                // together, for example "apple" before "Banana".
                Collections.sort(areas, new Comparator<Area>() {
                    @Override
                    public int compare(Area lhs, Area rhs) {
                        return lhs.getDescr().toLowerCase().compareTo(rhs.getDescr().toLowerCase());
                    }
                });
                // Cleared and refilled rather than replaced, because areaList is final and the
                // search listener reads from it.
                areaList.clear();
                areaList.addAll(areas);
                _progressDialog.dismiss();
                // The adapter is bound to areaList itself, so until the user types, the full
                // sorted list is shown.
                adapter = new ListViewAdapter(activity, areaList);
                list.setAdapter(adapter);

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public Integer getFabIcon() {
        // -1 makes BaseFragment roll the floating action button out of view.
        return -1;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_area);
    }
}
