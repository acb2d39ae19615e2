/*
 * Shows the front and back images of an identity card in a bottom-anchored, full-width dialog, and
 * opens an image viewer when either image is tapped. getInstance stores the two relative paths in
 * the arguments. onCreateView prefixes each with the HTTP base from Constants, loads them with
 * Universal Image Loader and keeps both URLs in one list. Each image's click passes that list plus
 * its own position to MySpaceImageDetailActivity, and the close text dismisses the dialog.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cms.peixun.R;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看证件的弹出框
 *
 */
public class DialogIdcard extends DialogFragment implements View.OnClickListener{

    ImageView iv_idcard_front;
    ImageView iv_idcard_behind;
    TextView btn_close;
    /**
     * Full image URLs in display order. Index 0 is the front and index 1 the back, matching the
     * pic_position extras below.
     */
    ArrayList<String> picUrlList = new ArrayList<>();
    String http_base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns null when the fragment is not shown as a dialog, and then there is
        // no window to adjust.
        if (getDialog() == null) {
            return;
        }
        //1.获取到Window窗体
        Window window = getDialog().getWindow();
        // These are the dialog's own window attributes (full width, content height,
        // bottom-centred).
        WindowManager.LayoutParams params = window.getAttributes();

        //2.设置属性
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

        //3.设置给window
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View xView = inflater.inflate(R.layout.dialog_idcard, null);
        iv_idcard_front  = (ImageView) xView.findViewById(R.id.iv_idcard_front);
        iv_idcard_behind = (ImageView) xView.findViewById(R.id.iv_idcard_behind);
        btn_close        = (TextView)  xView.findViewById(R.id.btn_close);
        // Both keys are written by getInstance, so the fragment should be created through it.
        Bundle bundle = getArguments();
        http_base = Constants.getHttpBase(getActivity());
        // The stored paths are relative and each is appended to the HTTP base. The order of these
        // two adds puts the front at 0 and the back at 1.
        picUrlList.add( http_base + bundle.getString("idcardFront") );
        picUrlList.add( http_base + bundle.getString("idcardBehind") );
        // Universal Image Loader fetches each URL asynchronously and fills the matching view when
        // the image arrives.
        ImageLoader.getInstance().displayImage(picUrlList.get(0), iv_idcard_front);
        ImageLoader.getInstance().displayImage(picUrlList.get(1), iv_idcard_behind);
        iv_idcard_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MySpaceImageDetailActivity.class);
                // Sending the whole list with a position lets the viewer open on the tapped image.
                // The back image's handler uses position 1.
                intent.putExtra("pic_position", 0);
                intent.putExtra("pic_list",     picUrlList);
                startActivity(intent);
            }
        });
        iv_idcard_behind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MySpaceImageDetailActivity.class);
                intent.putExtra("pic_position", 1);
                intent.putExtra("pic_list",     picUrlList);
                startActivity(intent);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return xView;
    }

    public static DialogIdcard getInstance(String idcardFront, String idcardBehind){
        DialogIdcard fragment = new DialogIdcard();
        Bundle bundle = new Bundle();
        bundle.putString("idcardFront", idcardFront);
        bundle.putString("idcardBehind", idcardBehind);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View view) {

    }
}
