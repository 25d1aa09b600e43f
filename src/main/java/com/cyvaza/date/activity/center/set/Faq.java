/*
 * Builds a static FAQ screen. initView inflates one row per question-and-answer pair from two
 * string arrays into a LinearLayout, and the back area finishes the activity.
 */
package com.cyvaza.date.activity.center.set;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.date.R;
import com.cyvaza.date.BaseActivity;

/**
 * 常见问题：逐条显示问题和解答
 */
public class Faq extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backLayout;

	/** 问答列表 */
	private LinearLayout faqLayout;

	@Override
	protected void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_bt_back);
		faqLayout = (LinearLayout) findViewById(R.id.ll_faq);
		// 问题与解答按下标一一对应
		String[] questions = getResources().getStringArray(R.array.faq_questions);
		String[] answers = getResources().getStringArray(R.array.faq_answers);
		// Stops at the shorter array, so 12 questions with 11 answers show 11 rows.
		for (int i = 0; i < questions.length && i < answers.length; i++) {
			// Passing the parent with attachToRoot false applies the parent's layout params to the
			// row without attaching it. The row is added explicitly after its texts are set.
			View item = getLayoutInflater().inflate(R.layout.item_faq, faqLayout, false);
			((TextView) item.findViewById(R.id.text_faq_question)).setText(questions[i]);
			((TextView) item.findViewById(R.id.text_faq_answer)).setText(answers[i]);
			faqLayout.addView(item);
		}
	}

	@Override
	protected void initListener() {
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		// The views must exist before listeners are attached to them.
		initView();
		initListener();
	}
}
