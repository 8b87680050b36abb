/*
 * Fetches the time-sync endpoint with a bearer header; the numeric body of a 200 reply is stored
 * as server time.
 */
package unnamed;

import it.mimedex.iriday.ErrorLogger;

public final class TimeSyncClient
{
	public final HttpClient client = new HttpClient();

	static
	{
	    DebugLog.makeLogTag("TimeQuery");
    }

	public int requestTime(String bearer)
	{
		String bearerHeader = AuthStatics.bearerHeader(bearer);
		String url = ApiEndpoint.TIME_SYNC_API.getUrl();
		HttpResponse response = client.fetchResponse(url, bearerHeader, false, null, null, null);
		int statusCode = response.statusCode;
		if (statusCode == 200)
			try
			{
				TimeSync.setServerTime(Long.parseLong(response.body));
			}
			catch (NumberFormatException exception)
			{
				// 1200 is not an HTTP status, so it flags a 200 reply whose body did not parse.
				statusCode = 1200;
				ErrorLogger.saveException(exception, true);
			}
		return statusCode;
    }
}
