/*
 * Loads, off the UI thread, the machines that can receive programs for the owner dialog's machine
 * scope, and hands them to that dialog's list. doInBackground builds one raw SQL query, runs it
 * through the app's content provider and fills this task's own machines list. onPostExecute then
 * runs on the UI thread, copies that list into owner.machines and notifies the adapter. The task
 * reads owner.articleStage, owner.activityState and owner.machineScopeId, so these must be set
 * before execute is called.
 */
package it.mimedex.iriday;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.ActualActivity.MachineItem;
import unnamed.TimeSync;

public final class MachineLoadTask extends AsyncTask<Void,Void,Void> {
    public final SelectIntegratedMachineDialog owner;
    public final ArrayList<MachineItem> machines=new ArrayList<>();

    public MachineLoadTask(SelectIntegratedMachineDialog owner) {
        this.owner=owner;
    }

    @Override public final Void doInBackground(Void... params) {
        ContentResolver resolver=MyApplication.appContext.getContentResolver();
        long now=TimeSync.getTime();
        String limitWorkCenter;
        // An order number limits the result to that one expertise area; otherwise the session's
        // configured set is used, and a null or empty set adds no limit. Either way, machines with
        // a null ExpertiseAreaId always pass.
        if (owner.articleStage.orderNumber!=null) {
            limitWorkCenter=" AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId = "+owner.articleStage.orderNumber+")";
        } else {
            HashSet<Integer> workCenterIdSet=owner.activityState.session.settings.expertiseAreas.get();
            limitWorkCenter=(workCenterIdSet!=null&&!workCenterIdSet.isEmpty())?(" AND (_ma.ExpertiseAreaId IS NULL OR _ma.ExpertiseAreaId IN "+ DbUtils.formatIntList(workCenterIdSet)+")"):"";
        }
        // Machines are kept only if they are enabled, allowed to receive programs and free of any
        // unavailability covering now. For example, with now = 200, an unavailability with start
        // 100 and end null excludes the machine, while one with start 100 and end 150 does not.
        String query="SELECT _ma._id AS _machineId, _ma.Code AS _machineCode FROM tMachines _ma"+
                " JOIN tMachineTypesForMachineScopes _mtms ON _ma.MachineTypeId = _mtms.MachineTypeId"+
                " WHERE "+
                " _ma.IsDisabled = 0 "+
                " AND _ma.IsSendProgramsEnabled = 1 "+
                " AND _mtms.MachineScopeId = "+owner.machineScopeId+
                " AND NOT EXISTS ( SELECT * FROM tMachineUnavailabilities _un "+
                " WHERE _un.MachineId = _ma._id AND _un.StartTimestamp <= "+now+" AND (_un.EndTimestamp IS NULL OR _un.EndTimestamp > "+now+"))"+
                limitWorkCenter+
                " ORDER BY _ma.Code";
        Cursor cursor=null;
        try {
            cursor=resolver.query(IridayProvider.UriTarget.RAW_QUERY.getUri(),null,query,null,null);
            if (cursor!=null) {
                while (cursor.moveToNext()) {
                    MachineItem machineItem=new MachineItem(cursor.getInt(cursor.getColumnIndex("_machineId")),
                            cursor.getString(cursor.getColumnIndex("_machineCode")), null, false);
                    machines.add(machineItem);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            if (cursor!=null) cursor.close();
        }
        return null;
    }

    @Override public final void onPostExecute(Void result) {
        // The dialog's existing list object is kept and only its contents are replaced, before the
        // adapter is told to redraw.
        ArrayList<MachineItem> machines=owner.machines;
        machines.clear();
        machines.addAll(this.machines);
        owner.adapter.notifyDataSetChanged();
    }
}
