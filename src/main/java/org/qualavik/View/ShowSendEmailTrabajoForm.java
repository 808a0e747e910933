/*
 * Activity form for job offers: it collects name, email, phone, province, study level, experience
 * and other details and posts them to the offer's page on a job site. The offer's id is cut from
 * the address passed as the INFO intent extra. Submit clears the error labels and starts a
 * sendMail task, which posts off the UI thread and buffers the reply; onPostExecute passes it to
 * checkEntityForErrors, and on success saves name and email to the default shared preferences and
 * finishes. Here success means that no known error message appears in the reply, rather than that
 * a confirmation text does, and field values are sent untrimmed.
 */
package org.qualavik.View;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.text.util.Linkify.TransformFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.qualavik.Others.Variables;
import org.caldefen.R;

public class ShowSendEmailTrabajoForm extends Activity implements
		OnClickListener {
	/**
	 * Intent extra key for the offer's address; onCreate reads it and sendMail cuts the offer id
	 * from it.
	 */
	public static final String INFO = "INFO";
	private static final String TAG = "ShowSendEmailForm.java";
	private Button buttonSubmit;
	private CheckBox chBoxCond;
	private TextView tvCond;
	LayoutInflater inflater;
	LinearLayout layout;
	PopupWindow pw;
	private EditText etName;
	private EditText etEmail;
	private EditText etNumber;
	private EditText etExperienca;
	private EditText etDatos;

	private Spinner dbProvinca;
	private Spinner dbNivel;

	private TextView tvNameError;
	private TextView tvEmailError;
	private TextView tvTelError;
	private TextView tvCondError;

	/**
	 * Only logged in onCreate; no request is built from it.
	 */
	String itemEmailAddress = "http://www2.subito.it/ar?ca=11_s&id=";
	String itemEmailID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showsendemailtrabajoform);

		// Must be non-null: sendMail runs replaceAll on it when the form is submitted.
		itemEmailID = getIntent().getStringExtra(INFO);
		Log.d("nimmer", itemEmailID);
		etName = (EditText) findViewById(R.id.editTextName_email);
		etEmail = (EditText) findViewById(R.id.editTextEmail_email);
		etNumber = (EditText) findViewById(R.id.editTextNumber_email);
		etExperienca = (EditText) findViewById(R.id.editText_experienca);
		etDatos = (EditText) findViewById(R.id.editText_datos);

		dbProvinca = (Spinner) findViewById(R.id.spinner_Provincia);
		dbNivel = (Spinner) findViewById(R.id.spinner_Nivel);
		// Spinner positions are read at send time; the province position indexes Variables.region,
		// so the order of regionsArray must line up with that array.
		ArrayAdapter<CharSequence> adapter_Provinca = ArrayAdapter
				.createFromResource(this, R.array.regionsArray,
						android.R.layout.simple_spinner_item);
		adapter_Provinca
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dbProvinca.setAdapter(adapter_Provinca);

		ArrayAdapter<CharSequence> adapter_Nivel = ArrayAdapter
				.createFromResource(this, R.array.nivelEstudio,
						android.R.layout.simple_spinner_item);
		adapter_Nivel
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dbNivel.setAdapter(adapter_Nivel);

		// The conditions label gets no click listener here; Linkify below supplies its link.
		tvCond = (TextView) findViewById(R.id.textView_Cond);
		chBoxCond = (CheckBox) findViewById(R.id.checkBox_Cond);

		buttonSubmit = (Button) findViewById(R.id.buttonSubmit_epost);
		buttonSubmit.setOnClickListener(this);

		Log.d(TAG, itemEmailAddress);

		tvNameError = (TextView) findViewById(R.id.popup_nameError);
		tvEmailError = (TextView) findViewById(R.id.popup_emailError);
		tvTelError = (TextView) findViewById(R.id.popup_telError);
		tvCondError = (TextView) findViewById(R.id.popup_CondError);

		// ".+" matches the whole label text, so the entire label becomes a single link.
		final Pattern LABEL = Pattern.compile(".+");
		// The whole label is one link to the conditions page.
		Linkify.addLinks(tvCond, LABEL,
				"http://www2.segundamano.es/condiciones-uso/", null, new TransformFilter() {
					// Returning an empty string leaves each link as the scheme prefix alone, the
					// conditions page with nothing appended.
					public String transformUrl(Matcher match, String url) {
						return "";
					}
				});

		setDeafultValues();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// orientation preference: 1 = auto, 2 = portrait, 3 = landscape
		int rotation = Integer.valueOf(Prefs.getOrientation(this));
		switch (rotation) {
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	public void onClick(View v) {
		// Only the submit button has this listener, so it is the only case handled.
		switch (v.getId()) {

		case R.id.buttonSubmit_epost:
			clearErrors();
			submitForm();
			Log.d("HEJ", "HEJ");
			break;
		}
	}

	/**
	 * Same derivation as the general form: path segment 4 is the section and segment 5 holds the
	 * item name, so /es/madrid/item-5-a123.htm?ca=28_s gives madrid/contactar/?ca=28_s&id=123&l=0.
	 */
	private String getItemMailIDID() {
		String res = "http://www2.segundamano.es/"
				+ itemEmailID.split("/")[4] + "/contactar/";
		String ca = itemEmailID.split("ca=")[1].split("&")[0];
		String id = itemEmailID.split("/")[5].replaceAll(".*-a(\\d+).*", "$1");

		res += "?ca=" + ca + "&id=" + id + "&l=0";

		Log.d(TAG, res);

		return res;
	}

	protected class sendMail extends AsyncTask<Context, Integer, String> {
		HttpEntity entity;

		@Override
		protected String doInBackground(Context... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				// The job site's page of the offer, by the ad id after the last "-a" of the address.
				String postURL = "http://trabajo.segundamano.es/detalle_oferta.aspx?i="
						+ itemEmailID.replaceAll(".*-a(\\d+).*", "$1");
				// An address with no "-a" followed by digits matches nothing, so replaceAll leaves
				// it whole and the entire address is appended after "i=".
				Log.d(TAG, postURL);
				HttpPost post = new HttpPost(postURL);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();

				// Field names must match the offer page's form controls exactly; hdnContact and
				// btnContinuar go with every submit.
				params1.add(new BasicNameValuePair("ctl00$cph$hdnContact",
						"1"));
				params1.add(new BasicNameValuePair("ctl00$cph$txtName",
						getNameString()));
				params1.add(new BasicNameValuePair("ctl00$cph$txtMail",
						getEmailString()));
				params1.add(new BasicNameValuePair("ctl00$cph$txtTel",
						getNumberString()));
				
				// The province's site code and the study level's position in its list.
				params1.add(new BasicNameValuePair("ctl00$cph$ddlprovince",
						Integer.toString(Variables.region[dbProvinca.getSelectedItemPosition()])));

				// The study level is sent as its raw spinner position, so the first entry sends
				// "0".
				params1.add(new BasicNameValuePair(
						"ctl00$cph$ddlStudyLevel", Integer.toString(dbNivel.getSelectedItemPosition())));

				params1.add(new BasicNameValuePair("ctl00$cph$txtExp",
						getExperiencaString()));
				params1.add(new BasicNameValuePair("ctl00$cph$txtMas",
						getDatosString()));
				// The conditions flag is posted only when its box is checked.
				if (chBoxCond.isChecked())
					params1.add(new BasicNameValuePair("ctl00$cph$chkCond", "1"));
				params1.add(new BasicNameValuePair(
						"ctl00$cph$btnContinuar", "Contactar"));

				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1,HTTP.ISO_8859_1);
				post.setEntity(ent);
				HttpResponse responsePOST = client.execute(post);
				// Read here, off the UI thread, so that onPostExecute reads it from memory.
				entity = new BufferedHttpEntity(responsePOST.getEntity());
				client.getConnectionManager().shutdown();

			} catch (Exception e) {
				// Any failure is only printed; entity stays null and checkEntityForErrors shows
				// the error toast.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			// False when a reply arrived, none of its lines matched a message, and the conditions
			// box was checked.
			if (!checkEntityForErrors(entity)) {
				Toast(getApplicationContext().getString(R.string.toast_mailSent));
				saveDeafultValues();
				finish();
			}

			if (entity != null) {
				Log.d(TAG, "Nu har vi skikat");

			}

		}

	}

	private void submitForm() {
		sendMail init_send = new sendMail();
		init_send.execute();
	}

	/**
	 * Returns true when an error message was found or no response was received; sets the matching
	 * labels as it goes.
	 */
	private boolean checkEntityForErrors(HttpEntity ent) {
		// With no confirmation test, any non-null reply with no matching line, even an empty one,
		// counts as success.
		boolean result = false;

		String findNoName = "Debes introducir tu nombre y apellidos";
		String findNoEmail = "Debes introducir tu e-mail";
		String findNoEmail2 = "Formato del e-mail incorrecto";
		String findEmailWrongInput = "por favor, introduce un e-mail válido";
		String findNoNumber = "teléfono incorrecto";
		String findShortNumber = "el número de teléfono es demasiado corto";
		String findAcceptConditions = "debes aceptar las condiciones de uso para continuar";

		// no response was received
		if (ent == null) {
			Toast(getString(R.string.toast_error));
			return true;
		}

		try {
			InputStream inputStream = ent.getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream, "ISO-8859-1"));
			String line = null;

			while ((line = in.readLine()) != null) {
				// Every reply line is logged before it is tested.
				Log.d(TAG, line);

				// Mixed-case messages are lowercased along with the line so the match ignores
				// case.
				if (Pattern.compile(findNoName.toLowerCase()).matcher(line.toLowerCase())
						.find()) {
					result = true;
					tvNameError.setText(findNoName);
					tvNameError.setTextColor(Color.RED);
					continue;
				}

				if (Pattern.compile(findNoEmail.toLowerCase())
						.matcher(line.toLowerCase()).find()) {
					result = true;
					tvEmailError.setText(findNoEmail);
					tvEmailError.setTextColor(Color.RED);
					continue;
				}

				if (Pattern.compile(findNoEmail2.toLowerCase())
						.matcher(line.toLowerCase()).find()) {
					result = true;
					tvEmailError.setText(findNoEmail2);
					tvEmailError.setTextColor(Color.RED);
					continue;
				}

				// These three messages are matched as written against the lowercased line, which
				// works because they are already lowercase.
				if (Pattern.compile(findEmailWrongInput)
						.matcher(line.toLowerCase()).find()) {
					result = true;
					tvEmailError.setText(findEmailWrongInput);
					tvEmailError.setTextColor(Color.RED);
					continue;
				}

				if (Pattern.compile(findNoNumber)
						.matcher(line.toLowerCase()).find()) {
					result = true;
					tvTelError.setText(findNoNumber);
					tvTelError.setTextColor(Color.RED);
					continue;
				}

				if (Pattern.compile(findShortNumber)
						.matcher(line.toLowerCase()).find()) {
					result = true;
					tvTelError.setText(findShortNumber);
					tvTelError.setTextColor(Color.RED);
					continue;
				}

				// With the box unchecked, any line that matched no message sets the conditions
				// label, so a non-empty reply always gives true.
				if (!chBoxCond.isChecked()) {
					result = true;
					tvCondError.setText(findAcceptConditions);
					tvCondError.setTextColor(Color.RED);
					continue;
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A read error stops the scan early and returns whatever was found up to that line.
		return result;
	}

	private void clearErrors() {
		tvNameError.setText("");
		tvEmailError.setText("");
		tvTelError.setText("");
		tvCondError.setText("");
	}

	private String getNameString() {
		// Unlike the general form, these values are sent and saved untrimmed.
		return etName.getText().toString();
	}

	private String getEmailString() {
		return etEmail.getText().toString();
	}

	private String getNumberString() {
		return etNumber.getText().toString();
	}

	private String getExperiencaString() {
		return etExperienca.getText().toString();
	}

	private String getDatosString() {
		return etDatos.getText().toString();
	}

	private void setDeafultValues() {
		// Prefills name and email from Prefs so a returning user need not retype them.
		etName.setText(Prefs.getSendName(this));
		etEmail.setText(Prefs.getSendEmail(this));
	}

	/**
	 * Runs only after a successful send; commit writes synchronously on the UI thread.
	 */
	private void saveDeafultValues() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(Prefs.OPT_SENDNAME, getNameString());
		editor.putString(Prefs.OPT_SENDEMAIL, getEmailString());
		editor.commit();
	}

	/**
	 * Within this method Toast still names the widget class, because Java keeps method names apart
	 * from type names.
	 */
	public void Toast(String s) {
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(this, s, duration);
		toast.show();
	}
}
