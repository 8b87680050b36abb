/*
 * Shows an article stage and a machine, and lets the user send programs to that machine through an
 * HTTP request. Views are bound in onCreateView, and onActivityCreated takes the shared request
 * state from the host SendProgramsActivity's headless fragment. A StageCodeLoadTask runs on every
 * resume and is cancelled on pause. onClick handles button taps by marking the request as ongoing,
 * building a JSON body and sending it, while updateStatusView maps the stored status and response
 * onto the visible status views.
 */
package it.mimedex.iriday;

import androidx.core.content.ContextCompat;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.ApiEndpoint;
import unnamed.HttpRequest;
import com.google.gson.Gson;
import unnamed.RequestResult;
import android.text.TextUtils;

public class SendProgramsFragment extends Fragment implements View.OnClickListener {

	/**
	 * The colours are resolved through the application context because the fragment has no context
	 * of its own while its constructor runs.
	 */
	public final int greyColor;
	public final int greenColor;
	public final int redColor;

	public View progressBar;
	public View mainLayout;
	public View notGroupLayout;
	public View articleStageGroupLayout;
	public TextView productionOrderText;
	public TextView articleText;
	public TextView articleStageText;
	public TextView articleStageGroupText;
	public TextView machineText;
	public ImageView sendButton;
	public View httpOngoingLayout;
	public View succeededIcon;
	public View failedIcon;
	public TextView messageText;
	public View retryButton;
	public View statusLayout;
	/**
	 * The task is kept so that onPause can cancel it.
	 */
	public StageCodeLoadTask loadTask;
	/**
	 * This is set in onActivityCreated and cleared in onDetach, so click handling and
	 * updateStatusView assume the fragment is between those two callbacks.
	 */
	public SendProgramsActivity.SendProgramsHeadlessFragment sendState;
	/**
	 * The valid flag of this helper decides whether the send button is enabled in the ready state.
	 */
	public ProgramStageCodes helper = new ProgramStageCodes();

	public SendProgramsFragment () {
		greyColor = ContextCompat.getColor(MyApplication.appContext, R.color.grigio_chiarissimo);
		greenColor = ContextCompat.getColor(MyApplication.appContext, R.color.green_50);
		redColor = ContextCompat.getColor(MyApplication.appContext, R.color.red_50);
	}

	public final void updateStatusView() {
		// 0: ready to send, 1: request in progress, 2: response received, others: error with its own message
		switch (((RequestResult) this.sendState.state.status).ordinal()) {
			case 0:
				statusLayout.setBackground(null);
				// The send button's enabled flag follows the loaded codes only in the ready state. The
				// other states hide the button.
				sendButton.setEnabled(helper.valid);
				sendButton.setVisibility(View.VISIBLE);
				httpOngoingLayout.setVisibility(View.GONE);
				succeededIcon.setVisibility(View.GONE);
				failedIcon.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				break;


			case 1:
				statusLayout.setBackgroundColor(greyColor);
				sendButton.setVisibility(View.GONE);
				httpOngoingLayout.setVisibility(View.VISIBLE);
				succeededIcon.setVisibility(View.GONE);
				failedIcon.setVisibility(View.GONE);
				messageText.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				break;


			case 2:
				// On an error response, an empty server message falls back to the generic
				// request_denied text, and a non-empty one is shown as sent. Any non-error
				// response shows the success text.
				String message = ((SendProgramsModels$HttpInput) sendState.state.response).isError
						? TextUtils.isEmpty(((SendProgramsModels$HttpInput) sendState.state.response).message)
							? getString(R.string.request_denied)
							: ((SendProgramsModels$HttpInput) sendState.state.response).message
						: getString(R.string.send_programs_response_success);
				messageText.setText(message);
				sendButton.setVisibility(View.GONE);
				httpOngoingLayout.setVisibility(View.GONE);
				// The retry button appears only for an error response, next to the failed icon on
				// a red background.
				if (!((SendProgramsModels$HttpInput) sendState.state.response).isError) {
					this.statusLayout.setBackgroundColor(greenColor);
					this.succeededIcon.setVisibility(View.VISIBLE);
					this.failedIcon.setVisibility(View.GONE);
					this.retryButton.setVisibility(View.GONE);
				} else {
					this.statusLayout.setBackgroundColor(redColor);
					this.succeededIcon.setVisibility(View.GONE);
					this.failedIcon.setVisibility(View.VISIBLE);
					this.retryButton.setVisibility(View.VISIBLE);
				}
				messageText.setVisibility(View.VISIBLE);
				break;


			default:
				statusLayout.setBackgroundColor(redColor);
				// Every other status supplies its own message resource, and retry is always
				// offered.
				messageText.setText(((RequestResult) sendState.state.status).getMessageResId());
				sendButton.setVisibility(View.GONE);
				httpOngoingLayout.setVisibility(View.GONE);
				succeededIcon.setVisibility(View.GONE);
				failedIcon.setVisibility(View.VISIBLE);
				messageText.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				break;
		}
	}


	@Override
	public void onClick (View view) {
		// Send and retry share one path, so a retry resends the same article stage, machine and
		// user.
		switch (view.getId()) {
			case R.id.sendButton:
			case R.id.retryButton:
				// The status is set to ONGOING and shown before the request is built. This hides
				// the send button so it cannot be tapped again while the request runs.
				this.sendState.state.status = RequestResult.ONGOING;
				updateStatusView();
				// cancelRequest runs before the new HttpRequest replaces sendState.request. The
				// same sendState is handed to the HttpRequest along with the URL.
				this.sendState.cancelRequest();
				SendProgramsModels$HttpOutput output = new SendProgramsModels$HttpOutput();
				output.articleStageId = this.sendState.articleStageId;
				output.machineId = this.sendState.machineId;
				output.userId = this.sendState.getUserId();
				// Gson serialises the output object's fields into the request body.
				String json = new Gson().toJson(output);
				(this.sendState.request = new HttpRequest(ApiEndpoint.SEND_PROGRAMS_TO_MACHINE.getUrl(), this.sendState)).send(json);
				break;


			case R.id.backButton:
				getActivity().finish();
				break;
		}
	}


	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View contentView = inflater.inflate(R.layout.fragment_send_programs, container, false);

		progressBar = contentView.findViewById(R.id.popolaProgressBar);
		mainLayout = contentView.findViewById(R.id.mainLayout);

		notGroupLayout = contentView.findViewById(R.id.notGroupLayout);
		articleStageGroupLayout = contentView.findViewById(R.id.articleStageGroupLayout);
		productionOrderText = (TextView)contentView.findViewById(R.id.productionOrderTV);
		articleText = (TextView)contentView.findViewById(R.id.articleTV);
		articleStageText = (TextView)contentView.findViewById(R.id.articleStageTV);
		articleStageGroupText = (TextView)contentView.findViewById(R.id.articleStageGroupTV);

		machineText = (TextView)contentView.findViewById(R.id.machineTV);

		sendButton = (ImageView)contentView.findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);

		httpOngoingLayout = contentView.findViewById(R.id.httpOngoingLayout);
		succeededIcon = contentView.findViewById(R.id.succeededIV);
		failedIcon = contentView.findViewById(R.id.failedIV);
		messageText = (TextView) contentView.findViewById(R.id.messageTV);
		retryButton = contentView.findViewById(R.id.retryButton);
		retryButton.setOnClickListener(this);

		// The back button is not stored. It only needs this fragment as its click listener, which
		// finishes the activity.
		contentView.findViewById(R.id.backButton).setOnClickListener(this);

		statusLayout = contentView.findViewById(R.id.statusLayout);

		return contentView;
	}


	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a SendProgramsActivity; any other host throws
		// ClassCastException here.
		this.sendState = ((SendProgramsActivity)getActivity()).headlessFragment;
	}


	/**
	 * A new StageCodeLoadTask starts on every resume. It runs on the thread pool executor, so it
	 * does not wait behind other AsyncTasks on the serial default executor.
	 */
	@Override
	public void onResume () {
		super.onResume();
		(loadTask = new StageCodeLoadTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	@Override
	public void onPause () {
		if (loadTask != null) {
			// cancel(false) does not interrupt a running doInBackground, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so the paused fragment's views are not
			// updated.
			loadTask.cancel(false);
		}
		super.onPause();
	}


	@Override
	public void onDetach () {
		// The state reference is dropped so the fragment does not keep its former activity's
		// headless fragment.
		this.sendState = null;
		super.onDetach();
	}
}
