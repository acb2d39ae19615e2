/*
 * Shows a course's question bank in a dialog: a count line, a QuestionBankAdapter list of the
 * questions and one confirm button. getInstance serializes the list to JSON in the fragment
 * arguments and keeps the submit listener in a field. onCreate parses the arguments back and
 * onCreateView builds the list from them, so onCreate must run first. Pressing the button calls
 * the listener, if present, then dismisses.
 */
package com.cms.common.widget.fragmentdialog.question;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.List;

public class DialogQuestionList extends DialogFragment implements
		View.OnClickListener {

	public static final String TITLE = "title";
	public static final String OKBTNSTR = "okBtnStr";
	public static final String CancleBTNSTR = "cancleBTNStr";
	public static final String LISTENER_OK = "listener_ok";
	public static final String LISTENER_CANCEL = "listener_cancel";

	private String title;
	QuestionBankAdapter adapter; 
	ListView listView; 
	TextView tv_content;
	List<ElectricityPlanQuestionBankEntity> questionList; 
	private String okBtnStr;
    private OnSubmitClickListener onSubmitClickListener;
	private SharedPreferencesUtils sharedPrefsUtils = null;

    /**
     * Storing the list as JSON text in the arguments lets the dialog rebuild it from the Bundle
     * when the fragment is recreated.
     */
    public static DialogQuestionList getInstance(String title,List<ElectricityPlanQuestionBankEntity> questionBankList,
										 OnSubmitClickListener onSubmitClickListener) {
		DialogQuestionList ab = new DialogQuestionList();

		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);

        bundle.putString("questionList", JSON.toJSONString(questionBankList));

        ab.onSubmitClickListener = onSubmitClickListener;

		ab.setArguments(bundle);

		return ab;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCancelable(true);
		// The style is set before super.onCreate so the dialog created later uses the no-title
		// CustomDialog theme.
		setStyle(DialogFragment.STYLE_NO_TITLE,R.style.CustomDialog);

        Bundle bundle = getArguments();
        title = bundle.getString(TITLE);

        String typeStr = bundle.getString("questionList");
        // A missing or empty JSON string leaves questionList null.
        if (!TextUtils.isEmpty(typeStr)) {
            questionList = JSON.parseArray(typeStr, ElectricityPlanQuestionBankEntity.class);
        }

		// getInstance never puts OKBTNSTR, so for dialogs it creates okBtnStr stays null and the
		// button keeps the layout's text.
		okBtnStr = bundle.getString(OKBTNSTR);
		
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_dialog_question_list, null);

		TextView titleDiologText = (TextView) view.findViewById(R.id.title_dl);

		listView = (ListView) view.findViewById(R.id.listview);   
	      
	        tv_content = (TextView) view.findViewById(R.id.tv_content); 
	        // The count line is the bank-total label followed by questionList.size().
	        tv_content.setText("本课程题库总数为："+questionList.size());
	        adapter =new QuestionBankAdapter(getActivity(), questionList);
	        listView.setAdapter(adapter); 
	        adapter.notifyDataSetChanged();

		Button okBtn = (Button) view.findViewById(R.id.okBtn);

        if(!Util.isNullOrEmpty(okBtnStr))
				okBtn.setText(okBtnStr);

       // The height comes from the common button dimension in pixels, truncated to int. The width
       // wraps the text and the left margin is cleared.
       float btnHeight= getResources().getDimension(R.dimen.abc_common_button_height);
       LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)btnHeight);
       
       params.leftMargin=0;     
       okBtn.setLayoutParams(params);


        okBtn.setOnClickListener(this);
		titleDiologText.setText(title);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public interface OnCancleClickListener {
		void onCancleClick();
	}

	public interface OnSubmitClickListener {
        void onSubmitClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			// Called before dismiss; onSubmitClickListener is null after recreation because
			// it is not kept in the arguments.
			if (onSubmitClickListener != null)
				onSubmitClickListener.onSubmitClick();
			dismiss();
			break;
		}
	}
	
}
