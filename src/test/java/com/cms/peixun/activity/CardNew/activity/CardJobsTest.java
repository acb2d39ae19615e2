/*
 * Exercises the business-card screens starting from a teacher's profile, which is reached by
 * tapping that teacher on the organisation home's first tab. The StandIn rule gets no account, so
 * each test signs in itself or builds screens directly from intents. Tapping the profile's name
 * either starts the card screen or raises dialog fragments, which confirm finds and answers by
 * their text. Results are checked on the screens, in toasts and in the server's stored cardask,
 * card and cardinfo rows. The code-picture tests put encoded images into the server's attachment
 * table and open CardCodeActivity at those addresses.
 */
package com.cms.peixun.activity.CardNew.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.activity.Card.CardPoolSearcherActivity;
import com.cms.peixun.bean.card.CardPoolModelList;
import com.cms.peixun.attachment.AttLocalPath;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.UserInfoItemView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.organization.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;

import static com.cms.peixun.Screens.count;
import static com.cms.peixun.Screens.rowShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Business cards in 江南医疗, from a teacher's profile (the home's teacher list, the name tapped).
 * 周静's card with its praise, the pool searched for the own card, which is edited (an
 * empty field refused; the unit, the style and an intro video) and whose code picture is saved.
 * Without a card of one's own the exchange is refused for one; the teacher 13800000002 has
 * 周静's and 张敏's cards, accepts 孙丽's ask and refuses 吴昊's in the holder's waiting list, then asks 吴昊.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * With no account given, nothing is signed in until profile calls ProgramHost.signIn.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);

    /** The profile of a teacher of the home's list, opened signed in as account. */
    private UserDetailActivity profile(String account, String teacher) throws Exception {
        // Pictures are not served on port 80 unless asked for.
        return profile(account, teacher, false);
    }

    private UserDetailActivity profile(String account, String teacher, boolean pictures) throws Exception {
        // The app is pointed at the server before signing in, so the sign-in request and the later
        // ones reach it; servePictures runs after sign-in and stores its own HOST and HTTP_PORT.
        ProgramHost.pointAt(RuntimeEnvironment.getApplication(), standIn.server.port());
        ProgramHost.signIn(account);
        if (pictures) servePictures();
        MainActivity main = Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1002, true);
        Screens.tab(main, 0);
        ListView teachers = main.findViewById(R.id.gv_teacherList);
        // The tap is retried until the teacher's row exists, since the list fills asynchronously;
        // only then is a started activity awaited.
        assertTrue(ProgramHost.runUntil(() -> Screens.tap(teachers, teacher), 10000));
        assertTrue(ProgramHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        UserDetailActivity profile = Screens.next(main, UserDetailActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the list's tap starts it twice
        return profile;
    }

    /** The card screen a tap on a profile started, past the profile's own second start, which
     *  the list's tap may queue late. */
    private static MyCardActivity card(Activity from) throws InterruptedException {
        Intent[] card = {null};
        // A one-element array lets the lambda keep the intent it found across polls.
        assertTrue(ProgramHost.runUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // Each poll takes one started intent off the queue; intents for other screens, such as
            // the profile's repeated start, are dropped, and the first MyCardActivity intent found
            // is kept.
            if (next != null && MyCardActivity.class.getName().equals(next.getComponent().getClassName())) card[0] = next;
            return card[0] != null;
        }, 10000));
        // The card screen is built from the captured intent so it gets the extras the profile put
        // in it.
        return Robolectric.buildActivity(MyCardActivity.class, card[0]).setup().get();
    }

    /** The server also on port 80, where pictures are loaded from (HOST without the port), of a
     *  loopback address of this test's own, which the app is pointed at. */
    private void servePictures() throws IOException {
        Random random = new Random();
        // Each octet's range keeps the address inside 127/8 and away from .0 and .1 endings; for
        // example, draws of 0, 5 and 0 give 127.1.5.2.
        String host = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (2 + random.nextInt(250));
        standIn.server.listen(new InetSocketAddress(host, 80));
        // Both values go to shared preferences, so picture addresses built from HOST and HTTP_PORT
        // reach this second listener.
        SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).saveParam("HOST", host);
        SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).saveParam("HTTP_PORT", "80");
    }

    /** The name of the profile's teacher, tapped. */
    private static void tapName(UserDetailActivity profile, String teacher) throws InterruptedException {
        // Waiting for exactly one attached fragment makes get(0) the profile page; its header text
        // is checked before the name is tapped.
        assertTrue(ProgramHost.runUntil(() -> profile.getSupportFragmentManager().getFragments().size() == 1, 10000));
        View page = profile.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(ProgramHost.shows(page, teacher + "的师门"));
        page.findViewById(R.id.tv_user_detail_real_name).performClick();
    }

    /** The OK of the dialog fragment the screen shows with text, tapped. */
    static void confirm(FragmentActivity screen, String text) throws InterruptedException {
        View[] dialog = {null};
        assertTrue(text, ProgramHost.runUntil(() -> {
            // Every dialog fragment is scanned on each poll and the last one showing the text is
            // kept; the text is also the assertion message, so a timeout names the dialog that
            // never appeared.
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ProgramHost.shows(((DialogFragment) f).getDialog().getWindow().getDecorView(), text))
                    dialog[0] = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            return dialog[0] != null;
        }, 10000));
        // The OK button is looked up inside the matched dialog's own view tree.
        dialog[0].findViewById(R.id.okBtn).performClick();
    }

    static ListView rows(Activity screen, int id) {
        // The inner ListView is returned; its adapter counts the pull-to-refresh header, so row i
        // of a card list is at i plus getHeaderViewsCount.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void noExchangeWithoutAnOwnCard() throws Exception {
        // This account has no card of its own, so asking for a card must end in the upload prompt.
        UserDetailActivity teacher = profile("chenjie", "李强");
        tapName(teacher, "李强");
        // The two dialogs come in order: confirming the ask leads to the prompt to upload one's
        // own card, and confirming that starts EditCardActivity.
        confirm(teacher, "您还没有TA的名片，是否要索取名片？");
        confirm(teacher, "您需要先上传自己的名片，才能与他人交换名片！");
        assertEquals(EditCardActivity.class.getName(), shadowOf(teacher).getNextStartedActivity().getComponent().getClassName());
        // No cardask row with UserId 4 exists afterwards, so the refused exchange stored nothing.
        assertTrue(standIn.server.rows("cardask").stream().noneMatch(a -> a.getIntValue("UserId") == 4));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void asksAcceptedRefusedAndMade() throws Exception {
        UserDetailActivity zhou = profile("13800000002", "周静");
        tapName(zhou, "周静");
        MyCardActivity card = card(zhou);
        Screens.sees(card, "0512-65003002");
        // Turning the screen re-creates the card's five pages.
        Screens.sees(Robolectric.buildActivity(MyCardActivity.class, card.getIntent()).setup().recreate().get(), "0512-65003002");
        card.findViewById(R.id.tv_bindItemTap_mingpianjia).performClick();
        CardListActivity holder = Screens.next(card, CardListActivity.class);
        ListView held = rows(holder, R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> count(held) == 2 && rowShows(held, 0, "周静") && rowShows(held, 1, "张敏"), 10000));
        // The pending label's count of 2 matches the two asks the waiting list must show.
        Screens.sees(holder, "待处理的名片(2)");
        holder.findViewById(R.id.tv_bindTodoTap).performClick();
        ToDoCardListActivity waiting = Screens.next(holder, ToDoCardListActivity.class);
        ListView asks = rows(waiting, R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> count(asks) == 2, 10000));
        // Accepting drops that row and shows a success toast; both are polled together because the
        // list reloads after the server answers.
        answer(asks, "孙丽", R.id.tv_bindhavecardTap);
        assertTrue(ProgramHost.runUntil(() -> count(asks) == 1 && "操作成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        answer(asks, "吴昊", R.id.tv_bindnohavecardTap);
        assertTrue(ProgramHost.runUntil(() -> count(asks) == 0, 10000));
        // Ask 3002 ends with State 2 after the two answers.
        assertEquals(2, standIn.server.row("cardask", "AskId", 3002).getIntValue("State"));

        // Reopening the holder shows three cards, the accepted asker's third, and a card row
        // linking user 2701 to user 2 is stored.
        card.findViewById(R.id.tv_bindItemTap_mingpianjia).performClick();
        ListView again = rows(Screens.next(card, CardListActivity.class), R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> count(again) == 3 && rowShows(again, 2, "孙丽"), 10000));
        assertTrue(standIn.server.rows("card").stream().anyMatch(c -> c.getIntValue("UserId") == 2701 && c.getIntValue("ToUserId") == 2));

        // The first profile is closed before profile signs in again and opens another teacher from
        // a fresh home.
        zhou.finish();
        UserDetailActivity wu = profile("13800000002", "吴昊");
        tapName(wu, "吴昊");
        confirm(wu, "您还没有TA的名片，是否要索取名片？");
        assertTrue(ProgramHost.runUntil(() -> "等待对方同意".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The new ask is stored from user 2 to user 2902 with State 0, next to the toast saying it
        // waits for the other side.
        assertTrue(standIn.server.rows("cardask").stream().anyMatch(a -> a.getIntValue("UserId") == 2
                && a.getIntValue("ToUserId") == 2902 && a.getIntValue("State") == 0));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void cardsSeenMineEditedAndItsCodeSaved() throws Exception {
        // Pictures are served here because this card shows praise avatars and, later, a code
        // picture.
        UserDetailActivity zhou = profile("13800000002", "周静", true);
        tapName(zhou, "周静");
        MyCardActivity hers = card(zhou);
        Screens.sees(hers, "周静的名片");
        // Two praise avatars are laid out in the praise area.
        assertEquals(2, ((ViewGroup) hers.findViewById(R.id.rl_praise_imgs)).getChildCount());
        hers.findViewById(R.id.tv_bindItemTap_mingpianchi).performClick();
        CardPoolActivity pool = Screens.next(hers, CardPoolActivity.class);
        ListView cards = rows(pool, R.id.lv_card_pool_list);
        assertTrue(ProgramHost.runUntil(() -> count(cards) == 3, 10000));
        pool.findViewById(R.id.btn_card_pool_search).performClick();
        // The searcher is started for a result, built from that intent, and its result is handed
        // back to the pool by hand with receiveResult.
        ShadowActivity.IntentForResult search = shadowOf(pool).getNextStartedActivityForResult();
        CardPoolSearcherActivity searcher = Robolectric.buildActivity(CardPoolSearcherActivity.class, search.intent).setup().get();
        ((EditText) searcher.findViewById(R.id.et_card_pool_searcher_keyword)).setText("李强");
        searcher.findViewById(R.id.btn_card_pool_searcher_submit).performClick();
        shadowOf(pool).receiveResult(search.intent, shadowOf(searcher).getResultCode(), shadowOf(searcher).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> count(cards) == 1 && rowShows(cards, 0, "李强"), 10000));
        // Position 1 is the first row after the pull-to-refresh header, the only match of the
        // search.
        cards.performItemClick(null, 1, 0);

        MyCardActivity mine = Screens.next(pool, MyCardActivity.class);
        Screens.sees(mine, "苏州市姑苏区人民路88号");
        mine.findViewById(R.id.tv_bindEditorTap).performClick();
        EditCardActivity edit = Screens.next(mine, EditCardActivity.class);
        edit.findViewById(R.id.rl_bindStyleTap).performClick();
        ShadowActivity.IntentForResult style = shadowOf(edit).getNextStartedActivityForResult();
        EditCardStyleActivity styles = Robolectric.buildActivity(EditCardStyleActivity.class, style.intent).setup().get();
        ((ViewGroup) styles.findViewById(R.id.ll_select_format)).getChildAt(2).performClick();
        styles.findViewById(R.id.btn_ok).performClick();
        shadowOf(edit).receiveResult(style.intent, shadowOf(styles).getResultCode(), shadowOf(styles).getResultIntent());
        ((UserInfoItemView) edit.findViewById(R.id.item_UnitName)).setContent(1, "");
        edit.findViewById(R.id.btn_submitCard).performClick();
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        assertEquals("江南医疗集团", standIn.server.row("cardinfo", "CardId", 3001).getString("UnitName"));
        ((UserInfoItemView) edit.findViewById(R.id.item_UnitName)).setContent(1, "江南医疗集团护理部");
        // Tapping the empty video area and picking a picture uploads it; the upload toast is
        // awaited before saving, so the saved card refers to it.
        edit.findViewById(R.id.tv_video_noresult).performClick();
        Screens.pickPicture(RuntimeEnvironment.getApplication(), edit);
        assertTrue(ProgramHost.runUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        edit.findViewById(R.id.btn_submitCard).performClick();
        assertTrue(ProgramHost.runUntil(() -> "名片已保存".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject stored = standIn.server.row("cardinfo", "CardId", 3001);
        assertEquals("江南医疗集团护理部", stored.getString("UnitName"));
        assertEquals(3, stored.getIntValue("Format"));
        assertEquals("护理,带教", stored.getString("Tags"));
        // The intro video is stored as a server path of digits ending in .png.
        assertTrue(stored.getString("CardVideo").matches("/up/\\d+\\.png"));

        mine.findViewById(R.id.tv_bindCardCodeTap).performClick();
        CardCodeActivity code = Screens.next(mine, CardCodeActivity.class);
        // Saving needs the loaded bitmap, read here through reflection, so it is awaited before
        // the tap.
        assertTrue(ProgramHost.runUntil(() -> ReflectionHelpers.getField(code, "mBitmap") != null, 10000));
        try {
            code.findViewById(R.id.btn_bindSaveTap).performClick();
        } catch (NullPointerException e) {
            // Handing the saved file to the gallery (MediaStore.insertImage) needs the native
            // image decoder, which this run's graphics mode has not: the file is written first.
        }
        // Only the saved file's size is checked, since the gallery step may not finish.
        assertTrue(new File(AttLocalPath.localImgDownPath + "2.png.jpg").length() > 0);
        Screens.unanswered(standIn.server);
    }

    /** A 40x30 code picture in the given format, written into bytes and given to the server; its id. */
    private String codePicture(String format, ByteArrayOutputStream bytes) throws Exception {
        // A blank 40x30 RGB image is encoded by ImageIO, so the bytes are a real file of that
        // format.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, bytes);
        JSONObject picture = new JSONObject();
        picture.put("FileName", "code");
        picture.put("FileExt", "." + format);
        picture.put("Content", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        // The server assigns the id under the key id; the callers build the picture address from
        // it.
        return standIn.server.insert("attachment", "id", picture).getString("id");
    }

    /** 李强's code screen, its picture at the given address. */
    private static CardCodeActivity codeScreen(String codeImage) {
        // The avatar is empty and the user id is 2; only the codeImage address differs between
        // tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardCodeActivity.class)
                .putExtra("avatar", "").putExtra("username", "李强").putExtra("userid", 2)
                .putExtra("codeImage", codeImage);
        return Robolectric.buildActivity(CardCodeActivity.class, intent).setup().get();
    }

    /** A code picture the server gives as an absolute address, a GIF, is saved from that address. */
    @Test
    public void absoluteGifCodeIsSavedFromItsAddress() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        String id = codePicture("gif", gif);
        CardCodeActivity code = codeScreen("http://127.0.0.1:" + standIn.server.port() + "/up/" + id + "?type=.gif");
        // The target is deleted first, so its length afterwards reflects this save alone.
        File saved = new File(AttLocalPath.localImgDownPath + id + ".gif");
        saved.delete();
        try {
            code.findViewById(R.id.btn_bindSaveTap).performClick();
        } catch (NullPointerException e) {
            // The gallery hand-over needs the native image decoder, as above; the file is written first.
        }
        // The saved length must equal the uploaded byte count, so the GIF is stored as served
        // rather than re-encoded.
        assertEquals(gif.size(), saved.length());
    }

    /** Name and phone typed before the style is chosen stay, and so does the style on a second visit. */
    @Test
    public void editsKeptThroughTheStyleScreen() throws Exception {
        // The card is handed over as JSON text in the cardInfo extra, with Format 1 to start from.
        JSONObject card = JSONObject.parseObject("{\"Result\":1,\"CardId\":3001,\"RealName\":\"李强\",\"UnitName\":\"江南医疗集团\","
                + "\"MobilePhone\":\"13800000001\",\"Format\":1,\"ProvinceName\":\"江苏省\",\"CityName\":\"苏州市\",\"Sheng\":32,\"Shi\":3205,\"PraiseList\":[]}");
        EditCardActivity edit = Robolectric.buildActivity(EditCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditCardActivity.class)
                .putExtra("cardInfo", card.toJSONString())).setup().get();
        UserInfoItemView name = edit.findViewById(R.id.item_realname), phone = edit.findViewById(R.id.item_MobilePhone);
        ((EditText) name.findViewById(R.id.et_content)).setText("李强国");
        ((EditText) phone.findViewById(R.id.et_content)).setText("13900000009");
        // The first visit chooses the third style and the second confirms without choosing; typed
        // fields must survive both returns, and Format must stay 3 after the second.
        for (int visit = 0; visit < 2; visit++) {
            edit.findViewById(R.id.rl_bindStyleTap).performClick();
            ShadowActivity.IntentForResult style = shadowOf(edit).getNextStartedActivityForResult();
            EditCardStyleActivity styles = Robolectric.buildActivity(EditCardStyleActivity.class, style.intent).setup().get();
            if (visit == 0) ((ViewGroup) styles.findViewById(R.id.ll_select_format)).getChildAt(2).performClick();
            styles.findViewById(R.id.btn_ok).performClick();
            shadowOf(edit).receiveResult(style.intent, shadowOf(styles).getResultCode(), shadowOf(styles).getResultIntent());
        }
        assertEquals("李强国", name.getEditContent());
        assertEquals("13900000009", phone.getEditContent());
        assertEquals(3, ((CardPoolModelList) ReflectionHelpers.getField(edit, "cardInfo")).Format);
    }

    /** A code picture that cannot be written, its folder being gone, is reported as not saved. */
    @Test
    public void codeThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        String id = codePicture("png", new ByteArrayOutputStream());
        CardCodeActivity code = codeScreen("http://127.0.0.1:" + standIn.server.port() + "/up/" + id + "?type=.png");
        // The bitmap must be loaded before the folder goes, so the failure comes from writing and
        // not from loading.
        assertTrue(ProgramHost.runUntil(() -> ReflectionHelpers.getField(code, "mBitmap") != null, 10000));
        File folder = new File(AttLocalPath.localImgDownPath);
        File[] saved = folder.listFiles();
        // The folder is emptied first because File.delete removes a directory only when it is
        // empty.
        if (saved != null) for (File f : saved) f.delete();
        folder.delete();
        code.findViewById(R.id.btn_bindSaveTap).performClick();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // Besides the failure toast, no dialog may be showing.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** A code picture on the phone whose path has capitals is shown from its file. */
    @Test
    public void localCodeWithCapitalsInItsPathIsShown() throws Exception {
        // A temp directory named with the Codes prefix and the file Card2.gif give the path its
        // capitals.
        File picture = new File(Files.createTempDirectory("Codes").toFile(), "Card2.gif");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", picture);
        // The local path carries the same type query as a server address plus from=local.
        CardCodeActivity code = codeScreen(picture.getAbsolutePath() + "?type=.gif&from=local");
        ImageView shown = code.findViewById(R.id.iv_code);
        assertTrue(ProgramHost.runUntil(() -> shown.getDrawable() instanceof GifDrawable, 5000));
        // The intrinsic width of 40 matches the written image, so the drawable came from that
        // file.
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());
    }

    /** In a waiting ask's row, agree or refuse tapped. */
    private static void answer(ListView asks, String name, int button) {
        // count gives item rows without the header, while getView needs adapter positions, hence
        // adding getHeaderViewsCount; only the first matching row is answered.
        for (int i = 0; i < count(asks); i++)
            if (rowShows(asks, i, name)) {
                asks.getAdapter().getView(i + asks.getHeaderViewsCount(), null, asks).findViewById(button).performClick();
                return;
            }
        // A name with no row fails the test with that name as the message.
        throw new AssertionError(name);
    }
}
