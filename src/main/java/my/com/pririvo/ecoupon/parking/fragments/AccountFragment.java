/*
 * Shows the customer's accounts as cards in a grid with pull-to-refresh. onActivityCreated wires
 * the recycler, adapter and refresh layout, then loadAccountsList fetches balances through
 * CommHelper.customerModule and copies them into the list the adapter was given. A card's "park"
 * action passes that account's council id to the activity's parkingForCouncil.
 */
package my.com.pririvo.ecoupon.parking.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.ecoupon.parking.R;
import my.com.pririvo.ecoupon.parking.communication.CommHelper;
import my.com.pririvo.ecoupon.parking.components.GridSpacingDecoration;
import my.com.pririvo.ecoupon.parking.components.VarColumnGridLayoutManager;
import my.com.pririvo.ecoupon.parking.components.adapters.GenericViewAdapter;
import my.com.pririvo.ecoupon.parking.components.viewholders.AccountViewHolder;
import my.com.pririvo.ecoupon.parking.components.views.RecyclerViewOnEmptySupport;
import my.com.pririvo.ecoupon.parking.model.beans.CustomerAccountBean;
import my.com.pririvo.ecoupon.parking.model.beans.base.CustomerAccountList;
import my.com.pririvo.http.client.ModuleResponseHandler;

public class AccountFragment extends BaseFragment {

    private static final int MIN_CARD_WIDTH_DP = 380;
    public static final String FRAGMENT_NAME = "AccountFragment";

    private RecyclerViewOnEmptySupport recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private AccountViewAdapter accountViewAdapter;
    /**
     * Refreshes clear and refill this same instance instead of reassigning it. It is the instance
     * passed to the adapter in onActivityCreated, and it outlives view recreation for as long as
     * the fragment object lives.
     */
    private List<CustomerAccountBean> accountList = new ArrayList<>();

    public static Fragment create(int layoutId) {
        Bundle args = new Bundle();
        args.putInt("layout_id", layoutId);
        Fragment fragment = new AccountFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initiate variables
        recyclerView = activity.findViewById(R.id.recycler_view);
        View emptyView = activity.findViewById(R.id.txt_empty_parking);

        activity.applyContentPadding(recyclerView);

        recyclerView.setEmptyView(emptyView);
        swipeRefreshLayout = activity.findViewById(R.id.swipe_refresher);

        // Recycle View and Adapter
        recyclerView.setLayoutManager(new VarColumnGridLayoutManager(activity, MIN_CARD_WIDTH_DP, 1) {

        });

        accountViewAdapter = new AccountViewAdapter();
        recyclerView.setAdapter(accountViewAdapter);

        // Binds the list before the load starts, so the grid first shows whatever the list holds:
        // empty on a new fragment, the previous result otherwise.
        accountViewAdapter.notifyDataSetChanged(accountList);
        // Needs swipeRefreshLayout, assigned above, because loadAccountsList reads its refreshing
        // state.
        loadAccountsList();

        accountViewAdapter.setViewHolderActionListener(new GenericViewAdapter.ViewHolderActionListener<CustomerAccountBean>() {
            @Override
            public void onHolderAction(String action, int position, CustomerAccountBean bean) {
                // Actions other than "park" are ignored.
                switch (action) {

                    case "park":
                        park(bean);
                        break;
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AccountFragment.this.loadAccountsList();
            }
        });

        recyclerView.addItemDecoration(GridSpacingDecoration.newGridSpacing());

    }

    private void park(CustomerAccountBean bean) {
        activity.parkingForCouncil(bean.getCouncilid());
    }

    private void loadAccountsList() {

        // A swipe has already set the spinner, so it is turned on here only for loads started in
        // code; posting defers the call to the view's message queue.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        CommHelper.customerModule.getCustomerAccountBalance(new ModuleResponseHandler<CustomerAccountList>() {
            @Override
            public void handle(CustomerAccountList accountList, Exception e) {

                // The spinner stops on every response; a null list leaves the current cards in
                // place.
                swipeRefreshLayout.setRefreshing(false);
                if (accountList == null) {
                    return;
                }

                // The handler parameter shadows the field, so the qualified name is needed to
                // reach the field.
                AccountFragment.this.accountList.clear();
                AccountFragment.this.accountList.addAll(accountList);

                accountViewAdapter.notifyDataSetChanged();

            }
        });
    }


    /**
     * Binds CustomerAccountBean items to AccountViewHolder with the list_item_account layout; the
     * class token goes to the generic base.
     */
    private class AccountViewAdapter extends GenericViewAdapter<CustomerAccountBean, AccountViewHolder> {
        public AccountViewAdapter() {
            super(CustomerAccountBean.class);
        }

        @Override
        public int getLayoutId() {
            return R.layout.list_item_account;
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.accounts);
    }

    @Override
    public Integer getFabIcon() {
        return -1;
    }

}
