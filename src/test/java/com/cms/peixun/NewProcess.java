package com.cms.peixun;

import androidx.core.content.FileProvider;

import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.MqttManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Each Robolectric test starts the program as a new process would: Robolectric creates a new
 * application per test in the same JVM, so the singletons that keep the first application's
 * context (its preferences, the MQTT manager, the image loader) and the file provider's roots
 * (under that test's own directories) are dropped before the next one is created, and so are the
 * cached parses of the signed-in user's preferences (User, Power, Company), which would otherwise
 * keep an earlier test's account. Registered in META-INF/services.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "unSendMsgInstance", null);
        ReflectionHelpers.setStaticField(MqttManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(User.class, "user", null);
        ReflectionHelpers.setStaticField(Power.class, "power", null);
        ReflectionHelpers.setStaticField(Company.class, "company", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }
}
