/*
 * Checks a password-change form and sends the current and new passwords to the server in the
 * background. A click on save checks the three fields in order. It stops at the first failure,
 * showing an inline error and focusing that field. Only when every check passes and the device is
 * online does it start PasswordUpdateTask. The task disables save and shows a progress dialog
 * before the request, then parses the JSON reply on the main thread, clears the form or shows the
 * server's message, re-enables save and dismisses the dialog. Both the handler and the task reach
 * views through the fragment's vRoot.
 */
package com.zalmelix.ions_for_parents;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSettings extends Fragment {
	/**
	 * Set in onCreateView; the click handler and PasswordUpdateTask look up every view through it,
	 * so both need onCreateView to have run first.
	 */
	public View vRoot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vRoot = inflater.inflate(R.layout.home_settings, container, false);

		vRoot.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Views are looked up on each click, so every save reads the fields as they are at
				// that moment.
				final TextInputLayout tilCurrentPassword = vRoot.findViewById(R.id.tilCurrentPasword);
				EditText etCurrentPassword = vRoot.findViewById(R.id.etCurrentPassword);
				final TextInputLayout tilNewPassword = vRoot.findViewById(R.id.tilNewPassword);
				EditText etNewPassword = vRoot.findViewById(R.id.etNewPassword);
				final TextInputLayout tilConfirmPassword = vRoot.findViewById(R.id.tilConfirmPassword);
				EditText etConfirmPassword = vRoot.findViewById(R.id.etConfirmPassword);

				// Trimmed, so a field holding only spaces counts as empty and surrounding spaces
				// are never sent.
				String sCurrentPassword = etCurrentPassword.getText().toString().trim();
				String sNewPassword = etNewPassword.getText().toString().trim();
				String sConfirmPassword = etConfirmPassword.getText().toString().trim();

				if (sCurrentPassword.length() < 1) {
					tilCurrentPassword.setErrorEnabled(true);
					tilCurrentPassword.setError("Please provide a valid Current Password");
					etCurrentPassword.requestFocus();
					return;
				}
				// Clearing the error after a passed check removes a message left over from an
				// earlier failed attempt.
				tilCurrentPassword.setErrorEnabled(false);
				tilCurrentPassword.setError("");
				if (sNewPassword.length() < 1) {
					tilNewPassword.setErrorEnabled(true);
					tilNewPassword.setError("Invalid New Password, please enter a valid Password");
					etNewPassword.requestFocus();
					return;
				}
				tilNewPassword.setErrorEnabled(false);
				tilNewPassword.setError("");
				// Compared ignoring case, so current "Secret" and new "secret" are rejected; the
				// new and confirm fields are both emptied so the user retypes them.
				if (sNewPassword.equalsIgnoreCase(sCurrentPassword)) {
					tilNewPassword.setErrorEnabled(true);
					tilNewPassword.setError("The Current and New Passwords cannot be same");
					etNewPassword.setText("");
					etConfirmPassword.setText("");
					etNewPassword.requestFocus();
					return;
				}
				tilNewPassword.setErrorEnabled(false);
				tilNewPassword.setError("");
				// Confirmation must be non-empty and equal the new password exactly.
				if (sConfirmPassword.length() < 1 || !sNewPassword.equals(sConfirmPassword)) {
					tilConfirmPassword.setErrorEnabled(true);
					tilConfirmPassword.setError("Invalid Password, please re-type your password to confirm");
					etConfirmPassword.requestFocus();
					return;
				}
				tilConfirmPassword.setErrorEnabled(false);
				tilConfirmPassword.setError("");

				// The keyboard is hidden only once all checks pass; after a failed check it stays
				// up for retyping.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// When offline no request is made and save stays enabled; only a red snackbar with
				// white text is shown.
				if (Common.isOffline(getContext())) {
					Snackbar snackbar = Snackbar.make(vRoot.findViewById(R.id.svContents),
							"Please connect to Internet first", Snackbar.LENGTH_LONG);
					snackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
					TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
					tv.setTextColor(Color.parseColor("#ffffff"));
					snackbar.show();
				} else {
					// Passed as current then new; doInBackground reads them at positions 0 and 1.
					new PasswordUpdateTask(getContext()).execute(sCurrentPassword, sNewPassword);
				}
			}
		});

		return vRoot;
	}
	
	/**
	 * Inner, not static, so it can reach the enclosing fragment's vRoot.
	 */
	public class PasswordUpdateTask extends AsyncTask<String, Void, String> {
		/**
		 * Not cancelable; shown in onPreExecute, dismissed at the end of onPostExecute, and its
		 * context is reused for the success toast.
		 */
		public final ProgressBox progressBox;
		
		public PasswordUpdateTask(Context context) {
			progressBox = ProgressBox.setup(context);
		}
		
		@Override
        public String doInBackground(String... credentials) {
			// Runs off the main thread; account id and username come from the shared App fields,
			// and the raw reply string from API.POST goes unchanged to onPostExecute.
			ContentValues params = new ContentValues();
			params.put("AccountId", App.sAccountId);
			params.put("Username", App.sUsername);
	        params.put("OldPassword", credentials[0]);
	        params.put("NewPassword", credentials[1]);
	        
	        return API.POST("update-password.php", params);
		}
    	
    	@Override
    	public void onPostExecute(String sResponse) {
    		try {
				// The reply must be a JSON object; an unparseable reply or a missing Status or
				// Message key throws JSONException and ends in the catch below.
				JSONObject response = new JSONObject(sResponse);
				String sStatus = response.getString("Status");

				// Any Status other than OK, case ignored, is a failure whose text is taken from
				// the reply's Message field.
				if (sStatus.equalsIgnoreCase("OK")) {
					Toast.makeText(progressBox.getContext(), "Your Account Password has been Updated successfully", Toast.LENGTH_LONG).show();

					((EditText) vRoot.findViewById(R.id.etCurrentPassword)).setText("");
					((EditText) vRoot.findViewById(R.id.etNewPassword)).setText("");
					((EditText) vRoot.findViewById(R.id.etConfirmPassword)).setText("");
					// Save is re-enabled on every outcome path, since onPreExecute disabled it.
					vRoot.findViewById(R.id.btnSave).setEnabled(true);
				} else {
					Snackbar snackbar = Snackbar.make(vRoot.findViewById(R.id.svContents),
							response.getString("Message"), Snackbar.LENGTH_LONG);
					snackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
					TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
					tv.setTextColor(Color.parseColor("#ffffff"));
					snackbar.show();

					vRoot.findViewById(R.id.btnSave).setEnabled(true);
					vRoot.findViewById(R.id.etCurrentPassword).requestFocus();
				}
			} catch (JSONException e) {
				vRoot.findViewById(R.id.btnSave).setEnabled(true);

				Snackbar snackbar = Snackbar.make(vRoot.findViewById(R.id.svContents),
						"An ERROR occurred, please re-try", Snackbar.LENGTH_LONG);
				snackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
				TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
				tv.setTextColor(Color.parseColor("#ffffff"));
				snackbar.show();
			}

			// Reached after both the try and the catch, so the dialog is dismissed whatever the
			// reply.
			progressBox.dismiss();
    	}
    	
    	@Override
    	public void onPreExecute() {
    		super.onPreExecute();

    		// Runs on the main thread before doInBackground; disabling save blocks a second
    		// submission while this one is pending.
    		progressBox.show();
    		vRoot.findViewById(R.id.btnSave).setEnabled(false);
    	}
    }
}
