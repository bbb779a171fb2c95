/*
 * Gives each fragment that extends it a context, an HTTP client and a database handle, all set in
 * onCreate, reports pause and resume to the analytics agent, and offers toast shortcuts.
 * Subclasses must let super.onCreate run before they use mContext, fh or fdb.
 */
package com.alvalix.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alvalix.conf.Config;
import com.alvalix.util.Log;
import com.alvalix.util.ScreenUtil;
import com.alvalix.view.CustomToast;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

/**
 * 基础碎片类(实现部分公共函数)
 */
public class BaseFragment extends Fragment {

    /**
     * 页面环境
     */
    public Context mContext;

    /**
     * 网络请求工具
     */
    public FinalHttp fh;

    /**
     * 数据库工具
     */
    public FinalDb fdb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Screen properties are initialised only while Config.WIDTH is still zero, so fragments
        // created after that skip the step.
        if (Config.WIDTH == 0) {
            ScreenUtil.initScreenProperties(mContext);
        }
        fh = new FinalHttp();
        try {
            // A failure here is only logged, and fdb then remains null for the subclass that reads
            // it.
            fdb = FinalDb.create(mContext, Config.DATABASE_NAME, Config.IS_DEBUG, Config.DATABASE_VERSION, new FinalDb.DbUpdateListener() {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // The upgrade callback only prints the old and new version numbers; it makes
                    // no schema change.
                    System.out.println("-->" + oldVersion + "," + newVersion);
                }
            });
        } catch (Exception e) {
            Log.e("BaseFragment fdb.create error : " + e);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        //页面结束
        MobclickAgent.onPause(mContext);
    }
    @Override
    public void onResume() {
        super.onResume();
        //页面开始
        MobclickAgent.onResume(mContext);
    }
    /**
     * 显示Toast
     *
     * @param resId
     */
    public void showToast(int resId) {
        // The overloads without a duration use Toast.LENGTH_SHORT, and all of them need mContext
        // from onCreate.
        CustomToast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param resId
     * @param duration
     */
    public void showToast(int resId, int duration) {
        CustomToast.makeText(mContext, resId, duration).show();
    }

    /**
     * 显示Toast
     *
     * @param text
     */
    public void showToast(String text) {
        CustomToast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast
     *
     * @param text
     * @param duration
     */
    public void showToast(String text, int duration) {
        CustomToast.makeText(mContext, text, duration).show();
    }
}
