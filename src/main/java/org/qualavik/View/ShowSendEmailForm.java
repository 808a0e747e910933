/*
 * Activity form that collects a sender's name, email, phone and message for a classified ad and
 * posts them to that ad's contact page. The ad's address arrives as the INFO intent extra;
 * getItemMailIDID cuts the contact URL from it, and the conditions label opens a conditions page
 * built from its "ca" parameter. Submit clears the error labels and starts a sendMail task, which
 * posts the form off the UI thread and buffers the reply. onPostExecute passes that reply to
 * checkEntityForErrors, which scans it line by line for known error messages and a confirmation
 * text. On success the name and email are stored in the default shared preferences and the
 * activity finishes.
 */
package org.qualavik.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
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
import org.caldefen.R;

public class ShowSendEmailForm extends Activity implements OnClickListener
{
	/**
	 * Intent extra key for the ad's address; onCreate reads it, and every URL this form builds is
	 * cut from that value.
	 */
	public static final String INFO = "INFO";
	private static final String TAG = "ShowSendEmailForm.java";
	private Button buttonSubmit;
	private CheckBox chBox;
	private CheckBox chBoxCond;
	private TextView tvCond;
	LayoutInflater inflater;
	LinearLayout layout;
	PopupWindow pw;
	private EditText etName;
	private EditText etEmail;
	private EditText etNumber;
	private EditText etText;

	private TextView tvNameError;
	private TextView tvEmailError;
	private TextView tvTelError;
	private TextView tvTextError;
	private TextView tvCondError;

	/**
	 * Only logged in onCreate; no request is built from it.
	 */
	String itemEmailAddress = "http://www2.subito.it/ar?ca=11_s&id=";
	String itemEmailID = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showsendemailform);

		// Later splits assume this address has at least six slash-separated parts and a "ca="
		// parameter.
		itemEmailID = getIntent().getStringExtra(INFO);
		Log.d("nimmer",itemEmailID);
		etName = (EditText) findViewById(R.id.editTextName_email);
		etEmail = (EditText) findViewById(R.id.editTextEmail_email);
		etNumber = (EditText) findViewById(R.id.editTextNumber_email);
		etText = (EditText) findViewById(R.id.editTextText_email);
		chBox = (CheckBox) findViewById(R.id.checkBox_email);

		tvCond = (TextView) findViewById(R.id.textView_Cond);
		tvCond.setOnClickListener(this);
		chBoxCond = (CheckBox) findViewById(R.id.checkBox_Cond);
		
		buttonSubmit = (Button) findViewById(R.id.buttonSubmit_epost);
		buttonSubmit.setOnClickListener(this);

		Log.d(TAG, itemEmailAddress);

		tvNameError = (TextView) findViewById(R.id.popup_nameError);
		tvEmailError = (TextView) findViewById(R.id.popup_emailError);
		tvTelError = (TextView) findViewById(R.id.popup_telError);
		tvTextError = (TextView) findViewById(R.id.popup_textError);
		tvCondError = (TextView) findViewById(R.id.popup_CondError);
		
		Pattern.compile("\\w");

		setDeafultValues();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		
		// orientation preference: 1 = auto, 2 = portrait, 3 = landscape
		int rotation = Integer.valueOf(Prefs.getOrientation(this));
		// Integer.valueOf throws on a non-numeric preference, and any number other than 1 to 3
		// leaves the requested orientation as it was.
		switch (rotation){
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


	public void onClick(View v)
	{
		switch (v.getId())
		{
	
		case R.id.textView_Cond:
			// The "ca" value is the text between "ca=" and the next "&", so an address ending
			// "?ca=28_s&l=0" gives "28_s"; an address without "ca=" makes the index [1] throw.
			Uri uri = Uri.parse("http://www.segundamano.es/condiciones-uso/?ca=" + itemEmailID.split("ca=")[1].split("&")[0]);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
			break;
		case R.id.buttonSubmit_epost:
			// Errors are cleared first because checkEntityForErrors only sets the labels whose
			// messages it finds, so stale labels from a previous attempt would otherwise stay.
			clearErrors();
			submitForm();
			Log.d("HEJ", "HEJ");
			break;
		}
	}

	/**
	 * Example: for an address whose path is /es/madrid/item-5-a123.htm?ca=28_s, split("/") puts
	 * "madrid" at index 4 and "item-5-a123.htm?ca=28_s" at index 5, so the result ends in
	 * madrid/contactar/?ca=28_s&id=123&l=0; the trailing ".*" of the regex drops the query from
	 * the id.
	 */
	private String getItemMailIDID()
	{
		// builds http://www2.segundamano.es/<section>/contactar/?ca=<ca>&id=<id>&l=0 from the item URL
		String res = "http://www2.segundamano.es/"+itemEmailID.split("/")[4]+"/contactar/";
		String ca = itemEmailID.split("ca=")[1].split("&")[0];
		// The digits after the last "-a", so "item-5-a123.htm?ca=28_s" gives "123".
		String id = itemEmailID.split("/")[5].replaceAll(".*-a(\\d+).*", "$1");
		
		res += "?ca=" + ca + "&id=" + id + "&l=0"; 
		
		Log.d(TAG, res);
		
		return res;
	}

	/**
	 * Runs the POST and reads its response off the UI thread; the response entity is kept in a
	 * field, in memory, so onPostExecute can read it back on the UI thread.
	 */
	protected class sendMail extends AsyncTask<Context, Integer, String>// <Params, Progress, Result>
	{
		/**
		 * Stays null when the request throws, which checkEntityForErrors treats as no response.
		 */
		HttpEntity entity;

		@Override
		protected String doInBackground(Context... params)
		{
			try
			{
				// A fresh client is made for each send and shut down once the reply is buffered.
				HttpClient client = new DefaultHttpClient();
				String postURL = getItemMailIDID();
				
				Log.d(TAG, "SEND ADDRESS: " +postURL);
				HttpPost post = new HttpPost(postURL);
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("name", getNameString()));
				params1.add(new BasicNameValuePair("email", getEmailString()));
				params1.add(new BasicNameValuePair("phone", getNumberString()));
				params1.add(new BasicNameValuePair("body", getTextString()));
				if (sendCopy())
					params1.add(new BasicNameValuePair("cc", "1"));
				// Acceptance of the conditions is posted only when its box is checked.
				if (chBoxCond.isChecked())
				{
					params1.add(new BasicNameValuePair("cond", "on"));
					params1.add(new BasicNameValuePair("condiciones_uso", "1"));
				}
				// These two fixed fields go with every submit, whatever the user entered.
				params1.add(new BasicNameValuePair("send", "contacta+ahora"));
				params1.add(new BasicNameValuePair("sin_email", "0"));

				// The body is encoded as ISO-8859-1, the same charset checkEntityForErrors reads
				// the reply in.
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params1, HTTP.ISO_8859_1);
				post.setEntity(ent);
				HttpResponse responsePOST = client.execute(post);
				entity = new BufferedHttpEntity(responsePOST.getEntity());
				// Shutting down after buffering is possible because the buffered copy no longer
				// needs the connection.
				client.getConnectionManager().shutdown();

			}
			catch (Exception e)
			{
				// Any failure, from a bad address to a network error, is only printed; entity
				// stays null and the user sees the error toast.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String res)
		{
			// checkEntityForErrors returns false only when the confirmation text was seen and no
			// error line matched; otherwise the form stays open with its labels set.
			if (!checkEntityForErrors(entity))
			{
				toast(getApplicationContext().getString(R.string.toast_mailSent));
				saveDeafultValues();
				finish();
			}

			if (entity != null)
			{
				Log.d(TAG, "Nu har vi skikat");

			}

		}

	}

	private void submitForm()
	{
		// A new task per submit, since an AsyncTask instance can be executed only once.
		sendMail init_send = new sendMail();
		init_send.execute();

	}

	private boolean sendCopy()
	{
		return chBox.isChecked();
	}

	/**
	 * Returns true on any failure. Each reply line is tested against the messages in order and the
	 * first match sets its label and skips the rest for that line. Most patterns match the
	 * lowercased line, but the confirmation text is matched against the line as received, so its
	 * capital letter must appear exactly.
	 */
	private boolean checkEntityForErrors(HttpEntity ent)
	{
		boolean result = false;

		String findNoName = "escribe un nombre";
		String findName2Char = "debes escribir al menos dos caracteres";
		String findNoEmail = "e-mail incorrecto";
		String findNoEmail2 = "escribe una dirección de e-mail";
		String findEmailWrongInput = "por favor, introduce un e-mail válido";
		String findNoNumber = "teléfono incorrecto";
		String findShortNumber = "el número de teléfono es demasiado corto";
		String findTextToFewChars2 = "Debe escribir al menos tres caracteres";
		String findAcceptConditions = "debes aceptar las condiciones de uso para continuar";
		String findConfirmMailSent = "Tu mensaje se ha enviado al anunciante";
		
		boolean confirmMailSent = false; 

		// no response was received
		if (ent == null)
		{
			toast(getString(R.string.toast_error));
			return true;
		}

		try
		{
			InputStream inputStream = ent.getContent();
			// Decoding as ISO-8859-1 lets accented messages such as "teléfono incorrecto" match.
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
			String line = null;
			
			while ((line = in.readLine()) != null)
			{	
				if (Pattern.compile(findNoName).matcher(line.toLowerCase()).find())
				{
					result = true;
					tvNameError.setText(findNoName);
					tvNameError.setTextColor(Color.RED);
					continue;
				}

				if (Pattern.compile(findName2Char).matcher(line.toLowerCase()).find())
				{
					result = true;
					tvNameError.setText(findName2Char);
					tvNameError.setTextColor(Color.RED);
					continue;
				}
				
				if (Pattern.compile(findNoEmail).matcher(line.toLowerCase()).find())
				{
					result = true;
					tvEmailError.setText(findNoEmail);
					tvEmailError.setTextColor(Color.RED);
					continue;
				}

				if (Pattern.compile(findNoEmail2).matcher(line.toLowerCase()).find())
				{
					result = true;
					tvEmailError.setText(findNoEmail2);
					tvEmailError.setTextColor(Color.RED);
					continue;
				}

				if (Pattern.compile(findEmailWrongInput).matcher(line.toLowerCase()).find())
				{
					result = true;
					tvEmailError.setText(findEmailWrongInput);
					tvEmailError.setTextColor(Color.RED);
					continue;
				}
				
				if (Pattern.compile(findTextToFewChars2.toLowerCase()).matcher(line.toLowerCase()).find())
				{
					result = true;
					tvTextError.setText(findTextToFewChars2);
					tvTextError.setTextColor(Color.RED);
					continue;
				}
				
				if (Pattern.compile(findNoNumber).matcher(line.toLowerCase()).find())
				{
					result = true;
					tvTelError.setText(findNoNumber);
					tvTelError.setTextColor(Color.RED);
					continue;
				}

				if (Pattern.compile(findShortNumber).matcher(line.toLowerCase()).find())
				{
					result = true;
					tvTelError.setText(findShortNumber);
					tvTelError.setTextColor(Color.RED);
					continue;
				}

				// When the conditions box is unchecked, every line that matched no message sets
				// the conditions label and skips the confirmation test, so the result is true
				// whatever the reply says.
				if (!chBoxCond.isChecked())
				{
					result = true;
					tvCondError.setText(findAcceptConditions);
					tvCondError.setTextColor(Color.RED);
					continue;
				}
				
				if (Pattern.compile(findConfirmMailSent).matcher(line).find())
				{
					confirmMailSent = true;
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// A reply without the confirmation text is a failure too, including when reading stopped
		// on an exception partway.
		if (!confirmMailSent)
		{
			toast(getString(R.string.toast_error));
			result = true;
		}
		
		return result;
	}

	private void clearErrors()
	{
		tvNameError.setText("");
		tvEmailError.setText("");
		tvTelError.setText("");
		tvTextError.setText("");
		tvCondError.setText("");
	}

	private String getNameString()
	{
		// Name, email and phone are trimmed before sending and saving.
		return etName.getText().toString().trim();
	}

	private String getEmailString()
	{
		return etEmail.getText().toString().trim();
	}

	private String getNumberString()
	{
		return etNumber.getText().toString().trim();
	}

	private String getTextString()
	{
		// The message body is sent as typed, without trimming.
		return etText.getText().toString();
	}

	private void setDeafultValues()
	{
		// Prefills name and email from Prefs so a returning user need not retype them.
		etName.setText(Prefs.getSendName(this));
		etEmail.setText(Prefs.getSendEmail(this));
	}
	
	/**
	 * Saved only after a successful send; commit writes synchronously on the UI thread.
	 */
	private void saveDeafultValues()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(Prefs.OPT_SENDNAME, getNameString());
		editor.putString(Prefs.OPT_SENDEMAIL, getEmailString());
		editor.commit();
	}

	public void toast(String s)
	{
		// Every message here is shown for the long duration.
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(this, s, duration);
		toast.show();
	}
}
