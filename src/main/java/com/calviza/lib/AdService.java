/*
 * Runs the Parcelable ITask passed under the "task" extra of each start request, using the service
 * as the task's context. AdImageDialog, AdView and AdReceiver all start it this way. Binding
 * returns a LocalBinder that gives same-process clients the service instance.
 */
package com.calviza.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calviza.lib.task.ITask;

public class AdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * create AdService ,first to run onCreate() ,and then start() or bind()
	 **/
	@Override
	public void onCreate() {
		System.out.println("adService onCreate()");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			// A missing extra gives a null task; that exception, like any thrown by the task, is
			// printed and ignored, so one bad request does not stop the service.
			ITask task = (ITask) intent
					.getParcelableExtra("task");
			task.execute(this);
			System.out.println("Parcelable ITask execute from " + task);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}

	}

	/**
	 * when stop service,finally to run onDestroy()
	 */
	@Override
	public void onDestroy() {
		System.out.println("adService onDestroy()");
		super.onDestroy();
	}

	/**
	 * need bind(),return binder for client
	 */
	private LocalBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		AdService getService() {
			return AdService.this;
		}
	}
}
