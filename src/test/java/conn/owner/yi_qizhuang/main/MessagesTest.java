/*
 * Robolectric tests for the message summary (MainMessageActivity) and the message list
 * (MessageActivity). Each test signs in a fresh person and seeds messages through message(),
 * choosing the message type, meTaskType and creation time. The summary shows, for each kind, the
 * newest message's text and date plus an unread count that hides at zero, and it reloads on
 * resume. The list loads ten rows per page, pulling up for more until the server has none. Its
 * rows set their titles, texts and hidden parts by task and message type, and a click opens
 * MessageDetailActivity.
 */
package conn.owner.yi_qizhuang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.MainMessageActivity;
import conn.owner.yi_qizhuang.activity.MessageActivity;
import conn.owner.yi_qizhuang.activity.MessageDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** The messages summary and the message list. */
public class MessagesTest extends MainTestBase {

    /**
     * Opens a list for one message type and returns the inner ListView, whose context is that list
     * activity.
     */
    private ListView openList(String msgType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("msgType", msgType);
        return ((PullToRefreshListView) launch(MessageActivity.class, intent).get().findViewById(R.id.msglistview)).getRefreshableView();
    }

    private static Intent clickRow(ListView rows, int row) {
        // Rows become children only after layout, so the list is laid out before a row is clicked.
        layOut(rows);
        rows.getChildAt(row).performClick();
        Intent intent = shadowOf((Activity) rows.getContext()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void summaryShowsNewestOfEachKindAndOpensItsList() throws Exception {
        String personId = signIn();
        // Two unread task messages, one chat and one already-read like; the newest task message
        // (meTaskType "1") sets the task text, and the read like adds no count.
        message(personId, "1", "3", "2024-03-04 10:00:00");
        message(personId, "1", "1", "2024-03-05 08:30:00");
        message(personId, "2", "1", "2024-03-01 09:00:00");
        message(personId, "3", "1", "2024-02-01 09:00:00").read = true;
        ActivityController<MainMessageActivity> controller = launch(MainMessageActivity.class);
        MainMessageActivity summary = controller.get();
        // The loading dialog closing marks the end of the summary load.
        waitFor("the summary", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("李工完成了静安雅苑的水电验收任务。", text(summary, R.id.task_detail));
        // Only the date part of the newest creation time is shown.
        assertEquals("2024-03-05", text(summary, R.id.task_timer_tv));
        assertEquals("2", text(summary, R.id.msgNum_task));
        assertEquals("李工对静安雅苑的水电验收评论的：请确认", text(summary, R.id.chat_detail));
        assertEquals("1", text(summary, R.id.msgNum_chat));
        assertEquals("李工对静安雅苑的水电验收点了赞", text(summary, R.id.good_detail));
        // Zero unread hides the count: the like row has only a read message, and the last row has
        // no messages at all.
        assertEquals(View.GONE, shown(summary, R.id.msgNum_good));
        assertEquals(View.GONE, shown(summary, R.id.msgNum_a));

        summary.findViewById(R.id.chat_linear).performClick();
        Intent list = shadowOf(summary).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("2", list.getStringExtra("msgType"));

        // A new unread like followed by a resume makes the summary reload, so its count appears as
        // 1.
        message(personId, "3", "1", "2024-03-06 09:00:00");
        controller.pause().resume();
        waitFor("the reload", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, shown(summary, R.id.msgNum_good));
        assertEquals("1", text(summary, R.id.msgNum_good));
    }

    @Test
    public void summaryTextFollowsTaskTypeAndAMissingKindOpensNoData() throws Exception {
        String personId = signIn();
        // A summary that fails to load ends its loading dialog, and a row still opens a list.
        store.unavailable.add("getCenterMessage.do");
        ActivityController<MainMessageActivity> controller = launch(MainMessageActivity.class);
        MainMessageActivity summary = controller.get();
        try {
            waitFor("the failed summary", () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            store.unavailable.remove("getCenterMessage.do");
        }
        summary.findViewById(R.id.task_linear).performClick();
        // With no summary loaded, the task row still opens a list, but without a msgType extra.
        assertNull(shadowOf(summary).getNextStartedActivity().getStringExtra("msgType"));
        // Each case pairs a meTaskType with its task text; creation days rise with i, so each new
        // message is the newest and replaces the text.
        String[][] cases = {{"2", "静安雅苑水电验收要开始了。"}, {"3", "李工更新了静安雅苑水电验收任务。"}, {"4", "静安雅苑水电验收分配给你了。"}};
        for (int i = 0; i < cases.length; i++) {
            message(personId, "1", cases[i][0], "2024-03-0" + (i + 1) + " 08:00:00");
            controller.pause().resume();
            String expected = cases[i][1];
            waitFor("task text " + expected, () -> expected.equals(text(summary, R.id.task_detail)));
        }
        assertEquals(View.GONE, shown(summary, R.id.msgNum_a));
        summary.findViewById(R.id.a_linear).performClick();
        // The last row has no messages, so its list opens without a type and shows the no-data
        // view.
        Activity empty = launchNext(summary).get();
        assertNull(empty.getIntent().getStringExtra("msgType"));
        assertEquals(View.VISIBLE, shown(empty, R.id.no_data));
    }

    @Test
    public void listPagesByDateUntilOverAndOpensADetail() throws Exception {
        String personId = signIn();
        // Fifteen chat messages, five per day across three days at hours 10 to 14.
        for (int day = 1; day <= 3; day++) {
            for (int k = 0; k < 5; k++) {
                message(personId, "2", "1", "2024-04-0" + day + " 1" + k + ":00:00");
            }
        }
        ListView rows = openList("2");
        Activity list = (Activity) rows.getContext();
        assertEquals("评论", text(list, R.id.title_msg));
        // The first page holds ten rows, so the second pull adds the last five without a toast.
        waitFor("the first page", () -> rows.getCount() == 10);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.msglistview);
        pullUp(pull);
        assertEquals(15, rows.getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A pull after the last page leaves fifteen rows and shows the no-data toast.
        pullUp(pull);
        assertEquals(15, rows.getCount());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

        Intent detail = clickRow(rows, 0);
        assertEquals("501", detail.getStringExtra("taskId"));
        // The message helper stores taskType "2", which the row passes on to the detail.
        assertEquals("2", detail.getStringExtra("taskType"));
    }

    @Test
    public void rowsTitleAndHideByTaskAndMessageType() throws Exception {
        String personId = signIn();
        // Four type "4" messages: a finished task with one photo, a start, an assignment with an
        // empty roleName, and meTaskType "3" with no task id.
        message(personId, "4", "1", "2024-06-02 12:00:00").photos.add("9001");
        message(personId, "4", "2", "2024-06-02 11:00:00");
        message(personId, "4", "4", "2024-06-01 10:00:00").roleName = "";
        Store.Message noTask = message(personId, "4", "3", "2024-05-31 10:00:00");
        noTask.taskId = "";
        ListView rows = openList("4");
        waitFor("the list", () -> rows.getCount() == 4);
        layOut(rows);
        // Rows come newest first, so the first three rows are the finished, start and assignment
        // messages.
        View done = rows.getChildAt(0), start = rows.getChildAt(1), assigned = rows.getChildAt(2);
        assertEquals("静安雅苑  水电验收  完成啦！  (@你)", text(done, R.id.tv_tasklist_title));
        assertEquals("完成了水电验收。", text(done, R.id.worker_over));
        assertEquals("1", text(done, R.id.img_nums));
        assertEquals(View.VISIBLE, done.findViewById(R.id.imgs).getVisibility());
        assertEquals("2024-06-02", text(done, R.id.message_time_tag));
        // The start row has the same date as the row above it, so its date tag is hidden.
        assertEquals(View.GONE, start.findViewById(R.id.message_time_tag).getVisibility());
        assertEquals("静安雅苑  水电验收  要开始啦！  (@你)", text(start, R.id.tv_tasklist_title));
        assertEquals("一起装", text(start, R.id.nick_title));
        assertEquals(View.GONE, start.findViewById(R.id.gone_linear1).getVisibility());
        assertEquals("静安雅苑将于2024-06-02开始，请安排好您的时间。", text(start, R.id.detail_msg));
        assertEquals("分配了水电验收给你。", text(assigned, R.id.worker_over));
        // An empty roleName hides the assignment row's nick name, while the finished row keeps its
        // own.
        assertEquals(View.GONE, assigned.findViewById(R.id.nick_name).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.nick_name).getVisibility());
        // The start row's view, recycled for the finished task, shows that task's content again.
        assertEquals(View.GONE, start.findViewById(R.id.workerp).getVisibility());
        rows.getAdapter().getView(rows.getHeaderViewsCount(), start, rows);
        assertEquals(View.VISIBLE, start.findViewById(R.id.workerp).getVisibility());

        // The last row has an empty task id, so it opens the project with taskType "0", the
        // project page in MessageDetailActivity.
        Intent detail = clickRow(rows, 3);
        assertEquals("101", detail.getStringExtra("projectId"));
        assertEquals("0", detail.getStringExtra("taskType"));
    }
}
