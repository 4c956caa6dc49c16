package com.renlelio.android.setting.user;

import android.os.Bundle;
import android.widget.TextView;

import com.renlelio.android.R;
import com.renlelio.android.health.DescriptionActivity;

/**
 * Help popup of the sign-up's body-style choice (athlete or not), shown in DescriptionActivity's
 * popup.
 */
public class BodyStyleActivity extends DescriptionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// DescriptionActivity needs a type; this one matches none of its own, so its text is set here.
		getIntent().putExtra("DESCRIPTION_TYPE", "BODY_STYLE");
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txtDescription)).setText(R.string.body_style_description);
	}
}
