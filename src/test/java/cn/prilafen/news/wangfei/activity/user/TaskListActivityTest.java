/*
 * Exercises TaskListActivity's sign-in panel and its quiz task. taskRow lays the RecyclerView out
 * at a fixed size so rows exist as children, then finds one by title. tips reads that row's status
 * text, or "" while the row is missing, so waits can poll it. The quiz test follows a task from
 * taking it, through AnswerActivity and QuestionActivity, to claiming the reward.
 */
package cn.prilafen.news.wangfei.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.prilafen.news.R;
import cn.prilafen.news.wangfei.MineTestBase;
import cn.prilafen.news.wangfei.activity.task.AnswerActivity;
import cn.prilafen.news.wangfei.activity.task.QuestionActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskListActivityTest extends MineTestBase {

    /** The shown row of the task with this name, after laying the list out. */
    private static View taskRow(RecyclerView list, String name) {
        // RecyclerView only creates child views during layout, so measuring and laying out at
        // exactly 720 by 4000 is what makes rows findable. Rows beyond that height are not
        // created, and taskRow returns null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            // Children without a tv_title are skipped, and the first exact title match wins.
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String tips(RecyclerView list, String name) {
        View row = taskRow(list, name);
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_tips)).getText().toString();
    }

    @Test
    public void signsInForTodayOnceAndTheServerRefusesASecondTime() throws Exception {
        login(PHONE, PASSWORD);
        final TaskListActivity tasks = Robolectric.setupActivity(TaskListActivity.class);
        waitFor(() -> text(tasks, R.id.tv_sign).equals("未签到"));
        click(tasks, R.id.tv_sign);
        waitFor(() -> text(tasks, R.id.tv_sign).equals("已签到"));
        assertFalse(tasks.findViewById(R.id.tv_sign).hasOnClickListeners());

        // The view no longer has a click listener, so clickSign is called directly. This sends a
        // second request, and the server's refusal comes back as a toast.
        tasks.clickSign();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInPanelFillsAfterLoggingInFromTheTaskList() throws Exception {
        // Set up before login. The pause and resume must load the panel for the account that
        // logged in afterwards.
        ActivityController<TaskListActivity> controller = Robolectric.buildActivity(TaskListActivity.class).setup();
        login(PHONE, PASSWORD);
        final TaskListActivity tasks = controller.pause().resume().get();
        waitFor(() -> text(tasks, R.id.tv_sign).equals("未签到"));
    }

    @Test
    public void takesTheQuizTaskAnswersItAndClaimsTheReward() throws Exception {
        login(PHONE, PASSWORD);
        ActivityController<TaskListActivity> controller = Robolectric.buildActivity(TaskListActivity.class).setup();
        TaskListActivity tasks = controller.get();
        final RecyclerView list = (RecyclerView) tasks.findViewById(R.id.recycler_view);
        final String quiz = "新手答题";
        // The tips text steps through 领取任务, 去答题, 领取奖励 and 已完成. Each wait confirms the task moved
        // one stage before the next click.
        waitFor(() -> tips(list, quiz).equals("领取任务"));
        taskRow(list, quiz).performClick();
        waitFor(() -> tips(list, quiz).equals("去答题"));
        taskRow(list, quiz).performClick();

        Intent answer = shadowOf(tasks).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        // AnswerActivity is expected to finish by itself after starting QuestionActivity, whose
        // intent is then taken from it.
        final AnswerActivity loader = Robolectric.buildActivity(AnswerActivity.class, answer).setup().get();
        waitFor(loader::isFinishing);
        Intent question = shadowOf(loader).getNextStartedActivity();
        final QuestionActivity questions = Robolectric.buildActivity(QuestionActivity.class, question).setup().get();
        ViewGroup test = (ViewGroup) questions.findViewById(R.id.lly_test);
        // An option is ticked when its text is in this list. Every question's options are scanned,
        // so one list serves all questions.
        List<String> right = Arrays.asList("展开全文并阅读一段时间", "每日签到", "邀请好友");
        for (int i = 0; i < test.getChildCount(); i++) {
            ViewGroup options = (ViewGroup) test.getChildAt(i).findViewById(R.id.lly_answer);
            for (int j = 0; j < options.getChildCount(); j++) {
                if (right.contains(((TextView) options.getChildAt(j).findViewById(R.id.txt_answer_item)).getText().toString())) {
                    options.getChildAt(j).findViewById(R.id.lly_answer_size).performClick();
                }
            }
        }
        click(questions, R.id.comfirm);
        waitFor(questions::isFinishing);

        // QuestionActivity's result is not handed back. Pausing and resuming the task list is what
        // makes it reload the task's new stage.
        controller.pause().resume();
        waitFor(() -> tips(list, quiz).equals("领取奖励"));
        taskRow(list, quiz).performClick();
        waitFor(() -> tips(list, quiz).equals("已完成"));
    }
}
