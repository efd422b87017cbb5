/*
 * A singleton factory that creates Connection objects and starts them with an agent string and a
 * parameter string. connectWithListener turns the two-outcome ConnectionListener into one
 * ConnectionEndListener callback. That callback receives the status code and the content for both
 * success and failure.
 */
package com.valriria.core;

import android.content.Context;

public class ConnectionFactory {
	/**
	 * Created eagerly when the class loads; the private constructor blocks other instances.
	 */
	private static ConnectionFactory sharedInstance = new ConnectionFactory();

	public static ConnectionFactory getInstance() {
		return sharedInstance;
	}

	public interface ConnectionEndListener {
		void onEnd(int statusCode, String content);
	}

	public interface ConnectionListener {
		void onConnectionSuccess(Connection connection);

		void onConnectionFail(Connection connection);
	}

	public interface ExtendedConnectionListener extends ConnectionListener {
		void onConnectionStarted(Connection connection);

		void onConnectionClosed(Connection connection);
	}

	private ConnectionFactory() {
	}

	public Connection createConnection(Context applicationContext) {
		return new Connection(applicationContext);
	}

	public Connection connect(Context applicationContext, String agent, String params) {
		return connectWithListener(applicationContext, agent, params, null);
	}

	public Connection connectWithListener(final Context applicationContext, String agent, String params,
										  final ConnectionEndListener listener) {
		Connection connection = new Connection(applicationContext);
		// With a null listener no connection listener is set, so connect gives its caller no
		// completion callback.
		if (listener != null) {
			connection.setConnectionListener(new ConnectionListener() {
				@Override
				public void onConnectionSuccess(Connection connection) {
					listener.onEnd(connection.getStatusCode(), connection.getContent());
				}

				@Override
				public void onConnectionFail(Connection connection) {
					listener.onEnd(connection.getStatusCode(), connection.getContent());
				}
			});
		}
		// The listener is set before execute, so it is already in place whenever completion is
		// reported.
		connection.execute(agent, params);
		return connection;
	}
}
