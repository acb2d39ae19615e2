/*
 * Dialog offering four ways to move through a list: jump to a typed page number, search by a typed
 * keyword, or start a user or date search. Each action forwards to OnItemClickListener and then
 * dismisses. Typed actions with empty input, and any action with no listener, leave the dialog
 * open and do nothing.
 */
package com.cms.peixun.widget.dialogfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;

public class SameclassGoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Public and set by getInstance. Every action checks it for null before calling it.
     */
    public OnItemClickListener onItemClickListener;

    EditText et_go_num, et_search_keyword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies the style when it builds its dialog, which happens after
        // onCreate, so it is set here: a frameless window with the custom dialog theme.
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_sameclass_go, null);
        TextView tv_close = (TextView) root.findViewById(R.id.tv_close);
        et_go_num = (EditText) root.findViewById(R.id.et_go_num);
        TextView tv_go_num =  (TextView)root.findViewById(R.id.tv_go_num);
        et_search_keyword = (EditText) root.findViewById(R.id.et_search_keyword);
        TextView tv_search_keyword = (TextView) root.findViewById(R.id.tv_search_keyword);
        TextView tv_search_user = (TextView) root.findViewById(R.id.tv_search_user);
        TextView tv_search_date = (TextView) root.findViewById(R.id.tv_search_date);

        tv_close.setOnClickListener(this);
        tv_go_num.setOnClickListener(this);
        tv_search_keyword.setOnClickListener(this);
        tv_search_user.setOnClickListener(this);
        tv_search_date.setOnClickListener(this);
        return root;
    }

    public static SameclassGoDialog getInstance(OnItemClickListener onItemClickListener) {
        SameclassGoDialog dialog = new SameclassGoDialog();
        dialog.onItemClickListener = onItemClickListener;
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_go_num:
                // The page number is passed on as raw text with no numeric check here, so the
                // listener has to parse it.
                String goStr = et_go_num.getText().toString();
                if (TextUtils.isEmpty(goStr)) {
                    return;
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onGoClick(goStr);
                    dismiss();
                }
                break;
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_search_keyword:
                String keyWord = et_search_keyword.getText().toString();
                // An empty keyword returns early, so the dialog stays open and the listener is not
                // called.
                if (TextUtils.isEmpty(keyWord)) {
                    return;
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onKeywordClick(keyWord);
                    dismiss();
                }
                break;
            case R.id.tv_search_date:
                // The date and user searches take no input, so they only need a listener to fire.
                if (onItemClickListener != null) {
                    onItemClickListener.onDateSearchClick();
                    dismiss();
                }
                break;
            case R.id.tv_search_user:
                if (onItemClickListener != null) {
                    onItemClickListener.onUserSearchClick();
                    dismiss();
                }
                break;
        }
    }

    /**
     * Host callbacks, one per action. The string ones receive the untrimmed text from their field.
     */
    public interface OnItemClickListener {
        void onGoClick(String pageNum);

        void onKeywordClick(String str);

        void onUserSearchClick();

        void onDateSearchClick();
    }
}
