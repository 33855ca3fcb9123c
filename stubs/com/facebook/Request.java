/* Stand-in for Facebook sign-in (Facebook SDK 3): the profile ("me") request, answered from
 * the account of the session, on the main thread as the real request does. A closed session
 * answers no user. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Returns nothing where the SDK returns a RequestAsyncTask, and makes no network call.
     */
    public void executeAsync() {
        final String id = session.id;
        final String name = session.name;
        final GraphUser user = id == null ? null : new GraphUser() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, new Response());
            }
        });
    }
}
