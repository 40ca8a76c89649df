/*
 * A list control that shows one row per entry, each with a flag image and an info text, and
 * reports the key of the selected entry. AddList appends a ListItem to the shared item array and
 * reattaches the adapter. MAdapter then inflates or reuses the cell layout, looks up the flag
 * drawable by name and tags the row with its item. The two touch listeners share the _backFrame
 * field: the row listener tints the pressed row on down, and the list listener restores white on
 * up. Both constructors call init, which AddList depends on.
 */
package cn.com.galvevio.sinaweiqi.lobby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galvevio.sinaweiqi.COroBaduk;
import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.base.CUtils;
import cn.com.galvevio.sinaweiqi.control.CList;
import cn.com.galvevio.sinaweiqi.network.Protocol;

import java.util.ArrayList;

public class CRoomMakerList extends CList {
	
	
	public CRoomMakerList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CRoomMakerList(Context context) {
		super(context);
		init(context);
	}
	
	public Intent m_parent = null;
	/**
	 * Non-null only between a row's ACTION_DOWN and the list's next ACTION_UP.
	 */
	LinearLayout _backFrame = null;
	OnClickListener _delClick = null;
			
	public void init(Context context) {
		_adapter = new MAdapter(context, _arItem, this);
		// Press highlight: on ACTION_DOWN the touched row's backframe is tinted.
		// Returning false lets the event go on to the list, so item clicks still fire.
		setListInViewTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent en) {
				if (en.getAction() == MotionEvent.ACTION_DOWN) {
					_backFrame = (LinearLayout)v.findViewById(R.id.backframe);
					if (_backFrame != null) {
						_backFrame.setBackgroundColor(0xFF7070FF);	// 터치시 화면에서의 색상
					}
				}
				return false;
			}
		});
		// Fires for the list as a whole, so the tint is cleared whichever row was pressed;
		// returning false keeps normal list handling.
		setListTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent en) 
			{
				if (en.getAction() == MotionEvent.ACTION_UP) {
					if (_backFrame != null) {
						_backFrame.setBackgroundColor(Color.WHITE);	// 터치 해제시 원래 색상
					}
					_backFrame = null;
				}
				return false;
			}
		});
	} 
	
	/**
	 * If init has not created the array and adapter, the entry is dropped with only a log line.
	 * The key is what GetSelectItemKey later returns, and rec is kept as the item's object.
	 */
	public void AddList(int key, int country, String info, Protocol.TMODURec rec) {
		if (_arItem == null || _adapter == null) {
			System.out.println("CList::SetGameViewList - No Create Start");
		} 
		else {
			_arItem.add(new ListItem(key, country, info, rec));
			
			_list.setAdapter(_adapter);	
		}             
	}
	
	public void SetDeleteBtnListener(OnClickListener lis) {
		_delClick = lis;
	}

	@Override
	public void onItemClick(AdapterView<?> lv, View v, int position, long id) {
		super.onItemClick(lv, v, position, id);
	}
	
	/**
	 * Returns -1 when no item is selected, otherwise the key given to AddList for that item.
	 */
	public int GetSelectItemKey() {
		if (_selItem == null)
			return -1;
		
		ListItem itm = (ListItem)_selItem;
		
		return itm.GetKey();
	}
	
	class ListItem {
		int _nKey = 0;
		int _Country = 0;
		String _Info = "";
		boolean _bSelect = false;
		Object _obj = null;
	
		
		ListItem(int nkey , int bCountry, String BInfo, Object obj){
			_nKey = nkey;
			_Country = bCountry;
			_Info = BInfo;
			_obj = obj;
		}	
		
		public int GetKey() {
			return _nKey;
		}
	}
	

	public class MAdapter extends MultiAdapter {	
		public MAdapter(Context context, ArrayList<Object> arItem, CList list) {
			super(context, arItem, list);	
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// The cast holds because AddList only ever adds ListItem objects.
			ListItem data = (ListItem) getItem(position);
			
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.cmakeroom_cell, parent, false);
			}
			
			
			// Icon
			ImageView imageFlag = (ImageView)convertView.findViewById(R.id.flag);

			int f = data._Country;
			// 0 means no drawable with that name exists, and a recycled row's flag is then cleared.
			int resID = getFlagResID(f);
			if(resID != 0) {
				imageFlag.setBackgroundDrawable(convertView.getResources().getDrawable(resID));
			}
			else {
				imageFlag.setBackgroundDrawable(null);
			}
			
			// Text
			TextView info = (TextView) convertView.findViewById(R.id.info);
			info.setText(data._Info);

			LinearLayout back = (LinearLayout)convertView.findViewById(R.id.backframe);
			// Reset every time, so a reused row that was tinted on press comes back white.
			back.setBackgroundColor(Color.WHITE);
			
			convertView.setTag(data);
			
			return super.getView(position, convertView, parent);
		}
		
		/**
		 * Builds the name "nflag" plus CUtils.nationFlag(num) and looks it up among drawables in
		 * the root activity's package.
		 */
		public int getFlagResID(int num) {		
			String flagName = "nflag" + CUtils.nationFlag(num);
			return CRoomMakerList.this.getResources().getIdentifier(flagName, "drawable", COroBaduk.__getRootActivity().getPackageName());
		}
	}	
}
