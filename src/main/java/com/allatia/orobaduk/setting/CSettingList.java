/*
 * Builds the grouped settings menu on CGroupList. init adds every row under its group name; which
 * rows appear and their order depend on CMyInfo._lang. Each ListItem is stored both in the group
 * pack _itemPak and in _items, keyed by its eST value, so setListChk and setVer can reach it
 * later. GMAdapter draws a checkbox for toggle rows, an arrow for the rest, and the current auto
 * time beside the auto-time row. Child clicks record _selItem for getSelectItemKey, and checkbox
 * events go to the listeners set through checkedChangeListener and checkedClickListener.
 */
package com.allatia.orobaduk.setting;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galvevio.sinaweiqi.R;

import cn.com.galvevio.sinaweiqi.base.CMyInfo;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.control.CGroupList;

import java.util.HashMap;

public class CSettingList extends CGroupList
{
	public Intent _parent = null;
	
	/**
	 * Built over _itemPak, so rows added to the pack show once the adapter is set again.
	 */
	GMAdapter _gmAdapter = null;

	/**
	 * Set on press and cleared on release by the two touch listeners in init.
	 */
	LinearLayout	_backFrame		= null;
	CompoundButton.OnCheckedChangeListener	_chkLis	= null;
	View.OnClickListener _chkCLis = null;

	/**
	 * A key added twice replaces its map entry here, while both items stay in their group.
	 */
	HashMap<String, ListItem> _items = new HashMap<String, ListItem>();

	public CSettingList(Context context)
	{
		super(context);
		
		init(context);
	}
	public CSettingList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}
	/**
	 * Cells get this listener only when it is non-null; the click listener from
	 * checkedClickListener is attached at the same time.
	 */
	public void checkedChangeListener(CompoundButton.OnCheckedChangeListener lis)
	{
		_chkLis = lis;
	}
	public void checkedClickListener(View.OnClickListener lis)
	{
		_chkCLis = lis;
	}

	public void init(Context context)
	{
		_gmAdapter = new GMAdapter(context, _itemPak, this);
		
		setListInViewTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// This is null when the touched view has no child with this id, and then
					// nothing is tinted.
					_backFrame = (LinearLayout)v.findViewById(R.id.csetting__backframe);
					
					if(_backFrame != null)
					{
						_backFrame.setBackgroundColor(0xFF7070FF);
					}
				}	
				// Returning false lets the list still handle the touch as a click.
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
					
					// Clearing the field keeps a later release from recoloring a row that was
					// already restored.
					_backFrame = null;
				}					
				
				return false;
			}
		});		
		
		// The list itself is passed as the child-click handler, so onChildClick below records the
		// selection.
		setChildClickListListener(this);
		
		String	groupSet 		= CUtils.localString(R.string.MSG_SETTING, "설정");
		// This text is not localized; it serves both as a group name and as the prefix of the help
		// row's title.
		String	groupAbout 		= "About";
		String	groupTool 		= CUtils.localString(R.string.MSG_SETTING_TOOL, "도구");
		String	titSound		= CUtils.localString(R.string.LAB_ISSOUND, "사운드");
		String	titInvite		= CUtils.localString(R.string.LAB_ISINVITE, "대국초대");
		String	titDaegukSav	= CUtils.localString(R.string.LAB_DAEGUKSAV, "대국기보 보관함에 자동저장");
		String	titWatchSav		= CUtils.localString(R.string.LAB_WATCHSAV, "관전기보 보관함에 자동저장");
		String	titHelp			= CUtils.localString(R.string.H_HOME, "오로바둑");
		String	titAnalysisPutBtn=CUtils.localString(R.string.LAB_ANALYSIS_PUTBTN, "놓아보기, 착점 확인 후 놓기");
		String	userinfo = CUtils.localString(R.string.MSG_MEMBER_PAYMENT, "회원정보");
		String autotime = CUtils.localString(R.string.LAB_AUTO_TIME, "회원정보");
		
		String titSearch = CUtils.localString(R.string.H_SEARCH, "찾기");
		
		// Menu order and contents depend on the language
		if(CMyInfo._lang == 0)
		{
			// In language 0 the tool and About rows are added before the settings rows.
			addList(CSetting.eST.ST_SEARCH	, groupTool, titSearch, false, false);
	
			addList(CSetting.eST.ST_USERINFO, groupAbout, userinfo, false, false);
			
			// The version shown here stays until setVer rewrites this row's title.
			addList(CSetting.eST.ST_HELP, groupAbout, groupAbout + " " + titHelp + " (ver " + "0.0.0" + ")", false, false);
	
			// A true fourth argument shows a checkbox; every toggle starts unchecked until
			// setListChk sets it.
			addList(CSetting.eST.ST_SOUND	, groupSet, titSound, true, false);
			addList(CSetting.eST.ST_INVITE	, groupSet, titInvite, true, false);
			addList(CSetting.eST.ST_DEAGUKSAV, groupSet, titDaegukSav, true, false);
			addList(CSetting.eST.ST_WATCHSAV, groupSet, titWatchSav, true, false);
			addList(CSetting.eST.ST_ANALYSISPUTBTN, groupSet, titAnalysisPutBtn, true, false);
			// The auto-time row has no checkbox; it shows an arrow and the current seconds
			// instead.
			addList(CSetting.eST.ST_AUTOTIME, groupSet, autotime, false, false);
		}
		else if(CMyInfo._lang == 2)
		{
			// Language 2 leaves out the analysis-button and member-info rows and puts search under
			// the About group.
			addList(CSetting.eST.ST_SOUND	, groupSet, titSound, true, false);
			addList(CSetting.eST.ST_INVITE	, groupSet, titInvite, true, false);
			addList(CSetting.eST.ST_DEAGUKSAV, groupSet, titDaegukSav, true, false);
			addList(CSetting.eST.ST_WATCHSAV, groupSet, titWatchSav, true, false);
			addList(CSetting.eST.ST_AUTOTIME, groupSet, autotime, false, false);
			
			addList(CSetting.eST.ST_SEARCH	, groupAbout, titSearch, false, false);
			
			addList(CSetting.eST.ST_HELP, groupAbout, groupAbout + " " + titHelp + " (ver " + "0.0.0" + ")", false, false);			
		}
		else
		{
			// Any other language adds all rows, with settings first and search in the tool group.
			addList(CSetting.eST.ST_SOUND	, groupSet, titSound, true, false);
			addList(CSetting.eST.ST_INVITE	, groupSet, titInvite, true, false);
			addList(CSetting.eST.ST_DEAGUKSAV, groupSet, titDaegukSav, true, false);
			addList(CSetting.eST.ST_WATCHSAV, groupSet, titWatchSav, true, false);
			addList(CSetting.eST.ST_ANALYSISPUTBTN, groupSet, titAnalysisPutBtn, true, false);
			addList(CSetting.eST.ST_AUTOTIME, groupSet, autotime, false, false);
			
			addList(CSetting.eST.ST_SEARCH	, groupTool, titSearch, false, false);
	
			addList(CSetting.eST.ST_USERINFO, groupAbout, userinfo, false, false);
			
			addList(CSetting.eST.ST_HELP, groupAbout, groupAbout + " " + titHelp + " (ver " + "0.0.0" + ")", false, false);
		}
			
	}
	/**
	 * Prints a message and adds nothing when the pack or adapter is missing. After each add the
	 * adapter is set again, and every group is collapsed and then expanded, so all groups stay
	 * open.
	 */
	public void addList(CSetting.eST eKey, String group, String leftTitle, boolean bEnableChk, boolean bChk)
	{
		
		if ((_itemPak != null) && (_gmAdapter != null))
		{
			ListItem itm = new ListItem(eKey, leftTitle, bEnableChk, bChk);
			_items.put(eKey.v(), itm);
			_itemPak.addList(group, itm);
			_glist.setAdapter(_gmAdapter);
			
			int	groupCount = _gmAdapter.getGroupCount();
			for (int i=0; i<groupCount; i++)
			{
				_glist.collapseGroup(i);
				_glist.expandGroup(i);
			}
		}
		else
		{
			System.out.println("CList::SetGameViewList - No Create Start");
		}
	}
	/**
	 * Returns false, so the click is reported as not consumed.
	 */
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
	{
		if (_groupAdapter != null)
		{
			// When _groupAdapter is null, no selection is recorded.
			_selItem = _groupAdapter.getChild(groupPosition, childPosition);
			_glist.invalidateViews();
		}
		
		return false;
	}
	
	class 	ListItem 
	{
		CSetting.eST		_eKey				= CSetting.eST.ST_NONE;
		String	_leftTitle			= "";
		boolean	_bChk				= false;
		boolean	_bEnable_chk		= false;

		ListItem(CSetting.eST eKey, String	topTitle, boolean bEnableChk, boolean bChk)
		{
			_eKey = eKey;
			_leftTitle	= topTitle;
			_bEnable_chk = bEnableChk;
			_bChk		= bChk;
		}

		public CSetting.eST	getKey()					{return _eKey;}
	}

	/**
	 * The key must have been added in init; otherwise the map lookup yields null and the
	 * assignment throws.
	 */
	public void setListChk(CSetting.eST key, Boolean bchk)
	{
		ListItem itm = _items.get(key.v());
		itm._bChk = bchk;
		_glist.invalidate();
		_glist.invalidateViews();
	}

	/**
	 * Rebuilds the help row's title from app_name and the given text; for example, "1.2" gives
	 * "About <app name> (ver 1.2)". All three language branches add ST_HELP, so the lookup finds
	 * it.
	 */
	public void setVer(String ver)
	{
		ListItem itm = _items.get(CSetting.eST.ST_HELP.v());
		itm._leftTitle = "About " + CUtils.localString(R.string.app_name, "회사") + " (ver " + ver + ")";
		_glist.invalidate();
		_glist.invalidateViews();
	}
	
	/**
	 * Returns ST_NONE until a child has been clicked.
	 */
	public CSetting.eST getSelectItemKey()
	{
		ListItem itm = (ListItem)_selItem;
		if (itm == null)
		{
			return CSetting.eST.ST_NONE; 
		}
		return itm.getKey();
	}
	
	
	
	class GMAdapter extends GroupMultiAdapter
	{
		public GMAdapter(Context context, ListItemPack items, CGroupList list)
		{
			super(context, items, list);	
		}
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
		{
			return super.getGroupView(groupPosition, isExpanded, convertView, parent);
		}
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			// A new cell is inflated on every call, so no earlier listener or state carries over.
			View view = _mInflater.inflate(R.layout.csetting_cell, parent, false);

			ListItem item = (ListItem)getChild(groupPosition, childPosition); 

			TextView leftTitle = (TextView)view.findViewById(R.id.csetting_left);
			leftTitle.setText(item._leftTitle);
			
			TextView rightTitle = (TextView)view.findViewById(R.id.csetting_right);
			
			CheckBox chkbox = (CheckBox)view.findViewById(R.id.csetting_chk);
			ImageView arrow = (ImageView)view.findViewById(R.id.csetting_arrow);
			
			
			if (_chkLis != null)
			{
				// The listener is attached before setChecked below, so it can fire during drawing
				// whenever _bChk differs from the new box's state; the tag lets the handler find
				// the setting.
				chkbox.setOnCheckedChangeListener(_chkLis);
				chkbox.setOnClickListener(_chkCLis);
				chkbox.setTag(item);
			}
			
			
			// INVISIBLE, not GONE, so the hidden widget still keeps its space and rows line up.
			if (item._bEnable_chk)
			{
				chkbox.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.INVISIBLE);
			}
			else
			{
				chkbox.setVisibility(View.INVISIBLE);
				arrow.setVisibility(View.VISIBLE);				
			}
			if (item._bChk)
				chkbox.setChecked(true);
			else
				chkbox.setChecked(false);
			
			if(item._eKey == CSetting.eST.ST_AUTOTIME)
			{
				// The value is read from CSetting.getAutoTime on every draw, so 3 shows "3" with
				// the seconds suffix; other rows keep the right text as inflated.
				rightTitle.setText(Integer.toString(CSetting.getAutoTime()) + CUtils.localString(R.string.RUL_TICKT_0, "초"));
				rightTitle.setTextColor(0xFF0000FF);
			}
			
			return super.getChildView(groupPosition, childPosition, isLastChild, view, parent);
		}
	}
}
