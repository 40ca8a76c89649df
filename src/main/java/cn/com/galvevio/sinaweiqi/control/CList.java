/*
 * Wraps a ListView that fills this layout and backs it with one MultiAdapter reading _arItem
 * directly, so subclasses change rows by editing that list. Row clicks go to onItemClick, which
 * records the clicked item in _selItem. Touch listeners can go on the list as a whole, or, through
 * _inViewTouch, on every row view getView returns.
 */
package cn.com.galvevio.sinaweiqi.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A ListView inside a control. Subclasses keep their rows in _arItem and draw them with an adapter
 * derived from MultiAdapter; a click on a row makes it _selItem.
 */
public class CList extends LinearLayout implements AdapterView.OnItemClickListener {

	protected ListView				_list;
	/**
	 * The adapter holds this same list, so whatever is added here is what getCount and getItem
	 * report.
	 */
	protected ArrayList<Object>		_arItem = new ArrayList<Object>();
	protected MultiAdapter			_adapter;
	protected Object				_selItem = null;
	/**
	 * getView reads this each time it serves a row, so a listener set later reaches only rows
	 * served after that.
	 */
	View.OnTouchListener			_inViewTouch = null;

	public CList(Context context) {
		this(context, null);
	}

	public CList(Context context, AttributeSet attrs) {
		super(context, attrs);
		_list = new ListView(context);
		addView(_list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_adapter = new MultiAdapter(context, _arItem, this);
		_list.setAdapter(_adapter);
		_list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks the item up through the ListView rather than _arItem, so the position is taken as
		// the ListView counts it.
		_selItem = _list.getItemAtPosition(position);
	}

	/** The listener goes on each row the adapter hands out. */
	public void setListInViewTouchListener(View.OnTouchListener lis) {
		_inViewTouch = lis;
	}

	public void setListTouchListener(View.OnTouchListener lis) {
		_list.setOnTouchListener(lis);
	}

	/** Serves the items; subclasses build each row and hand it to getView to be finished. */
	public static class MultiAdapter extends BaseAdapter {
		protected LayoutInflater	mInflater;
		ArrayList<Object>			_items;
		CList						_owner;

		public MultiAdapter(Context context, ArrayList<Object> items, CList list) {
			mInflater = LayoutInflater.from(context);
			_items = items;
			_owner = list;
		}

		public int getCount()					{ return _items.size(); }
		public Object getItem(int position)		{ return _items.get(position); }
		/**
		 * The id is just the position, so a row's id changes when items move.
		 */
		public long getItemId(int position)		{ return position; }

		public View getView(int position, View convertView, ViewGroup parent) {
			// Needs a row view the subclass has already built; it only attaches the owner's
			// current row touch listener, which may be null.
			convertView.setOnTouchListener(_owner._inViewTouch);
			return convertView;
		}
	}
}
