/*
 * Shows a full-screen confirmation popup with a title and two buttons, passes the chosen button to
 * a PopClickLisenner and then closes. The constructor inflates and wires the layout once. show or
 * updatePopshow must run before dissmiss, isPopShowing or a button tap, because only the show
 * methods create the PopupWindow that those read. Taps on the backdrop close the popup, while the
 * inner panel swallows its own touches.
 */
package com.alvalix.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvalix.R;

public class MyPopWindow implements View.OnClickListener{	
	
	private PopupWindow popupWindow;
	private Context mContext;

	public interface PopClickLisenner{
		void setNegetive();
		void setPositive();
	}
	
	private  PopClickLisenner popClickLisenner;
 
	private View contentView,negetive;
	
	public MyPopWindow(Context context,CharSequence titString,PopClickLisenner popClickLisenner) {
		this.mContext = context;
		this.popClickLisenner = popClickLisenner;
		contentView = LayoutInflater.from(context).inflate(R.layout.my_pop_window, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override//设置点击事件，作用点击popwindow以外部位置，popwindow消失
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
		// pop_view is the inner panel. Returning true from its touch listener consumes the event,
		// so the backdrop's click listener above never sees taps made inside it.
		View pop_view = contentView.findViewById(R.id.pop_view);
		pop_view.setOnTouchListener(new View.OnTouchListener() {//处理点击PopupWindow不消失，这样处理，无论我们点击PopupWindow内部任何位置，都不会导致PopupWindow消失
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		TextView title=(TextView)contentView.findViewById(R.id.title);
		title.setText(titString);
		negetive = contentView.findViewById(R.id.negetive);
		negetive.setOnClickListener(this);
		View positive = contentView.findViewById(R.id.positive);
		positive.setOnClickListener(this);
	}
	
	/**
	 * Each call builds a new PopupWindow over the reused contentView, filling the screen and
	 * centred. updatePopshow is identical except that it is not focusable.
	 */
	public void show(){//父窗口可节点击(指定父窗口)
		popupWindow = new PopupWindow(contentView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		   popupWindow.setBackgroundDrawable(new BitmapDrawable());//加了此句，点击窗口外才会消失
		   popupWindow.setOutsideTouchable(false);//参数是boolean类型，如果为true，点击Popupwindow以外的区域，Popupwindow即会消失
		   popupWindow.setFocusable(true);			   
		   popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}
	public void updatePopshow(){//父窗口不可点击（指定父窗口）
		popupWindow = new PopupWindow(contentView,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		   popupWindow.setBackgroundDrawable(new BitmapDrawable());//加了此句，点击窗口外才会消失
		   popupWindow.setOutsideTouchable(false);//参数是boolean类型，如果为true，点击Popupwindow以外的区域，Popupwindow即会消失
		   popupWindow.setFocusable(false);			   
		   popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}
	
	public void dissmiss(){
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	/**
	 * A backdrop that is not clickable no longer fires the click listener set in the constructor,
	 * so taps outside the panel stop closing the popup.
	 */
	public void setOutSiteClickFalse(){
		contentView.setClickable(false);
	}
	
	public boolean isPopShowing(){
		return popupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, and the view id picks the callback. The callback runs
		// before the dismiss, while the popup is still showing.
		switch (v.getId()) {
		case R.id.negetive:
			popClickLisenner.setNegetive();
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			break;
		case R.id.positive:
			popClickLisenner.setPositive();
			if(popupWindow.isShowing()){
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	public void setNegetiveText(String text){
		((Button)contentView.findViewById(R.id.negetive)).setText(text);
	}
	
	public void setPositiveText(String text){
		((Button)contentView.findViewById(R.id.positive)).setText(text);
	}
 
	public View getNegetive() {
		return negetive;
	}

	/**
	 * Replaces only the stored reference; the click listener stays on the button found in the
	 * constructor.
	 */
	public void setNegetive(View negetive) {
		this.negetive = negetive;
	}

}
