/*
 * Builds a horizontal bar in code: a left button, a weighted middle column with the title over the
 * subtitle, and a right button. Both buttons and the subtitle start hidden. setButton gives a
 * button its text and listener and shows it, and SetTitle shows the subtitle only for non-empty
 * text. hideLeftButton and showLeftButton toggle the left button and keep its text and listener.
 */
package cn.com.galvevio.sinaweiqi.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of every screen: a left button (back, or the server button on the home), the title
 * with an optional subtitle, and a right button. Each button shows once it is set.
 */
public class CTitleBar extends LinearLayout {

	public Button	_leftBtn;
	public Button	_rightBtn;
	public TextView	_title;
	public TextView	_subTitle;

	public CTitleBar(Context context) {
		this(context, null);
	}

	public CTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF20406A);
		setGravity(Gravity.CENTER_VERTICAL);

		_leftBtn = new Button(context);
		_rightBtn = new Button(context);
		_title = new TextView(context);
		_subTitle = new TextView(context);
		_title.setTextSize(18);
		_title.setTextColor(Color.WHITE);
		_subTitle.setTextColor(Color.LTGRAY);

		LinearLayout middle = new LinearLayout(context);
		middle.setOrientation(VERTICAL);
		middle.setGravity(Gravity.CENTER);
		middle.addView(_title);
		middle.addView(_subTitle);

		addView(_leftBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 gives the middle all the space the two buttons leave, which keeps
		// the buttons at the edges.
		addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(_rightBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// GONE rather than INVISIBLE, so a hidden button takes no room and the title column
		// widens.
		_leftBtn.setVisibility(GONE);
		_rightBtn.setVisibility(GONE);
		_subTitle.setVisibility(GONE);
	}

	public void SetTitle(String title, String subTitle) {
		_title.setText(title);
		_subTitle.setText(subTitle);
		// An empty subtitle is hidden so the title is centred alone; subTitle must not be null,
		// since length() is called on it.
		_subTitle.setVisibility(subTitle.length() > 0 ? VISIBLE : GONE);
	}

	public void SetTitleTextColor(int color) {
		_title.setTextColor(color);
	}

	/** type is the button's kind in the caller's terms; every kind looks the same here. */
	public void SetLeftButton(String text, int type, View.OnClickListener lis) {
		setButton(_leftBtn, text, lis);
	}

	public void SetRightButton(String text, int type, View.OnClickListener lis) {
		setButton(_rightBtn, text, lis);
	}

	public void hideLeftButton() {
		_leftBtn.setVisibility(GONE);
	}

	public void showLeftButton() {
		_leftBtn.setVisibility(VISIBLE);
	}

	/**
	 * Each call replaces the text and the listener, and the button stays visible until it is
	 * hidden.
	 */
	void setButton(Button btn, String text, View.OnClickListener lis) {
		btn.setText(text);
		btn.setOnClickListener(lis);
		btn.setVisibility(VISIBLE);
	}
}
