package com.cms.activity.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.chat.activity.ChatActivity;
import com.cms.activity.chat.activity.ChatCreateActivity;
import com.cms.activity.chat.activity.ChatSelectGroupActivity;
import com.cms.activity.chat.activity.GroupInfoActivity;
import com.cms.activity.chat.activity.SingleInfoActivity;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.bean.chat.MessagesEntity;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.Answer.AnswerChatActivity;
import com.cms.peixun.activity.Answer.AnswerListActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.lame.LameUtils;
import com.cms.lame.RecMicToMp3;
import com.cms.peixun.adapter.chat.ChatListAdapter;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messaging behind the organisation chooser for 张敏 (13800000001, user 1) in 华东智造: the chat
 * tab's conversations from the server stand-in, a conversation opened from it, with what she sends
 * and what the other side (李强, user 2, through the stand-in's routes as his app would) sends
 * arriving over the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000001");
    Application app;
    FragmentActivity main;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The chat tab of the enterprise main screen behind the chooser, once its conversations
     *  are shown and the push service is connected. */
    private ListView chatTab() throws Exception {
        main = Screens.main(app, MainActivity.class, 1001, false);
        ListView list = Screens.tab(main, 4).findViewById(R.id.listview_messages);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(list, "李强") && ProgramHost.shows(list, "培训部群"), 10000));
        assertTrue("push service", ProgramHost.runUntil(BaseApplication.getInstance().getMqttManager()::isMqttConnected, 15000));
        return list;
    }

    private MessageRecordEntity record(ListView list, String name) {
        for (MessageRecordEntity r : ((ChatListAdapter) list.getAdapter()).getList()) if (r.Name.equals(name)) return r;
        return null;
    }

    /** Taps a conversation and opens the chat the list starts for it. */
    ActivityController<ChatActivity> open(ListView list, MessageRecordEntity r) {
        int at = ((ChatListAdapter) list.getAdapter()).getList().indexOf(r);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent chat = started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, chat).setup();
    }

    /** Picks an entry of the bottom menu the chat input shows. */
    static void menu(String name) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.bottom_popup_menu_lv);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (ProgramHost.shows(item, name)) item.findViewById(R.id.tv_1).performClick();
        }
    }

    /** Whether the chat's list holds a message of that text. */
    static boolean holds(ChatActivity chat, String message) {
        ListView rows = ((PullToRefreshListView) chat.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof MessagesEntity && message.equals(((MessagesEntity) item).Message)) return true;
        }
        return false;
    }

    /** The message the chat sends for an uploaded file, as stored and shown. */
    String fileMessage(String kind, long number, String name) {
        JSONObject file = standIn.server.row("attachment", "FileName", name.substring(0, name.lastIndexOf('.')));
        return file == null ? "" : "@@.@@" + kind + "||" + number + "||/Attachment/DownloadFile/" + file.get("id") + "||" + name;
    }

    /** What another user's app gets from the stand-in: signed in to 华东智造, asking path?query. */
    JSONObject as(String account, String pathAndQuery) throws Exception {
        String base = "http://127.0.0.1:" + standIn.server.port();
        JSONObject login = get(base + "/api/LoginApi/DoLogin?username=" + account + "&password=123456&rootid=1001", null);
        return get(base + pathAndQuery, login.getString("cookie"));
    }

    private static JSONObject get(String url, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) http.setRequestProperty("Cookie", "mosoa=" + token);
        return JSON.parseObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static File file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** The conversation list with its unread count; a one-to-one chat with its
     *  history, text, a picked image and a recorded video sent, the other side's reply arriving
     *  while it is open; back on the list, the conversation is read and ends with the last text. */
    @Test
    public void oneToOneChatFromTheChatTab() throws Exception {
        ListView list = chatTab();
        assertEquals(1, record(list, "李强").UnReadCount);

        ActivityController<ChatActivity> controller = open(list, record(list, "李强"));
        ChatActivity chat = controller.get();
        View rows = chat.findViewById(R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "排好了，周三下午两点。"), 10000));
        assertTrue(standIn.server.row("message", "MessageId", 2).getJSONArray("ReadUserIds").contains(1));

        as("13800000002", "/Api/WeiXin/SendMessage?isGroup=false&toUserId=1&isSmsRemand=false&mesBody="
                + URLEncoder.encode("教室在三楼实训室。", "UTF-8"));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "教室在三楼实训室。"), 10000));

        chat.findViewById(R.id.chat_input_btn_show_more_panel).performClick();
        chat.findViewById(R.id.chat_input_select_picture).performClick();
        menu("从相册选择");
        Intent pick = started(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = file("教室.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        chat.findViewById(R.id.chat_input_btn_show_more_panel).performClick();
        chat.findViewById(R.id.chat_input_select_video).performClick();
        menu("使用相机录制");
        Intent record = started(chat);
        assertEquals(FFmpegRecordActivity.class.getName(), record.getComponent().getClassName());
        // Without a camera the recorder ends cancelled; a recording as a device delivers it.
        FFmpegRecordActivity recorder = Robolectric.buildActivity(FFmpegRecordActivity.class, record).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        File video = file("实训.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(chat).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));
        assertTrue(ProgramHost.runUntil(() -> holds(chat, fileMessage("Image", 8, "教室.png")), 10000));
        assertTrue(ProgramHost.runUntil(() -> holds(chat, fileMessage("Video", 0, "实训.mp4")), 10000));
        assertEquals(2, standIn.server.row("message", "Message", fileMessage("Video", 0, "实训.mp4")).getIntValue("ToUser"));

        EditText input = chat.findViewById(R.id.chat_input_text_input);
        input.setText("好的，我准时到。");
        chat.findViewById(R.id.tv_send).performClick();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "好的，我准时到。"), 10000));
        JSONObject sent = standIn.server.row("message", "Message", "好的，我准时到。");
        assertEquals(2, sent.getIntValue("ToUser"));
        assertEquals(1, sent.getIntValue("FromUser"));

        controller.pause().stop().destroy();
        assertTrue(ProgramHost.runUntil(() -> record(list, "李强") != null && ProgramHost.shows(list, "好的，我准时到。"), 10000));
        assertEquals(0, record(list, "李强").UnReadCount);
    }

    /** A conversation longer than a page (15) opens on its newest messages; pulled down at the
     *  top, it shows the older ones above them and closes the pull indicator. */
    @Test
    public void pullLoadsOlderMessages() throws Exception {
        for (int i = 1; i <= 15; i++)
            as("13800000002", "/Api/WeiXin/SendMessage?isGroup=false&toUserId=1&isSmsRemand=false&mesBody=" + URLEncoder.encode("第" + i + "条", "UTF-8"));
        ListView list = chatTab();
        ChatActivity chat = open(list, record(list, "李强")).get();
        PullToRefreshListView pull = chat.findViewById(R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> holds(chat, "第15条") && holds(chat, "第1条"), 10000));
        assertTrue(!holds(chat, "排好了，周三下午两点。"));

        pull.getRefreshableView().setSelection(0);
        ProgramHost.settle();
        ProgramHost.drag(pull, 100, 100, 100, 400);
        assertTrue(ProgramHost.runUntil(() -> holds(chat, "排好了，周三下午两点。"), 10000));
        ListView rows = pull.getRefreshableView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (rows.getAdapter().getItem(i) instanceof MessagesEntity) shown.add(((MessagesEntity) rows.getAdapter().getItem(i)).Message);
        assertEquals("[李老师，下周的数控课安排好了吗？, 排好了，周三下午两点。, 第1条]", shown.subList(0, 3).toString());
        assertEquals(17, shown.size());
        assertTrue(ProgramHost.runUntil(() -> !pull.isRefreshing(), 5000));
    }

    /** Messages of other conversations that arrive while a chat is open stay out of it: in the
     *  chat with 李强, his message to the group and 王芳's to 张敏; in the group's chat, 李强's
     *  message to 张敏 alone. */
    @Test
    public void anOpenChatShowsOnlyItsOwnConversation() throws Exception {
        ListView list = chatTab();
        int group = record(list, "培训部群").SendId;
        ChatActivity chat = open(list, record(list, "李强")).get();
        View rows = chat.findViewById(R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "排好了，周三下午两点。"), 10000));
        as("13800000002", "/Api/WeiXin/SendMessage?isGroup=true&toUserId=" + group + "&isSmsRemand=false&mesBody="
                + URLEncoder.encode("群里请大家带好工牌。", "UTF-8"));
        as("13800000003", "/Api/WeiXin/SendMessage?isGroup=false&toUserId=1&isSmsRemand=false&mesBody="
                + URLEncoder.encode("张老师，资料收到了。", "UTF-8"));
        as("13800000002", "/Api/WeiXin/SendMessage?isGroup=false&toUserId=1&isSmsRemand=false&mesBody="
                + URLEncoder.encode("教室在三楼实训室。", "UTF-8"));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "教室在三楼实训室。"), 10000));
        assertTrue(!holds(chat, "群里请大家带好工牌。") && !holds(chat, "张老师，资料收到了。"));

        ChatActivity groupChat = open(list, record(list, "培训部群")).get();
        View groupRows = groupChat.findViewById(R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(groupRows, "大家好，我是生产部王芳。"), 10000));
        as("13800000002", "/Api/WeiXin/SendMessage?isGroup=false&toUserId=1&isSmsRemand=false&mesBody="
                + URLEncoder.encode("下课后来找我。", "UTF-8"));
        as("13800000002", "/Api/WeiXin/SendMessage?isGroup=true&toUserId=" + group + "&isSmsRemand=false&mesBody="
                + URLEncoder.encode("明天八点集合。", "UTF-8"));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(groupRows, "明天八点集合。"), 10000));
        assertTrue(!holds(groupChat, "下课后来找我。"));
    }

    /** The row index of the person list whose user is named so (past the header), or -1. */
    static int person(ListView people, String name) {
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            Object item = people.getAdapter().getItem(i);
            if (item instanceof GraduallyUsersEntity && name.equals(((GraduallyUsersEntity) item).RealName)) return i;
        }
        return -1;
    }

    static void pick(ListView people, String name) throws Exception {
        assertTrue(name, ProgramHost.runUntil(() -> person(people, name) >= 0, 10000));
        people.performItemClick(null, person(people, name), 0);
    }

    /** The screen last started (Robolectric keeps every start of the process). */
    static Intent started(Activity from) {
        Intent last = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) last = i;
        while (shadowOf(from).getNextStartedActivityForResult() != null) ;
        return last;
    }

    /** Opens the screen last started, with its intent delivered through a parcel as on a device
     *  (which hands a map extra over as a HashMap). */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(screen, delivered).setup().get();
    }

    /** In the user picker the caller started: the users so named picked in the organisation
     *  tree, and the choice confirmed. */
    static void picked(Activity caller, String... names) throws Exception {
        Intent picking = started(caller);
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, picking).setup().get();
        for (String name : names) pick(((PullToRefreshListView) select.findViewById(R.id.person_listView)).getRefreshableView(), name);
        select.findViewById(R.id.btn_ok).performClick();
        shadowOf(caller).receiveResult(picking, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** A group chat made from users picked in the organisation tree and by search (none
     *  picked makes none), and an existing group chosen, from the chat tab's add button. */
    /** A conversation found by the chat tab's search opens its chat when tapped. */
    @Test
    public void searchResultOpensItsChat() throws Exception {
        View tab = chatTab();
        while (tab.findViewById(R.id.et_search) == null) tab = (View) tab.getParent(); // this tab's own search box
        EditText search = tab.findViewById(R.id.et_search);
        search.setText("李强");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = tab.findViewById(R.id.listview_contacts);
        assertTrue(ProgramHost.runUntil(() -> record(found, "李强") != null, 10000));
        View rows = open(found, record(found, "李强")).get().findViewById(R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "排好了，周三下午两点。"), 10000));
    }

    @Test
    public void groupChatStartedFromPickedUsersOrAnExistingGroup() throws Exception {
        chatTab().getRootView().findViewById(R.id.iv_add_chat).performClick();
        ChatCreateActivity create = next(main, ChatCreateActivity.class);

        create.findViewById(R.id.iv_select_users).performClick();
        picked(create);
        ProgramHost.settle();
        assertEquals(null, standIn.server.row("chatgroup", "GroupId", 2801));
        assertTrue(!create.isFinishing());

        create.findViewById(R.id.iv_select_users).performClick();
        Intent picking = started(create);
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, picking).setup().get();
        pick(((PullToRefreshListView) select.findViewById(R.id.person_listView)).getRefreshableView(), "李强");
        select.findViewById(R.id.iv_search).performClick();
        ProgramHost.settle();
        ((SearchView) select.findViewById(R.id.search_view)).setQuery("王芳", true);
        ListView found = ((PullToRefreshListView) select.findViewById(R.id.person_listView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> person(found, "王芳") >= 0 && person(found, "李强") < 0, 10000));
        pick(found, "王芳");
        select.findViewById(R.id.btn_ok).performClick();
        shadowOf(create).receiveResult(picking, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertTrue(ProgramHost.runUntil(create::isFinishing, 10000));
        JSONObject group = standIn.server.row("chatgroup", "GroupId", 2801);
        assertEquals("[1,2,3]", group.getJSONArray("UserIds").toJSONString());
        assertEquals("张敏,李强,王芳", group.getString("GroupName"));
        Intent opened = started(create);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        assertEquals("张敏,李强,王芳", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(chat.findViewById(R.id.pullToRefreshListView), "张敏创建了群聊"), 10000));

        main.findViewById(R.id.iv_add_chat).performClick();
        ChatCreateActivity again = next(main, ChatCreateActivity.class);
        again.findViewById(R.id.rl_select_group).performClick();
        ChatSelectGroupActivity groups = next(again, ChatSelectGroupActivity.class);
        ListView list = groups.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(list, "培训部群") && ProgramHost.shows(list, "数控课程群")
                && ProgramHost.shows(list, "张敏,李强,王芳"), 10000));
        int at = 1; // 数控课程群, seeded second
        list.performItemClick(null, at, at);
        ChatActivity chosen = Robolectric.buildActivity(ChatActivity.class, started(groups)).setup().get();
        assertEquals("数控课程群", ((TextView) chosen.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(ProgramHost.runUntil(() -> chosen.findViewById(R.id.tv_noresult).getVisibility() == View.VISIBLE, 10000));
    }

    /** The member tile of the group info grid named so, or null; the last tile adds members. */
    static View tile(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (name == null ? i == grid.getAdapter().getCount() - 1 : ProgramHost.shows(tile, name)) return tile;
        }
        return null;
    }

    /** A message sent in the group reaches its members; the group's info
     *  from its chat: a member removed and added again, then the group dissolved, which its
     *  conversation then says. */
    @Test
    public void groupChatAndItsInfo() throws Exception {
        ListView list = chatTab();
        ChatActivity chat = open(list, record(list, "培训部群")).get();
        View rows = chat.findViewById(R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "大家好，我是生产部王芳。"), 10000));
        ((EditText) chat.findViewById(R.id.chat_input_text_input)).setText("欢迎王芳！");
        chat.findViewById(R.id.tv_send).performClick();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "欢迎王芳！"), 10000));
        assertEquals(1, standIn.server.row("message", "Message", "欢迎王芳！").getIntValue("GroupId"));
        assertTrue(standIn.server.log().stream().anyMatch(line -> line.startsWith("push root/1001/3/chat/g1 ") && line.contains("欢迎王芳！")));

        chat.findViewById(R.id.iv_add).performClick();
        GroupInfoActivity info = next(chat, GroupInfoActivity.class);
        GridView grid = info.findViewById(R.id.gv_users);
        assertTrue(ProgramHost.runUntil(() -> tile(grid, "王芳") != null && ProgramHost.shows(info.findViewById(R.id.tv_group_name), "培训部群"), 10000));
        tile(grid, "王芳").findViewById(R.id.iv_del).performClick();
        ProgramHost.settle();
        assertTrue(ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您确定要删除王芳吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> grid.getAdapter().getCount() == 3 && tile(grid, "王芳") == null, 10000));
        assertEquals("[1,2]", standIn.server.row("chatgroup", "GroupId", 1).getJSONArray("UserIds").toJSONString());

        tile(grid, null).findViewById(R.id.iv_avatar).performClick();
        picked(info, "王芳");
        assertTrue(ProgramHost.runUntil(() -> tile(grid, "王芳") != null, 10000));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[1,2,3]", standIn.server.row("chatgroup", "GroupId", 1).getJSONArray("UserIds").toJSONString());

        info.findViewById(R.id.btn_del).performClick();
        ProgramHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the screen closes 3 s after
        assertTrue(info.isFinishing());
        assertEquals(1, standIn.server.row("chatgroup", "GroupId", 1).getIntValue("Deleted"));
        View pull = list;
        while (!(pull instanceof PullToRefreshScrollView)) pull = (View) pull.getParent();
        ProgramHost.drag(pull, 100, 100, 100, 400); // the list pulled down
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(list, "张敏解散了该群"), 10000));
        list.performItemClick(null, ((ChatListAdapter) list.getAdapter()).getList().indexOf(record(list, "培训部群")), 0);
        assertEquals("该群已解散", ShadowToast.getTextOfLatestToast());
    }

    /** A one-to-one chat's info shows the other user, and a user added there makes a group
     *  of the three. */
    @Test
    public void singleChatInfoMakesAGroup() throws Exception {
        ListView list = chatTab();
        ChatActivity chat = open(list, record(list, "李强")).get();
        chat.findViewById(R.id.iv_add).performClick();
        SingleInfoActivity info = next(chat, SingleInfoActivity.class);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(info.findViewById(R.id.tv_username), "李强"), 10000));
        info.findViewById(R.id.iv_add).performClick();
        picked(info, "王芳");
        assertTrue(ProgramHost.runUntil(info::isFinishing, 10000));
        JSONObject group = standIn.server.row("chatgroup", "GroupId", 2801);
        assertEquals("[1,2,3]", group.getJSONArray("UserIds").toJSONString());
        assertEquals("李强,王芳", group.getString("GroupName"));
        ChatActivity groupChat = next(info, ChatActivity.class);
        assertEquals("李强,王芳", ((TextView) groupChat.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The messages the Q&A chat's list holds. */
    static List<String> answers(AnswerChatActivity chat) {
        ListView rows = ((com.cms.common.widget.pulltorefresh.PullToRefreshListView) chat.findViewById(R.id.lv_answer_message_list)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (rows.getAdapter().getItem(i) instanceof JSONObject) out.add(((JSONObject) rows.getAdapter().getItem(i)).getString("Message"));
        return out;
    }

    /** The native LAME encoder ("mp3lame"), which a JVM can't load, for the silence Robolectric's
     *  microphone records: a silent MP3 frame (MPEG 2.5 layer III, 8 kHz mono at 32 kbit/s, as
     *  RecMicToMp3 asks: 288 bytes) for each 576 samples. */
    @Implements(LameUtils.class)
    public static class SilentLame {
        static int pending;
        /** Open from init to close; a closed encoder fails to encode. */
        static volatile boolean open;
        /** While set, flush waits for it to be counted down, and says so in flushing. */
        static volatile java.util.concurrent.CountDownLatch hold;
        static volatile boolean flushing;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
            pending = 0;
            open = true;
        }

        @Implementation
        protected static int encode(short[] left, short[] right, int samples, byte[] mp3) {
            if (!open) return -1;
            pending += samples;
            int frames = pending / 576;
            pending %= 576;
            return frames(mp3, frames);
        }

        @Implementation
        protected static int flush(byte[] mp3) throws InterruptedException {
            java.util.concurrent.CountDownLatch h = hold;
            if (h != null) {
                flushing = true;
                h.await();
            }
            int frames = pending > 0 ? 1 : 0;
            pending = 0;
            return frames(mp3, frames);
        }

        @Implementation
        protected static void close() {
            open = false;
        }

        static int frames(byte[] mp3, int count) {
            java.util.Arrays.fill(mp3, 0, count * 288, (byte) 0);
            for (int i = 0; i < count; i++) {
                mp3[i * 288] = (byte) 0xFF;
                mp3[i * 288 + 1] = (byte) 0xE3;
                mp3[i * 288 + 2] = (byte) 0x48;
                mp3[i * 288 + 3] = (byte) 0xC0;
            }
            return count * 288;
        }
    }

    /** Silence, 8000 samples a second, handed over as they come. */
    static ShadowAudioRecord.AudioRecordSource microphone() {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        };
    }

    /** A recording started while the one before still flushes the encoder they share records
     *  to its end, both on a new recorder, as each press of the record button makes, and on the
     *  same recorder started again. */
    @Test
    @Config(instrumentedPackages = "com.cms.lame", shadows = SilentLame.class)
    public void aRecordingStartedWhileTheLastOneFlushesRecordsToItsEnd() throws Exception {
        ShadowAudioRecord.setSource(microphone());
        List<Integer> first = new ArrayList<>(), second = new ArrayList<>();
        RecMicToMp3 a = recorder("a.mp3", first), b = recorder("b.mp3", second);
        a.start();
        recordsOn(first);
        stopHeld(a);
        b.start();
        ProgramHost.runUntil(() -> second.contains(11), 1000); // a chance to record before the first closes
        SilentLame.hold.countDown();
        recordsOn(second);
        stopHeld(b);
        b.start();
        SilentLame.hold.countDown();
        recordsOn(second);
        b.stop();
        assertTrue(ProgramHost.runUntil(() -> second.lastIndexOf(1) > second.lastIndexOf(0), 5000));
        List<Integer> runs = new ArrayList<>();
        for (int code : second) if (runs.isEmpty() || runs.get(runs.size() - 1) != code) runs.add(code);
        assertEquals(Arrays.asList(0, 11, 1, 0, 11, 1), runs);
    }

    private RecMicToMp3 recorder(String name, List<Integer> codes) {
        RecMicToMp3 r = new RecMicToMp3(new File(app.getCacheDir(), name).getPath(), 8000);
        r.setHandle(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        return r;
    }

    /** Waits for two buffers more to be recorded, with no failure. */
    private static void recordsOn(List<Integer> codes) throws InterruptedException {
        int from = codes.size();
        boolean recorded = ProgramHost.runUntil(() -> Collections.frequency(codes.subList(from, codes.size()), 11) >= 2, 5000);
        assertTrue(codes.toString(), recorded);
    }

    /** Stops the recorder, whose thread is held in the encoder's flush until SilentLame.hold is
     *  counted down. */
    private static void stopHeld(RecMicToMp3 r) throws InterruptedException {
        SilentLame.flushing = false;
        SilentLame.hold = new java.util.concurrent.CountDownLatch(1);
        r.stop();
        assertTrue(ProgramHost.runUntil(() -> SilentLame.flushing, 5000));
    }

    /** 王芳 (13800000003) asks a leader from the management tab: the people she may ask,
     *  then the chat with its history, text, a voice message recorded from the microphone, a
     *  photo taken and a video picked, each stored and arriving back over the push service. */
    @Test
    @Config(instrumentedPackages = "com.cms.lame", shadows = SilentLame.class)
    public void askingALeader() throws Exception {
        SharedPreferencesUtils.getInstance(app).saveParam("USERNAME", "13800000003");
        main = Screens.main(app, MainActivity.class, 1001, false);
        View mine = Screens.tab(main, 2);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(mine, "王芳"), 10000));
        assertTrue(ProgramHost.runUntil(BaseApplication.getInstance().getMqttManager()::isMqttConnected, 15000));
        mine.findViewById(R.id.ll_answer).performClick();
        AnswerListActivity people = next(main, AnswerListActivity.class);
        ListView list = people.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(list, "培训主管 张敏") && ProgramHost.shows(list, "高级讲师 李强"), 10000));
        list.performItemClick(null, 1, 1);
        AnswerChatActivity chat = next(people, AnswerChatActivity.class);
        View rows = chat.findViewById(R.id.lv_answer_message_list);
        assertTrue(ProgramHost.shows(chat.findViewById(R.id.tbv_answer_title), "高级讲师 李强"));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "李老师，数控车床对刀有什么要点？"), 10000));

        ((EditText) chat.findViewById(R.id.chat_input_text_input)).setText("是先对X轴吗？");
        chat.findViewById(R.id.tv_send).performClick();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "是先对X轴吗？"), 10000));
        assertEquals(2, standIn.server.row("message", "Message", "是先对X轴吗？").getIntValue("ToUser"));

        // Voice: held down on the record button, the microphone (Robolectric's AudioRecord) is
        // encoded to mp3 until it is let go; the file's length is the device's to tell. As a real
        // microphone, it hands over its samples as they come, 8000 a second, rather than at once:
        // else the recorder fills the file and the main looper's queue as fast as the machine runs.
        ShadowAudioRecord.setSource(microphone());
        chat.findViewById(R.id.chat_input_btn_show_record_audio_panel).performClick();
        View hold = chat.findViewById(R.id.chat_input_btn_record_audio);
        assertTrue(ProgramHost.runUntil(() -> hold.getVisibility() == View.VISIBLE, 5000));
        File audio = new File(chat.getCacheDir(), "chat_input/audio");
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(ProgramHost.runUntil(() -> audio.list() != null && audio.list().length == 1 && audio.listFiles()[0].length() > 0, 10000));
        File mp3 = audio.listFiles()[0];
        ShadowMediaMetadataRetriever.addMetadata(mp3.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "4s"), 10000));
        assertTrue(standIn.server.row("message", "Message", fileMessage("Audio", 4, mp3.getName())) != null);

        chat.findViewById(R.id.chat_input_btn_show_more_panel).performClick();
        chat.findViewById(R.id.chat_input_select_picture).performClick();
        menu("使用相机拍照");
        Intent camera = started(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(ProgramHost.runUntil(() -> answers(chat).stream().anyMatch(m -> m.startsWith("@@.@@Image||") && m.endsWith(".jpg")), 10000));

        chat.findViewById(R.id.chat_input_btn_show_more_panel).performClick();
        chat.findViewById(R.id.chat_input_select_video).performClick();
        menu("从相册选择");
        Intent pick = started(chat);
        File video = file("车床对刀.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue(ProgramHost.runUntil(() -> answers(chat).contains(fileMessage("Video", 0, "车床对刀.mp4")), 10000));
        assertEquals(3, standIn.server.row("message", "Message", fileMessage("Video", 0, "车床对刀.mp4")).getIntValue("FromUser"));
    }
}
