package com.cms.peixun.activity.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.widget.TitleBarView;

/**
 * The place of an offline meeting, as a plain form (the map itself is not drawn): address,
 * latitude and longitude, filled from the "lat"/"lng" extras. Confirm returns "address",
 * "latitude" and "longitude" (doubles) with RESULT_OK. With "visable" false the place is only
 * shown: the fields are read-only and there is no confirm.
 */
public class MapPlaceChooseActivity extends BaseFragmentActivity {

    private EditText et_address, et_latitude, et_longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_place_choose);
        Intent intent = getIntent();
        boolean editable = intent.getBooleanExtra("visable", true);

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle(editable ? "选择地点" : "活动地点");
        et_address = (EditText) findViewById(R.id.et_address);
        et_latitude = (EditText) findViewById(R.id.et_latitude);
        et_longitude = (EditText) findViewById(R.id.et_longitude);
        if (intent.hasExtra("lat")) {
            et_latitude.setText(String.valueOf(intent.getDoubleExtra("lat", 0)));
            et_longitude.setText(String.valueOf(intent.getDoubleExtra("lng", 0)));
        }
        et_address.setEnabled(editable);
        et_latitude.setEnabled(editable);
        et_longitude.setEnabled(editable);

        Button btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setVisibility(editable ? View.VISIBLE : View.GONE);
        btn_sure.setOnClickListener(v -> choose());
    }

    private void choose() {
        String address = et_address.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
            return;
        }
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(et_latitude.getText().toString().trim());
            longitude = Double.parseDouble(et_longitude.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入经纬度", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("address", address);
        data.putExtra("latitude", latitude);
        data.putExtra("longitude", longitude);
        setResult(RESULT_OK, data);
        finish();
    }
}
