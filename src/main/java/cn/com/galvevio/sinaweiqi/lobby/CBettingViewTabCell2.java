/*
 * Betting-view tab cell with one centred bold label, whose main layout background CTab switches
 * among three drawables for default, selected and disabled modes. The constructor builds the label
 * and leaves the cell in default mode, while disabled mode also turns off the button of the
 * CTabItem kept in the cell's tag.
 */
package cn.com.galvevio.sinaweiqi.lobby;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galvevio.sinaweiqi.R;
import cn.com.galvevio.sinaweiqi.common.CTab;

public class CBettingViewTabCell2 extends CTab.CTabCell{
	public TextView _text = null;
	
	public CBettingViewTabCell2(CTab parent, Context context) {
		// parent.super ties this inner-class cell to the CTab that owns it, and initGUI then
		// builds the label.
		parent.super(context);
		initGUI(context);
	}
	
	@Override
	public void initGUI(Context context) {
		super.initGUI(context);
		
		// The alpha byte of 0xFFFFFF is zero, so this colour is transparent and the mode drawables
		// on the main layout are what shows.
		setBackgroundColor(0xFFFFFF);

		_text = new TextView(context);			
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		_text.setLayoutParams(param);
		_text.setTextSize(12.5f);
		_text.setTypeface(_text.getTypeface(), Typeface.BOLD);
		_text.setTextColor(0xFF324F85);
		_text.setGravity(Gravity.CENTER);

		// Applying the default drawable before adding the label means a new cell always starts
		// unselected.
		setDefaultMode();
		getMainLayout().addView(_text);
	}
	
	public void setCellText(String txt){
		// Skipped until initGUI has created the label.
		if(_text != null)
			_text.setText(txt);
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void setDefaultMode() {
		Resources res = getResources();
		getMainLayout().setBackgroundDrawable(res.getDrawable(R.drawable.bet_tab_type2_2x));	
	}

	@Override
	public void setSelectMode() {
		Resources res = getResources();
		getMainLayout().setBackgroundDrawable(res.getDrawable(R.drawable.bet_tab_type1_2x));
	}
	
	@Override
	public void setNonMode() {
		Resources res = getResources();
		getMainLayout().setBackgroundDrawable(res.getDrawable(R.drawable.bet_tab_type3_2x));	
		// A cell whose tag is not a CTabItem fails this cast, and one with a null tag fails on
		// _btn.
		CTab.CTabItem item = (CTab.CTabItem)getTag();
		item._btn.setEnabled(false);
	}
}
