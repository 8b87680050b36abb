/*
 * Exercises tickets and server notifications under Robolectric against a stub server. Its seed is
 * the project's data.json with its notifications replaced by one for user 1. setUp writes that
 * seed to a temp file, starts the server on it and runs a main sync, so ticket types, contacts and
 * attributes are in the local database before a test opens a screen. Ticket tests go through
 * newTicketForm (tickets list, type dialog, form) and check saving, validation, attachments and
 * rendering against the local tables through one. The notification tests run the notifications
 * worker by hand and read the server's state back with post. Workers run inline through params,
 * and await polls the main looper until a condition holds.
 */
package it.mimedex.iriday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import it.mimedex.iriday.mes.R;
import unnamed.SettingsCleaner;
import unnamed.SyncResult;

/** Tickets and server notifications against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class NotifJobsTest {
    /**
     * Stub server process, destroyed in tearDown.
     */
    private Process server;
    /**
     * Base URL of the stub; the offline test restores it into the app's preferences after pointing
     * them elsewhere.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        StubServerSupport.clearFileProviderRoots();
        File dir = new File(System.getProperty("user.dir"));
        // The seed is parsed as JSON, not edited as text, so the notifications member can be set
        // as a whole.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "stubs/server/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject n = new JsonObject();
        // Id, type, alert type, title, message and showing timestamp of one server notification;
        // user 1, the user every test opens screens as, is its only recipient.
        n.addProperty("notificationId", 7);
        n.addProperty("type", 8);
        n.addProperty("alertType", 0);
        n.addProperty("title", "Turno cambiato");
        n.addProperty("message", "Da lunedì turno B");
        n.addProperty("showingTimestamp", 1000L);
        JsonArray users = new JsonArray();
        users.add(1);
        n.add("userIds", users);
        JsonArray list = new JsonArray();
        list.add(n);
        // JsonObject.add replaces any notifications member of the seed, so the server holds only
        // this notification.
        data.add("notifications", list);
        File file = File.createTempFile("notif", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = StubServerSupport.start("--data", file.getPath());
        url = StubServerSupport.url();
        // The main sync must succeed before any test runs, so a broken seed or server fails here.
        assertEquals(SyncResult.SUCCESSO, mainSync());
    }

    @After
    public void tearDown() {
        server.destroy();
    }

    /**
     * The app's private SharedPreferences of the given name, used to repoint the API URL in the
     * offline test.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Sends body as a POST with an optional bearer header, fails the test on any status other than
     * 200 and returns the body as UTF-8 text.
     */
    private String post(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Checked before reading, because getInputStream throws on an error status.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Measures and lays out the list at 800 by 1600 so visible rows are bound as children before
     * getChildAt.
     */
    private static void layout(RecyclerView view) {
        view.measure(0, 0);
        view.layout(0, 0, 800, 1600);
    }

    /**
     * Polls up to 400 times, idling the main looper and sleeping 25 ms between rounds so
     * background threads advance (about 10 s at most); a last idle and the assertion fail the test
     * if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Raw query through the provider's RAW_QUERY URI with sql as the selection; returns the first
     * column of the first row as text, so COUNT(*) results compare as strings such as "0", or null
     * when there are no rows.
     */
    private String one(String sql) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(IridayProvider.UriTarget.RAW_QUERY.getUri(), null, sql, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Parameters to run a worker in the test thread (the test has no WorkManager scheduler). */
    private static WorkerParameters params() {
        // The background executor Runnable::run makes work the worker hands to it run in the
        // calling thread, so doWork completes before the caller continues.
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(), new WorkerParameters.RuntimeExtras(),
                0, Runnable::run, null, null, null, null);
    }

    /**
     * Runs the main sync worker inline and reads the result from a fresh MainSync, which reports
     * what the worker left.
     */
    private static SyncResult mainSync() {
        new MainSyncWorker(RuntimeEnvironment.getApplication(), params()).doWork();
        return new MainSync().getSyncResult();
    }

    /** TICKETS list → new ticket → type choice (typology heading, then the type) → the form. */
    private static TicketFragment newTicketForm(TicketsActivity activity) throws InterruptedException {
        // A new ticket can start only once the activity's headless data reports the tickets ready.
        await(() -> activity.headless.ticketsReady);
        activity.findViewById(R.id.newTicketIV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TicketTypeSelectDialogFragment types = (TicketTypeSelectDialogFragment) activity.getFragmentManager().findFragmentByTag("TicketTypeSelectDialogFragment");
        // The type dialog's flag must be set before its rows are laid out and tapped.
        await(() -> types.typeSelected);
        layout(types.recyclerView);
        // Child 0 is the typology heading and child 1 the first type under it.
        types.recyclerView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TicketFragment form = (TicketFragment) activity.getFragmentManager().findFragmentByTag("TicketFragment");
        // The form's rows exist only once its ticket data is loaded.
        await(() -> form.ticketData != null && form.ticketData.loaded);
        layout(form.recyclerView);
        return form;
    }

    @Test
    public void contactSearchOfTheTicketFormFillsTheContact() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketFragment form = newTicketForm(controller.get());
        int row = -1;
        // Keeps the index of the last CONTACT_EDIT item; the form is expected to have one,
        // otherwise row stays -1 and the tap below fails.
        for (int i = 0; i < form.ticketData.lookups.items.size(); i++)
            if (form.ticketData.lookups.items.get(i).kind == unnamed.TicketItemKind.CONTACT_EDIT) row = i;
        // Tapping the contact's value opens the search dialog for contacts.
        form.recyclerView.getChildAt(row).findViewById(R.id.valueTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The search dialog lists the seed's contacts; a tap picks one and closes the dialog.
        unnamed.DialogLauncher search = (unnamed.DialogLauncher) controller.get().getFragmentManager().findFragmentByTag("SearchDialogFragment");
        // Waits for the search listener to hold the synced contacts before laying out the results.
        await(() -> search.listener.items != null && !search.listener.items.isEmpty());
        layout(search.resultsList);
        assertEquals("Cliente Uno Spa", ((TextView) search.resultsList.getChildAt(0).findViewById(R.id.labelTV)).getText().toString());
        search.resultsList.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        layout(form.recyclerView);
        // The form row now shows the picked contact, and the ticket model holds its id 1.
        assertEquals("Cliente Uno Spa", ((TextView) form.recyclerView.getChildAt(row).findViewById(R.id.valueTV)).getText().toString());
        assertEquals(1, ((unnamed.Ticket) form.ticketData.ticket).contact.id);
        // Takes the activity through pause, stop and destroy so no screen outlives the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void newTicketNeedsATitleThenIsSavedAndReachesTheServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketsActivity activity = controller.get();
        TicketFragment form = newTicketForm(activity);
        // Toolbar buttons are found in the form's buttonViews map by their ToolbarAction.
        View save = (View) form.buttonViews.get(ToolbarAction.SAVE);

        // Attachment: the camera opens for a document of this ticket.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((View) form.buttonViews.get(ToolbarAction.ATTACHMENT)).performClick();
        // With the camera permission granted, the attachment button starts CameraActivity and
        // passes the new ticket's syncKey, so the photo can be bound to a ticket not yet saved.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(((unnamed.Ticket) form.ticketData.ticket).syncKey, camera.getStringExtra("referenceRowSyncKey"));

        // Title and (for this type) description are required: the save is refused and nothing is written.
        save.performClick();
        // A refused save writes no row, and the refusal shows in the form's popup text.
        assertEquals("0", one("SELECT COUNT(*) FROM tTickets"));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.popupTV).getVisibility());

        layout(form.recyclerView);
        ((EditText) form.recyclerView.getChildAt(1).findViewById(R.id.valueET)).setText("Perdita olio pressa");
        // With only the title filled the save is still refused, because this type requires a
        // description.
        save.performClick();
        assertEquals("0", one("SELECT COUNT(*) FROM tTickets"));
        layout(form.recyclerView);
        ((EditText) form.recyclerView.getChildAt(2).findViewById(R.id.valueET)).setText("Sotto la pressa 2");
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 is the description; the saved row carries both texts, type 1 and SyncState 1
        // before any sync.
        assertEquals("1", one("SELECT COUNT(*) FROM tTickets WHERE Title = 'Perdita olio pressa' AND Description = 'Sotto la pressa 2' AND TicketTypeId = 1 AND SyncState = 1"));

        // The next main sync carries it to the server's store.
        assertEquals(SyncResult.SUCCESSO, mainSync());
        // Client-credentials token from the stub, used as the bearer for the sync endpoint.
        String token = post("/token", "grant_type=client_credentials&client_id=dev-test", null);
        String bearer = JsonParser.parseString(token).getAsJsonObject().get("access_token").getAsString();
        // The reply to a sync from time 0 must include the new ticket's title, proving the main
        // sync sent it.
        String all = post("/api/raccoltadatisync2", "{\"lastSyncTime\":0}", bearer);
        assertTrue(all.contains("Perdita olio pressa"));
        controller.pause().stop().destroy();
    }

    /** The title takes at most 255 characters, a counter under it tells how many are typed. */
    @Test
    public void ticketTitleStopsAt255CharactersWithACounter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketFragment form = newTicketForm(controller.get());
        // Row 1 of the form is the title field.
        View title = form.recyclerView.getChildAt(1);
        ((EditText) title.findViewById(R.id.valueET)).setText("x".repeat(300));
        // Of the 300 characters typed, the ticket model keeps 255, and the counter reads typed
        // count over maximum.
        assertEquals(255, ((unnamed.Ticket) form.ticketData.ticket).title.length());
        assertEquals("255/255", ((TextView) title.findViewById(R.id.maxCharTV)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** A saved ticket without description, opened to edit and saved unchanged, is not written again ("not modified"). */
    @Test
    public void unchangedTicketWithoutDescriptionIsNotSavedAgain() throws Exception {
        ContentValues optional = new ContentValues();
        // Makes the description optional for type 1, so a ticket with only a title saves.
        optional.put("IsTicketDescriptionRequired", 0);
        RuntimeEnvironment.getApplication().getContentResolver().update(IridayProvider.UriTarget.TICKET_TYPES.getUri(), optional, "_id = 1", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketsActivity activity = controller.get();
        TicketFragment form = newTicketForm(activity);
        ((EditText) form.recyclerView.getChildAt(1).findViewById(R.id.valueET)).setText("Perdita olio pressa");
        ((View) form.buttonViews.get(ToolbarAction.SAVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh insert leaves LocalUpdateUserId null; the test uses that column to detect a
        // later edit being written.
        assertEquals("1", one("SELECT COUNT(*) FROM tTickets WHERE Description IS NULL AND LocalUpdateUserId IS NULL"));

        // Reopens the stored ticket for editing by its syncKey.
        activity.openTicketFragment(null, one("SELECT SyncKey FROM tTickets"), true);
        shadowOf(Looper.getMainLooper()).idle();
        TicketFragment edit = (TicketFragment) activity.getFragmentManager().findFragmentByTag("TicketFragment");
        await(() -> edit.ticketData != null && edit.ticketData.loaded);
        ((View) edit.buttonViews.get(ToolbarAction.SAVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving unchanged data writes nothing: no row gains a LocalUpdateUserId.
        assertEquals("0", one("SELECT COUNT(*) FROM tTickets WHERE LocalUpdateUserId IS NOT NULL"));
        // Instead of saving, the popup shows the not-modified message.
        assertEquals(activity.getString(R.string.ticket_fragment_popup_message_not_modified), ((TextView) edit.getView().findViewById(R.id.popupTV)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTapOnADocumentOfTheTicketFormOpensIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketsActivity activity = controller.get();
        TicketFragment form = newTicketForm(activity);
        // The camera returns a photo of the ticket: the form lists it as a document row.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((View) form.buttonViews.get(ToolbarAction.ATTACHMENT)).performClick();
        // The document handed back as the camera's result: a one-byte file named perdita.jpg in
        // the app's files directory, with sync key doc-1 and MIME type image/jpeg.
        unnamed.CapturedDocument photo = new unnamed.CapturedDocument();
        photo.syncKey = "doc-1";
        photo.fileName = "perdita.jpg";
        photo.mimeType = "image/jpeg";
        photo.path = new File(activity.getFilesDir(), "perdita.jpg").getPath();
        Files.write(new File(photo.path).toPath(), new byte[] {1});
        // Returns RESULT_OK with the document extra for the camera intent started by the
        // attachment tap, as the activity result of that start.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("document", photo));
        // An app that shows images is installed; a tap on the document row opens the photo in it.
        ComponentName viewer = new ComponentName("it.viewer", "it.viewer.ViewActivity");
        // Registers an activity that answers ACTION_VIEW for image/jpeg in the default category,
        // so the package manager can resolve the view intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/jpeg");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Lays out on every poll until all rows are bound and the last item is the document row
        // added from the result.
        await(() -> { layout(form.recyclerView); java.util.List<unnamed.TicketItem> rows = form.ticketData.lookups.items;
            return form.recyclerView.getChildCount() == rows.size() && rows.get(rows.size() - 1).kind == unnamed.TicketItemKind.DOCUMENT_EDIT; });
        // The last row is the document; tapping it starts a view intent typed with the document's
        // MIME type.
        form.recyclerView.getChildAt(form.ticketData.lookups.items.size() - 1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        controller.pause().stop().destroy();
    }

    /** A ticket type with no typology and no colour is listed under a " ---" heading with an empty grey bullet. */
    @Test
    public void ticketTypeWithoutTypologyOrColourIsListed() throws Exception {
        ContentValues other = new ContentValues();
        // Type 3 has only a code and an optional description, with no typology and no colour.
        other.put("_id", 3);
        other.put("TicketTypeCode", "ALTRO");
        other.put("IsTicketDescriptionRequired", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(IridayProvider.UriTarget.TICKET_TYPES.getUri(), other);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketsActivity activity = controller.get();
        await(() -> activity.headless.ticketsReady);
        activity.findViewById(R.id.newTicketIV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TicketTypeSelectDialogFragment types = (TicketTypeSelectDialogFragment) activity.getFragmentManager().findFragmentByTag("TicketTypeSelectDialogFragment");
        await(() -> types.typeSelected);
        layout(types.recyclerView);
        // The test expects the " ---" heading of types without a typology first, with the inserted
        // type right under it.
        assertEquals(" ---", ((TextView) types.recyclerView.getChildAt(0).findViewById(R.id.descriptionTV)).getText().toString());
        assertEquals("ALTRO", ((TextView) types.recyclerView.getChildAt(1).findViewById(R.id.descriptionTV)).getText().toString());
        ImageView bullet = types.recyclerView.getChildAt(1).findViewById(R.id.bulletIV);
        // With no colour the bullet uses the empty circle drawable, checked through the resource
        // it was created from.
        assertEquals(R.drawable.circle_empty_shape, shadowOf(bullet.getDrawable()).getCreatedFromResId());
        controller.pause().stop().destroy();
    }

    /** A ticket's text-area attribute is edited on several lines only when its value is text (a number on one line). */
    @Test
    public void ticketTextAreaAttributeIsMultiLineOnlyForText() throws Exception {
        // Attributes 11 and 12 are both text-area attributes of tickets, one of string type and
        // one of integer type, both optional and editable in the app.
        for (int id = 11; id <= 12; id++) {
            ContentValues attribute = new ContentValues();
            attribute.put("_id", id);
            attribute.put("AttributeCode", id == 11 ? "NOTE_TECNICO" : "ORE_FERMO");
            attribute.put("AttributeDisplayTypeId", unnamed.FieldType.TEXTAREA.id);
            attribute.put("AttributeTypeId", (id == 11 ? unnamed.AttributeType.STRING : unnamed.AttributeType.INT).id);
            attribute.put("TableName", "tTickets");
            attribute.put("IsRequired", 0);
            attribute.put("EditableInApp", 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(IridayProvider.UriTarget.ATTRIBUTES.getUri(), attribute);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketFragment form = newTicketForm(controller.get());
        // Laid out tall so the attribute rows near the end of the form are bound; the list was
        // already measured in newTicketForm.
        form.recyclerView.layout(0, 0, 800, 6000);
        int checked = 0;
        for (int i = 0; i < form.ticketData.lookups.items.size(); i++) {
            unnamed.TicketItem item = form.ticketData.lookups.items.get(i);
            if (item.kind != unnamed.TicketItemKind.ATTRIBUTE_VALUE) continue;
            // The multi-line input flag must be set for NOTE_TECNICO only; the attribute's code is
            // the message shown if the assertion fails.
            EditText editor = form.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.valueET);
            assertEquals(item.attribute.code, "NOTE_TECNICO".equals(item.attribute.code), (editor.getInputType() & android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
            checked++;
        }
        // Exactly two attribute rows are checked, so no other ticket attribute shows in this form.
        assertEquals(2, checked);
        controller.pause().stop().destroy();
    }

    @Test
    public void serverNotificationShowsAndItsReadMarkReachesTheServer() throws Exception {
        // The notifications sync as the app requests it (push message, boot, retry).
        new SettingsCleaner().syncNow();
        // syncNow on SettingsCleaner, then the notifications worker run inline; SettingsCleaner
        // then reports that run's result.
        new ServerNotificationsSyncWorker(RuntimeEnvironment.getApplication(), params()).doWork();
        assertEquals(SyncResult.SUCCESSO, new SettingsCleaner().getSyncResult());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerNotificationsActivity.class).putExtra("userId", 1);
        ActivityController<ServerNotificationsActivity> controller = Robolectric.buildActivity(ServerNotificationsActivity.class, intent).setup();
        ServerNotificationsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for both adapter items and bound rows, since row 0 is read at once.
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Turno cambiato", ((TextView) row.findViewById(R.id.titleTV)).getText().toString());
        // One unread notification before any tap.
        assertEquals("1", ((TextView) activity.findViewById(R.id.unreadsTV)).getText().toString());

        // A tap on the read indicator marks it read on the device, and the next sync sends the mark.
        row.findViewById(R.id.isReadFL).performClick();
        // Idle runs the tap's local update, after which the unread count reads 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ((TextView) activity.findViewById(R.id.unreadsTV)).getText().toString());
        // The mark requested a notifications sync; the server's own page of the user's
        // notifications then says read.
        String token = post("/token", "grant_type=client_credentials&client_id=dev-test", null);
        String bearer = JsonParser.parseString(token).getAsJsonObject().get("access_token").getAsString();
        // Runs the notifications worker again to send the read mark to the server.
        new ServerNotificationsSyncWorker(RuntimeEnvironment.getApplication(), params()).doWork();
        // The server's page of user 1's notifications must now show the notification as read,
        // matched in the server's own JSON spacing.
        assertTrue(post("/api/appnotifprevsync", "{\"userId\":1,\"lastNotificationId\":99,\"lastShowingTimestamp\":99999}", bearer)
                .contains("\"isRead\": true"));
        controller.pause().stop().destroy();
    }

    /** Marking all read while the server cannot be reached: the next notifications sync still delivers the request. */
    @Test
    public void setAllReadMadeOfflineReachesTheServerAtTheNextSync() throws Exception {
        // A first notifications sync loads the seeded notification into the list.
        new ServerNotificationsSyncWorker(RuntimeEnvironment.getApplication(), params()).doWork();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerNotificationsActivity.class).putExtra("userId", 1);
        ActivityController<ServerNotificationsActivity> controller = Robolectric.buildActivity(ServerNotificationsActivity.class, intent).setup();
        ServerNotificationsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        // Points the API at port 1 on localhost, where the connection is expected to fail; commit
        // writes the preference at once, before the click below.
        prefs("authPrefs").edit().putString("apiUrl", "http://127.0.0.1:1").commit();
        activity.findViewById(R.id.setAllReadIV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Set-all-read asks for confirmation in the dialog tagged ConfermaDialogFragment; its
        // positive button confirms.
        android.app.DialogFragment confirm = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("ConfermaDialogFragment");
        ((androidx.appcompat.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        new ServerNotificationsSyncWorker(RuntimeEnvironment.getApplication(), params()).doWork();
        // The run with the unreachable URL does not succeed, yet the set-all-read request must not
        // be lost.
        assertTrue(new SettingsCleaner().getSyncResult() != SyncResult.SUCCESSO);

        // Restores the stub's URL, so the next run must deliver the pending request and succeed.
        prefs("authPrefs").edit().putString("apiUrl", url).commit();
        new ServerNotificationsSyncWorker(RuntimeEnvironment.getApplication(), params()).doWork();
        assertEquals(SyncResult.SUCCESSO, new SettingsCleaner().getSyncResult());
        String token = post("/token", "grant_type=client_credentials&client_id=dev-test", null);
        String bearer = JsonParser.parseString(token).getAsJsonObject().get("access_token").getAsString();
        // The notification is read on the server even though it was marked while offline.
        assertTrue(post("/api/appnotifprevsync", "{\"userId\":1,\"lastNotificationId\":99,\"lastShowingTimestamp\":99999}", bearer)
                .contains("\"isRead\": true"));
        controller.pause().stop().destroy();
    }

    /** A new ticket of a dark blue type (#0D47A1, no red) is saved with its colour as six hex digits. */
    @Test
    public void ticketColourWithoutRedIsSavedWithSixDigits() throws Exception {
        ContentValues blue = new ContentValues();
        blue.put("IsTicketDescriptionRequired", 0);
        // The red part 0D of this colour begins with a zero digit.
        blue.put("Color", "#0D47A1");
        RuntimeEnvironment.getApplication().getContentResolver().update(IridayProvider.UriTarget.TICKET_TYPES.getUri(), blue, "_id = 1", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class).putExtra("userId", 1).putExtra("loginExpiration", 300);
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class, intent).setup();
        TicketFragment form = newTicketForm(controller.get());
        ((EditText) form.recyclerView.getChildAt(1).findViewById(R.id.valueET)).setText("Perdita olio pressa");
        ((View) form.buttonViews.get(ToolbarAction.SAVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ticket stores the type's colour in lowercase with all six hex digits, the leading
        // zero kept.
        assertEquals("#0d47a1", one("SELECT Color FROM tTickets WHERE Title = 'Perdita olio pressa'"));
        controller.pause().stop().destroy();
    }
}
