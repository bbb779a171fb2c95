/*
 * Full-screen dialog that shows either a panel of four share targets or a shop panel, switched by
 * showShare and showshop. The constructor inflates the layout, closes the dialog on a backdrop tap
 * or the back button, and sizes the window to the display with no dimming. Callers get the four
 * target TextViews through the getters to attach their own actions. The *_shared methods mark one
 * target as selected by swapping icons.
 */
package com.alvalix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalix.R;

public class ShareDialog extends Dialog {
	View view;
	Context context;
	private View fView;
	private TextView dialog_title;
	private LoadingButton cancel_btn;
	private TextView share_msg;
	private TextView share_friends;
	private TextView share_wx;
	private TextView share_tecent;
	private GridView share_grid;
	LinearLayout lay,shop_lay;

	/**
	 * initwidget must run first because it assigns view, fView and lay, which the listeners and
	 * setContentView below use.
	 */
	public ShareDialog(Context context) {
		super(context, R.style.Theme_dialog_1);
		this.context = context;
		initwidget();
		// fView is the backdrop, so a tap on it closes the dialog.
		fView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// An empty listener still makes the panel clickable, so a tap on it is consumed there and
		// does not close the dialog.
		lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		setContentView(view);
		Window window = this.getWindow();
		WindowManager wm = window.getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		// dimAmount 0 leaves the content behind the dialog undimmed. The width and height taken
		// from the display make the window cover the whole screen, so the backdrop receives taps
		// outside the panel.
		params.dimAmount = 0f;
		params.height = d.getHeight();
		params.width = d.getWidth();
		window.setAttributes(params);
		// The back key and touches outside the window may also cancel the dialog.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	public void windowDeploy(int x, int y) {
	}

	/**
	 * Finds each child once and keeps it in a field; the back button closes the dialog.
	 */
	private void initwidget() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.share_dialog, null);
		lay = (LinearLayout) view.findViewById(R.id.share_linearlayout);
		shop_lay = (LinearLayout) view.findViewById(R.id.show_shoplayout);
		fView = (TextView) view.findViewById(R.id.share_main);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		cancel_btn = (LoadingButton) view.findViewById(R.id.cancel_close);
		cancel_btn.setText("返回", "返回");
		share_msg = (TextView) view.findViewById(R.id.share_msg);
		share_friends = (TextView) view.findViewById(R.id.share_friends);
		share_wx = (TextView) view.findViewById(R.id.share_wx);
		share_tecent = (TextView) view.findViewById(R.id.share_tecent);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setShareGridItemClick(AdapterView.OnItemClickListener l) {
		share_grid.setOnItemClickListener(l);
	}

	public void setTitle(String title) {
		dialog_title.setText(title);
	}

	public TextView getShareToMsg() {
		return share_msg;
	}

	public TextView getShareToFriend() {
		return share_friends;
	}

	public TextView getShareToWX() {
		return share_wx;
	}

	public TextView getShareToTecent() {
		return share_tecent;
	}
	public void showshop(){
		lay.setVisibility(View.GONE);
		shop_lay.setVisibility(View.VISIBLE);
	}
	public void showShare(){
		lay.setVisibility(View.VISIBLE);
		shop_lay.setVisibility(View.GONE);
	}
	/**
	 * Each of these four methods gives one target its "2" icon and the other three their "1"
	 * icons, so only one target looks selected at a time. For example, msg_shared highlights
	 * share_msg and resets the rest.
	 */
	public void msg_shared() {
		share_msg.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_msg2), null, null);
		share_friends.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_friends1), null, null);
		share_wx.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_wx1), null, null);
		share_tecent.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_tecent1), null, null);
	}
	public void wx_shared() {
		share_msg.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_msg1), null, null);
		share_friends.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_friends1), null, null);
		share_wx.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_wx2), null, null);
		share_tecent.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_tecent1), null, null);
	}
	public void friend_shared() {
		share_msg.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_msg1), null, null);
		share_friends.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_friends2), null, null);
		share_wx.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_wx1), null, null);
		share_tecent.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_tecent1), null, null);
	}
	public void tecent_shared() {
		share_msg.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_msg1), null, null);
		share_friends.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_friends1), null, null);
		share_wx.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_wx1), null, null);
		share_tecent.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.drawable.share_tecent2), null, null);
	}

	/**
	 * Plain holder of a name, an image string and an image resource id. As an inner class, each
	 * instance needs an enclosing ShareDialog to be created.
	 */
	public class ShareItem {
		String name;
		String img;
		public ShareItem(String name2, String img2, int imgSrc) {
			this.name=name2;
			this.img=img2;
			this.imgSrc=imgSrc;
		}
		int imgSrc;

	}
}
