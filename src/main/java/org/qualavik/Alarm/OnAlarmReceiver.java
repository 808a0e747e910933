/*
 * Runs one monitoring pass each time the repeating alarm fires. onReceive stores the Context,
 * opens the database helpers and starts UpdateMonitor, which does the work off the main thread.
 * When online, the task loads the monitored items and fetches fresh results for each active one.
 * If the newest result's hash differs from the stored id, it pauses the item and alerts the user
 * by notification, email or SMS. When no item is active, it cancels the alarm. Per-item flags come
 * from '@'-separated parts of item[2], and Prefs supplies defaults when those parts are missing.
 */
package org.qualavik.Alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.qualavik.Generate.GenerateResult;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.qualavik.View.Prefs;
import org.qualavik.View.ShowResult;
import org.qualavik.View.TabedView;
import org.caldefen.R;

public class OnAlarmReceiver extends BroadcastReceiver {

	/**
	 * These four fields are set in onReceive before the task starts, and the task's methods read
	 * them from the outer instance.
	 */
	SQLHandler savedItemsHandler;
	SQLInputOutput sqlInOut;
	Context context;
	NotificationManager nm;

	private static final String TAG = "OnAlarmReceiver.java";

	@Override
	public void onReceive(Context context, Intent arg1) {
		this.context=context;
		Log.d(TAG, "*************************************");
		savedItemsHandler = new SQLHandler(context);
		sqlInOut=new SQLInputOutput(savedItemsHandler);

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		UpdateMonitor _initNewMonitor = new UpdateMonitor();
		_initNewMonitor.execute();
	}



//	Network check
	public boolean isOnline() {
		// A null active network counts as offline; connecting counts as online.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}


	/**
	 * Tapping the notification opens TabedView on page 3. Because nm.notify receives ID, a later
	 * alert for the same ID replaces the earlier one instead of adding another.
	 */
	private void showNotification(String[] item,int ID, boolean showIconOnly) {
		String title = getMonitorItemString(item);
		Intent i = new Intent(context,TabedView.class);
		i.putExtra(TabedView.GOTO,3);//Show Resultpage

		Notification notification = new Notification(R.drawable.icon, context.getString(R.string.message_sendAlarmMessage)+title,
				System.currentTimeMillis());

		notification.setLatestEventInfo(context, context.getString(R.string.about_Title), context.getString(R.string.message_sendAlarmMessage)+title,PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT));
		notification.flags |= Notification.FLAG_AUTO_CANCEL;   //Remove notification from alarmbar

		// Sound and vibration follow this item's own flags, falling back to Prefs, so each
		// monitored item can differ.
		if(soundOn(item))
			notification.defaults |= Notification.DEFAULT_SOUND;
		if(vibrateOn(item))
			notification.defaults |= Notification.DEFAULT_VIBRATE;

		Log.d(TAG, "item id: "+ID);
		nm.notify(ID, notification);
	}



	/**
	 * Continue flag is '@' part 1 of item[2]; when the field has no such part, the index throws
	 * and the Prefs default is used.
	 */
	private boolean notificationCont(String[] item) {
		boolean monitorCont=false;
		try {
			monitorCont = item[2].split("@")[1].equals("1");
		} catch (ArrayIndexOutOfBoundsException e) {
			monitorCont = Prefs.getNotificationCont(context);
		}
		return monitorCont;
	}



	/**
	 * Sound flag is '@' part 6, with Prefs as fallback when the field is shorter.
	 */
	private boolean soundOn(String[] item) {
		boolean sound=false;
		try {
			sound = item[2].split("@")[6].equals("1");
		} catch (ArrayIndexOutOfBoundsException e) {
			sound = Prefs.getNotificationSound(context);
		}
		return sound;
	}

	/**
	 * Vibrate flag is '@' part 5, with Prefs as fallback when the field is shorter.
	 */
	private boolean vibrateOn(String[] item) {
		boolean vibrate=false;
		try {
			vibrate = item[2].split("@")[5].equals("1");
		} catch (ArrayIndexOutOfBoundsException e) {
			vibrate = Prefs.getNotificationVibrate(context);
		}
		return vibrate;
	}


	/**
	 * item[4] is turned into the text shown after the alarm message.
	 */
	private String getMonitorItemString(String[] item) {
		return ShowResult.getMonitorItemString(item[4], context);
	}




	protected class UpdateMonitor extends AsyncTask<Context, Integer, String> {
		ArrayList<String[]> monitorItems;

		@Override
		protected String doInBackground(Context... arg0) {
			// When offline, nothing is fetched and the alarm is left running, so the next tick
			// tries again.
			if(isOnline()){
				monitorItems = sqlInOut.getMonitoredItems(0);
				// Stays false unless at least one item is active; an empty list also leads to
				// cancelling the alarm below.
				boolean continueMonitor=false;
				for(int i=0;i<monitorItems.size();i++){
					// Mode is the text of item[2] before the first '#': "true", "pause" or
					// something else.
					String monitorMode = monitorItems.get(i)[2].split("#")[0];
					/* monitor continue is part of the tag 2, otherwise takes from Prefs */
					boolean monitorCont=false;
					try {
						monitorCont = monitorItems.get(i)[2].split("@")[1].equals("1");
					} catch (ArrayIndexOutOfBoundsException e) {
						monitorCont = Prefs.getNotificationCont(context);
					}
					boolean isWidget = isWidget(monitorItems.get(i)[0]);

					//if notification is on or its paused but with the continue mode
					if(monitorMode.equals("true") || (monitorMode.equals("pause") && monitorCont) || isWidget){
						Log.d(TAG,"BEVAKA");
						continueMonitor=true;

						String httpAddress = monitorItems.get(i)[0];
						int oldId = Integer.valueOf(monitorItems.get(i)[1]);
						Log.d(TAG,"innan GenerateResult");
						GenerateResult gr = new GenerateResult(httpAddress);
						ArrayList<String[]> result = new ArrayList<String[]>();
						// getResultString is called until it returns null, collecting every result
						// row.
						try {
							String[] newItem = gr.getResultString();
							while(newItem!=null){
								result.add(newItem);
								newItem = gr.getResultString();
							}
							// Widget results are saved only when the fetch reports status 1, under
							// the hash of the address.
							if(isWidget&&(gr.getStatus()==1)){
								sqlInOut.saveWidgetItem(result,SQLInputOutput.getMonitorHash(monitorItems.get(i)[0]),0);
							}
						} catch (IOException e) {
							//TODO handle if no connection
						}
						/* if we have connection handle NEW_ITEMs from server */
						if(monitorMode.equals("true") || (monitorMode.equals("pause") && monitorCont)){
							Log.d(TAG,"efter GenerateResult");
							if(result.size()>0){
								//					Its a band more problematic with int and comparing
								int newId = SQLInputOutput.getItemHash(result.get(0)[0]);

								Log.d(TAG,"oldId: "+oldId+".");
								Log.d(TAG,"newId: "+newId+".");
								// if true we have found a new item
								if(newId != oldId){
									Log.d(TAG,"NOTIFICATION");
									// The hash of the address also serves as the notification ID,
									// so each monitored address has at most one notification.
									int notificationID = SQLInputOutput.getMonitorHash(httpAddress);
									// Mode is set to pause after an alert. On the next run the
									// item stays active only if the continue flag is set.
									sqlInOut.setMonitorMonitor(notificationID,"pause",0);
									// Storing the new id only in continue mode keeps a later run
									// from alerting again on this same item; without it, the item
									// stays paused and is skipped.
									if(notificationCont(monitorItems.get(i)))
										sqlInOut.setMonitorNewItem(notificationID,newId,0);
									
//									Yes gets a little messy here. notification on 
									try {
										// All three parts 2–4 are read before anything is sent. If
										// any is missing, the catch below sends using Prefs
										// settings instead.
										boolean androidNotification = monitorItems.get(i)[2].split("@")[2].equals("1");
										boolean mail = monitorItems.get(i)[2].split("@")[3].equals("1");
										boolean sms = monitorItems.get(i)[2].split("@")[4].equals("1");

										if(androidNotification){
											showNotification(monitorItems.get(i), notificationID, false);
										}
										if(mail){
											sendEmail(monitorItems.get(i));
										}
										if(sms)
											sendSMS(monitorItems.get(i));
									} catch (ArrayIndexOutOfBoundsException e) {
										if(Prefs.getNotificationOn(context)){
											showNotification(monitorItems.get(i), notificationID, false);
										}
										if(Prefs.getNotificationEmail(context)){
											sendEmail(monitorItems.get(i));
										}
										if(Prefs.getNotificationSMS(context)){
											sendSMS(monitorItems.get(i));
										}
									}
								}
							}else{
								Log.d(TAG,"newItem==null");
							}
						}
					}else{
						Log.d(TAG,"NO BEVAKA");
					}
				}
				// With no active item left, the repeating alarm is cancelled until something
				// starts it again.
				if(!continueMonitor){
					NotificationOnOff noOnOff = new NotificationOnOff(context);
					noOnOff.noMonitor();
				}
			}else{
				//Do we need som notification here??
			}
			return null;
		}

		
		/**
		 * SELECTEDMONITOR holds '@'-separated entries, each with an id after ':'. The method
		 * returns true when an id equals the address hash. An entry without ':' gives id 0.
		 */
		private boolean isWidget(String httpAddress) {
			//check if its alreade a widget
			String s = Prefs.getDynamicStringSet(context, "SELECTEDMONITOR");
			Log.d(TAG,"String s: "+s);
			Log.d(TAG,"String s: "+s);
			Log.d(TAG,"String s: "+s);
			Log.d(TAG,"String s: "+s);
			String[] sArray = s.split("@");

			boolean isAlreadyWidget = false;
			for(int i=0;i<sArray.length;i++){
				int widgetId=0;
				try {
					widgetId = Integer.valueOf(sArray[i].split(":")[1]);
				} catch (ArrayIndexOutOfBoundsException e) {
				}
				int httpAddressId = SQLInputOutput.getMonitorHash(httpAddress);
				Log.d(TAG,"widgetId: "+widgetId);
				Log.d(TAG,"httpAddressId: "+httpAddressId);
				if(widgetId==httpAddressId){
					Log.d(TAG,"true");
					isAlreadyWidget=true;
					break;
				}
			}
			return isAlreadyWidget;
		}

		
		/**
		 * If the stored address still equals the default resource text, the method returns without
		 * sending.
		 */
		private void sendEmail(String[] item) {
			String emailAddress = Prefs.getNotificationEmailAddress(context);
			Log.d(TAG, emailAddress);
			if(emailAddress.equals(context.getString(R.string.message_deafultEmail)))
				return;
			if(isOnline()){
				GmailSender sender = new GmailSender("YOUR_MAIL_USER",
						"YOUR_MAIL_PASSWORD");
				try {
					// The body is the alarm message, a blank line and item[0] unchanged, since
					// getBlocketAddressFromMobile returns its input.
					sender.sendMail(context.getString(R.string.app_name),   
							context.getString(R.string.message_sendAlarmMessage)+"\n\n"+
							getBlocketAddressFromMobile(item[0]),   
							"sender@mail.example",   
							emailAddress); 

				} catch (Exception e) {   
					// Failures are only logged, so one failed email does not stop the remaining
					// items.
					Log.d(TAG, "No email sent");
					Log.e("SendMail", e.getMessage(), e);   
				}
			}
		}

		private void sendSMS(String[] item) {
			String smsNumber = Prefs.getNotificationSMSNumber(context);
			Log.d(TAG, smsNumber);
			// The default number text means no number was set, so nothing is sent; unlike email,
			// there is no online check.
			if(smsNumber.equals(context.getString(R.string.message_deafultPhoneNumber)))
				return;
			try {
				SMS.sendSMS(smsNumber
						,context.getString(R.string.message_sendAlarmMessage)+item[0],context);
			} catch (Exception e) {   
				// Failures are only logged, so the loop continues with the next item.
				Log.d(TAG, "No sms sent");
				Log.e("SendSMS", e.getMessage(), e);   
			}
		}

		private String getBlocketAddressFromMobile(String str) {
			return str;//TODO
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}


	}


}
