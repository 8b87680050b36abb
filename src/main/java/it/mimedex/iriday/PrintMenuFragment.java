/*
 * Shows two print choices inside a PrintActivity and dispatches taps on them by view id in
 * onClick. The first row opens the print fragment, and its icon and label depend on whether the
 * article given in the "PopolaPrintActivityTaskResult" argument is a root article. The second row
 * opens the children fragment.
 */
package it.mimedex.iriday;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import unnamed.DebugLog;

public class PrintMenuFragment extends Fragment implements View.OnClickListener {
	static {
		DebugLog.makeLogTag("PrintMontMenuFrgm");
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The argument must hold an ArticleRole; without it the isRootArticle calls below would
		// fail.
		PrintActivity.ArticleRole activityResult = (PrintActivity.ArticleRole) getArguments().getSerializable("PopolaPrintActivityTaskResult");
		View rootView = inflater.inflate(R.layout.fragment_print_montanelli_menu, container, false);

		rootView.findViewById(R.id.productionPrintLL).setOnClickListener(this);
		rootView.findViewById(R.id.materialsPrintLL).setOnClickListener(this);

		ImageView imageView = (ImageView) rootView.findViewById(R.id.productionPrintIV);
		// A root article shows the production-order icon and label, any other article the
		// component ones.
		imageView.setImageResource(activityResult.isRootArticle() ? R.drawable.ic_production_order : R.drawable.ic_component);

		TextView textView = (TextView) rootView.findViewById(R.id.productionPrintTV);
		textView.setText(activityResult.isRootArticle() ? R.string.print_montanelli_menu_fragment_prod_ord_label : R.string.print_montanelli_menu_fragment_component_label);

		return rootView;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.productionPrintLL) {
			PrintActivity printActivity = (PrintActivity) getActivity();
			printActivity.showPrintFragment();
		} else if (id == R.id.materialsPrintLL) {
			PrintActivity printActivity = (PrintActivity) getActivity();
			// Called with null rather than a specific child.
			printActivity.showChildrenFragment(null);
		}
	}
}
