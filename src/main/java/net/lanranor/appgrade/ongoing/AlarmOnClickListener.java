/*
 * Handles a tap on a schedule item's alarm control. For an item that has not started yet, it
 * either offers to cancel the existing alarm or lets the user pick a reminder lead time; otherwise
 * it shows a short toast. Creating an alarm works out the trigger time from the item's start,
 * marks the alarm in the database and on the entity, and registers a broadcast PendingIntent with
 * AlarmManager. Cancelling rebuilds a matching PendingIntent, cancels it and clears both flags.
 * The PendingIntent request code is the entity id, which ties a later cancel to the earlier set.
 */
package net.lanranor.appgrade.ongoing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.ScheduleEntity;
import net.lanranor.notification.AlarmReceiver;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class AlarmOnClickListener implements View.OnClickListener {

	private Context mContext;
	private ScheduleEntity mEntity;
	/**
	 * Holds the chosen index from the choice dialog; it is set to 0, matching the preselected "1
	 * hour" item, each time the dialog is opened.
	 */
	private int mAlarmOption;
	private AppgradeDatabase mDatabase;
	private String mScreenName;

	/**
	 * The database instance is taken once here. The entity's alarm flag is changed in place, so
	 * the caller's object reflects every set or cancel.
	 */
	public AlarmOnClickListener(Context context, ScheduleEntity entity, String screenName) {
		mContext = context;
		mDatabase = AppgradeDatabase.getInstance();
		mEntity = entity;
		mScreenName = screenName;
	}

	@Override
	public void onClick(View view) {

		// Items whose start is now or already past can get no alarm; the check uses the device
		// clock.
		Date alarmDay = new Date(mEntity.getStartDate());

		if (alarmDay.after(new Date())) {

			if(mEntity.hasAlarm()) {
				// The icon is looked up inside the tapped view, so the listener must be attached
				// to a view that contains imageViewAction.
				showCancelDialog((ImageView) view.findViewById(R.id.imageViewAction));
			} else {
				showCreateDialog((ImageView) view.findViewById(R.id.imageViewAction));
			}

		} else {
			// The toast is posted through a Handler for the current thread's looper instead of
			// being shown inline.
			Handler h = new Handler();
			h.post(showMessage(ResourceManager.getString(R.string.alarm_disable)));
		}
	}

	private void showCancelDialog(final ImageView imageView) {

		new AlertDialog.Builder(mContext)
			.setTitle(ResourceManager.getString(R.string.alarm_title_cancel))
			.setMessage(ResourceManager.getString(R.string.alarm_message_cancel))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cancelAlarm(imageView);
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.show();
	}

	private void showCreateDialog(final ImageView imageView) {

		// Reset to match the preselected first item, because the same listener can open the dialog
		// many times.
		mAlarmOption = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(ResourceManager.getString(R.string.alarm_title))
				.setSingleChoiceItems(new String[] {ResourceManager.getString(R.string.alarm_setting_1_hour),
						ResourceManager.getString(R.string.alarm_setting_15_minutes),
						ResourceManager.getString(R.string.alarm_setting_at_time)}, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only records the choice; nothing is scheduled until the positive button
						// is pressed.
						mAlarmOption = which;
					}
				}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			// Set the action buttons
			@Override
			public void onClick(DialogInterface dialog, int id) {
				createAlarm(mAlarmOption);
				// The icon is recolored here by the dialog, not inside createAlarm.
				BitmapUtils.applyColor(imageView, ResourceManager.getColor(R.color.alarm_on));

			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.create();
		builder.show();

	}

	private Runnable showMessage(final String message){

		 return new Runnable(){
			      @Override
			      public void run(){
			    	  Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			      }


			 };
	}

	private void createAlarm(int option) {

		// Checked again because time may have passed while the dialog was open. If the start is no
		// longer in the future, nothing is scheduled or recorded.
		Date alarmDay = new Date(mEntity.getStartDate());

		if (alarmDay.after(new Date())) {

			String timeOptionString = "";
			String timeOption = "something went wrong";

			// The option index follows the dialog order. Option 0 fires one hour before the start
			// (a 10:00 start gives 09:00), option 1 fires 15 minutes before (09:45), and option 2
			// fires at the start itself.
			switch (option) {

				case 0:
					timeOptionString = ResourceManager.getString(R.string.alarm_1_hour);
					alarmDay.setTime (alarmDay.getTime() - (60 * 60 * 1000)); // Subtract 1 hour
					timeOption = "1 hour";
					break;

				case 1:
					timeOptionString = ResourceManager.getString(R.string.alarm_15_minutes);
					alarmDay.setTime (alarmDay.getTime() - (15 * 60 * 1000)); // Subtract 15 minutes
					timeOption = "15 minutes";
					break;

				case 2:
					timeOptionString = ResourceManager.getString(R.string.alarm_0_minutes);
					timeOption = "In time";
					break;
			}

			scheduleNotification(alarmDay, timeOptionString);

			// The analytics label is the fixed English option name, separate from the localized
			// text sent in the notification.
			Analytics.sendEvent(mScreenName, mEntity.getType(), "Alarm set" , timeOption);

		}

	}

	private void cancelAlarm(ImageView imageView) {

		Intent myIntent = new Intent(mContext, AlarmReceiver.class);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Uses the same context, request code (the entity id) and receiver class as
		// scheduleNotification, so this PendingIntent matches the one that was set and cancel
		// removes it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int)mEntity.getId(), myIntent, 0);
		alarmManager.cancel(pendingIntent);

		// The database row and the entity are cleared after the system alarm is cancelled. The
		// icon is then reset to the plain alarm image in the list section color.
		mDatabase.updateAlarmByEntityId(mEntity.getEntity(), mEntity.getId(), false);
		mEntity.setAlarm(false);

		imageView.setImageResource(R.drawable.icon_alarm);
		BitmapUtils.applyColor(imageView, AppgradeApplication.listSectionColor);

		Analytics.sendEvent(mScreenName, mEntity.getEntity(), "Alarm cancel" , "Alarm cancel");

	}

	private void scheduleNotification(Date alarm, String timeOption) {

		// Create calendar
		Calendar cal = Calendar.getInstance();
		// Calendar is only used to turn the Date back into the epoch milliseconds passed to
		// AlarmManager.
		cal.setTime(alarm);

		// The alarm is recorded as set in the database and on the entity before it is registered
		// with AlarmManager.
		mDatabase.updateAlarmByEntityId(mEntity.getEntity(), mEntity.getId(), true);
		mEntity.setAlarm(true);

		// Send all info in an array of strings as message
		Intent myIntent = new Intent(mContext, AlarmReceiver.class);

		// Order of the string array carried as "alarm_message": name, lead-time text, id as a
		// string, entity, type, current event slug.
		String[] texts = {mEntity.getName(), timeOption, String.valueOf(mEntity.getId()), mEntity.getEntity(), mEntity.getType(), AppgradeApplication.getCurrentEventSlug() };
		myIntent.putExtra("alarm_message", texts);

		// Set the alarm, the alarmID is used to make every alarm unique
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int)mEntity.getId(), myIntent, 0);
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device to deliver the broadcast
		// to AlarmReceiver.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);


	}
}
