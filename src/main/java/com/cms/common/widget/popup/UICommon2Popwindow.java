/*
 * Shows a full-screen popup on a translucent dimmed background with one wheel listing the names
 * from a NamePair list the caller passes in. The constructor copies that list into allDatas,
 * builds the parallel name array mDatas, gives it to the wheel and reads the wheel's position
 * once. Each wheel move refreshes mCurrentProviceName and reports it through
 * OnConfirmListener.onChanged. The confirm button looks that name up again in allDatas and passes
 * the pair to onClick, and both buttons close the window.
 */
package com.cms.common.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.base.widget.wheelview.ArrayWheelAdapter;
import com.cms.base.widget.wheelview.OnWheelChangedListener;
import com.cms.base.widget.wheelview.WheelView;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.common.Util;

import java.util.ArrayList;
import java.util.List;

public class UICommon2Popwindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
    /**
     * 当前选中项的名称
     */
    protected String mCurrentProviceName;
    /**
     * 所有选项的名称
     */
    protected String[] mDatas;

    /**
     * Holds the full pairs in the same order as mDatas, so wheel index i names allDatas.get(i).
     */
    List<NamePair> allDatas = new ArrayList<NamePair>();
    private Context context;

    private WheelView mView;

    private TextView btnSure;

    private TextView btnCancel;

    public UICommon2Popwindow(Context context, ArrayList<NamePair> data) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_popup_selector, null);
        mView = (WheelView) view.findViewById(R.id.id_province);
        btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        mView.addChangingListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // This runs inside the constructor, before setOnConfirmListener can be called, so the
        // first onChanged from updateCities reaches no listener.
        setUpData(data);

    }

    /**
     * 根据传入的列表填充选项数据
     */

    protected void initDatas(ArrayList<NamePair> data) {
        context.getAssets();

        try {
            for (int i = 0; i < data.size(); i++) {
                NamePair item = data.get(i);
                allDatas.add(item);
            }
            // The name array is built from allDatas, so a list of three pairs gives a three-entry
            // array of their names in the same order.
            mDatas = new String[allDatas.size()];
            for (int i = 0; i < mDatas.length; i++) {
                mDatas[i] = allDatas.get(i).name;
            }
        } catch (Exception e) {
            throw new RuntimeException("IOException occurred. ", e);
        }

    }

    /**
     * Moves the wheel to the first entry whose name equals name and ignores null or empty input.
     * The name is stored even when no entry matches, and a later confirm then finds no pair and
     * passes null.
     */
    public void setDefault(String name) {

        if (name == null)
            return;

        if (Util.isNullOrEmpty(name))
            return;

        mCurrentProviceName = name;

        int pos = 0;

        for (String str : mDatas) {
            if (str.equals(name)) {
                mView.setCurrentItem(pos);
                return;
            }
            pos++;
        }

    }

    /**
     * Confirm sends the pair found for the current name, which is null when no pair matches. Any
     * click, confirm or not, ends by dismissing the popup.
     */
    public void onClick(View v) {
        if (v == btnSure) {
            if (onConfirmListener != null) {
                NamePair namePair = getNamePairBy(mCurrentProviceName);
                onConfirmListener.onClick(namePair);
            }
        } else {
            dismiss();
        }

        dismiss();
    }

    /**
     * Linear search by name. When names repeat, the first matching pair wins.
     */
    public NamePair getNamePairBy(String name) {
        for (NamePair item : allDatas) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    public static interface OnConfirmListener {

        public void onClick(NamePair item);

        public void onChanged(String currentProvinceName);
    }

    private OnConfirmListener onConfirmListener;

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    private void setUpData(ArrayList<NamePair> data) {
        initDatas(data);
        mView.setViewAdapter(new ArrayWheelAdapter<String>(context, mDatas));
        mView.setVisibleItems(7);
        updateCities();
    }

    /**
     * Copies the wheel's current name into mCurrentProviceName. The range check leaves the field
     * unchanged for an empty list instead of indexing past the array.
     */
    private void updateCities() {
        int pCurrent = mView.getCurrentItem();
        if (pCurrent < 0 || pCurrent >= mDatas.length) {
            return;
        }
        mCurrentProviceName = mDatas[pCurrent];
        if (onConfirmListener != null) {
            onConfirmListener.onChanged(mCurrentProviceName);
        }
    }

    private void showSelectedResult() {
        Toast.makeText(context, "当前选中:" + mCurrentProviceName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mView) {
            updateCities();
        }
    }

}
