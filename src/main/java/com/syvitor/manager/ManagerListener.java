/*
 * Callbacks telling a manager's caller how an asynchronous task ended.
 */
package com.syvitor.manager;

public interface ManagerListener {

	public void taskSucceeded(int what, Object responseObject);

	public void taskFailed(int what, String message, int detail);

	public void taskCancelled(int what);
}
