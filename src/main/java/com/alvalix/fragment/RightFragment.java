/*
 * Builds the side panel that links to the app's other screens and shows the signed-in user's name,
 * avatar and points. onCreateView inflates the layout, looks up every view, then calls intiview to
 * attach the fixed navigation clicks and shows the app version. onResume runs each time the panel
 * returns to the foreground. It rereads the points and the login state and rebinds the avatar and
 * name clicks: to UserMainActivity when logged in, or to LoginActivity when not. Because of this,
 * a login or logout made on another screen shows up without recreating the view.
 */
package com.alvalix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alvalix.R;
import com.alvalix.activity.BanqianActivity;
import com.alvalix.activity.FlActivity;
import com.alvalix.activity.LoginActivity;
import com.alvalix.activity.MyloveActivity;
import com.alvalix.activity.QdActivity;
import com.alvalix.activity.SettingActivity;
import com.alvalix.activity.UserMainActivity;
import com.alvalix.activity.XzActivity;
import com.alvalix.activity.ZjlaActivity;
import com.alvalix.entity.UserBean;
import com.alvalix.util.AnimateFirstDisplayListener;
import com.alvalix.util.Util;

public class RightFragment extends BaseFragment {

    private Context context;
    private View view;
    private LinearLayout info_myfavor_btn, info_zjlx_btn, info_settings_btn,
            info_qrcode_btn, info_launnfl_btn, info_launnxz_btn, info_apps_btn_qd;
    private LinearLayout user;
    private ImageView pic_user;
    /**
     * Process-wide loader instance, used here only to fetch and draw the avatar.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView txtUserInfo, txtUserInfojf, version_name;
    public AnimateFirstDisplayListener animateFirstListener;
    private DisplayImageOptions options1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout_* attributes are ignored, and the view is not
        // attached here; the fragment framework attaches the returned view.
        view = inflater.inflate(R.layout.right, null);
        // Kept in a field because every click listener below starts its activity through this
        // context.
        context = getActivity();
        info_myfavor_btn = (LinearLayout) view.findViewById(R.id.info_myfavor_btn);
        info_zjlx_btn = (LinearLayout) view.findViewById(R.id.info_zjlx_btn);
        user = (LinearLayout) view.findViewById(R.id.user);
        info_settings_btn = (LinearLayout) view.findViewById(R.id.info_settings_btn);
        pic_user = (ImageView) view.findViewById(R.id.pic_user);
        info_qrcode_btn = (LinearLayout) view.findViewById(R.id.info_qrcode_btn);
        info_launnfl_btn = (LinearLayout) view.findViewById(R.id.info_launnfl_btn);
        info_launnxz_btn = (LinearLayout) view.findViewById(R.id.info_launnxz_btn);
        info_apps_btn_qd = (LinearLayout) view.findViewById(R.id.info_apps_btn_qd);
        version_name = (TextView) view.findViewById(R.id.version_name);

        txtUserInfo = (TextView) view.findViewById(R.id.txtUserInfo);
        txtUserInfojf = (TextView) view.findViewById(R.id.txtUserInfojf);

        animateFirstListener = new AnimateFirstDisplayListener();

        // Avatar options: logo_br stands in while loading, for an empty URI and on failure.
        // Decoded bitmaps are cached on disk only, not in memory. RGB_565 uses 2 bytes per pixel
        // and has no alpha. A 360-pixel corner radius turns a square image up to 720 pixels wide
        // into a circle.
        options1 = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.logo_br)
                .showImageForEmptyUri(R.drawable.logo_br)
                .showImageOnFail(R.drawable.logo_br).cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(360))
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Must follow all the findViewById calls above, since intiview dereferences each button
        // field.
        intiview();
        String verName = "";
        // mContext is not declared in this class, so it is inherited. If the package lookup
        // throws, verName stays empty and the label reads "V ".
        try {
            verName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        version_name.setText("V " + verName);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so points earned elsewhere appear when the user comes back.
        txtUserInfojf.setText(String.valueOf(Util.getjf()));
        // Both branches replace the avatar and name listeners, so the click target always matches
        // the login state seen at the latest resume.
        if (Util.isdenglu()) {

            txtUserInfo.setText(Util.getdlnichang());

            // The user row is found by an escaped username. sqlEscapeString quotes the value and
            // doubles inner quotes, so O'Neil becomes 'O''Neil' and cannot break the where clause.
            UserBean userbean = Util.findBean(fdb, UserBean.class, "username=" + DatabaseUtils.sqlEscapeString(Util.getdlname()));
            // Falls back to the default head when no local row exists or the row has no avatar
            // file name.
            if (userbean != null) {
                String txname = userbean.getTxpic();
                if (txname == null || "".equals(txname)) {
                    pic_user.setImageResource(R.drawable.right_navigation_head_default);
                } else {
                    // The stored file name is appended to the fixed image host path. While loading
                    // or on failure, options1 shows logo_br.
                    imageLoader.displayImage("http://images.example/userimg/" + txname, pic_user, options1, animateFirstListener);
                }
            } else {
                pic_user.setImageResource(R.drawable.right_navigation_head_default);
            }

            // The avatar and the nickname both open the same user screen.
            pic_user.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent t = new Intent();
                    t.setClass(context, UserMainActivity.class);
                    context.startActivity(t);

                }
            });
            txtUserInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent t = new Intent();
                    t.setClass(context, UserMainActivity.class);
                    context.startActivity(t);

                }
            });
        } else {
            // Logged out: a login prompt and the default head, with both views leading to the
            // login screen.
            txtUserInfo.setText(R.string.click_to_login);
            pic_user.setImageResource(R.drawable.right_navigation_head_default);
            pic_user.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent t = new Intent();
                    t.setClass(context, LoginActivity.class);
                    context.startActivity(t);

                }
            });
            txtUserInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent t = new Intent();
                    t.setClass(context, LoginActivity.class);
                    context.startActivity(t);

                }
            });
        }

    }


    /**
     * Attaches the navigation clicks that do not depend on login. It is called once per view
     * creation from onCreateView. Each button starts its activity by class, with no extras.
     */
    public void intiview() {
        info_myfavor_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MyloveActivity.class);
                context.startActivity(intent);

            }
        });
        info_zjlx_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ZjlaActivity.class);
                context.startActivity(intent);

            }
        });

        user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        info_settings_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SettingActivity.class);
                context.startActivity(intent);

            }
        });

        info_qrcode_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, BanqianActivity.class);
                context.startActivity(intent);

            }
        });

        info_launnfl_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FlActivity.class);
                context.startActivity(intent);

            }
        });

        info_launnxz_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, XzActivity.class);
                context.startActivity(intent);

            }
        });

        // This one goes through the Fragment's own startActivity, which forwards to the hosting
        // activity, instead of the stored context.
        info_apps_btn_qd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ii = new Intent();
                ii.setClass(context, QdActivity.class);
                startActivity(ii);

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
