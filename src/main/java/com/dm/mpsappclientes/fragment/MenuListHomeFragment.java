/*
 * Builds the app's sliding menu of six entries and turns a tap into navigation or logout.
 * onCreateView only inflates the layout and finds the list and footer views. onActivityCreated
 * runs after it and fills the adapter, sets the click handler and writes the version footer. The
 * order in which entries are added fixes the meaning of each position in the click switch, so
 * adding or reordering entries means changing both.
 */
package com.dm.mpsappclientes.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.HomeActivity;
import com.dm.mpsappclientes.activity.sale.ListOfProductsActivity;
import com.dm.mpsappclientes.activity.user.AccountStatementActivity;
import com.dm.mpsappclientes.activity.user.DocumentHistoryActivity;
import com.dm.mpsappclientes.activity.user.ProfileActivity;
import com.dm.mpsappclientes.activity.user.SignInActivity;
import com.dm.mpsappclientes.adapter.SlidingMenuAdapter;
import com.dm.mpsappclientes.pojo.CurrentUser;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.dm.mpsappclientes.pojo.SlidingMenuItem;

public class MenuListHomeFragment extends Fragment {

    private ListView listView;
    private TextView poweredBy;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliding_menu, null);

        listView = view.findViewById(R.id.listView);
        poweredBy = view.findViewById(R.id.powered_by);

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order here is the contract with the switch below: home 0, profile 1, catalog 2,
        // history 3, statement 4, logout 5.
        SlidingMenuAdapter adapter = new SlidingMenuAdapter(this.getActivity());
        adapter.add(new SlidingMenuItem(getString(R.string.home_lbl_lmenu), R.drawable.ic_lmenu_home));
        adapter.add(new SlidingMenuItem(getString(R.string.profile_lbl_lmenu), R.drawable.ic_lmenu_profile));
        adapter.add(new SlidingMenuItem(getString(R.string.catalog), R.drawable.ic_lmenu_catalog));
        adapter.add(new SlidingMenuItem(getString(R.string.history_lbl_lmenu), R.drawable.ic_lmenu_history));
        adapter.add(new SlidingMenuItem(getString(R.string.statement_of_accounts_lbl_lmenu), R.drawable.ic_lmenu_account_status));
        adapter.add(new SlidingMenuItem(getString(R.string.logout), R.drawable.ic_lmenu_exit));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
            if (getActivity() != null) {
                // Closes the menu first when the host is HomeActivity; other hosts are left as
                // they are.
                if (getActivity() instanceof HomeActivity)
                    ((HomeActivity) getActivity()).menu.toggle();

                switch (position) {
                    case 0:
                        Intent i = new Intent(getActivity(), HomeActivity.class);
                        startActivity(i);
                        // Going home from another screen finishes that screen so it does not stay
                        // beneath the new HomeActivity; from HomeActivity itself, a new instance
                        // is started and the current one is kept.
                        if (!(getActivity() instanceof HomeActivity)) {
                            getActivity().finish();
                        }
                        break;
                    case 1:
                        Intent i2 = new Intent(getActivity(), ProfileActivity.class);
                        startActivity(i2);
                        break;
                    case 2:
                        Intent i3 = new Intent(getActivity(), ListOfProductsActivity.class);
                        startActivity(i3);
                        break;
                    case 3:
                        Intent i4 = new Intent(getActivity(), DocumentHistoryActivity.class);
                        startActivity(i4);
                        break;
                    case 4:
                        Intent i5 = new Intent(getActivity(), AccountStatementActivity.class);
                        startActivity(i5);
                        break;
                    case 5:
                        logout();
                        break;
                }
            }
        });

        // The footer joins the two version string resources with a fixed credit line.
        poweredBy.setText(String.format("%s | %s | Desarrollado por Acme Soluciones", getString(R.string.app_verison), getString(R.string.app_version_change)));
    }

    /**
     * Marks the user disconnected even with no activity attached. Only when an activity is
     * attached does it clear the cart, wipe every key of the "login_var" preferences and move to
     * SignInActivity. apply writes the cleared preferences asynchronously.
     */
    private void logout() {
        CurrentUser.setConected(false);
        if (getActivity() != null) {
            ShoppingCart.clear();
            SharedPreferences preferences = getActivity().getSharedPreferences("login_var", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
            Intent intent = new Intent(getActivity(), SignInActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }
}
