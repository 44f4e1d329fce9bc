package com.example.theessenceof.dialog;

/**
 * Stand-in for an outside library's callback, which can't be had here: the work a waiting dialog
 * runs off the main thread, and what is done with its result back on it.
 */
public interface UnsPayOnProcessListener {

	/** Runs on a worker thread; the result goes to OnComplete. */
	int doInBackground();

	/** Runs on the main thread with doInBackground's result. */
	void OnComplete(int result);
}
