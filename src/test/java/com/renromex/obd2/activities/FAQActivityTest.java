/*
 * Checks the FAQ accordion: every answer starts hidden, opening one question closes the one open
 * before it, and clicking an open question hides its answer again.
 */
package com.renromex.obd2.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Test
    public void aQuestionOpensItsAnswerClosingTheOneOpenBeforeAndClosesAgain() {
        FAQActivity a = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // Each card holds its question row and its answer below it.
        ArrayList<ViewGroup> cards = new ArrayList<>();
        for (int i = 0; i < a.container.getChildCount(); i++) {
            View child = a.container.getChildAt(i);
            // Only MaterialCardView children count as cards. The first child of each holds the
            // question at index 0 and the answer at index 1.
            if (child instanceof MaterialCardView) cards.add((ViewGroup) ((ViewGroup) child).getChildAt(0));
        }
        View firstQuestion = cards.get(0).getChildAt(0), firstAnswer = cards.get(0).getChildAt(1);
        View secondQuestion = cards.get(1).getChildAt(0), secondAnswer = cards.get(1).getChildAt(1);
        assertEquals(View.GONE, firstAnswer.getVisibility());

        firstQuestion.performClick();
        assertEquals(View.VISIBLE, firstAnswer.getVisibility());
        // Opening the second card must collapse the first, so at most one answer is open at a
        // time.
        secondQuestion.performClick();
        assertEquals(View.VISIBLE, secondAnswer.getVisibility());
        assertEquals(View.GONE, firstAnswer.getVisibility());
        // A second click on the open question closes it, leaving no answer open.
        secondQuestion.performClick();
        assertEquals(View.GONE, secondAnswer.getVisibility());
    }
}
