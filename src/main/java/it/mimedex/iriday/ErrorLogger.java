package it.mimedex.iriday;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import unnamed.DatabaseHelper;
import unnamed.DebugLog;
import unnamed.ErrorReporter2;
import unnamed.TimeSync;

/** Questa classe ha solo metodi statici */
public abstract
class ErrorLogger
{
	public static final String TAG = DebugLog.makeLogTag( "ErrorsStatics" );


	public static
	void logException( Exception exc )
	{
		// Exceptions logged this way are marked as caught; the return value is ignored.
		saveException( exc, true );
	}


	public static
	void logError( String type, String message, String throwingClass,
	               String throwingMethod )
	{
		/* Salva nel DB un errore che non è un'eccezione (isException == 0),
		con tipo, messaggio, classe e metodo da cui proviene */
		ContentResolver cr = MyApplication.appContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put( "isException"    , 0            );
		values.put( "Type"           , type         );
		values.put( "Message"        , message      );
		values.put( "ThrowingClass"  , throwingClass );
		values.put( "ThrowingMethod" , throwingMethod );
		values.put( "TimeStamp"      , TimeSync.getTime() );
		// A new DbVersion is taken and the row inserted under the same lock, so the errors upload
		// (DbVersion after the last one sent) picks the row up.
		synchronized ( DatabaseHelper.lock )
		{
			values.put( "DbVersion", DatabaseHelper.incrementActualDbVersion() );

			// Inseriamo la riga sotto il lock del DB
			cr.insert( IridayProvider.UriTarget.ERRORS.getUri(), values );
		}
	}


	public static
	void reportUnsupported( Object value, String suffix, String prefix )
	{
		/* Valore non gestito (es. caso di uno switch): "prefix value suffix" */
		logError( prefix + value + suffix );
	}


	public static
	void logError( String message )
	{
		/* Salva nel DB un errore con il solo messaggio; classe e metodo sono quelli del chiamante */
		Log.e( TAG, message );
		StackTraceElement caller = null;
		for ( StackTraceElement stackElement : new Throwable().getStackTrace() )
		{
			if ( !stackElement.getClassName().equals( ErrorLogger.class.getName() ) )
			{
				caller = stackElement;
				break;
			}
		}
		logError( "Situazione non prevista", message,
		          caller != null ? caller.getClassName() : null,
		          caller != null ? caller.getMethodName() : null );
	}


	public static
	boolean saveException( Throwable excThr, boolean isCaught )
	{
		/* Salva l'eccezione nel DB e ritorna true se si deve iniziare
		l'invio delle eccezioni al server */
		try
		{
			StringWriter stackTraceWriter = new StringWriter();
			excThr.printStackTrace( new PrintWriter( stackTraceWriter ) );

			String message = excThr.getMessage();
			String throwingClass  = null;
			String throwingMethod = null;
			int    throwingLine   = -1;
			boolean found = false;
			// Records the first frame from the app's own package, i.e. the innermost app frame,
			// not a library frame.
			for ( StackTraceElement stackElement : excThr.getStackTrace() )
			{
				throwingClass = stackElement.getClassName();
				if ( throwingClass.startsWith( "it.mimedex.iriday" ) )
				{
					found = true;
					throwingMethod = stackElement.getMethodName();
					throwingLine   = stackElement.getLineNumber();
					break;
				}
			}
			// With no app frame, throwingClass would otherwise keep the last frame's class, so it
			// is reset.
			if ( !found )
				throwingClass = null;
			// Only when the exception itself has no app frame is the cause searched; the message
			// then becomes the cause's toString.
			if ( !found && excThr.getCause() != null )
			{   // Cerca anche nella causa
				message = excThr.getCause().toString();
				for ( StackTraceElement stackElement : excThr.getCause().getStackTrace() )
				{
					String className = stackElement.getClassName();
					if ( className.startsWith( "it.mimedex.iriday" ) )
					{
						throwingMethod = stackElement.getMethodName();
						throwingLine   = stackElement.getLineNumber();
						throwingClass  = className;
						break;
					}
				}
			}

			/* Salva l'eccezione nel DB */
			ContentResolver cr = MyApplication.appContext.getContentResolver();
			ContentValues values = new ContentValues();
			values.put( "isException"    , 1                     );
			values.put( "isCaught"       , isCaught ? 1 : 0      );
			values.put( "Type"           , excThr.getClass().getName() );
			values.put( "Message"        , message               );
			// Missing fields are left out of the row rather than stored as null or -1.
			if ( throwingClass != null )
				values.put( "ThrowingClass", throwingClass );
			if ( throwingMethod != null )
				values.put( "ThrowingMethod", throwingMethod );
			if ( throwingLine >= 0 )
				values.put( "ThrowingLine", throwingLine );
			values.put( "StackTrace"     , stackTraceWriter.toString() );
			values.put( "TimeStamp"      , TimeSync.getTime() );
			synchronized ( DatabaseHelper.lock )
			{
				values.put( "DbVersion", DatabaseHelper.incrementActualDbVersion() );

				// Inseriamo la riga sotto il lock del DB
				cr.insert( IridayProvider.UriTarget.ERRORS.getUri(), values );
			}

			/* Se l'errore è in una di queste classi, non avviare l'invio */
			if ( throwingClass != null )
			{
				Class[] throwingClasses = new Class[] { ErrorReporter2.class, ErrorLogger.class,
				        ErrorsPostWorker.class, CrashActivity.class, MyApplication.class };
				for ( Class excludedClass : throwingClasses )
				{
					if ( throwingClass.startsWith( excludedClass.getCanonicalName() ) )
						return false;     // non avviare l'invio
				}
				return true;
			}
			// Exceptions with no app frame at all are stored but do not trigger an upload.
			return false;
		}
		catch ( Exception exc )
		{
			// Logging must never throw, so any failure here is only written to logcat and reported
			// as no upload.
			Log.e( TAG, "saveException", exc );
			return false;
		}
	}



	/* Gli stessi salvataggi, nelle forme in cui li chiamano le altre classi */

	public static void log( Throwable exc, boolean isCaught ) { saveException( exc, isCaught ); }

	public static void log( Throwable exc ) { saveException( exc, true ); }

	public static void report( Throwable exc, boolean isCaught ) { saveException( exc, isCaught ); }

	public static void log( String type, String message, String throwingClass, String throwingMethod ) { logError( type, message, throwingClass, throwingMethod ); }

	public static void report( String type, String message, String throwingClass, String throwingMethod ) { logError( type, message, throwingClass, throwingMethod ); }

	public static void logEvent( String type, String message, String throwingClass, String throwingMethod ) { logError( type, message, throwingClass, throwingMethod ); }

	public static void logUnexpected( String type, String message, String throwingClass, String throwingMethod ) { logError( type, message, throwingClass, throwingMethod ); }

	/** The first argument is the caller's log tag, which the stored row has no column for. */
	public static void log( String tag, String type, String message, String throwingClass, String throwingMethod ) { logError( type, message, throwingClass, throwingMethod ); }

	public static void report( String tag, String type, String message, String throwingClass, String throwingMethod ) { logError( type, message, throwingClass, throwingMethod ); }

	/** An enum value a switch does not handle: the message is prefix + value + suffix. */
	public static void log( Object value, String suffix, String prefix ) { logError( "Situazione non prevista", prefix + value + suffix, null, null ); }


	public static void report( Object value, String suffix, String prefix ) { log( value, suffix, prefix ); }

	public static void logUnhandled( Object value, String message ) { logError( "Situazione non prevista", message + value, null, null ); }
}
