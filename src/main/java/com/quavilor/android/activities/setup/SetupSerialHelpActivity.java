/*
 * Help screen that lists lock models with their serial help. onCreate binds views and calls
 * setupRecyclerView, which fills lockInfos through loadLockInfos and shows them in a vertical list
 * with a LockInfoAdapter. Tapping a row sends that LockInfo as the "lock_info" extra to
 * SetupSerialHelpDetailActivity. The list is built once and shared by the adapter and the click
 * handler.
 */
package com.quavilor.android.activities.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;
import com.quavilor.android.activities.setup.adapters.LockInfoAdapter;
import com.quavilor.android.base.BaseActivity;
import com.quavilor.android.model.LockInfo;
import com.quavilor.android.other.ItemClickTouchListener;

import java.util.ArrayList;
import java.util.List;

public class SetupSerialHelpActivity extends BaseActivity {

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.lock_type_recycler_view) RecyclerView lockTypeRecyclerView;

	/**
	 * The click listener reads entries by position, so this list must hold the same entries in the
	 * same order as the adapter's rows.
	 */
	private List<LockInfo> lockInfos;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_serial_help_layout);
		ButterKnife.bind(this);

		context = this;

		setupToolbar(toolbar, R.string.title_setup_serial_help, true);
		setupRecyclerView();
	}

	private void setupRecyclerView() {
		// Must run before the adapter is created, because lockInfos is null until then.
		loadLockInfos();

		// Setup recycler view
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		lockTypeRecyclerView.setLayoutManager(layoutManager);
		// The list is fixed at the four entries built in loadLockInfos and never changes
		// afterwards.
		lockTypeRecyclerView.setHasFixedSize(true);
		LockInfoAdapter adapter = new LockInfoAdapter(lockInfos);
		lockTypeRecyclerView.setAdapter(adapter);

		// Open new screen with help when user clicks one of the list items
		lockTypeRecyclerView.addOnItemTouchListener(new ItemClickTouchListener(context, new ItemClickTouchListener.ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The position comes from the touch listener and indexes lockInfos directly, which
				// matches the adapter row while the list stays unchanged.
				LockInfo lockInfo = lockInfos.get(position);
				Intent intent = new Intent(context, SetupSerialHelpDetailActivity.class);
				intent.putExtra("lock_info", lockInfo);
				startActivity(intent);
			}
		}));
	}

	/**
	 * Each entry combines string and drawable resources with a literal string as its fourth
	 * argument; the order of the adds is the order shown in the list.
	 */
	private void loadLockInfos() {
		lockInfos = new ArrayList<>();
		lockInfos.add(
				new LockInfo(
						getString(R.string.model_bolt_title),
						getString(R.string.model_bolt_description),
						getString(R.string.model_bolt_serial_description),
						"MODERN CAT 2050",
						R.drawable.ic_bolt_model,
						R.drawable.serial_detail_bolt
				)
		);
		lockInfos.add(
				new LockInfo(
						getString(R.string.model_crowdfunded_title),
						getString(R.string.model_crowdfunded_description),
						getString(R.string.model_crowdfunded_serial_description),
						"PRECIOUS COMB 73",
						R.drawable.ic_crowdfunded_model,
						R.drawable.serial_detail_crowdfunded
				)
		);
		lockInfos.add(
				new LockInfo(
						getString(R.string.model_bridge_title),
						getString(R.string.model_bridge_description),
						getString(R.string.model_bridge_serial_description),
						"STEEP REPTILE 11",
						R.drawable.ic_bridge_model,
						R.drawable.serial_detail_bridge
				)
		);
		lockInfos.add(
				new LockInfo(
						getString(R.string.model_access_title),
						getString(R.string.model_access_description),
						getString(R.string.model_access_serial_description),
						"DRZFJ-QHNXU-LSRRP-PVQZJJT",
						R.drawable.ic_access_model,
						R.drawable.serial_detail_access
				)
		);
	}
}
