/*
 * Runs on the IntentService worker thread and asks RequestsManager for the schedule of every
 * chosen participant except the user. It then counts the "participant_agenda_finish" broadcasts
 * that come back. Once every request has reported success, or as soon as any one reports failure,
 * it unregisters its receiver. It then broadcasts SCHEDULE_RESPONSE_BROADCAST with a "success"
 * flag, which CalendarFragment listens for.
 */
package net.lanranor.appgrade.calendar;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestsManager;

public class ScheduleResponseService extends IntentService {
	public static final String PERSONS_ID = "persons_id";
	public static final String MY_PERSON_ID = "my_person_id";
	public static final String SCHEDULE_RESPONSE_BROADCAST = "schedule_response_broadcast";
	/**
	 * Both counters belong to this service instance and are read by the receiver after
	 * onHandleIntent has returned.
	 */
	private int mTotalRequests = 0;
	private int mDoneRequests = 0;

	public ScheduleResponseService() {
		super("ScheduleResponseService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		long[] personsId = intent.getLongArrayExtra(PERSONS_ID);
		long myPersonId = intent.getLongExtra(MY_PERSON_ID, 0);

		// -1 because one of the elements in personId is myPersonId
		mTotalRequests = personsId.length - 1;

		// Registered before the requests are issued, so none completes unheard. Completions are
		// counted by this receiver, which outlives onHandleIntent on the application-wide local
		// broadcast manager.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
				.registerReceiver(mFinishedRequest, new IntentFilter("participant_agenda_finish"));

		// Every id except myPersonId gets one request, which matches the count stored in
		// mTotalRequests.
		for (long personId : personsId) {
			if (personId != myPersonId) {
				RequestsManager.getParticipantSchedule(personId);
			}
		}
	}

	private BroadcastReceiver mFinishedRequest = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Example: with three persons including the user, two successes are needed before
			// success is reported. The first failure reports failure immediately, whatever the
			// count.
			if (intent.getBooleanExtra("status", false)) {
				mDoneRequests++;

				if (allRequestsAreDone())
					sendMessageToCalendarFragment(true);
			} else
				sendMessageToCalendarFragment(false);
		}

		private boolean allRequestsAreDone() {
			return mDoneRequests == mTotalRequests;
		}

		// Unregistering first means only one result is ever sent, and later completion broadcasts
		// are ignored.
		private void sendMessageToCalendarFragment(boolean status) {
			LocalBroadcastManager.getInstance(ScheduleResponseService.this.getApplicationContext())
					.unregisterReceiver(mFinishedRequest);

			Intent intent = new Intent(SCHEDULE_RESPONSE_BROADCAST);
			intent.putExtra("success", status);
			LocalBroadcastManager.getInstance(ScheduleResponseService.this).sendBroadcast(intent);
		}
	};
}
