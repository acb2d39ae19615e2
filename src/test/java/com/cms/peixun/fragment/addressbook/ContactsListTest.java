package com.cms.peixun.fragment.addressbook;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.R;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address book's "my contacts" page: the user's friends from the server stand-in, each letter
 * headed once, and a tapped contact opens that user's page with the user's id and name.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
    Server server;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(server.port()));
        prefs.saveParam("USERNAME", "13800000002");
        prefs.saveParam("PASSWORD", "123456");
    }

    @After
    public void stop() throws Exception {
        server.stop();
        Preferences.forget();
    }

    @Test
    public void aTappedContactOpensTheirPage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FragmentAddressbookKnow.newInstance(1001)).commitNow();
        ListView list = (ListView) activity.findViewById(R.id.lv_contacts);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());

        View first = adapter.getView(0, null, list);
        TextView letter = (TextView) first.findViewById(R.id.catalog);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("Z", letter.getText().toString());
        assertEquals("张敏", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("张敏", opened.getStringExtra("realName"));
    }
}
