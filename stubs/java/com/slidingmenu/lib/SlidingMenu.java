/*
 * Stand-in for the SlidingMenu library's SlidingMenu, which no registry here serves: it lays the
 * left menu and the secondary (right) menu over the activity's content and shows at most one of
 * them; it does not slide, and the other setters only keep their values.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final Activity mActivity;
    private View mMenu;
    private View mSecondaryMenu;
    private View mShowing;
    private int mMode;
    private int mTouchModeAbove;
    private int mShadowWidth;
    private int mBehindOffset;
    private int mShadowDrawable;
    private int mSecondaryShadowDrawable;
    private float mFadeDegree;

    public SlidingMenu(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /** Adds the menu, hidden, and puts this view over the content the first time. */
    private View addMenu(int res, int gravity) {
        if (getParent() == null) {
            mActivity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        View menu = LayoutInflater.from(getContext()).inflate(res, this, false);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return menu;
    }

    public void setMenu(int res) {
        mMenu = addMenu(res, Gravity.LEFT);
    }

    public void setSecondaryMenu(int res) {
        mSecondaryMenu = addMenu(res, Gravity.RIGHT);
    }

    /** Shows the given menu alone, or the content where it is null. */
    private void show(View menu) {
        mShowing = menu;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == menu ? VISIBLE : GONE);
        }
    }

    public void toggle() {
        show(mShowing == null ? mMenu : null);
    }

    public void showContent() {
        show(null);
    }

    public void showSecondaryMenu() {
        show(mSecondaryMenu);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int res) {
        mShadowWidth = getResources().getDimensionPixelSize(res);
    }

    public void setBehindOffsetRes(int res) {
        mBehindOffset = getResources().getDimensionPixelSize(res);
    }

    public void setShadowDrawable(int res) {
        mShadowDrawable = res;
    }

    public void setSecondaryShadowDrawable(int res) {
        mSecondaryShadowDrawable = res;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }
}
