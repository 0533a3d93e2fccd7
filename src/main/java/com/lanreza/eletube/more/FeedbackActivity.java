/*
 * Collects a contact and a description, and prefills the contact with the device's Google account
 * name when one is returned. On submit it sends both through Analytics as a feedback event.
 */
package com.lanreza.eletube.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.BaseFragmentActivity;
import com.lanreza.eletube.utils.AppUtils;

public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageButton backButton;
	
	private Button submitButton;
	
	private EditText contactInput;
	
	private EditText contentInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		backButton = (ImageButton) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);
		
		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		
		contactInput = (EditText) findViewById(R.id.et_feedback_contact);
		contentInput = (EditText) findViewById(R.id.et_feedback_content);
		
		String account = AppUtils.getGoogleAccountName(this);
		// A null or empty account name leaves the contact field blank for the user to fill.
		if(account != null && !account.equals("")) {
			contactInput.setText(account);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v == backButton) {
			this.onBackPressed();
		} else if(v == submitButton) {
			String contact = contactInput.getText().toString().trim();
			String content = contentInput.getText().toString().trim();
			// Only the description is required, and the contact may be empty. Input is trimmed
			// first, so whitespace alone counts as empty.
			if(content.equals("")) {
				Toast.makeText(this, "Description should not be empty", Toast.LENGTH_SHORT).show();
				contentInput.requestFocus();
				return;
			}
			
			Analytics.getInstance().log("feedback", "contact", contact, "content", content);
			Toast.makeText(this, "Feedback done", Toast.LENGTH_SHORT).show();
			// Both fields are cleared after logging, so a second tap hits the empty-description
			// check instead of sending the same text again.
			contentInput.setText("");
			contactInput.setText("");
		}		
	}
}
