/*
 * Runs a quiz for one user. A headless fragment reads the launch extras, builds a QuizState whose
 * session is for that user, and starts QuizLoadTask. The activity adds the start fragment on first
 * creation, and showNextStep puts either the next question or the result in the container,
 * depending on how many questions have been answered. On each resume the session user is shown.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import it.mimedex.iriday.mes.R;
import unnamed.ColorIds;
import unnamed.DebugLog;
import unnamed.QuizResultFragment;
import unnamed.QuizSession;
import unnamed.QuizState;
import unnamed.UserQuiz;

public class QuizActivity extends BaseMesActivity
{
	static
	{
		DebugLog.makeLogTag("QuizActivity");
	}

	public QuizHeadlessFragment headless;

	public static class QuizHeadlessFragment extends SessionFragment
	{
		public QuizState quizState;
		/**
		 * Each QuizActivity finds this fragment by tag, so after recreation the same state is
		 * reused rather than loaded again.
		 */
		public boolean finished;
		public int loginExpiration = 90;
		public int userId;
		public int quizId;
		public Integer roleId;

		public QuizSession quizSession;

		public static final int MARKER = 0;
		static
		{
			DebugLog.makeLogTag("QuizHeadless");
		}

		@Override
		public final int getLoginExpiration()
		{
			return loginExpiration;
		}

		@Override
		public final void onCreate(final Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			userId = getArguments().getInt("userId");
			quizId = getArguments().getInt("quizId");
			if (getArguments().containsKey("roleId"))
			{
				roleId = getArguments().getInt("roleId");
			}

			// The timeout never drops below 90 seconds except for 0, which is kept as given: 60
			// gives 90, 120 gives 120 and 0 gives 0.
			final int loginExpiration = getArguments().getInt("loginExpiration", 90);
			if ((loginExpiration == 0) || (loginExpiration > 90))
			{
				this.loginExpiration = loginExpiration;
			}

			final QuizState state = new QuizState();
			final Integer user = userId;
			final Integer zero = 0;
			// The quiz state starts with a session for the user only, before QuizLoadTask fills in
			// the quiz.
			state.session = new Session(user, null, null, zero);
			quizState = state;

			new QuizLoadTask(this).execute();
		}

	}



	@Override
	public final void onDataChanged(final boolean connected) {}

	@Override
	public final SessionFragment getSessionState()
	{
		return headless;
	}


	public final void showNextStep()
	{
		final UserQuiz c = headless.quizState.quiz;
		// While the index is below the number of questions the next question is shown. With 5
		// questions, index 5 means all are answered and the result is shown for the quiz's sync
		// key.
		if (((Integer)c.currentQuestionIndex).intValue() < c.questions.size())
		{
			getFragmentManager().beginTransaction()
			                    .replace(R.id.container, new QuizQuestionFragment(), "QuizQuestionFragment")
			                    .commit();
		}
		else
		{
			final Bundle b = new Bundle();
			b.putSerializable("userQuizSyncKey",
			                  (String)c.syncKey);
			final Fragment checkProgress = new QuizResultFragment();
			checkProgress.setArguments(b);
			getFragmentManager().beginTransaction()
			                    .replace(R.id.container, checkProgress, "QuizResultFragment")
			                    .commit();
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ColorIds.configureWindow(getWindow());

		setContentView(R.layout.activity_quiz);
		ColorIds.applyWindowInsets(findViewById(R.id.standardActivityHeaderLayout));
		enabled = false;

		setupToolbar((Toolbar)findViewById(R.id.toolbar));
		bindViews();

		final FragmentManager manager = getFragmentManager();

		// A new headless fragment is created only when none exists, with the intent extras as the
		// arguments its onCreate reads.
		headless = (QuizHeadlessFragment)manager.findFragmentByTag("QuizHeadless");
		if (headless == null)
		{
			headless = new QuizHeadlessFragment();
			headless.setArguments(getIntent().getExtras());
			manager.beginTransaction()
			       .add(headless, "QuizHeadless")
			       .commit();
		}

		// On recreation the fragment manager restores the container's fragment, so the start
		// fragment is added only on first launch.
		if (savedInstanceState == null)
		{
			manager.beginTransaction()
			       .add(R.id.container, new QuizStartFragment(0), "QuizStartFragment")
			       .commit();
		}
	}

	@Override
	public final void onPostResume()
	{
		super.onPostResume();
		// Runs on every resume, so the header always shows the session's user.
		showUser(((Session)headless.quizState.session).user);
	}
}
