/*
 * Downloads text from the address in the update_and_error string resource and parses it inside the
 * constructor. The text is joined, split on "<h1>", and sections 1 to 4 each give the value
 * between their first "<p>" and "</p>". Section 1 is the version, section 2 the error message, and
 * sections 3 and 4 set Variables.AD_DELAY and Variables.AD_TIMER.
 */
package org.qualavik.Generate;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.qualavik.Others.Variables;
import org.qualavik.View.Blocket;
import org.caldefen.R;

public class GetVersionAndErrorMessage {
	private static final String TAG = "GetVersionAndErrorMessage.java";
	StringBuilder sbObjects;
	String[] objects;
	Boolean loadSuccess = false;
	URL httpAdressURL;
	URLConnection connection;
	BufferedReader reader;

	public GetVersionAndErrorMessage(Context cont) {
		
		try {
			String httpAddress = cont.getString(R.string.update_and_error);
			httpAdressURL = new URL(httpAddress);
			connection = httpAdressURL.openConnection();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			
			genereateResult();
			
			// Set only after genereateResult returns, so an IOException while opening leaves it
			// false.
			loadSuccess = true;
			
		} catch (IOException e) {
			Log.d(TAG, "IOException");
			loadSuccess = false;
			
		} 

	}
	
	private void genereateResult(){
		String inputLine;
		sbObjects = new StringBuilder();
		try {
			while ((inputLine = reader.readLine()) != null)
				sbObjects.append(inputLine);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Example: "x<h1>v<p>105</p>" gives objects[1] as "v<p>105</p>", from which the getters
		// extract "105".
		objects = sbObjects.toString().split("<h1>");
		
		setAdDelay();
		setAdTimer();
		
		
	}
	
	public boolean getLoadSuccess(){
		return loadSuccess;
	}
	
	public boolean getLatestVersion() {
		try {
			String appVersion = objects[1].split("<p>")[1].split("</p>")[0];
			
			// A value shorter than two characters counts as no version; otherwise the result is
			// true only when it is numerically greater than Blocket.VERSIONNUMBER.
			if (appVersion.length() < 2)
				return false;
			
			if (Integer.valueOf(appVersion) > Integer.valueOf(Blocket.VERSIONNUMBER)){
				return true;
			}
			else
				return false;

		} catch (ArrayIndexOutOfBoundsException e) {
			
			return false;
		} catch (NumberFormatException e) {

			return false;
		}
		
		
	}
	
	public String getErrorMessage() {
		try {
			String errorMessage = objects[2].split("<p>")[1].split("</p>")[0];
			
			if (errorMessage.length() < 2)
				return null;

			return errorMessage;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
			
		}
	}

	private void setAdDelay() {
		// A missing section or a non-numeric value leaves Variables.AD_DELAY unchanged.
		try {
			String adDelay = objects[3].split("<p>")[1].split("</p>")[0];
			Variables.AD_DELAY = Integer.valueOf(adDelay);

		} catch (ArrayIndexOutOfBoundsException e) {

		} catch (NumberFormatException e) {

		}
	}

	private void setAdTimer() {
		try {
			String adTimer = objects[4].split("<p>")[1].split("</p>")[0];
			Variables.AD_TIMER = Integer.valueOf(adTimer);

		} catch (ArrayIndexOutOfBoundsException e) {

		} catch (NumberFormatException e) {

		}
	}

}
