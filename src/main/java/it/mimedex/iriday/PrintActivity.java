/*
 * Hosts a label-printing flow whose state lives in a retained headless fragment, so tasks and
 * results survive recreation of the activity. The headless fragment reads the launch extras, may
 * look up the article's role in the background, owns the print request and runs an inactivity
 * timer that posts a runnable after loginExpiration seconds. The activity swaps fragments in
 * R.id.container: a children menu for articles with children, the print form, and after a default
 * print in article-stage mode the children form. UI updates run only while onScreen is true, so
 * onPostResume replays a stored printer selection, the print dialog update and the next print
 * step.
 */
package it.mimedex.iriday;

import unnamed.UiUtils;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import it.mimedex.iriday.mes.R;
import unnamed.ApiEndpoint;
import unnamed.ColorIds;
import unnamed.CompanyEnum;
import unnamed.AppSettings;
import unnamed.HttpRequest;
import unnamed.OnResultListener;
import unnamed.LayoutType;
import unnamed.DebugLog;
import unnamed.LoadState;
import unnamed.PendingRequest;
import unnamed.PrintChildrenState;
import unnamed.HttpResponse;
import unnamed.PrintData;
import unnamed.PrintField;
import unnamed.PrintLayout;
import unnamed.PrintType;
import unnamed.PrinterItem;
import unnamed.RequestResult;
import unnamed.SearchFieldBinding;

public class PrintActivity extends BaseActivity
{
	public static final int MARKER;

	static
	{
		MARKER = 0;
		DebugLog.makeLogTag("PrintActv");
	}

	public PrintHeadlessFragment headless;
	public PrintDialogFragment printDialog;
	public View progress;
	public View noPrintersTV;
	/**
	 * True from onPostResume until onPause; showNextPrintStep, completePrintDialog and
	 * deliverPrinterSelection use it to decide whether to act now or wait.
	 */
	public boolean onScreen = false;



	/**
	 * Has no view of its own; it is added by tag only and keeps the state of the print flow across
	 * recreation of the activity.
	 */
	public static class PrintHeadlessFragment extends Fragment implements OnResultListener
	{
		public static final int MARKER;

		static
		{
			MARKER = 0;
			DebugLog.makeLogTag("PrintHeadless");
		}

		public int userId;
		public int loginExpiration = 0;
		/**
		 * showNextPrintStep acts only when this is EXECUTED and then sets FINALIZED; onCreate sets
		 * FINALIZED directly when no role lookup is needed.
		 */
		public LoadState stage = LoadState.NOT_EXECUTED;
		/**
		 * Set once an inactivity timer has been posted; user interaction and print results rearm
		 * the timer only while this is set and no print is ongoing.
		 */
		public boolean delayedCheckScheduled = false;
		public LoadState menuStage = LoadState.NOT_EXECUTED;
		public PrintData printData;
		public PrintChildrenState childrenState;
		public PrintCaller caller;
		public volatile RequestResult printStatus = RequestResult.NOT_EXECUTED;

		public Integer articleId;
		public Integer articleStageId;
		public PrintTarget target;
		public LoadState nextStage = LoadState.NOT_EXECUTED;
		public ArticleRole articleRole = ArticleRole.NOT_REQUIRED;
		public java.io.Serializable articleStageEndSequence;


		public Handler handler;

		public HttpRequest printTask;
		public PrintRootTypeTask rootTypeTask;
		public PrintLabelDataTask pendingTask;
		public PrintChildrenLoadTask loadTask;

		/**
		 * Holds a printer selection that arrived while the activity was off screen, until
		 * onPostResume delivers it.
		 */
		public final PendingRequest printerCallback = new PendingRequest();

		/**
		 * Returns printers ordered by VisualOrder and then by name without regard to case, or an
		 * empty list when the query gives no cursor; the cursor is closed in finally even if
		 * reading a row throws.
		 */
		public static ArrayList<PrinterItem> loadPrinters(final ContentResolver resolver)
		{
			final ArrayList<PrinterItem> result = new ArrayList<PrinterItem>();

			Cursor data = null;
			try
			{
				data = resolver.query(IridayProvider.UriTarget.PRINTERS.getUri(), null, null, null,
				                      "VisualOrder, Name COLLATE NOCASE");
				if (data != null)
				{
					while (data.moveToNext())
					{
						final PrinterItem p = new PrinterItem();
						// The item is added before its fields are set; the list holds the same
						// object, so it still gets the id and name.
						result.add(p);

						p.id = (data.getInt(data.getColumnIndex("_id")));
						p.name = (data.getString(data.getColumnIndex("Name")));
					}
				}
			}
			finally
			{
				if (data != null)
				{
					data.close();
				}
			}

			return result;
		}

		@Override
		public final void onResult(final HttpResponse response)
		{
			// If a timer was armed and no print is ongoing, the timer is restarted, since a
			// response counts as activity.
			if (delayedCheckScheduled && ((printTask == null) || (printTask.state != LoadState.ONGOING)))
			{
				scheduleTimeout();
			}

			printStatus = RequestResult.getResultFromStatusCode(response.statusCode);

			// While the fragment is detached between two activities the dialog is not updated
			// here; onPostResume of the new activity calls completePrintDialog instead.
			if (getActivity() != null)
			{
				((PrintActivity)getActivity()).completePrintDialog();
			}
		}

		public final void scheduleTimeout()
		{
			// Removing every pending callback first keeps at most one timer. A loginExpiration of
			// 0 disables the timer and leaves delayedCheckScheduled unchanged. With 60 the
			// runnable fires 60000 ms of uptime later, and uptime does not advance during deep
			// sleep.
			handler.removeCallbacksAndMessages(null);
			if (loginExpiration != 0)
			{
				delayedCheckScheduled = true;
				final PrintFragmentRunnable r = new PrintFragmentRunnable(this);
				handler.postAtTime(r, SystemClock.uptimeMillis() + (loginExpiration * 1000));
			}
		}

		public final void cancelTasks()
		{
			if (printTask != null)
			{
				printTask.cancel();
			}
			if (rootTypeTask != null)
			{
				rootTypeTask.cancel(false);
			}
			if (pendingTask != null)
			{
				pendingTask.cancel(false);
			}
			if (loadTask != null)
			{
				loadTask.cancel(false);
			}

			// Besides stopping all tasks and the timer, this drops any stored printer selection,
			// so none is delivered after a cancel.
			delayedCheckScheduled = false;
			handler.removeCallbacksAndMessages(null);

			printerCallback.pending = false;
			printerCallback.value = null;
		}

		@Override
		public final void onCreate(final Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Being retained, this fragment is not recreated with the activity, so onCreate runs
			// once and the tasks started here keep their references.
			this.setRetainInstance(true);

			handler = new Handler();

			this.caller = (PrintCaller)getArguments().getSerializable("caller");
			this.articleStageEndSequence =
					getArguments().getSerializable("articleStageOperationsEndSequenceType");

			// Without the extra the timeout defaults to 60 seconds.
			loginExpiration = getArguments().getInt("loginExpiration", 60);
			target = (PrintTarget)getArguments().getSerializable("target");

			this.userId = getArguments().getInt("userId");

			// articleId stays null when the extra is absent, which sends the branch below to the
			// print form.
			if (getArguments().containsKey("articleId"))
			{
				articleId = getArguments().getInt("articleId");
			}
			if (getArguments().containsKey("articleStageId"))
			{
				articleStageId = getArguments().getInt("articleStageId");
			}

			// Only this layout, given an article id, resolves the article role in the background.
			// Other cases go straight to the print form, and stage is set to FINALIZED so
			// showNextPrintStep does nothing.
			if ((LayoutType.getLayoutType() == LayoutType.MONTANELLI3_TYPE) && (articleId != null))
			{
				final int id = articleId;
				if (rootTypeTask != null)
				{
					rootTypeTask.cancel(false);
				}
				rootTypeTask = new PrintRootTypeTask(this, id);
				// The serial executor runs this after any other task already queued on it.
				rootTypeTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
			else
			{
				stage = LoadState.FINALIZED;
				((PrintActivity)getActivity()).showPrintFragment();
			}
		}

		@Override
		public final void onDestroy()
		{
			if (printTask != null)
			{
				printTask.cancel();
			}
			cancelTasks();
			super.onDestroy();
		}

		@Override
		public final void onResume()
		{
			super.onResume();

			// No timer is armed while a print request is ongoing; onResult arms it once the
			// response arrives.
			if ((printTask != null) && (printTask.state == LoadState.ONGOING))
			{
				return;
			}
			scheduleTimeout();
		}

	}



	/**
	 * With ARTICLE_STAGE_MENU, onPrintComplete goes on to the children form or finishes with
	 * RESULT_OK; with MAIN_MENU the activity stays on the form.
	 */
	public enum PrintCaller
	{
		MAIN_MENU, ARTICLE_STAGE_MENU,
	}



	public enum ArticleRole
	{
		NOT_REQUIRED, NOT_FOUND, COMPONENT_WITH_CHILD, COMPONENT_WITHOUT_CHILD, ROOT_WITH_CHILD, ROOT_WITHOUT_CHILD,;


		/**
		 * True only for the two WITH_CHILD roles.
		 */
		public final boolean anyChild()
		{
			switch (this)
			{
				case COMPONENT_WITH_CHILD:
				case ROOT_WITH_CHILD:
					return true;

				case COMPONENT_WITHOUT_CHILD:
				case ROOT_WITHOUT_CHILD:
				case NOT_FOUND:
				case NOT_REQUIRED:
				default:
					return false;
			}
		}

		/**
		 * Returns null for NOT_FOUND and NOT_REQUIRED, so showPrintFragment can omit the
		 * isRootArticle argument when the role is unknown.
		 */
		public final Boolean isRootArticle()
		{
			switch (this)
			{
				case ROOT_WITH_CHILD:
				case ROOT_WITHOUT_CHILD:
					return true;

				case COMPONENT_WITH_CHILD:
				case COMPONENT_WITHOUT_CHILD:
					return false;

				case NOT_FOUND:
				case NOT_REQUIRED:
				default:
					return null;
			}
		}
	}



	public final void showNextPrintStep()
	{
		// It is called from onPostResume as well, and stage becomes FINALIZED below, so the
		// fragment transaction is committed only once per lookup.
		if (!onScreen)
		{
			return;
		}
		if (headless.stage != LoadState.EXECUTED)
		{
			return;
		}

		headless.stage = LoadState.FINALIZED;
		progress.setVisibility(View.GONE);

		// An end-sequence extra always leads straight to the print form, whatever the article
		// role.
		if (headless.articleStageEndSequence != null)
		{
			showPrintFragment();
			return;
		}

		switch (headless.articleRole)
		{
			case COMPONENT_WITH_CHILD:
			case ROOT_WITH_CHILD:
				final Fragment children = new PrintMenuFragment();
				final Bundle args = new Bundle();
				final FragmentTransaction transaction = getFragmentManager()
																        .beginTransaction();

				args.putSerializable("PopolaPrintActivityTaskResult", headless.articleRole);
				children.setArguments(args);
				transaction.replace(R.id.container, children, "PrintMontanelliMenuFragment");
				transaction.commit();
				break;

			case NOT_FOUND:
				// An article that was not found shows only the noneTV view and no fragment.
				noPrintersTV.setVisibility(View.VISIBLE);
				break;

			case COMPONENT_WITHOUT_CHILD:
			case ROOT_WITHOUT_CHILD:
				showPrintFragment();
				break;

			case NOT_REQUIRED:
			default:
				break;
		}
	}

	public final void showPrintFragment()
	{
		progress.setVisibility(View.GONE);

		final Boolean isRoot = headless.articleRole.isRootArticle();
		// A new PrintData is made each time, so each visit to the form starts with empty data and
		// a layout built from the root flag and the target.
		headless.menuStage = LoadState.NOT_EXECUTED;
		headless.printData = new PrintData();
		headless.printData.layout = PrintLayout.create(isRoot, headless.target);

		final Fragment print = new PrintFragment();
		if (isRoot != null)
		{
			final Bundle args = new Bundle();
			args.putBoolean("isRootArticle", isRoot);
			print.setArguments(args);
		}

		final FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, print, "PrintFragment");
		transaction.commit();
	}

	public final void onPrintComplete(PrintType printType, Integer printerId)
	{
		// Clean the View
		Fragment f = getFragmentManager().findFragmentById(R.id.container);
		if ((f != null) && "PrintFragment".equals(f.getTag()))
		{
			// After every print each input of the form is emptied, ready for the next label.
			final HashMap<PrintField, SearchFieldBinding> fields = ((PrintFragment)f).fieldViews;

			for (SearchFieldBinding binding : fields.values())
			{
				binding.input.setText("");
			}

			if (CompanyEnum.LCM.isThisCompany())
			{
				SearchFieldBinding barcodeField = fields.get(PrintField.ID_BARCODE);

				barcodeField.input.setText("");
				barcodeField.input.setError(null);
				barcodeField.input.requestFocus();
				// For LCM the barcode field gets focus; the keyboard is hidden when the field's
				// presenter is the barcode field and shown otherwise.
				if (barcodeField.presenter == PrintField.ID_BARCODE)
				{
					UiUtils.hideKeyboard(barcodeField.input);
				}
				else
				{
					UiUtils.showKeyboard(barcodeField.input);
				}
			}
		}

		// In article stage mode, show the children if there are any, otherwise close
		if (headless.caller == PrintCaller.ARTICLE_STAGE_MENU)
		{
			// Children are shown only after a DEFAULT print of an article that has children; any
			// other print type in this mode finishes the activity.
			if ((printType == PrintType.DEFAULT) && headless.articleRole.anyChild())
			{
				showChildrenFragment(printerId);
			}
			else
			{
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
	}

	public final void showChildrenFragment(Integer printerId)
	{
		// A fresh children state carries the printer just used, so the children form starts from
		// nothing with that printer.
		headless.nextStage = LoadState.NOT_EXECUTED;
		final PrintChildrenState children = new PrintChildrenState();
		children.printerId = printerId;
		headless.childrenState = children;

		final Fragment print = new PrintChildrenFragment(0);


		final FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, print, "PrintChildrenFragment");
		transaction.commit();
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ColorIds.configureWindow(getWindow());

		// Only the LCM layout locks portrait; otherwise the orientation is left as it is.
		final Integer newOrientation =
				(LayoutType.getLayoutType() == LayoutType.LCM_TYPE) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : null;
		if (newOrientation != null)
		{
			setRequestedOrientation(newOrientation);
		}

		this.setContentView(R.layout.activity_print);
		this.setupToolbar((Toolbar)findViewById(R.id.toolbar));

		progress = findViewById(R.id.progressBar);
		noPrintersTV = findViewById(R.id.noneTV);

		final FragmentManager manager = getFragmentManager();

		// After recreation the retained headless fragment is found again; only on first launch is
		// it created, with the intent extras as the arguments its onCreate reads.
		headless = (PrintHeadlessFragment)manager.findFragmentByTag("PrintHeadless");
		if (headless == null)
		{
			headless = new PrintHeadlessFragment();
			headless.setArguments(getIntent().getExtras());
			manager.beginTransaction().add(headless, "PrintHeadless").commit();
		}

		printDialog = (PrintDialogFragment)manager.findFragmentByTag("PrintDialogFragment");

		final Fragment f = manager.findFragmentById(R.id.container);
		// The progress bar shows only while the container is still empty, on first launch before
		// any step is placed.
		if (f == null)
		{
			progress.setVisibility(View.VISIBLE);
		}
		else
		{
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onPause()
	{
		// Cleared before super.onPause so no fragment transaction is attempted once the state may
		// be saved.
		onScreen = false;
		super.onPause();
	}

	@Override
	public final void onPostResume()
	{
		super.onPostResume();
		onScreen = true;

		// A printer selection stored while paused is delivered first, which restarts to the splash
		// screen.
		if (headless.printerCallback.pending)
		{
			deliverPrinterSelection((Integer)headless.printerCallback.value);
		}

		completePrintDialog();
		showNextPrintStep();
	}

	@Override
	public final void onUserInteraction()
	{
		// Any touch or key restarts the inactivity timer, but only once it is armed and no print
		// is ongoing, so the timer stays off during a print.
		if (headless.delayedCheckScheduled && ((headless.printTask == null)
		                                       || (headless.printTask.state != LoadState.ONGOING)))
		{
			headless.scheduleTimeout();
		}
	}

	@Override
	public final void onHomeUp()
	{
		// With the PIN disabled the user id is delivered as the selection; otherwise tasks are
		// cancelled and the existing PinActivity is brought back, closing the activities above it.
		if (AppSettings.isPinDisabled())
		{
			deliverPrinterSelection(headless.userId);
		}
		else
		{
			headless.cancelTasks();
			final Intent i = new Intent(this, PinActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	@Override
	public final void onDataChanged(final boolean connected)
	{}

	@Override
	public final void onSyncFinished()
	{}


	public final void startPrintRequest(final PrintType printType, final String requestStr, final Integer printerID)
	{
		// The status is set to ONGOING before the dialog is shown, so the dialog never sees the
		// result of an earlier print.
		headless.printStatus = RequestResult.ONGOING;
		printDialog = new PrintDialogFragment(0);
		final Bundle args = new Bundle();
		args.putSerializable("printType", printType);
		if (printerID != null)
		{
			args.putInt("printerId", printerID);
		}
		printDialog.setArguments(args);
		printDialog.show(getFragmentManager(), "PrintDialogFragment");

		// The timer is removed so the session cannot expire while a print is running; onResult
		// arms it again.
		headless.handler.removeCallbacksAndMessages(null);

		// Request the print
		final String address = (CompanyEnum.LCM.isThisCompany())
				? ApiEndpoint.LCM_PRINT_API.getUrl()
				: ApiEndpoint.PRINT_API.getUrl();
		// The headless fragment is the listener, so the response still arrives if the activity is
		// recreated in the meantime.
		final HttpRequest print = new HttpRequest(address, headless);
		headless.printTask = (print);
		print.send(requestStr);
	}

	public final void completePrintDialog()
	{
		if (!onScreen)
		{
			return;
		}

		// The dialog is updated once per request: the task is set to FINALIZED here, so later
		// calls from onResult or onPostResume do nothing. If the dialog is not showing, the state
		// stays EXECUTED for a later call.
		if ((headless.printTask != null) && (headless.printTask.state == LoadState.EXECUTED))
		{
			if (UiUtils.isDialogShowing(printDialog))
			{

				if (headless.printTask != null)
				{
					headless.printTask.state = LoadState.FINALIZED;
				}

				printDialog.updateStatus();
			}
		}
	}

	public final void deliverPrinterSelection(final Integer printerID)
	{
		// On screen the selection restarts the app at the splash screen at once; off screen it is
		// stored until onPostResume.
		if (onScreen)
		{
			headless.cancelTasks();
			UiUtils.restartToSplash(this, printerID);
		}
		else
		{
			headless.printerCallback.pending = true;
			headless.printerCallback.value = printerID;
		}
	}
}
