/*
 * Shows the recommendations screen, which is only the shared title bar with its title set and a
 * back control.
 */
package com.galmedex.child.childvoice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 精品推荐：只有标题栏。
 */
public class RecommandActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommand);
		((TextView) findViewById(R.id.title_text)).setText("精品推荐");
		((LinearLayout) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title-bar back control only finishes this activity, the same result
				// the system back key gives.
				finish();
			}
		});
	}
}
