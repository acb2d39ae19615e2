package com.cms.peixun.modules.face;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.CropCardPicActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.modules.face.activity.AuthAddActivity2;
import com.cms.peixun.modules.face.activity.AuthSetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher 13800000002 (李强, user 2), whose plan needs face roll-call, verifies his real
 * name from the skill tab: the ID card's two sides are picked from the gallery and cut, the face
 * photo (the camera can't be had here) is a picture handed back as the face screen does, and the
 * face service's answer shows on the screen and then on the skill tab. Robolectric closes no file
 * descriptor without java.io opened, so the face preview (ImageView.setImageURI) reads the photo
 * from the content resolver before the file is in place for the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthSetActivityTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    @Test
    public void realNameIsVerifiedWithTheCardAndFacePhotos() throws Exception {
        Application app = Screens.begin(RuntimeEnvironment.getApplication());
        standIn.server.row("plan", "PlanId", 1).put("IsNeedAuth", true);
        ProgramHost.enter(app, 1001, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View skill = Screens.tab(main, 3);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(skill.findViewById(R.id.rl_face_auth), "实名认证:未认证"), 10000));
        skill.findViewById(R.id.tv_auth_tap).performClick();
        AuthSetActivity auth = Screens.next(main, AuthSetActivity.class);
        Screens.sees(auth, "310101197911020011");
        Screens.sees(auth, "李强");

        auth.findViewById(R.id.btn_auth).performClick();
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
        assertFalse(standIn.server.log().stream().anyMatch(l -> l.contains("/face/api/face/person/auth")));

        for (int side : new int[]{R.id.iv_id_image, R.id.iv_cover_image}) {
            auth.findViewById(side).performClick();
            Screens.pickPicture(app, auth);
            ShadowActivity.IntentForResult cut = shadowOf(auth).getNextStartedActivityForResult();
            CropCardPicActivity crop = Robolectric.buildActivity(CropCardPicActivity.class, cut.intent).setup().get();
            Screens.find(crop.getWindow().getDecorView(), "确定").performClick();
            shadowOf(auth).receiveResult(cut.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        }
        auth.findViewById(R.id.iv_face).performClick();
        ShadowActivity.IntentForResult face = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(AuthAddActivity2.class.getName(), face.intent.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "face.png");
        shadowOf(app.getContentResolver()).registerInputStream(Uri.fromFile(photo), new ByteArrayInputStream(Files.readAllBytes(Screens.picture(app).toPath())));
        shadowOf(auth).receiveResult(face.intent, Activity.RESULT_OK, new Intent().putExtra("FACE_BITMAP_PATH", photo.getPath()));
        assertTrue(Screens.picture(app).renameTo(photo));

        auth.findViewById(R.id.btn_auth).performClick();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(auth.findViewById(R.id.tv_status), "已通过"), 10000));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, auth.findViewById(R.id.btn_auth).getVisibility());
        assertEquals("310101197911020011", standIn.server.row("faceperson", "UserId", 2).getString("IdCard"));
        assertTrue(ProgramHost.runUntil(() -> standIn.server.row("identity", "UserId", 2).getBooleanValue("IsIdentity"), 10000));

        auth.finish();
        controller.pause().resume();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(skill.findViewById(R.id.rl_face_auth), "实名认证:已认证"), 10000));
        controller.pause().stop().destroy();
        Screens.unanswered(standIn.server);
    }
}
