package com.cms.common.widget.pulltorefresh;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.CardNew.adapter.CardPoolAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list screen's refresh, driven by finger drags. The card pool list is wired as
 * CardPoolActivity wires it (its CardPoolAdapter, Mode.BOTH, an OnRefreshListener2 that loads a
 * page, onRefreshComplete when the load is done); that screen itself is not in the build yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PullToRefreshListViewTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <V extends PullToRefreshListView> V show(V view, int rows) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            items.add("row " + i);
        }
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        idle();
        return view;
    }

    /** A card of another user, as the card pool request returns it. */
    private static JSONObject card(int userId, String name) {
        JSONObject praise = new JSONObject();
        praise.put("Avatar", "a/" + userId);
        praise.put("Sex", 0);
        JSONObject card = new JSONObject();
        card.put("UserId", userId);
        card.put("RealName", name);
        card.put("Format", 1);
        card.put("Background", 1);
        card.put("Sex", 1);
        card.put("CardAvatar", "u/" + userId);
        card.put("Title", "讲师");
        card.put("UnitName", "培训中心");
        card.put("Email", "");
        card.put("MobilePhone", "");
        card.put("ProvinceName", "");
        card.put("CityName", "");
        card.put("IsKnown", false);
        card.put("PraiseList", new com.alibaba.fastjson.JSONArray(Arrays.<Object>asList(praise)));
        return card;
    }

    private PullToRefreshListView cardPool(CardPoolAdapter adapter) {
        PullToRefreshListView list = new PullToRefreshListView(activity);
        adapter.add(card(7, "张三"));
        list.setAdapter(adapter);
        list.setMode(PullToRefreshBase.Mode.BOTH);
        activity.setContentView(list);
        idle();
        return list;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger drag from fromY to toY in small steps, then lifted. */
    private void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = 100;
        dispatch(view, down, MotionEvent.ACTION_DOWN, x, fromY);
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            dispatch(view, down, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / steps);
        }
        dispatch(view, down, MotionEvent.ACTION_UP, x, toY);
        idle();
    }

    private static void dispatch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String label(View view) {
        return ((TextView) view.findViewById(R.id.pull_to_refresh_text)).getText().toString();
    }

    @Test
    public void pullDownAndUpReachTheListenerAndCompleteEndsTheRefresh() {
        final PullToRefreshListView list = cardPool(new CardPoolAdapter(activity));
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });

        drag(list, 100, 400);
        assertEquals(Arrays.asList("down"), calls);
        assertTrue(list.isRefreshing());
        assertEquals("正在刷新...", label(list.getRefreshableView().getChildAt(0)));

        // A second pull while the load runs starts nothing.
        drag(list, 100, 400);
        assertEquals(Arrays.asList("down"), calls);

        list.onRefreshComplete();
        idle();
        assertFalse(list.isRefreshing());
        assertEquals(0, list.getScrollY());

        drag(list, 400, 100);
        assertEquals(Arrays.asList("down", "up"), calls);
        assertTrue(list.isRefreshing());
        assertTrue("the footer is in view", list.getScrollY() > 0);

        list.onRefreshComplete();
        idle();
        assertFalse(list.isRefreshing());
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void aShortPullOrAModeWithoutThatEdgeStartsNoRefresh() {
        PullToRefreshListView list = show(new PullToRefreshListView(activity), 3);
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("refresh");
            }
        });

        drag(list, 100, 150);
        drag(list, 400, 100);
        assertTrue(calls.isEmpty());
        assertFalse(list.isRefreshing());
        assertEquals(0, list.getScrollY());
    }

    @Test
    public void aTappedCardIsTheAdapterItemOnePositionBack() {
        final CardPoolAdapter adapter = new CardPoolAdapter(activity);
        PullToRefreshListView list = cardPool(adapter);
        final List<String> opened = new ArrayList<>();
        // As CardPoolActivity: "position 0 is the pull-to-refresh header".
        list.setOnItemClickListener((parent, view, position, id) ->
                opened.add(adapter.getItem(position - 1).getString("RealName")));

        ListView inner = list.getRefreshableView();
        View firstCard = inner.getChildAt(1);
        inner.performItemClick(firstCard, 1, 0);
        assertEquals(Arrays.asList("张三"), opened);
    }

    @Test
    public void aScreenOfTheBasePackageHearsThePullWithItsOwnType() {
        com.cms.base.widget.pulltorefresh.PullToRefreshListView list =
                show(new com.cms.base.widget.pulltorefresh.PullToRefreshListView(activity), 3);
        list.setMode(com.cms.base.widget.pulltorefresh.PullToRefreshBase.Mode.BOTH);
        final List<Object> views = new ArrayList<>();
        list.setOnRefreshListener(new com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(com.cms.base.widget.pulltorefresh.PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
                views.add(refreshView);
            }

            @Override
            public void onPullUpToRefresh(com.cms.base.widget.pulltorefresh.PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
                views.add(refreshView);
                refreshView.onRefreshComplete();
            }
        });

        drag(list, 400, 100);
        assertEquals(Arrays.asList("up"), calls);
        assertEquals(Arrays.asList((Object) list), views);
        assertFalse(list.isRefreshing());
    }
}
