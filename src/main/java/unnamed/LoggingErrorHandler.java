/*
 * Error handler that prints each exception's stack trace; every mode value behaves the same.
 */
package unnamed;

public final class LoggingErrorHandler extends AppSettings
{
	public final int mode;

	public LoggingErrorHandler(int mode)
	{
		super();
		this.mode = mode;
	}

	@Override
	public void onError(Exception error)
	{
		switch (mode)
		{
			case 0:
				error.printStackTrace();
				break;
			default:
				error.printStackTrace();
				break;
		}
	}
}
