/*
 * A LinearLayout holding a single ExpandableListView whose adapter reads straight from a
 * ListItemPack. Items are added to the pack under a group name; groups keep the order of first
 * use, and each item lands in its group's child list. The adapter draws group rows from the
 * platform's simple expandable item and gives child rows the touch listener set through
 * setListInViewTouchListener. onChildClick records the clicked child as _selItem, but it runs only
 * if this control is passed to setChildClickListListener, since the constructor registers no click
 * listener.
 */
package cn.com.galvevio.sinaweiqi.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * An ExpandableListView inside a control. Items are kept by group name in _itemPak; a click on a
 * child row makes it _selItem.
 */
public class CGroupList extends LinearLayout implements ExpandableListView.OnChildClickListener {

	protected ExpandableListView	_glist;
	/**
	 * The adapter holds this same pack, so whatever is added to it is what the list reads.
	 */
	protected ListItemPack			_itemPak = new ListItemPack();
	protected GroupMultiAdapter		_groupAdapter;
	protected Object				_selItem = null;
	View.OnTouchListener			_inViewTouch = null;

	public CGroupList(Context context) {
		this(context, null);
	}

	public CGroupList(Context context, AttributeSet attrs) {
		super(context, attrs);
		_glist = new ExpandableListView(context);
		addView(_glist, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_groupAdapter = new GroupMultiAdapter(context, _itemPak, this);
		_glist.setAdapter(_groupAdapter);
	}

	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		_selItem = _groupAdapter.getChild(groupPosition, childPosition);
		// Returning false leaves the click unconsumed, so the list's own handling still runs.
		return false;
	}

	/** The listener goes on each child row the adapter hands out. */
	public void setListInViewTouchListener(View.OnTouchListener lis) {
		_inViewTouch = lis;
	}

	public void setListTouchListener(View.OnTouchListener lis) {
		_glist.setOnTouchListener(lis);
	}

	public void setChildClickListListener(ExpandableListView.OnChildClickListener lis) {
		_glist.setOnChildClickListener(lis);
	}

	/** Groups in the order they were first named, each with its items. */
	public static class ListItemPack {
		ArrayList<String>				_groups = new ArrayList<String>();
		ArrayList<ArrayList<Object>>	_children = new ArrayList<ArrayList<Object>>();

		public void addList(String group, Object item) {
			// Groups are matched by equals on the name. Example: adding (A,x), (B,y) and (A,z)
			// gives groups A and B, with A holding x and z.
			int i = _groups.indexOf(group);
			if (i < 0) {
				_groups.add(group);
				_children.add(new ArrayList<Object>());
				i = _groups.size() - 1;
			}
			_children.get(i).add(item);
		}
	}

	/** Group rows show the group's name; subclasses build each child row and hand it on to be finished. */
	public static class GroupMultiAdapter extends BaseExpandableListAdapter {
		protected LayoutInflater	_mInflater;
		ListItemPack				_pack;
		CGroupList					_owner;

		public GroupMultiAdapter(Context context, ListItemPack pack, CGroupList list) {
			_mInflater = LayoutInflater.from(context);
			_pack = pack;
			_owner = list;
		}

		public int getGroupCount()								{ return _pack._groups.size(); }
		public int getChildrenCount(int group)					{ return _pack._children.get(group).size(); }
		public Object getGroup(int group)						{ return _pack._groups.get(group); }
		public Object getChild(int group, int child)			{ return _pack._children.get(group).get(child); }
		/**
		 * Positions serve as ids and hasStableIds is false, so an id follows the row's position,
		 * not its item.
		 */
		public long getGroupId(int group)						{ return group; }
		public long getChildId(int group, int child)			{ return child; }
		public boolean hasStableIds()							{ return false; }
		public boolean isChildSelectable(int group, int child)	{ return true; }

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled group row is reused, and only its text is reset.
				convertView = _mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			}
			((TextView) convertView.findViewById(android.R.id.text1)).setText(_pack._groups.get(groupPosition));
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A null _inViewTouch removes any touch listener the row had before.
			convertView.setOnTouchListener(_owner._inViewTouch);
			return convertView;
		}
	}
}
