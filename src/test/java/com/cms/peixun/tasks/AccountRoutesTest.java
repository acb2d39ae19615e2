package com.cms.peixun.tasks;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.bean.json.UserDepart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account's data as UserInfoTask stores it after entering an organisation. */
@RunWith(RobolectricTestRunner.class)
public class AccountRoutesTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    /** In an organisation other than the account's main one, the Mine page's 工作单位 reads the
     *  member's department there. */
    @Test
    public void mainDepartmentInAnotherOrganisation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramHost.enter(app, 1002, true);
        final JSONObject[] info = {null};
        new UserInfoTask().loadData(app, new UserInfoTask.LoadDataFinishListener() {
            @Override
            public void FinishListener(JSONObject obj) {
                info[0] = obj;
            }

            @Override
            public void ErrorListener(String msg) {
            }
        });
        assertTrue(ProgramHost.runUntil(() -> info[0] != null, 10000));
        assertEquals("护理部", UserDepart.maindepart(app).DepartName);
    }
}
