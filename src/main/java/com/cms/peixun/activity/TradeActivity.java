/*
 * Reads the industry list once in onCreate, makes one check box per entry, and keeps the boxes in
 * checkBoxes for setOk. Each box shows the name and carries the id as its tag, so the result can
 * give both. Boxes start checked when their name appears in the "trades" extra; setOk walks the
 * boxes in file order and joins the checked ids and names.
 */
package com.cms.peixun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.widget.TitleBarView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 擅长行业选择: the trades of the app's industry list (assets/orgindustry2.json) as check boxes,
 * those named in the comma-separated "trades" extra checked. OK returns the checked ones as
 * comma-separated "typeids" and "typenames", like the field picker.
 */
public class TradeActivity extends BaseFragmentActivity {

    private final List<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);
        ((TitleBarView) findViewById(R.id.title_bar)).setTitle("选择擅长行业");

        String trades = getIntent().getStringExtra("trades");
        // Names are split on commas: "a,b" gives two entries, and an absent or empty extra gives
        // none, so nothing starts checked.
        List<String> checked = TextUtils.isEmpty(trades) ? new ArrayList<>() : Arrays.asList(trades.split(","));
        LinearLayout container_ll = (LinearLayout) findViewById(R.id.container_ll);
        JSONArray industries = readIndustries();
        for (int i = 0; i < industries.size(); i++) {
            JSONObject industry = industries.getJSONObject(i);
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(industry.getString("name"));
            // The tag keeps the id so setOk can return it beside the shown name.
            checkBox.setTag(industry.getString("id"));
            // Preselection matches by name, not by id.
            checkBox.setChecked(checked.contains(industry.getString("name")));
            container_ll.addView(checkBox);
            checkBoxes.add(checkBox);
        }
        ((Button) findViewById(R.id.ok_btn)).setOnClickListener(v -> setOk());
    }

    private JSONArray readIndustries() {
        // Both streams close when the block ends, even on error; the file is read as UTF-8.
        try (InputStream in = getAssets().open("orgindustry2.json");
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[1024];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = reader.read(buf)) > 0) {
                text.append(buf, 0, n);
            }
            return JSON.parseArray(text.toString());
        } catch (IOException e) {
            // A missing or unreadable asset gives an empty list: no boxes, and OK returns empty
            // strings.
            return new JSONArray();
        }
    }

    private void setOk() {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Ids and names are added together in file order, so the two joined strings line up
        // position by position.
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                ids.add((String) checkBox.getTag());
                names.add(checkBox.getText().toString());
            }
        }
        Intent it = new Intent();
        // With nothing checked both extras are empty strings.
        it.putExtra("typeids", TextUtils.join(",", ids));
        it.putExtra("typenames", TextUtils.join(",", names));
        setResult(RESULT_OK, it);
        finish();
    }
}
