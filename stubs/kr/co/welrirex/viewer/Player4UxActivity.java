/*
 * Stand-in for the content viewer of another maker (kr.co.welrirex.viewer.Player4UxActivity), a
 * renderer that can't be had. It shows the folder named by its contents_path extra and, when
 * back is pressed, finishes with RESULT_CANCELED.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Player4UxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getIntent().getStringExtra("contents_path"));
		setContentView(view);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
