/*
 * Shows a dialog fragment with two text fields, a name and an amount, and gives the caller one
 * combined string once both are filled. The factory methods put the defaults and the type into the
 * arguments Bundle and store the callbacks directly on the instance. onCreate reads the Bundle
 * back. onCreateView builds the fields and attaches a watcher that keeps the amount in a
 * money-like shape. onClick validates the input, reports to the callbacks and dismisses.
 */
package com.cms.base.widget.fragmentdialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

public class DialogBoardInput extends DialogFragment implements
        android.view.View.OnClickListener {
    public static final String CONTENT = "content";
    public static final String MONEY = "MONEY";
    public static final String LISTENER_OK = "listener_ok";
    public static final String LISTENER_CANCEL = "listener_cancel";
    private OnSubmitClickListener onSubmitClickListener;
    private OnCancleClickListener onCancleClickListener;
    private EditText editview_content;
    private EditText add_money;
    private String defContent;
    private String money;
    /**
     * Only chooses the name field's hint in onCreateView; a value other than 0 or 1 leaves the
     * layout's own hint in place.
     */
    int type = 0;//0餐费，1住宿

    /**
     * This variant takes a cancel callback but no type, so the Bundle has no "type" entry and
     * onCreate reads the default 0.
     */
    public static DialogBoardInput getInstance(String defContent,
                                               String money, OnSubmitClickListener onSubmitClickListenern,
                                               OnCancleClickListener onCancleClickListener) {
        DialogBoardInput dialogBoard = new DialogBoardInput();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT, defContent);
        bundle.putString(MONEY, money);
        // 当用户输入后按确定按钮时，回调该函数。返回输入的值
        dialogBoard.onSubmitClickListener = onSubmitClickListenern;
        // 当用户点击取消按钮时，回调该函数。
        dialogBoard.onCancleClickListener = onCancleClickListener;
        dialogBoard.setArguments(bundle);

        return dialogBoard;
    }

    /**
     * This variant sets the type but takes no cancel callback, so tapping cancel only hides the
     * keyboard and dismisses.
     */
    public static DialogBoardInput getInstance(String defContent,
                                               String money, int type, OnSubmitClickListener onSubmitClickListenern) {
        DialogBoardInput dialogBoard = new DialogBoardInput();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT, defContent);
        bundle.putString(MONEY, money);
        bundle.putInt("type", type);
        // 当用户输入后按确定按钮时，回调该函数。返回输入的值
        dialogBoard.onSubmitClickListener = onSubmitClickListenern;
        dialogBoard.setArguments(bundle);
        return dialogBoard;
    }

    /**
     * Needs the arguments set by a getInstance method, since getArguments() is used without a null
     * check; the style is applied here so it is in place before the dialog is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        Bundle bundle = getArguments();
        defContent = bundle.getString(CONTENT);
        money = bundle.getString(MONEY);
        type = bundle.getInt("type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.view_dialog_board, null);
        TextView title_dl = (TextView) dialogView.findViewById(R.id.title_dl);
        editview_content = (EditText) dialogView.findViewById(R.id.add_content_name);
        add_money = dialogView.findViewById(R.id.add_money);

        if (type == 0){
            editview_content.setHint("请填餐费名称");
        }else if (type == 1 ){
            editview_content.setHint("请填住宿名称");
        }
        //输入框小数点后只能输入两位
        add_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point: "12.345" has length 6 and the point at
                // index 2, so 6-1-2 = 3 > 2 and the text is cut at index 2+3, giving "12.34" with
                // the cursor at the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        add_money.setText(s);
                        add_money.setSelection(s.length());
                    }
                }
                // A lone point becomes "0." with the cursor after it; s is reassigned so the next
                // check sees the new text.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    add_money.setText(s);
                    add_money.setSelection(2);
                }
                // Rejects a leading zero followed by anything other than a point: "05" is reset to
                // "0", while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        add_money.setText(s.subSequence(0, 1));
                        add_money.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);
        Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        okBtn.setTag(editview_content);
        // Defaults are applied after the watcher is attached, so a preset amount is also trimmed
        // by it.
        if (defContent != null) {
            editview_content.setText(defContent);
        }
        if (money != null) {
            add_money.setText(money);
        }
        return dialogView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelBtn:
                if (onCancleClickListener != null)
                    onCancleClickListener.onCancleClick();
                /*隐藏系统软键盘*/
                Util.hideSoftInputWindow(getActivity(), view);
                dismiss();
                break;
            case R.id.okBtn:
                // Both fields must be non-empty; otherwise a short toast appears, the dialog stays
                // open and nothing is reported.
                if (TextUtils.isEmpty(editview_content.getText().toString()) ||
                        TextUtils.isEmpty(add_money.getText().toString())) {
                    Toast.makeText(getActivity(), "请填写完整", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result is the name, a colon, the amount and a currency suffix; for example,
                // name "Lunch" and amount "12.5" give "Lunch:12.5" followed by the suffix.
                String out = editview_content.getText().toString() + ":" + add_money.getText().toString() + "元";
                if (onSubmitClickListener != null)
                    onSubmitClickListener.onSubmitClick(out);
                /*隐藏系统软键盘*/
                Util.hideSoftInputWindow(getActivity(), view);
                dismiss();
                break;
        }
    }

    /**
     * Called from the cancel button before the keyboard is hidden and the dialog is dismissed.
     */
    public interface OnCancleClickListener {
        public void onCancleClick();
    }

    /**
     * Receives the combined name-and-amount string built in onClick.
     */
    public interface OnSubmitClickListener {
        public void onSubmitClick(String content);
    }
}
