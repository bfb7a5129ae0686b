/*
 * Builds a one-question quiz as nested maps and opens QuestionActivity with it under the "option"
 * extra. It then ticks and unticks the only choice and confirms. The expected result is the
 * incomplete-options toast with the activity still open, so a choice that was toggled off must
 * count as no answer.
 */
package cn.prilafen.news.wangfei.activity.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import cn.prilafen.news.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @Test
    public void untickingTheLastChoiceLeavesTheQuestionUnanswered() {
        HashMap<String, Object> option = new HashMap<>();
        option.put("value", "每日签到");
        HashMap<String, Object> question = new HashMap<>();
        question.put("title", "以下哪些方式可以获得金币？");
        question.put("status", "2");
        question.put("option", new ArrayList<>(Collections.singletonList(option)));
        HashMap<String, Object> quiz = new HashMap<>();
        quiz.put("id", "3");
        quiz.put("title", "新手答题");
        quiz.put("questions", new ArrayList<>(Collections.singletonList(question)));
        // setup() runs create, start and resume, so the question's views exist before any click.
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class,
                new Intent().putExtra("option", quiz)).setup().get();

        View choice = activity.findViewById(R.id.lly_answer_size);
        // The first click ticks the choice and the second unticks it. An odd number of clicks
        // would leave it ticked.
        choice.performClick();
        choice.performClick();
        activity.findViewById(R.id.comfirm).performClick();
        assertEquals("你还有选项未完成，不能提交", ShadowToast.getTextOfLatestToast());
        // isFinishing being false shows the submit was refused and nothing closed the screen.
        assertFalse(activity.isFinishing());
    }
}
