/*
 * Shows consultation status entries as rows. getView inflates the row layout and keeps its text
 * views in a Holder stored as the view's tag, and fillView copies one ConsultStatusEntity into
 * them. Most fields are set as plain text, the total amount is built as colored HTML, and five
 * boolean flags each show or hide one label.
 */
package com.cms.peixun.modules.consult.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.consult.ConsultStatusEntity;
import com.cms.peixun.common.Util;

import java.util.List;

public class ConsultStatusAdapter extends
		BaseAdapter<ConsultStatusEntity, ConsultStatusAdapter.Holder> {

	public ConsultStatusAdapter(Context context, List<ConsultStatusEntity> list) {
		super(context, list);
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();

		View view = mInflater.inflate(R.layout.consult_status_adapter_item,
				null);
		holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		holder.tv_consulttype = (TextView) view
				.findViewById(R.id.tv_consulttype);
		holder.tv_unit = (TextView) view.findViewById(R.id.tv_unit);
		holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
		holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
		holder.tv_isappraise = (TextView) view.findViewById(R.id.tv_isappraise);
		holder.tv_isappraise2ok = (TextView) view
				.findViewById(R.id.tv_isappraise2ok);
		holder.tv_isappraiseok = (TextView) view
				.findViewById(R.id.tv_isappraiseok);
		holder.tv_isshowscroe = (TextView) view
				.findViewById(R.id.tv_isshowscroe);
		holder.tv_isshowscroeok = (TextView) view
				.findViewById(R.id.tv_isshowscroeok);
		holder.tv_timetext = (TextView) view.findViewById(R.id.tv_timetext);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		view.setTag(holder);
		return view;

	}

	@Override
	protected void fillView(Holder holder, ConsultStatusEntity item, int position) {
		holder.tv_title.setText(item.Title);
		holder.tv_consulttype.setText(item.consulttype);
		// The unit text is shown after a 共 ("total") prefix.
		holder.tv_unit.setText("共"+item.unit);
		// Money is taken as hundredths and divided by 100.0, e.g. 1234 becomes 12.34 before
		// Util.toFixed2 formats it. The label and the 元 unit are black, the amount is red, and
		// Html.fromHtml turns the markup into styled text.
		String moneytxt = "<font color='#000000'>合计金额：</font>"
				+ "<font color='#FF0000'>" + Util.toFixed2(item.Money / 100.0)
				+ "</font>" + "<font color='#000000'>元</font>";
		holder.tv_money.setText(Html.fromHtml(moneytxt));

		holder.tv_status.setText(item.status);
		// Every flag sets its label in both branches, so a holder filled again never keeps the
		// visibility of an earlier entity. False uses GONE, which also removes the label's space
		// from the layout.
		if (item.isappraise) {
			holder.tv_isappraise.setVisibility(View.VISIBLE);
		} else {
			holder.tv_isappraise.setVisibility(View.GONE);
		}
		if (item.isappraise2ok) {
			holder.tv_isappraise2ok.setVisibility(View.VISIBLE);
		} else {
			holder.tv_isappraise2ok.setVisibility(View.GONE);
		}
		if (item.isappraiseok) {
			holder.tv_isappraiseok.setVisibility(View.VISIBLE);
		} else {
			holder.tv_isappraiseok.setVisibility(View.GONE);
		}
		if (item.isshowscroe) {
			holder.tv_isshowscroe.setVisibility(View.VISIBLE);
		} else {
			holder.tv_isshowscroe.setVisibility(View.GONE);
		}
		if (item.isshowscroeok) {
			holder.tv_isshowscroeok.setVisibility(View.VISIBLE);
		} else {
			holder.tv_isshowscroeok.setVisibility(View.GONE);
		}
		// The caption and the time value come from separate fields, and both are shown unchanged.
		holder.tv_timetext.setText(item.timetext);
		holder.tv_time.setText(item.time);
	}

	/**
	 * Keeps the row's views, looked up once in getView, for fillView to write into.
	 */
	class Holder {
		TextView tv_title;
		TextView tv_consulttype;
		TextView tv_unit;
		TextView tv_money;
		TextView tv_status;
		TextView tv_isappraise;
		TextView tv_isappraise2ok;
		TextView tv_isappraiseok;
		TextView tv_isshowscroe;
		TextView tv_isshowscroeok;
		TextView tv_timetext;
		TextView tv_time;
	}
}
