/*
 * Lets the user pick a nation from an expandable list grouped by region and returns it to the
 * caller. setData pairs the group names in R.array.nation_group_list with five region string
 * arrays by position, so the group array must list the regions in the same order the sub-lists are
 * added. Tapping a child puts its string in EXTRA_SELECTED_NATION, sets RESULT_OK and finishes.
 */
package com.garsaza.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.garsaza.android.component.ExpandableListAdapter;

import java.util.ArrayList;

public class NationSelectActivity extends BaseActivity {
	public static final String EXTRA_SELECTED_NATION = "EXTRA_SELECTED_NATION";
	
	private ExpandableListView expandableListView;
	private ExpandableListAdapter expandableListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_nation_select);

		initUi();
		setData();
	}

	private void initUi() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		// A null indicator removes the default expand/collapse arrow.
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String selectedNation = (String) expandableListAdapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_SELECTED_NATION, selectedNation);
				setResult(RESULT_OK, intent);
				finish();
				// Returning true marks the click as handled.
				return true;
			}
		});

		// The adapter is created here, before setData fills it.
		expandableListAdapter = new ExpandableListAdapter(this);
		expandableListView.setAdapter(expandableListAdapter);
	}

	private void setData() {
		String[] groupList = getResources().getStringArray(R.array.nation_group_list);
		String[] americaItemArray;
		String[] europeItemArray;
		String[] africaItemArray;
		String[] asiaItemArray;
		String[] southAItemArray;

		americaItemArray = getResources().getStringArray(R.array.america_canada_list);
		europeItemArray = getResources().getStringArray(R.array.europe_list);
		africaItemArray = getResources().getStringArray(R.array.africa_list);
		asiaItemArray = getResources().getStringArray(R.array.asia_list);
		southAItemArray = getResources().getStringArray(R.array.south_america_list);

		ArrayList<String[]> groupSubItemList = new ArrayList<String[]>();
		groupSubItemList.add(americaItemArray);
		groupSubItemList.add(europeItemArray);
		groupSubItemList.add(africaItemArray);
		groupSubItemList.add(asiaItemArray);
		groupSubItemList.add(southAItemArray);

		expandableListAdapter.setListData(groupList, groupSubItemList);
		expandableListAdapter.notifyDataSetChanged();
	}

	/**
	 * Overridden with an empty body, so this screen does nothing on that callback.
	 */
	@Override
	public void loginWithLocalInfo() {
	}
	

}
