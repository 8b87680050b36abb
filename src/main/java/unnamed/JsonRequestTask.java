package unnamed;

import android.os.AsyncTask;

import it.mimedex.iriday.ErrorLogger;

@SuppressWarnings("deprecation")
public final class JsonRequestTask extends AsyncTask<Void, Void, Void> {
	public final HttpRequest request;
	public final HttpMethod method;
	public final String payload;
	public final String contentType;
	public final boolean useAuth;
	public final String acceptType;
	
	public JsonRequestTask(HttpRequest request, String payload) {
		super();
		this.method = HttpMethod.POST;
		this.request = request;
		this.payload = payload;
		this.contentType = "application/json;charset=utf-8";
		this.useAuth = true;
		this.acceptType = "application/json;charset=utf-8";
	}
	
	@Override
	protected final Void doInBackground(Void... params) {
		this.request.response = send(this.method, this.request.client, this.request.url, this.payload);
		return null;
	}

	/**
	 * Sends an authorized JSON request with client and waits for the answer (ServerRequests.send
	 * in the synchronous callers).
	 */
	public static HttpResponse send(HttpMethod method, HttpClient client, String url, String payload) {
		HttpResponse response = null;
		// Stays 401 if the device is refused before any response.
		int responseCode = 401;
		try {
			String oauthToken = AuthStatics.fetchAuthToken();
			boolean tokenRenewed = false;
			boolean unauthorized;
			// At most two attempts. After the first 401 the token is dropped and a new one
			// fetched. A second 401 ends the loop and keeps 401.
			do {
				String authHeader = AuthStatics.bearerHeader(oauthToken);
				
				if (method == HttpMethod.GET) {
					response = client.fetchResponse(url, authHeader, false, null, null, "application/json;charset=utf-8");
				} else {
					response = client.fetchResponse(url, authHeader, true, "application/json;charset=utf-8", payload, "application/json;charset=utf-8");
				}
				responseCode = response.statusCode;
				// in caso di response unauthorized per prima cosa cerco di verificare se il problema è il token e provo ad ottenere un nuovo token
				unauthorized = responseCode == 401;
				if (unauthorized) {
					if (!tokenRenewed) {
						// Discards the token that got the 401 before asking for another one.
						AuthStatics.clearTokenIfMatches(oauthToken);
						tokenRenewed = true;
						oauthToken = AuthStatics.fetchAuthToken();
					} else {
						break;
					}
				}
			} while (unauthorized);
		} catch (AuthRejectedException ignored) {
		} catch (TokenParseException e) {
			ErrorLogger.saveException(e, true);
			// These codes replace the HTTP status in response.statusCode, so the listener sees them
			// in its place.
			responseCode = 1201;
		} catch (NoConnectionException e) {
			responseCode = 1000;
		} catch (TokenUnavailableException e) {
			responseCode = 1004;
		}
		if (response == null) {
			// Gives an empty response when none was received, so the code can always be stored.
			response = new HttpResponse();
		}
		response.statusCode = responseCode;
		return response;
	}
	
	@Override
	protected final void onPostExecute(Void aVoid) {
		this.request.state = LoadState.EXECUTED;
		if (this.request.listener != null) {
			// Runs on the main thread; the listener is cleared afterwards, so it is notified only
			// once.
			this.request.listener.onResult(this.request.response);
			this.request.listener = null;
		}
	}
}
