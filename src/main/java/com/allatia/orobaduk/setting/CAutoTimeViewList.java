/*
 * Draws a single-choice list of keyed text rows, each with a checkbox, on top of CList. Rows are
 * ListItem objects kept in the shared _arItem list and drawn by MAdapter. The current choice is
 * held both in _selItem and in each item's _bSel flag, which is what the checkbox shows. Touch
 * listeners tint the touched row's back frame from press until release. Row clicks go only to the
 * listener given to setListListener, so a host must call onItemClick itself to move the check.
 */
package com.allatia.orobaduk.setting;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galvevio.sinaweiqi.R;

import cn.com.galvevio.sinaweiqi.control.CList;

import java.util.ArrayList;

public class CAutoTimeViewList extends CList
{
	public Intent _parent = null;
	/**
	 * Wraps the same _arItem list, so items added later appear once the adapter is set again.
	 */
	MAdapter _mAdapter = null;

	/**
	 * Shared by both touch listeners: set on press and cleared on release.
	 */
	LinearLayout	_backFrame		= null;
	View.OnClickListener	_btnlis			= null;
	AdapterView.OnItemClickListener		m_listlis		= null;

	public CAutoTimeViewList(Context context)
	{
		super(context);
		init(context);
	}
	public CAutoTimeViewList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public void setFixBtnListener(View.OnClickListener lis)
	{
		_btnlis = lis;
	}

	public void setListListener(AdapterView.OnItemClickListener lis)
	{
		m_listlis = lis;
	}

	public void init(Context context)
	{
		_mAdapter = new MAdapter(context, _arItem, this);
		
		// The check that is drawn comes from each ListItem's _bSel, not from the ListView's own
		// checked positions.
		_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		setListInViewTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the list go on to handle the touch as a normal click.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// This is null when the touched view has no child with this id, and then
					// nothing is tinted.
					_backFrame = (LinearLayout)v.findViewById(R.id.cchatnewword_backframe);
					
					if(_backFrame != null)
					{
						_backFrame.setBackgroundColor(0xFF7070FF);
					}
				}	
				return false;
			}
		});
		
		setListTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if(_backFrame != null)
					{
						_backFrame.setBackgroundColor(0xFFFFFFFF);
					}
					
					// Clearing the field stops a later release from recoloring a row whose press
					// was already handled.
					_backFrame = null;
				}					
				
				return false;
			}
		});			


		_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// With no listener set the click is dropped, and the check does not move.
				if (m_listlis != null)
				{
					m_listlis.onItemClick(parent, view, position, id);
				}
			}
		});
			

	}
	/**
	 * Returns the new item's index, so the third call gives 2; it returns -1 when the base list or
	 * adapter is not created. If several rows pass bSel true, the last becomes _selItem while each
	 * keeps its own _bSel.
	 */
	public int addList(int nkey, String left, boolean bSel)
	{
		int i;
		if ((_list != null) && (_adapter != null))
		{
			ListItem itm = new ListItem(nkey, left, bSel);
			_arItem.add(itm);
			if (bSel)
			{
				_selItem = itm;
			}
			_list.setAdapter(_mAdapter);
			i = _arItem.size() - 1;
			_list.invalidateViews();
		}
		else
		{
			System.out.println("CAutoTimeViewList::AddList - No Create Start");
			i = -1;
		}
		return i;
	}
	
	/**
	 * idx must be a valid index in _arItem, or get throws; the item's _bSel is left as it was.
	 */
	public void updateItem(int idx, int nkey, String left)
	{
		if ((_list != null) && (_adapter != null))
		{
			ListItem itm = (ListItem)_arItem.get(idx);
			itm._nKey = nkey;
			itm._leftTitle = left;
			_list.setAdapter(_mAdapter);
			_list.invalidateViews();
		}
		else
		{
			System.out.println("CAutoTimeViewList::AddList - No Create Start");
		}

	}
	

	/**
	 * Clears the old item's flag before setting the new one, so at most one row stays checked.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		ListItem itm = (ListItem)_selItem;
		
		if (_selItem != null)
		{
			itm._bSel = false;
		}
		
		//+ choice mode list 일경우 getItemAtPosition = position
		_selItem = _list.getItemAtPosition(position);
		
		((ListItem)_selItem)._bSel = true;
		
		_list.invalidateViews();
	}
	
	/**
	 * Returns -1 when nothing has been selected.
	 */
	public int getSelectItemKey()
	{
		if (_selItem == null)
		{
			return -1;
		}
		
		ListItem itm = (ListItem)_selItem;
		
		return itm.GetKey();
	}

	/**
	 * Every row whose key matches is checked, and the last match becomes _selItem; with no match,
	 * all rows are unchecked but _selItem keeps its old item.
	 */
	public void setOnCheckBox(int key)
	{
		int rowCount = _list.getCount();
		
		for (int i = 0; i < rowCount; i++)
		{
			ListItem itm = (ListItem)_list.getItemAtPosition(i);
			
			if (itm._nKey == key)
			{
				_selItem = itm;
				itm._bSel = true;
			}
			else
			{
				itm._bSel = false;
			}
		}
		
		_list.invalidateViews();
	}
	
	class 	ListItem 
	{
		int		_nKey				= 0;
		String	_leftTitle			= "";
		boolean	_bSel				= false;

		ListItem(int nkey, String	left, boolean bSel)
		{
			_nKey = nkey;
			_leftTitle	= left;
			_bSel = bSel;
		}

		public int	GetKey()					{return _nKey;}
	}

	


	public class MAdapter extends CList.MultiAdapter  
	{
		boolean _bShowDelete = false;
		
		public MAdapter(Context context, ArrayList<Object> object, CList list) 
		{
			super(context, object, list);	
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new cell is inflated on every call and convertView is ignored.
			View view = mInflater.inflate(R.layout.cautotimeviewlist_cell, parent, false);

			ListItem item = (ListItem)getItem(position); 

			TextView leftTitle = (TextView)view.findViewById(R.id.cautotimeviewlist_left);
			leftTitle.setText(item._leftTitle);
			
			CheckBox chk = (CheckBox)view.findViewById(R.id.cautotimeviewlist_chk);
			// A checkbox that is neither focusable nor clickable lets taps reach the row's
			// item-click listener.
			chk.setFocusable(false);
			chk.setClickable(false);
			if (item._bSel)
				chk.setChecked(true);
			else
				chk.setChecked(false);
			
			// The host's click listener reads this tag to learn the row's key.
			view.setTag(item);

			return super.getView(position, view, parent);
		}
	}
}
