/*
 * Shows a list of pin-code rows in a vertical RecyclerView. onCreate binds the views, sets up the
 * toolbar and creates a PinCodeAdapter that reports clicks back to this activity; onResume then
 * hands the adapter a fixed list of six PinCodeItem rows. Tapping a row only shows a toast with
 * its position.
 */
package com.quavilor.android.activities.settings;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;
import com.quavilor.android.activities.settings.adapters.PinCodeAdapter;
import com.quavilor.android.activities.settings.adapters.items.PinCodeItem;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.entities.User;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity for managing pin codes.
 */

public class ManagePinActivity extends BaseActivity implements PinCodeAdapter.ItemClickListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.pin_code_recycler_view)
    RecyclerView mPinCodeRecyclerView;

    /**
     * Created in setupAdapter during onCreate. onResume can use it without a null check because
     * Android calls onCreate before onResume.
     */
    private PinCodeAdapter pinCodeAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_manage_pin_layout);
        ButterKnife.bind(this);
        setupToolbar(mToolbar, R.string.pin_codes, true);
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt and passed to setItems on every resume, so coming back to this
        // screen replaces the rows with a fresh copy.
        List<PinCodeItem> items = new ArrayList<>();
        // The fourth argument is true only for the "Generic Pin Codes" and "User Pin Codes" rows.
        // Only the last two rows carry a User; the others pass null.
        items.add(new PinCodeItem("Generic Pin Codes", true, false, true, null));
        items.add(new PinCodeItem("Home Pin Code", true, false, false, null));
        items.add(new PinCodeItem("Guest Pin Code", true, false, false, null));
        items.add(new PinCodeItem("User Pin Codes", true, false, true, null));
        items.add(new PinCodeItem("Alex's Pin Code", true, true, false, User.getCurrentUser()));
        items.add(new PinCodeItem("Jordan's Pin Code", false, true, false, User.getUserByFirstName("Jordan")));

        pinCodeAdapter.setItems(items);
    }

    private void setupRecyclerView() {
        mPinCodeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mPinCodeRecyclerView.setItemAnimator(itemAnimator);
        setupAdapter();
    }

    private void setupAdapter() {
        pinCodeAdapter = new PinCodeAdapter(this);
        mPinCodeRecyclerView.setAdapter(pinCodeAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Shows the position that PinCodeAdapter passes in, e.g. position 4 gives the toast text
        // "Clicked: 4".
        Toast.makeText(this, "Clicked: " + position, Toast.LENGTH_SHORT).show();
    }
}
