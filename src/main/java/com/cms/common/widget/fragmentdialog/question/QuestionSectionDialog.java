/*
 * Shows a course's catalog sections in a dialog through CatalogSectionAdapter, with a button that
 * only closes it. getInstance puts the section list as JSON, plus the course id, plan id and
 * free-exam flag, into the arguments, and keeps the go-study listener in a field. onCreate
 * restores the list. onCreateView restores the three ints and hands them to the adapter before
 * attaching it, so each row is bound with them.
 */
package com.cms.common.widget.fragmentdialog.question;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionSectionDialog extends DialogFragment implements View.OnClickListener {

	ListView listview;
	CatalogSectionAdapter adapter;
	private SharedPreferencesUtils sharedPrefsUtils = null;
	List<LiveCatalogEntity> data6liveCatalogEntities = new ArrayList<LiveCatalogEntity>();
	int courseId=0;
	int planId=0;
	int isAllowFreeExam=0;
	Button okBtn;
	public static QuestionSectionDialog getInstance(int courseId,int planId,int isAllowFreeExam,List<LiveCatalogEntity> list, CatalogSectionAdapter.GoLearnCourseClickListener goLearnCourseClickListener) {
		QuestionSectionDialog ab = new QuestionSectionDialog();

		Bundle bundle = new Bundle();

		bundle.putString("list", JSON.toJSONString(list));
		bundle.putInt("courseId", courseId);
		bundle.putInt("planId", planId);
		bundle.putInt("isAllowFreeExam", isAllowFreeExam);
		
		// The listener lives only in this field, not in the arguments, so a recreated dialog has
		// none and study taps are dropped.
		ab.goLearnCourseClickListener = goLearnCourseClickListener;

		ab.setArguments(bundle);

		return ab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);

		Bundle bundle = getArguments();
		String typeStr = bundle.getString("list");
		// Without list JSON the field keeps its empty list, so the dialog shows no rows.
		if (!TextUtils.isEmpty(typeStr)) {
			data6liveCatalogEntities = JSON.parseArray(typeStr, LiveCatalogEntity.class);
		}
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_question_section_list, null);
		Bundle bundle = getArguments();
		// These three ints reach the adapter before setAdapter, so the first binding already sees
		// them; bundle.getInt yields 0 for a missing key.
		courseId =bundle.getInt("courseId"); 
		planId =bundle.getInt("planId"); 
		isAllowFreeExam=bundle.getInt("isAllowFreeExam");
		listview = (ListView) view.findViewById(R.id.listview);
		adapter = new CatalogSectionAdapter(getActivity(), data6liveCatalogEntities);
		adapter.setCourseid(courseId);
		adapter.setPlanId(planId);
		adapter.setAllowFreeExam(isAllowFreeExam);
		// Forwards study taps to the outer field, read at tap time, so a listener assigned after
		// the view is built is still used.
		adapter.setGoLearnCourseClickListener(new CatalogSectionAdapter.GoLearnCourseClickListener() {
			
			@Override
			public void goCourse(LiveCatalogEntity courseCatalogEntity) {
				if(goLearnCourseClickListener!=null)
					goLearnCourseClickListener.goCourse(courseCatalogEntity);
			}
		});
		listview.setAdapter(adapter); 
		okBtn = (Button) view.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	CatalogSectionAdapter.GoLearnCourseClickListener goLearnCourseClickListener;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.okBtn:
			dismiss();
			break;
		default:
			break;
		}
	}
	
}
