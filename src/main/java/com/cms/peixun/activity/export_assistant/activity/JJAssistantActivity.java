/*
 * Presents a form of one required text field and five percentage fields, and hands their contents
 * back to the calling screen. Cancel closes the screen without setting a result. Confirm checks
 * only that the required field is non-empty, then packs every field's raw text into a result
 * Intent under RESULT_OK and closes. The five percentage fields share one focus behaviour that
 * moves the caret to the end of their text.
 */
package com.cms.peixun.activity.export_assistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;

public class JJAssistantActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * Confirm and cancel buttons; both send their clicks to onClick through this activity as
     * listener.
     */
    TextView tv_cancel,tv_sure;
    EditText et_require,et_livepercent,et_coursepercent,et_meetingpercent,et_consultpercent,et_publicClassPercent;


    /**
     * The layout must be set before initView runs, because findViewById looks up the ids in it.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_assistant_jj);
        initView();
    }
    private void initView(){
        tv_sure = (TextView) findViewById(R.id.tv_sure);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        et_require=(EditText)findViewById(R.id.et_require);
        et_livepercent=(EditText)findViewById(R.id.et_livepercent);
        et_coursepercent=(EditText)findViewById(R.id.et_coursepercent);
        et_meetingpercent=(EditText)findViewById(R.id.et_meetingpercent);
        et_consultpercent=(EditText)findViewById(R.id.et_consultpercent);
        et_publicClassPercent=(EditText)findViewById(R.id.et_publicClassPercent);

        // The caret move is posted rather than done inline so that it runs after the EditText
        // finishes its own focus handling, which would otherwise reposition the caret. It also
        // fires when focus is lost, because hasFocus is not checked.
        et_livepercent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                et_livepercent.post(new Runnable(){
                    @Override
                    public void run() {
                        et_livepercent.setSelection(et_livepercent.getText().length());
                    }
                });
            }
        });
        // Same end-of-text caret behaviour as the live field; et_require gets no such listener.
        et_coursepercent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                et_coursepercent.post(new Runnable(){
                    @Override
                    public void run() {
                        et_coursepercent.setSelection(et_coursepercent.getText().length());
                    }
                });
            }
        });
        et_meetingpercent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                et_meetingpercent.post(new Runnable(){
                    @Override
                    public void run() {
                        et_meetingpercent.setSelection(et_meetingpercent.getText().length());
                    }
                });
            }
        });
        et_consultpercent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                et_consultpercent.post(new Runnable(){
                    @Override
                    public void run() {
                        et_consultpercent.setSelection(et_consultpercent.getText().length());
                    }
                });
            }
        });
        et_publicClassPercent.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                et_publicClassPercent.post(new Runnable(){
                    @Override
                    public void run() {
                        et_publicClassPercent.setSelection(et_publicClassPercent.getText().length());
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id; any other view falls through the switch with no
        // effect.
        switch (view.getId()){
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_sure:
                String reason = et_require.getText().toString();
                // Only the required field is checked; empty percentage fields are sent as empty
                // strings.
                if (TextUtils.isEmpty(reason)){
                    Toast.makeText(JJAssistantActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                // The required text goes out twice, under "reason" and "et_require", so the caller
                // can read either key.
                intent.putExtra("reason",reason);
                intent.putExtra("et_require",et_require.getText().toString());
                // Percentages travel as unparsed text, so "30" stays the string "30". Any number
                // conversion or range check is left to the receiver.
                intent.putExtra("livepercent",et_livepercent.getText().toString());
                intent.putExtra("coursepercent",et_coursepercent.getText().toString());
                intent.putExtra("meetingpercent",et_meetingpercent.getText().toString());
                intent.putExtra("consultpercent",et_consultpercent.getText().toString());
                intent.putExtra("publicClassPercent",et_publicClassPercent.getText().toString());
                // The result must be set before finish so that the caller's onActivityResult
                // receives RESULT_OK and this Intent.
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
