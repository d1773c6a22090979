/*
 * Full-screen activity without a title bar that shows an image loaded by RemoteImageView from the
 * "downLoadUrl" intent extra, together with the text from the "departmentName" extra. Tapping the
 * closeWidow layout finishes the activity.
 */
package solvimex.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.view.RemoteImageView;

public class ShowWriteIdeaActivity extends Activity{
	private ShowWriteIdeaActivity self;
	private RemoteImageView imageView;
	private TextView department;
	private RelativeLayout closeWidow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_idea_layout);
		self = this;
		department = (TextView) this.findViewById(R.id.departmentName);
		String downLoadUrl = (String) this.getIntent().getStringExtra("downLoadUrl");
		String departmentName = (String) this.getIntent().getStringExtra("departmentName");
		imageView = (RemoteImageView) findViewById(R.id.show_write_idea);
		imageView.setImage(downLoadUrl);
		department.setText(departmentName);
		closeWidow = (RelativeLayout) this.findViewById(R.id.closeWidow);
		closeWidow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses self because `this` inside the anonymous listener is the listener, not the
				// activity.
				self.finish();
				
			}
		});
	}

}
