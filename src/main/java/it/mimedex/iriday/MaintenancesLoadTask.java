package it.mimedex.iriday;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.view.View;

import it.mimedex.iriday.mes.R;

import unnamed.ItemType;

public final
class MaintenancesLoadTask
        extends AsyncTask<Void, Void, Void>
{
    public Session          maintenanceData = new Session();
    public final MaintenancesActivity maintenancesActivity;


    public MaintenancesLoadTask( MaintenancesActivity maintenancesActivity )
    {
        this.maintenancesActivity = maintenancesActivity;
    }


    @Override
    public
    Void doInBackground( Void... params )
    {
        // Runs on a background thread; the UI is touched only in onPostExecute.
        maintenanceData = Session.create(
        	maintenancesActivity.getUserId() );
        ContentResolver cr = MyApplication.appContext.getContentResolver();
        // EXISTS stops at the first row, so only presence is checked and no rows are counted.
        hasMachines = DbUtils.rawQueryBooleanFlag( cr, " SELECT CASE WHEN EXISTS (SELECT * FROM tMaintenanceForMachines) THEN 1 ELSE 0 END AS Any" );
        hasSerialNumbers = DbUtils.rawQueryBooleanFlag( cr, " SELECT CASE WHEN EXISTS (SELECT * FROM tMaintenanceForSerialNumbers) THEN 1 ELSE 0 END AS Any" );
        return null;
    }


    public boolean hasMachines;
    public boolean hasSerialNumbers;

    @Override
    public
    void onPostExecute( Void v )
    {
		// Passa la sessione caricata al fragment headless
        MaintenancesActivity.MaintenancesHeadlessFragment headlessFragment =
			maintenancesActivity.headlessFragment;
		// The session is stored in the headless fragment so it survives activity recreation.
		headlessFragment.userSession = maintenanceData;
		// The flag makes sure the expiry timer is started only once per headless fragment, even if
		// the task runs again.
		if ( !headlessFragment.dataReady )
		{
			headlessFragment.dataReady = true;
			headlessFragment.scheduleExpiry();
		}

		boolean hasMachines = this.hasMachines;
        boolean hasSerialNumbers = this.hasSerialNumbers;

        maintenancesActivity.refreshHistory();

        maintenancesActivity.progressBar.setVisibility( View.GONE );

	    // Neither source has data: only the empty message is shown.
	    if ( !hasMachines && !hasSerialNumbers )
	    {
		    maintenancesActivity.noneTextView.setVisibility( View.VISIBLE );
	    }
	    // Se ci sono sia macchine (machines) che numeri di
	    // serie (serialNumbers) carica il Fragment che fa scegliere fra le due
	    // opzioni.
	    else if ( hasMachines && hasSerialNumbers )
	    {
		    MaintenancesMenuFragment fragment = new MaintenancesMenuFragment();
		    FragmentManager fm = maintenancesActivity.getFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    ft.replace( R.id.container, fragment,
		                "MaintenancesMenuFragment" );
		    ft.commit();
	    }
		else
	    {   // Se non ci sono serialNumbers o non ci sono machines ma
		    // solo eq, apri quello presente
		    maintenancesActivity.showListFragment(
			    hasMachines ? ItemType.MACHINE : ItemType.EQUIPMENT, true );
	    }
    }

}
