/*
 * Checks the trimmed username and password and the connection, then runs LoginTask. The task posts
 * the credentials to login.php off the main thread and parses the JSON reply on it. On an "OK"
 * status it fills App's static account fields and rebuilds App.alChildren, then replaces itself
 * with Home. Every failure is shown in a red Snackbar. The sign-in button stays disabled while a
 * request is in flight.
 */
package com.zalmelix.ions_for_parents;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.zalmelix.ions_for_parents.classes.Child;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs the parent in, keeps the account and its children in App, then opens Home.
 */
public class Login extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TextInputLayout tilUsername = findViewById(R.id.tilUsername);
				EditText etUsername = findViewById(R.id.etUsername);
				TextInputLayout tilPassword = findViewById(R.id.tilPassword);
				EditText etPassword = findViewById(R.id.etPassword);

				// Input is trimmed, so a field holding only spaces counts as empty.
				String sUsername = etUsername.getText().toString().trim();
				String sPassword = etPassword.getText().toString().trim();

				// The username is checked first. Only the first empty field gets an error and
				// focus, and nothing is sent.
				if (sUsername.length() < 1) {
					tilUsername.setErrorEnabled(true);
					tilUsername.setError("Please provide a valid Username");
					etUsername.requestFocus();
					return;
				}
				// Clears an error left from an earlier attempt once that field passes.
				tilUsername.setErrorEnabled(false);
				tilUsername.setError("");
				if (sPassword.length() < 1) {
					tilPassword.setErrorEnabled(true);
					tilPassword.setError("Please provide a valid Password");
					etPassword.requestFocus();
					return;
				}
				tilPassword.setErrorEnabled(false);
				tilPassword.setError("");

				// Skips the request when there is no connected network, instead of waiting for
				// API.POST to time out and return "".
				if (Common.isOffline(Login.this)) {
					showError("Please connect to Internet first");
				} else {
					new LoginTask().execute(sUsername, sPassword);
				}
			}
		});
	}

	public void showError(String sMessage) {
		Snackbar snackbar = Snackbar.make(findViewById(R.id.svContents), sMessage, Snackbar.LENGTH_LONG);
		snackbar.getView().setBackgroundColor(Color.parseColor("#cc0000"));
		TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
		tv.setTextColor(Color.parseColor("#ffffff"));
		snackbar.show();
	}

	public class LoginTask extends AsyncTask<String, Void, String> {
		/**
		 * Made when the task is constructed inside onClick, so the progress box belongs to this
		 * Login screen.
		 */
		public final ProgressBox progressBox = ProgressBox.setup(Login.this);

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressBox.show();
			findViewById(R.id.btnSignIn).setEnabled(false);
		}

		@Override
		public String doInBackground(String... credentials) {
			ContentValues params = new ContentValues();
			params.put("Username", credentials[0]);
			params.put("Password", credentials[1]);
			// credentials[0] is the username and credentials[1] the password, in the order passed
			// to execute.
			return API.POST("login.php", params);
		}

		@Override
		public void onPostExecute(String sResponse) {
			// Done before parsing, so every outcome, including errors, hides the progress box and
			// re-enables sign-in.
			progressBox.dismiss();
			findViewById(R.id.btnSignIn).setEnabled(true);
			try {
				// An empty reply from a failed POST is not valid JSON, so it reaches the catch and
				// shows the generic error.
				JSONObject response = new JSONObject(sResponse);
				// The status match ignores case. Any other status shows the server's Message and
				// stays on Login.
				if (!response.getString("Status").equalsIgnoreCase("OK")) {
					showError(response.getString("Message"));
					return;
				}

				App.sAccountId = response.getString("AccountId");
				App.sUsername = response.getString("Username");
				App.sType = response.getString("Type");
				App.sBlog = response.getString("Blog");
				App.sEvents = response.getString("Events");
				// Cleared before refilling, so signing in again does not duplicate children.
				App.alChildren.clear();
				JSONArray jaChildren = response.getJSONArray("Children");
				for (int i = 0; i < jaChildren.length(); i++) {
					JSONObject joChild = jaChildren.getJSONObject(i);
					// The four info objects are kept as JSON text through toString, not as parsed
					// objects.
					App.alChildren.add(new Child(joChild.getInt("Id")
							, joChild.getString("Name")
							, joChild.getString("RegistrationNo")
							, joChild.getString("Class")
							, joChild.getString("Section")
							, joChild.getString("School")
							, joChild.getString("Gender")
							, joChild.getString("Status")
							, joChild.getString("Picture")
							, joChild.getJSONObject("PersonalInfo").toString()
							, joChild.getJSONObject("EmergencyInfo").toString()
							, joChild.getJSONObject("FatherInfo").toString()
							, joChild.getJSONObject("MotherInfo").toString()));
				}

				// finish removes Login from the back stack, so Back from Home does not return to
				// sign-in.
				startActivity(new Intent(Login.this, Home.class));
				finish();
			} catch (JSONException e) {
				showError("An ERROR occurred, please re-try");
			}
		}
	}
}
