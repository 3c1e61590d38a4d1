package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the MuPDF viewer, a PDF renderer that no package registry serves. It renders
 * nothing: it only shows which document it was given (the intent's data).
 */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText(String.valueOf(getIntent().getData()));
		setContentView(textView);
	}
}
