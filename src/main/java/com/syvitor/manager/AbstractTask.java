package com.syvitor.manager;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

/**
 * Generic task that reports its result to the listeners of its manager.
 */
public abstract class AbstractTask<Params, ResponseImpl extends Response>
		extends AsyncTask<Params, Void, Response> {

	private AbstractManager manager;

	/**
	 * The AbstractManager task key that listeners receive for this task.
	 */
	private int type;

	/**
	 * Returns the underlying type for this task
	 * 
	 * @return The default task type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the task type
	 * 
	 * @param type
	 *            The default task type
	 */
	public void setType(int type) {
		this.type = type;
	}

	public AbstractTask(AbstractManager manager, int type) {
		super();
		this.manager = manager;
		this.type = type;
	}

	/**
	 * A cancelled task reports taskCancelled to listeners instead of a result.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		manager.taskCancelled(type);
	}

	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		if (result != null) {
			if (result.hasError()) {
				if (result.getErrorCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					manager.taskFailed(this.type,
							result.getErrorMessage(manager.getContext()),
							HttpURLConnection.HTTP_UNAUTHORIZED);
				} else {
					manager.taskFailed(this.type,
							result.getErrorMessage(manager.getContext()),
							result.getErrorCode()
					);
				}
			} else {
				manager.taskSucceeded(this.type, result != null ? result
						.getResponse() : null);
			}
		}
	}

}
