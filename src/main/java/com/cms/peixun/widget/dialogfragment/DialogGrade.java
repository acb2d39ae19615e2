/*
 * Shows a star-rating dialog and reports the chosen whole-number grade to a caller-supplied
 * callback when the submit text is tapped. getInstance stores the callback on the new fragment.
 * onCreateView wires the rating bar to update the shared grade field, and onClick hands that field
 * to the callback before closing.
 */
package com.cms.peixun.widget.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

public class DialogGrade extends DialogFragment implements View.OnClickListener {
    private OnClickListener onClickListener;
    /**
     * Last rating picked on the bar, truncated to an int. It stays 0 if the user submits without
     * touching the bar.
     */
    int grade = 0;

    public static DialogGrade getInstance(OnClickListener onClickListener) {
        DialogGrade dialog = new DialogGrade();

        Bundle bundle = new Bundle();
        dialog.onClickListener = onClickListener;
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_dialog_grade, null);
        TextView tv_submit = view.findViewById(R.id.tv_submit);
        TextView tv_grade = view.findViewById(R.id.tv_grade);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The cast drops any fraction, so a half-star rating of 3.5 becomes 3.
                grade = (int) v;
            }
        });
        tv_submit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_submit) {
            if (onClickListener != null) {
                onClickListener.onClick(grade);
            }
            // The keyboard is hidden before dismissing so it does not stay up over the screen
            // underneath.
            Util.hideSoftInputWindow(getActivity(), view);
            dismiss();
        }
    }

    public interface OnClickListener {
        public void onClick(int grade);
    }
}
