package com.cms.common.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Action sheet from the bottom of the screen: one row per NamePair, in list order. Tapping a row
 * hands that pair's id to the listener (the caller closes the sheet); a touch outside closes it.
 * While it shows, the view given to setDimView is dimmed. Built as
 * create(...).setDimView(view).apply(), then shown with showAtLocation.
 */
public class ComplexPopup extends PopupWindow {
    private static final int DIM_COLOR = 0x99000000;

    private final Context context;
    private final List<NamePair> items;
    private final OnItemClickListener onItemClickListener;
    private View dimView;
    private Drawable dim;

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    private ComplexPopup(Context context, List<NamePair> items, OnItemClickListener onItemClickListener) {
        super(context);
        this.context = context;
        this.items = items == null ? new ArrayList<NamePair>() : items;
        this.onItemClickListener = onItemClickListener;
    }

    public static ComplexPopup create(Context context, List<NamePair> items, OnItemClickListener onItemClickListener) {
        return new ComplexPopup(context, items, onItemClickListener);
    }

    /**
     * The view that is dimmed while the sheet shows, usually the screen's root.
     */
    public ComplexPopup setDimView(View dimView) {
        this.dimView = dimView;
        return this;
    }

    public ComplexPopup apply() {
        View view = View.inflate(context, R.layout.popup_complex, null);
        RecyclerView rv_complex = (RecyclerView) view.findViewById(R.id.rv_complex);
        rv_complex.setLayoutManager(new LinearLayoutManager(context));
        final ComplexAdapter adapter = new ComplexAdapter();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View v, int position) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(adapter.getData().get(position).id);
                }
            }
        });
        rv_complex.setAdapter(adapter);
        adapter.setNewData(new ArrayList<NamePair>(items));

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.AnimationsPopMenuFromBottom);
        return this;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (dimView != null && dim == null) {
            dim = new ColorDrawable(DIM_COLOR);
            dim.setBounds(0, 0, dimView.getWidth(), dimView.getHeight());
            dimView.getOverlay().add(dim);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dimView != null && dim != null) {
            dimView.getOverlay().remove(dim);
            dim = null;
        }
    }
}
