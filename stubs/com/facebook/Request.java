// Stand-in for the Facebook SDK's Graph requests: no Facebook server behind it. Requests run at
// once on an in-memory graph of JSON objects by path ("me", "me/friends" as {"data":[...]}, app
// request ids, "me/photos"), which the game's host loads from a file and tests fill.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	public static JSONObject graph = new JSONObject();
	private static int lastId = 1000;

	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod method;
	private Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.method = httpMethod;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Bundle parameters = new Bundle();
		parameters.putParcelable("picture", image);
		return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		return executeBatchAsync(newGraphPathRequest(session, "me", new Callback() {
			public void onCompleted(Response response) {
				callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
			}
		}));
	}

	public static RequestAsyncTask executeMyFriendsRequestAsync(Session session, final GraphUserListCallback callback) {
		return executeBatchAsync(newGraphPathRequest(session, "me/friends", new Callback() {
			public void onCompleted(Response response) {
				GraphMultiResult result = response.getGraphObjectAs(GraphMultiResult.class);
				callback.onCompleted(result == null ? null : result.getData().castToListOf(GraphUser.class), response);
			}
		}));
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestAsyncTask(requests).execute();
	}

	public RequestAsyncTask executeAsync() {
		return executeBatchAsync(this);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public Response executeAndWait() {
		Response response;
		try {
			response = new Response(answer());
		} catch (JSONException e) {
			// A JSON failure is thrown here as a FacebookException, whereas the Facebook SDK
			// returns a Response that carries the error from getError.
			throw new FacebookException(e.getMessage());
		}
		if (callback != null) callback.onCompleted(response);
		return response;
	}

	/** GET answers the object at the path, POST stores a new object from me under a new id and lists it at the path, DELETE removes. */
	private GraphObject answer() throws JSONException {
		switch (method) {
			case POST:
				JSONObject object = new JSONObject().put("from", graph.opt("me"));
				// Each value is stored as its String.valueOf text, so an uploaded picture Bitmap
				// becomes only its text form, where the SDK uploads the image's bytes.
				for (String key : parameters.keySet()) object.put(key, String.valueOf(parameters.get(key)));
				String id;
				do id = String.valueOf(++lastId); while (graph.has(id));
				graph.put(id, object.put("id", id));
				if (!graph.has(graphPath)) graph.put(graphPath, new JSONObject().put("data", new JSONArray()));
				graph.getJSONObject(graphPath).getJSONArray("data").put(object);
				return new GraphObject(new JSONObject().put("id", id));
			case DELETE:
				return new GraphObject(new JSONObject().put("success", graph.remove(graphPath) != null));
			default:
				JSONObject found = graph.optJSONObject(graphPath);
				return found == null ? null : new GraphObject(found);
		}
	}
}
