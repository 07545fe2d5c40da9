// Stand-in for the Facebook SDK's Graph response: no Facebook server behind it.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> type) {
		return graphObject == null ? null : graphObject.cast(type);
	}

	/** The stand-in's graph answers no errors: an object it lacks is no graph object. */
	public FacebookException getError() {
		return null;
	}

	@Override
	public String toString() {
		return "{Response: " + graphObject + "}";
	}
}
