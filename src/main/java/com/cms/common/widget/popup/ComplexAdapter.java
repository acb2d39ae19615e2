/*
 * Binds each NamePair's name into an item_complex row, starting with no data, and registers the
 * row layout for clicks so the adapter's child-click callback receives them.
 */
package com.cms.common.widget.popup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;

public class ComplexAdapter extends BaseQuickAdapter<NamePair,BaseViewHolder> {

    public ComplexAdapter() {
        super(R.layout.item_complex,null);
    }

    @Override
    protected void convert(BaseViewHolder helper, NamePair data) {
        helper.setText(R.id.tv_complex_item, data.name);
        helper.addOnClickListener(R.id.ll_complex_item);
    }
}
