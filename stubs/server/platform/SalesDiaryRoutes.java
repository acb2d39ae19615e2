/*
 * Stand-in for the platform's HTTP server: the api/sales controller's sales records, as the
 * project owner (teacher), the recommender (manager) and the owner's assistant see them. Table
 * "sale" holds one row per order of a project sold: OrderId, RootId, DataType (1 meeting, 2 live,
 * 3 consult, 4 on demand, 7 public class, 8 platform meeting), DataId, Title, BuyUserId,
 * TeacherUserId (the owner), SalesUserId (the recommender who sold it, 0 none), AssistantUserId,
 * SaleMoney (fen), Percents (the recommender's commission), AssistantPercents, IsBalance, IsValid,
 * CreateTime, BalanceTime. Nothing is sold in the seed: tests put the sales they need.
 */
package platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class SalesDiaryRoutes {
    static void register(Server s) {
        s.route("/api/sales/teacher/details/list", r -> details(r, "TeacherUserId"));
        s.route("/api/sales/manager/details/list", r -> details(r, "SalesUserId"));
        s.route("/api/sales/teacher/project/list", r -> grouped(r, "TeacherUserId", SalesDiaryRoutes::project));
        s.route("/api/sales/manager/project/list", r -> grouped(r, "SalesUserId", SalesDiaryRoutes::project));
        s.route("/api/sales/teacher/buyuser/list", r -> grouped(r, "TeacherUserId", sale -> person(r, sale, "BuyUserId")));
        s.route("/api/sales/manager/buyuser/list", r -> grouped(r, "SalesUserId", sale -> person(r, sale, "BuyUserId")));
        s.route("/api/sales/teacher/manager/list", r -> grouped(r, "TeacherUserId", sale -> person(r, sale, "SalesUserId")));
        s.route("/api/sales/manager/teacher/list", r -> grouped(r, "SalesUserId", sale -> person(r, sale, "TeacherUserId")));
        s.route("/api/sales/assistant/teacher/list", r -> grouped(r, "AssistantUserId", sale -> person(r, sale, "TeacherUserId")));
    }

    static int commission(JSONObject sale) {
        return sale.getIntValue("SalesUserId") == 0 ? 0 : sale.getIntValue("SaleMoney") * sale.getIntValue("Percents") / 100;
    }

    static int assistantMoney(JSONObject sale) {
        return sale.getIntValue("SaleMoney") * sale.getIntValue("AssistantPercents") / 100;
    }

    /** What a sale brings the one it is listed for: the owner's net income or the commission. */
    static int mine(JSONObject sale, String as) {
        if (as.equals("SalesUserId")) return commission(sale);
        if (as.equals("AssistantUserId")) return assistantMoney(sale);
        return sale.getIntValue("SaleMoney") - commission(sale) - assistantMoney(sale);
    }

    /** The session's sales in its organisation as the owner/recommender/assistant (as), newest
     *  first, narrowed by the search form: dates, project type, settled state, valid or not,
     *  project, buyer, recommender, owner. */
    static List<JSONObject> sales(Req r, String as) {
        JSONObject s = r.need();
        String from = r.str("starttime"), to = r.str("endtime");
        boolean valid = r.num("isvalid", 1) != 0;
        List<JSONObject> found = r.store.where("sale", x -> x.getIntValue("RootId") == s.getIntValue("RootId")
                && x.getIntValue(as) == s.getIntValue("UserId")
                && (from.isEmpty() || x.getString("CreateTime").compareTo(from) >= 0)
                && (to.isEmpty() || x.getString("CreateTime").substring(0, 10).compareTo(to.substring(0, Math.min(10, to.length()))) <= 0)
                && r.fits("datatype", x.getIntValue("DataType"))
                && (!r.str("isbalance").equals("0") || !x.getBooleanValue("IsBalance"))
                && (!r.str("isbalance").equals("1") || x.getBooleanValue("IsBalance"))
                && x.getBooleanValue("IsValid") == valid
                && r.fits("dataid", x.getIntValue("DataId"))
                && r.fits("buyUserId", x.getIntValue("BuyUserId"))
                && r.fits("salesUserId", x.getIntValue("SalesUserId"))
                && r.fits("teacherUserId", x.getIntValue("TeacherUserId"))
                && x.getString("Title").contains(r.str("keyword")));
        found.sort(Comparator.comparing((JSONObject x) -> x.getString("CreateTime")).reversed());
        return found;
    }

    /** The totals of some sales (SalesDiaryGatherModel), the settled part of what they bring. */
    static JSONObject gather(List<JSONObject> sales, String as) {
        JSONObject g = new JSONObject(true);
        int sale = 0, percent = 0, assistant = 0, teacher = 0, balanced = 0, open = 0;
        String begin = "", end = "";
        for (JSONObject x : sales) {
            sale += x.getIntValue("SaleMoney");
            percent += commission(x);
            assistant += assistantMoney(x);
            teacher += mine(x, "TeacherUserId");
            if (x.getBooleanValue("IsBalance")) balanced += mine(x, as);
            else open += mine(x, as);
            String t = x.getString("CreateTime");
            if (begin.isEmpty() || t.compareTo(begin) < 0) begin = t;
            if (t.compareTo(end) > 0) end = t;
        }
        g.put("salenums", sales.size());
        g.put("salemoney", sale);
        g.put("percentmoney", percent);
        g.put("assistantmoney", assistant);
        g.put("teachermoney", teacher);
        g.put("balancemoney", balanced);
        g.put("notbalancemoney", open);
        g.put("technicalservicemoney", 0);
        g.put("begintime", begin);
        g.put("endtime", end);
        return g;
    }

    static JSONArray people(Req r, Set<Object> ids) {
        JSONArray users = new JSONArray();
        for (Object id : ids) users.add(ElectricityRoutes.person(r.store, id));
        return users;
    }

    /** {code, count, data[SalesDiaryModel], data2 totals, data3[SalesDetailsModel]: the
     *  recommender's part of each order (type 26, direct sale), data4 the people named}. */
    static Object details(Req r, String as) {
        List<JSONObject> found = sales(r, as);
        JSONArray data = new JSONArray(), parts = new JSONArray();
        Set<Object> ids = new LinkedHashSet<>();
        int row = (r.num("page", 1) - 1) * r.num("size", 10);
        for (Object o : Server.page(found, r.num("page", 1), r.num("size", 10))) {
            JSONObject x = ((JSONObject) o).clone();
            x.put("RowId", ++row);
            x.put("Money", mine(x, as));
            x.put("assistantmoney", assistantMoney(x));
            data.add(x);
            ids.add(x.get("BuyUserId"));
            ids.add(x.get("TeacherUserId"));
            if (x.getIntValue("SalesUserId") == 0) continue;
            ids.add(x.get("SalesUserId"));
            JSONObject part = new JSONObject(true);
            part.put("userid", x.get("SalesUserId"));
            part.put("orderid", x.get("OrderId"));
            part.put("ordertypeid", 26);
            part.put("ordertypename", "直销佣金");
            part.put("money", commission(x));
            part.put("percents", x.get("Percents"));
            part.put("createtime", x.get("CreateTime"));
            parts.add(part);
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", found.size());
        answer.put("data", data);
        answer.put("data2", gather(found, as));
        answer.put("data3", parts);
        answer.put("data4", people(r, ids));
        return answer;
    }

    /** A group of sales by the person in one of its fields (buyer, recommender, owner). */
    static JSONObject person(Req r, JSONObject sale, String field) {
        if (sale.getIntValue(field) == 0) return null; // none (a direct sale's recommender): no group
        JSONObject p = ElectricityRoutes.person(r.store, sale.get(field));
        JSONObject key = new JSONObject(true);
        key.put("userid", p.get("UserId"));
        key.put("realname", p.get("RealName"));
        key.put("avatar", p.get("Avatar"));
        key.put("sex", p.get("Sex"));
        return key;
    }

    static JSONObject project(JSONObject sale) {
        JSONObject key = new JSONObject(true);
        key.put("datatype", sale.get("DataType"));
        key.put("dataid", sale.get("DataId"));
        key.put("title", sale.get("Title"));
        key.put("teacheruserid", sale.get("TeacherUserId"));
        return key;
    }

    /** {code, count, data[groups with their totals], data2 totals, data3 people}: the sales
     *  grouped by what by() picks out of each; a sales-money range narrows the groups. */
    static Object grouped(Req r, String as, Function<JSONObject, JSONObject> by) {
        List<JSONObject> found = sales(r, as);
        found.removeIf(x -> by.apply(x) == null); // sales in no group count in no total either
        Map<JSONObject, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject x : found) groups.computeIfAbsent(by.apply(x), k -> new ArrayList<>()).add(x);
        List<JSONObject> rows = new ArrayList<>();
        Set<Object> ids = new LinkedHashSet<>();
        for (Map.Entry<JSONObject, List<JSONObject>> e : groups.entrySet()) {
            JSONObject g = gather(e.getValue(), as);
            int money = g.getIntValue("salemoney");
            if (r.num("endsalesmoney", 0) > 0 && (money < r.num("beginsalesmoney", 0) || money > r.num("endsalesmoney", 0))) continue;
            g.putAll(e.getKey());
            g.put("rowid", rows.size() + 1);
            g.put("updatetime", g.get("endtime"));
            rows.add(g);
            for (JSONObject x : e.getValue()) ids.add(x.get("TeacherUserId"));
            if (g.containsKey("userid")) ids.add(g.get("userid"));
        }
        JSONObject answer = Server.c(1, "");
        answer.put("count", rows.size());
        answer.put("data", Server.page(rows, r.num("page", 1), r.num("size", 10)));
        answer.put("data2", gather(found, as));
        answer.put("data3", people(r, ids));
        return answer;
    }
}
