/*
 * Feeds an expandable list with string groups and string children held in parallel: group i's
 * title is groups[i], and its children are the array at index i of groupSubItems. setListData
 * replaces both. The view methods look entries up by position, inflating a row layout only when no
 * recycled view is given. Before setListData the group array is null, so the list reports zero
 * groups and asks for no children.
 */
package com.garsaza.android.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garsaza.android.R;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private String[] groups;

	/**
	 * The list object is this adapter's own and is refilled in place; the String arrays inside it
	 * are the caller's.
	 */
	private final ArrayList<String[]> groupSubItems = new ArrayList<String[]>();

	public ExpandableListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Replaces the group titles and their child arrays. groupSubItemList needs one entry per group
	 * title.
	 */
	public void setListData(String[] groupItemList, ArrayList<String[]> groupSubItemList) {
		groups = groupItemList;
		groupSubItems.clear();
		// Copying the entries means a later change to the caller's list is not seen here until
		// setListData runs again.
		groupSubItems.addAll(groupSubItemList);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		String[] groupSubItemArray = groupSubItems.get(groupPosition);
		return groupSubItemArray[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within the group, so the same id appears in every group.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.child_row, null);
		}

		final String childItem = (String) getChild(groupPosition, childPosition);
		// An empty child string shows an empty row.
		TextView tv = (TextView) convertView.findViewById(R.id.childname);
		tv.setText(childItem);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Needs an entry at groupPosition; with fewer arrays than group titles, get throws
		// IndexOutOfBoundsException.
		return (groupSubItems.get(groupPosition)).length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (groups == null ? "" : groups[groupPosition]);
	}

	@Override
	public int getGroupCount() {
		return (groups == null ? 0 : groups.length);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.group_row, null);
		}

		final String groupItem = (String) getGroup(groupPosition);
		final int groupItemCount = getChildrenCount(groupPosition);

		TextView groupName = (TextView) convertView.findViewById(R.id.groupname);
		TextView groupCount = (TextView) convertView.findViewById(R.id.groupcount);
		groupName.setText(groupItem);
		// Prefixing "" turns the count into a String; passing the bare int would make TextView
		// treat it as a string resource id.
		groupCount.setText("" + groupItemCount);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
