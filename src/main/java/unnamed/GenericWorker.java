/*
 * Implements several callback interfaces in one class. The behaviour depends on which interface
 * method is called and, for three methods, on kind; target holds the object each method works on
 * and is cast to the type that method expects. The paths cover opening a no-backup SQLite helper,
 * clearing dropped-event records, creating objects reflectively, scheduling a topic sync when a
 * message arrives, cancelling or completing work, posting a gzip JSON request, committing content
 * from an input method, and building a BackgroundReporter. A target of the wrong type fails with
 * ClassCastException.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GenericWorker implements Factory, ValueProvider, Provider2, Invoker, Creator, ComponentFactory {

    /**
     * Selects the branch in runTask, createInstance and cancelTask; the other methods ignore it.
     */
    public final int kind;

    public final Object target;

    public GenericWorker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * @noinspection rawtypes
     */
    @Override
    public OpenHelper create(OpenHelperConfig configuration) {
        Context context =  (Context) target;
        String name = configuration.name;
        OpenCallback callback = configuration.callback;
        // Calling getClass makes a missing callback throw NullPointerException before any helper
        // is built.
        callback.getClass();
        // A null or empty name calls CompletionCallback.warn and then returns null instead of a
        // helper.
        if (name != null && name.length() != 0) {
            return new NoBackupSqliteOpenHelper(context, name, callback, true,true);
        } else {
            CompletionCallback.warn(
                    "Must set a non-null database name to a configuration that uses the no backup directory.");
            return null;
        }
    }

    /**
     * @noinspection ConstantValue, rawtypes
     */
    @Override
    public Object runTask() {
        switch (kind) {
            case 7:
                EventStore store = ((MetricsHolder) target).eventStore;
                SQLiteDatabase db = store.getDatabase();
                // The delete and the upload-time update commit together; endTransaction in finally
                // rolls both back if either throws before setTransactionSuccessful.
                db.beginTransaction();
                try {
                    db.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The time from the store's clock is concatenated into the SQL as a number.
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTimeMs()).execute();
                    db.setTransactionSuccessful();
                    return null;
                } finally {
                    db.endTransaction();
                }
            default:
                // Any kind other than 7 passes each TransportContext from the store query to the
                // tertiary listener, with 1.
                ChildrenSelection selection = (ChildrenSelection) target;
                Iterator it2 = ((EventStore) selection.secondary).query(new CompletionCallback()).iterator();
                while (it2.hasNext()) {
                    TransportContext transportContext = (TransportContext) it2.next();
                    ((ItemActionListener) selection.tertiary).onItemSelected(transportContext, 1);
                }
                return null;
        }
    }

    /**
     * @noinspection unchecked
     */
    @Override
    public Object createInstance() {
        switch (kind) {
            case 1:
                Constructor ctor = (Constructor) target;
                try {
                    // A null varargs array means the constructor is called with no arguments.
                    return ctor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(ctor) + "' with no args", e);
                } catch (InvocationTargetException e2) {
                    // The cause thrown by the constructor itself is reported, not the wrapper.
                    // The cause is rethrown wrapped in a RuntimeException.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.describe(ctor) + "' with no args", e2.getCause());
                } catch (IllegalAccessException e3) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e3);
                }
            default:
                Class type = (Class) target;
                try {
                    // Other kinds treat target as a Class and delegate to InstanceAllocator; any
                    // exception is wrapped with a message naming the type.
                    return InstanceAllocator.instance.allocate(type);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
        }
    }

    @Override
    public void onMessageReceived(Object obj) {
        FirebaseMessaging messaging = (FirebaseMessaging) target;
        TopicSyncer syncer = (TopicSyncer) obj;
        // A sync with zero delay is scheduled only when auto-init is enabled, the store has a
        // pending operation, and no sync is already scheduled.
        if (messaging.autoInit.isEnabled() && syncer.store.peekOperation() != null) {
            boolean syncScheduled;
            // The flag is read under the syncer's own monitor.
            synchronized (syncer) {
                syncScheduled = syncer.syncScheduled;
            }
            if (!syncScheduled) {
                syncer.scheduleSync(0L);
            }
        }
    }

    @Override
    public void cancelTask(CancelRequest request) {
        // Kind 8 completes a wakeful intent, kind 9 resolves the task source with null, and any
        // other kind cancels a ScheduledFuture without interrupting it.
        switch (kind) {
            case 8:
                WakefulIntentHelper.completeWakefulIntent((Intent) target);
                break;
            case 9:
                ((TaskSource) target).source.trySetResult(null);
                break;
            default:
                ((ScheduledFuture) target).cancel(false);
        }
    }

    /**
     * Posts state.body as gzip-compressed JSON and maps the outcome to a UrlRecord of status,
     * redirect URL and wait time. A connection failure while writing gives 500 and an encoding or
     * write failure gives 400, neither reading a response. A 301, 302 or 307 returns the Location
     * header; other non-200 codes return just the code; a 200 parses the body for the wait time.
     * An IOException from opening the connection or reading the status reaches the caller.
     */
    public UrlRecord sendTransportRequest(ItemState state) throws IOException {
        CctBackendConfig config = (CctBackendConfig) this.target;
        URL url = (URL) state.url;
        String tag = CctLogger.getLogTag("CctTransportBackend");
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(130000);
        connection.setDoOutput(true);
        // Redirects are not followed automatically, so a redirect status and its Location can go
        // back to the caller.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) state.apiKey;
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        try (OutputStream outputSteam = connection.getOutputStream();
             OutputStream gzipOutputSteam = new GZIPOutputStream(outputSteam)) {
            PreferenceChangeListener encoder = config.encoder;
            LogRequest2 body = (LogRequest2) state.body;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipOutputSteam));
            EncoderSettings settings = (EncoderSettings) encoder.payload;
            JsonObjectWriter objectWriter = new JsonObjectWriter(writer, settings.objectEncoders, settings.valueEncoders,
                    settings.fallbackEncoder, settings.ignoreNullValues);
            objectWriter.write(body);
            objectWriter.finish();
            // The flush pushes the buffered JSON into the gzip stream before try-with-resources
            // closes it, which writes the gzip trailer.
            objectWriter.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            CctLogger.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new UrlRecord(500, null, 0);
        } catch (EncoderException | IOException e2) {
            CctLogger.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e2);
            return new UrlRecord(400, null, 0);
        }
        int statusCode = connection.getResponseCode();
        String tag2 = CctLogger.getLogTag("CctTransportBackend");
        if (Log.isLoggable(tag2, 4)) {
            Log.i(tag2, String.format("Status Code: %d", Integer.valueOf(statusCode)));
        }
        CctLogger.checkHeader(connection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
        CctLogger.checkHeader(connection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s");
        if (statusCode == 302 || statusCode == 301 || statusCode == 307) {
            String location = connection.getHeaderField("Location");
            return new UrlRecord(statusCode, new URL(location), 0);
        } else if (statusCode != 200) {
            return new UrlRecord(statusCode, null, 0);
        } else {
            try (InputStream inputStream = connection.getInputStream();
                 InputStream responseStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                         ? new GZIPInputStream(inputStream) : inputStream) {
                long nextRequestWaitMillis = ResponseParser.parse(new BufferedReader(new InputStreamReader(responseStream))).value;
                return new UrlRecord(statusCode, null, nextRequestWaitMillis);
            }
        }
    }

    /**
     * Wraps the content info held in pref.payload as a clip-based payload and hands it to the
     * committer in target; the result is true only when performCommit returns null.
     */
    public boolean commitContent(PreferenceChangeListener pref, int flags, Bundle opts) {
        ContentCommitter inputConnection2 = (ContentCommitter) target;
        // On API 25 and above with bit 1 of flags set, read permission is requested first. A
        // failure logs and returns false; on success, the content info is added to a copy of opts,
        // leaving the caller's bundle unchanged.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentInfoHolder) pref.payload).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable obj = (Parcelable) ((InputContentInfoHolder) pref.payload).getContentInfo();
            opts = opts == null ? new Bundle() : new Bundle(opts);
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", obj);
        }
        InputContentInfoHolder info = (InputContentInfoHolder) pref.payload;
        ClipData data = new ClipData(info.getDescription(), new ClipData.Item(info.getUri()));
        ContentInfoBuilder builder;
        // API 31 and above use the platform builder; older versions use the compat one.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new PlatformContentInfoBuilder(data, 2);
        } else {
            builder = new CompatContentInfoBuilder(data, 2);
        }
        builder.setLinkUri(info.getLinkUri());
        builder.setExtras(opts);
        return ViewContentHelper.performCommit(inputConnection2, builder.build()) == null;
    }

    /**
     * Builds a BackgroundReporter from the container's Context, options, MultiFormatHelper set,
     * lazy InfoPublisher and executor; none of these is checked for null here.
     */
    @Override
    public Object provide(ChildrenSelection container) {
        TypeKey executorKey = (TypeKey) this.target;
        // The executor is the instance registered under the key held in target.
        return new BackgroundReporter((Context) container.get(Context.class), ((AppOptionsProvider) container.get(AppOptionsProvider.class)).getOptions(), container.getSetOf(MultiFormatHelper.class), container.getLazy(InfoPublisher.class), (Executor) container.getByKey(executorKey));
    }
}
