package com.cms.peixun.tasks;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.bean.ClassDepartShow;
import com.cms.peixun.bean.DepartEntity;
import com.cms.peixun.bean.ElectricityBaseUserInfoModel;
import com.cms.peixun.bean.article.ArticlesEntity;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.depart.GraduallyDepartEntity;
import com.cms.peixun.bean.exchange.ExchangeSearchItem;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.plan.ElectricityPlanLearningEntity;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.addressbook.contacts.SortModel;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the two main screens and their tab pages load when they open, against the server
 * stand-in: each request as the page makes it through NetManager (with the stored account of the
 * teacher 13800000002), parsed as the page parses it into the app's beans.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRoutesTest {
    Server server;
    Application app;
    SharedPreferencesUtils prefs;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPreferencesUtils.getInstance(app);
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(server.port()));
        prefs.saveParam("USERNAME", "13800000002");
        prefs.saveParam("PASSWORD", "123456");
    }

    @After
    public void stop() {
        server.stop();
    }

    static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) p.put(pairs[i], pairs[i + 1]);
        return p;
    }

    private AccountRoutesTest.Answer get(String path, HashMap<String, String> p) throws Exception {
        AccountRoutesTest.Answer answer = new AccountRoutesTest.Answer();
        new NetManager(app).get("", path, p, answer);
        answer.await();
        return answer;
    }

    private JSONObject getJson(String path, String... pairs) throws Exception {
        return JSON.parseObject(get(path, params(pairs)).body);
    }

    private JSONObject post(String path, String... pairs) throws Exception {
        AccountRoutesTest.Answer answer = new AccountRoutesTest.Answer();
        new NetManager(app).post("", path, params(pairs), answer);
        return answer.await();
    }

    /** com.cms.peixun.activity.MainActivity and its tabs, in the user's main organisation. */
    @Test
    public void enterpriseMainScreen() throws Exception {
        JSONObject json = getJson("/api/electricity/user/get", "userId", "2");
        ElectricityBaseUserInfoModel me = JSON.parseObject(json.getJSONObject("data").toJSONString(), ElectricityBaseUserInfoModel.class);
        assertTrue(me.IsTeacher);
        assertEquals(1, me.ExpertType);
        // FragmentHome (teacher): the state of the teacher application
        json = post("/ElectricityWeb/GetTeacherApplyJson");
        assertEquals(1, (int) json.getInteger("TeacherTipState"));
        // FragmentHomePeixunlist: categories, the course page and the live banner
        assertEquals(3, getJson("/api/ke/course/indextypelist", "rootid", "1001").getJSONArray("data").size());
        json = getJson("/api/ke/course/list", "size", "10", "page", "1", "keyword", "", "isRecommend", "", "courseType", "0",
                "teacherUserId", "0", "isBuy", "", "isLiveing", "", "isForenotice", "", "isDemand", "", "isDel", "false",
                "mainTypeId", "0", "auxiliaryTypeId", "0");
        assertEquals(3, (int) json.getInteger("count"));
        List<CouresListModel> courses = JSON.parseArray(json.getJSONArray("data").toJSONString(), CouresListModel.class);
        assertEquals("车间安全生产直播课堂", courses.get(0).CourseName);
        assertEquals("李强", courses.get(0).TeacherRealName);
        json = getJson("/api/ke/course/list", "size", "3", "page", "1", "keyword", "", "isRecommend", "", "courseType", "0",
                "teacherUserId", "0", "isBuy", "", "isLiveing", "true", "isForenotice", "", "isDemand", "", "isDel", "false",
                "mainTypeId", "0", "auxiliaryTypeId", "0");
        List<CouresListModel> living = JSON.parseArray(json.getJSONArray("data").toJSONString(), CouresListModel.class);
        assertEquals(1, living.size());
        assertTrue(living.get(0).IsLiveing);
        // FragmentHomeShizilist: teachers joined with their users
        json = getJson("/api/sales/teacher/list/all", "size", "10", "page", "1", "keyword", "", "type", "0", "orderByType", "0");
        assertEquals(1, (int) json.getInteger("count"));
        assertEquals("精益生产专家", JSON.parseArray(json.getJSONArray("data").toJSONString(), KeTeacherModel.class).get(0).ExpertName);
        assertEquals("李强", JSON.parseArray(json.getJSONArray("data2").toJSONString(), UserBaseEntity.class).get(0).RealName);
        // FragmentAddressBook: friend requests; colleagues: the top department, then its level
        assertEquals(1, (int) getJson("/api/electricity/user/count").getJSONObject("data").getInteger("FridesApplyCount"));
        json = post("/home/GetGraduallyTreeJson", "userRowId", "0", "departRowId", "0", "departId", "0", "count", "100");
        GraduallyDepartEntity top = JSON.parseArray(json.getJSONObject("Data").getJSONArray("Departs").toJSONString(), GraduallyDepartEntity.class).get(0);
        assertEquals(1001, top.DepartId);
        assertEquals(3, top.CompanyUsersCount);
        json = post("/home/GetGraduallyTreeJson", "userRowId", "0", "departRowId", "" + top.RowId, "departId", "1001", "count", "100");
        List<GraduallyDepartEntity> level = JSON.parseArray(json.getJSONObject("Data").getJSONArray("Departs").toJSONString(), GraduallyDepartEntity.class);
        assertEquals("培训部", level.get(0).DepartName);
        assertEquals(2, level.get(0).CompanyUsersCount);
        json = post("/home/GetGraduallyTreeJson", "userRowId", "0", "departRowId", "0", "departId", "10011", "count", "100");
        List<GraduallyUsersEntity> users = JSON.parseArray(json.getJSONObject("Data").getJSONArray("Users").toJSONString(), GraduallyUsersEntity.class);
        assertEquals("张敏", users.get(0).RealName);
        assertEquals(2, users.size());
        // FragmentAddressbookKnow: friends
        json = getJson("/api/electricity/frides/my/list", "keyword", "", "page", "1", "size", "20", "address", "", "isFriend", "", "isDoctor", "");
        assertEquals(2, (int) json.getInteger("count"));
        assertEquals("张敏", JSON.parseArray(json.getJSONArray("data").toJSONString(), SortModel.class).get(0).RealName);
        // FragmentMine: no micro-courses in this organisation
        assertFalse(post("/api/sales/details/power/show").getBoolean("isshowweike"));
        // FragmentSkill: skill-up classes, the last learning, no face checks
        json = post("/electricity/plan/skillup/depart/list", "deptRootId", "1001", "isEnterprise", "true", "keyword", "", "page", "1", "pagesize", "10");
        ClassDepartShow skillClass = JSON.parseArray(json.getJSONArray("PageData").toJSONString(), ClassDepartShow.class).get(0);
        assertEquals(1, (int) json.getInteger("recoedCount"));
        assertEquals(3, skillClass.TotalUser);
        assertEquals("张敏", skillClass.LeaderUserName);
        json = getJson("/api/electricity/plan/learning/info");
        ElectricityPlanLearningEntity learning = JSON.parseObject(json.getJSONObject("data").toJSONString(), ElectricityPlanLearningEntity.class);
        assertEquals("班组长管理提升（音频）", learning.CourseName);
        assertEquals(25.0, learning.LearnRate, 0.01);
        assertEquals(4, (int) json.getJSONObject("data3").getInteger("type"));
        assertEquals(0, (int) getJson("/api/electricity/plan/auth/isneed").getInteger("code"));
        // FragmentChatList: conversations, latest first, with unread counts
        json = getJson("/Message/GetMessageRecords");
        List<MessageRecordEntity> records = JSON.parseArray(json.getJSONArray("Data").toJSONString(), MessageRecordEntity.class);
        assertEquals(2, records.size());
        assertEquals("培训部群", records.get(0).Name);
        assertEquals(1, records.get(0).UnReadCount);
        assertEquals(1, records.get(1).SendId);
        assertEquals(0, records.get(1).UnReadCount);
    }

    /** com.cms.peixun.activity.organization.MainActivity and its tabs, entered as the chooser
     *  enters an organisation (CompanyListActivity.gotocompany). */
    @Test
    public void organisationMainScreen() throws Exception {
        JSONObject json = getJson("/api/weixin/gotocompany", "rootid", "1002");
        prefs.saveParam("rootid", 1002);
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
        ACache.get(app).clear();
        new NetManager(app).saveCookie(json.getString("cookie"));
        json = getJson("/api/electricity/user/get", "userId", "2");
        assertEquals("江南医疗集团", json.getJSONObject("data").getString("organizaname"));
        // HomeFragment: teachers, the skill-up action's figures, the internal class, courses
        assertEquals(1, (int) getJson("/api/sales/teacher/list/all", "size", "4", "page", "1", "keyword", "", "type", "0").getInteger("count"));
        assertEquals(1, (int) getJson("/api/electricity/getskillupstatus").getInteger("data"));
        json = getJson("/api/ke/departanduser/num/all");
        assertEquals(1, (int) json.getInteger("data"));
        assertEquals(2, (int) json.getInteger("data2"));
        json = post("/electricity/plan/internal/depart/list", "page", "1", "pagesize", "1", "isEnterprise", "true");
        DepartEntity internal = JSON.parseArray(json.getJSONArray("PageData").toJSONString(), DepartEntity.class).get(0);
        assertEquals("新护士内训一班", internal.DepartName);
        assertEquals(1, internal.studentNum);
        assertTrue(post("/api/sales/details/power/show").getBoolean("isshowweike"));
        assertEquals(129, (int) getJson("/api/ke/course/indextypelist", "parentId", "129").getJSONArray("data").getJSONObject(0).getInteger("parentid"));
        json = getJson("/api/ke/course/list", "size", "4", "page", "1", "keyword", "", "mainTypeId", "0", "auxiliaryTypeId", "0",
                "courseType", "0", "isRecommend", "", "isLiveing", "", "isForenotice", "", "isDemand", "", "isDel", "false",
                "isBuy", "", "isSelfRunType", "0", "hasFinish", "0");
        assertEquals("静脉输液护理规范", JSON.parseArray(json.getJSONArray("data").toJSONString(), CouresListModel.class).get(0).CourseName);
        String[] cataAndDur = json.getJSONObject("data2").getJSONObject("CataAndDur").get("4").toString().replace("[", "").replace("]", "").split(",");
        assertEquals("35", cataAndDur[1].trim());
        // WorkcircleFragment: the first visit reads every article as new, the next one none
        String[] articleParams = {"page", "1", "pagesize", "10", "id", "", "isMe", "0", "keyword", "", "updateRead", "true", "withPraiseList", "true"};
        json = post("/Article/GetArticleListJson", articleParams);
        assertEquals(1, (int) json.getInteger("needInit"));
        assertEquals(2, (int) json.getInteger("Result"));
        ArticlesEntity article = JSON.parseArray(json.getJSONArray("PageData").toJSONString(), ArticlesEntity.class).get(0);
        assertTrue(article.IsPraise && article.IsNew);
        assertEquals(2, article.PraiseUserList.size());
        assertEquals(1, article.CommentCount);
        json = post("/Article/GetArticleListJson", articleParams);
        assertEquals(0, (int) json.getInteger("needInit"));
        assertFalse(JSON.parseArray(json.getJSONArray("PageData").toJSONString(), ArticlesEntity.class).get(0).IsNew);
        // MineFragment (teacher): consults to me, my courses, my school's exchange, my exchanges
        json = getJson("/api/Consult/GetConsultListJson", "pageSize", "2", "page", "1", "status", "0", "fast", "2");
        List<ConsultInfoEntity> consults = JSON.parseArray(json.getJSONArray("PageData").toJSONString(), ConsultInfoEntity.class);
        assertEquals(2, consults.size());
        assertEquals("陈洁", consults.get(0).RealName);
        assertEquals("李强", consults.get(0).ToRealName);
        json = getJson("/api/Consult/GetConsultListJson", "pageSize", "2", "page", "1", "status", "1", "fast", "2");
        assertEquals(1, (int) json.getInteger("recoedCount"));
        json = getJson("/api/ke/course/list?size=2&page=1&status=0&teacherUserId=2&courseType=0&auxiliaryTypeId=0&property=1,4");
        assertEquals(1, (int) json.getInteger("count"));
        assertEquals("1", get("/shimen/GetExchangeId", params("teacherId", "2")).body);
        json = post("/Exchange/MyListJson", "page", "1", "pagesize", "2");
        List<ExchangeSearchItem> exchanges = JSON.parseArray(json.getJSONArray("PageData").toJSONString(), ExchangeSearchItem.class);
        assertEquals(2, exchanges.size());
        assertEquals("陈洁", exchanges.get(0).CreateUserName);
    }
}
