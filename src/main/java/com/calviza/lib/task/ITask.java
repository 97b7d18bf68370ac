/*
 * Lets a task be parcelled into an intent and later run against a Context.
 */
package com.calviza.lib.task;

import android.content.Context;
import android.os.Parcelable;

/**
 * A piece of work that travels to AdService as the "task" extra and runs there.
 */
public interface ITask extends Parcelable {
	public void execute(Context context);
}
