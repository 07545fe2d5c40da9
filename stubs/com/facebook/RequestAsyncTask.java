// Stand-in for the Facebook SDK's request task: no Facebook server behind it.
package com.facebook;

public class RequestAsyncTask {
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		// Each request and its callback run on the caller's thread before this returns, unlike the
		// SDK's task, which runs in the background and calls back later.
		for (Request request : requests) request.executeAndWait();
		return this;
	}
}
