/*
 * Collects feedback text, a company name and an email address. Submitting shows a fixed thank-you
 * toast and closes the screen, and back closes it without the toast.
 */
package solvimex.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import solvimex.emoa.main.R;

/**
 * 意见反馈页面
 *
 */
public class FeedbackActivity extends Activity {
	Button btnBack,btnCommit;
	EditText etContent,etFirm,etEmail;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		btnBack=(Button)findViewById(R.id.btn_feedback_back);
		btnCommit=(Button)findViewById(R.id.btn_feedback_commit);
		etContent=(EditText)findViewById(R.id.editext_feedback_content);
		etFirm=(EditText)findViewById(R.id.editext_feedback_firm);
		etEmail=(EditText)findViewById(R.id.eidtext_feedback_email);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields are read, but the toast text below is fixed and does not depend
				// on what was entered.
				String content=etContent.getText().toString();
				String firm=etFirm.getText().toString();
				String email=etEmail.getText().toString();
				Toast.makeText(getApplicationContext(), "反馈发送成功，感谢你的反馈，我们会尽快处理的意见，谢谢！", Toast.LENGTH_LONG).show();
				FeedbackActivity.this.finish();
			}
		});
	}
}
