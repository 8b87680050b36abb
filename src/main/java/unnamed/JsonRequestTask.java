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
		// Stays 401 if an AuthInterruptedException arrives before any response.
		int responseCode = 401;
		try {
			String oauthToken = AuthUtils.obtainToken();
			boolean tokenRenewed = false;
			boolean unauthorized;
			// At most two attempts. After the first 401 the token is dropped and a new one
			// fetched. A second 401 ends the loop and keeps 401.
			do {
				String authHeader = AuthUtils.bearerHeader(oauthToken);
				
				if (this.method == HttpMethod.GET) {
					this.request.response = this.request.client.execute(this.request.url, authHeader, false, null, null, this.useAuth, this.acceptType);
				} else {
					this.request.response = this.request.client.execute(this.request.url, authHeader, true, this.contentType, this.payload, this.useAuth, this.acceptType);
				}
				responseCode = this.request.response.position;
				// in caso di response unauthorized per prima cosa cerco di verificare se il problema è il token e provo ad ottenere un nuovo token
				unauthorized = responseCode == 401;
				if (unauthorized) {
					if (!tokenRenewed) {
						// Discards the token that got the 401 before asking for another one.
						AuthUtils.clearTokenIfEquals(oauthToken);
						tokenRenewed = true;
						oauthToken = AuthUtils.obtainToken();
					} else {
						break;
					}
				}
			} while (unauthorized);
		} catch (AuthInterruptedException ignored) {
		} catch (AuthException e) {
			ErrorLogger.logException(e, true);
			// These codes replace the HTTP status in response.position, so the listener sees them
			// in its place.
			responseCode = 1201;
		} catch (UnitReader e) {
			responseCode = 1000;
		} catch (AuthServerException e) {
			responseCode = 1004;
		}
		if (this.request.response == null) {
			// Gives an empty response when none was received, so the code can always be stored.
			this.request.response = new PackedStringReader();
		}
		this.request.response.position = responseCode;
		return null;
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
