/*
 * Works out which company the app is running for from the code stored under "companyCode" in the
 * private "authPrefs" preferences, and exposes per-company feature switches. The static
 * initializer calls refresh once. refresh lowercases the saved code and keeps the first constant
 * whose code matches. An empty or unmatched code leaves the current value as it was, which is
 * NOT_ENUMERATED until a match is found. Every static flag method compares that one shared value
 * against fixed constants, so refresh must be called again after the stored code changes or the
 * flags stay stale.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import it.mimedex.iriday.MyApplication;

public enum CompanyEnum{
    NOT_ENUMERATED(-1,""),
    BASEL(99, "basel"),
    BOAT_BUILDER(219, "boatbuilder"),
    DANESE(204, "danese"),
    DEBBY_LINE(207, "debbyline"),
    DEMO2(31, "demo2"),
    ELEBAS(223, "elebas"),
    EUROSTAMPI(29, "eurostampi"),
    FACON(246, "facon"),
    GHINI(79, "ghini"),
    GIESSE(2, "giesse"),
    HYMACH(225, "hymach"),
    HYMACH_PROJECT(249, "hymachproject"),
    LCM(46, "lcm"),
    MORELLO_FORNI(128, "morelloforni"),
    MONTANELLI3(107, "montanelli3"),
    TEKNO(84, "tekno"),
    TREESSE(129, "treesse");

    private int id;
    private String code;

    CompanyEnum(int id, String code){
        this.id = id;
        this.code = code;
    }

    /**
     * Declared before the static block, so it holds NOT_ENUMERATED by the time refresh runs.
     */
    private static CompanyEnum thisCompanyEnum = NOT_ENUMERATED;

    public static CompanyEnum getThisCompanyEnum(){
        return thisCompanyEnum;
    }

    public static boolean isLabelsPrintOnMainMenuEnabled(){
        return thisCompanyEnum == LCM;
    }

    public static boolean filterByOrderCodeInOrderGroup(){
        return thisCompanyEnum == DANESE;
    }

    public static boolean isSearchDisabledForLimitedMachineDetailArticleStages(){
        return thisCompanyEnum == MONTANELLI3 || thisCompanyEnum == DEMO2;
    }

    /**
     * True for every company except MONTANELLI3. For MONTANELLI3 it is true only for event types
     * 8816, 8817, 11300 or 9541, so a null id gives false there.
     */
    public static boolean showPlannedEnd(Integer eventTypeId){
        return !(thisCompanyEnum == MONTANELLI3) || (eventTypeId != null && (eventTypeId == 8816
                || eventTypeId == 8817
                || eventTypeId == 11300 || eventTypeId == 9541));
    }

    /**
     * True only for MONTANELLI3, when the id is null or none of 8816, 8817 and 11300. For example,
     * id 9541 gives true here while showPlannedEnd gives true for it as well.
     */
    public static boolean hideHistoryTime(Integer eventTypeId){
        return thisCompanyEnum == MONTANELLI3 && (eventTypeId == null
                || (eventTypeId != 8816
                && eventTypeId != 8817
                && eventTypeId != 11300));
    }

    public static boolean showQualityControlRecordNote2(){
        return thisCompanyEnum == HYMACH || thisCompanyEnum == HYMACH_PROJECT;
    }

    public static boolean isBaselDatamatrixCheckEnabled(){
        return thisCompanyEnum == BASEL || thisCompanyEnum == ELEBAS || thisCompanyEnum == DEMO2;
    }

    public boolean isThisCompany(){
        return this == thisCompanyEnum;
    }

    static final String TAG = DebugLog.makeLogTag("CompanyEnum");

    private static String getRegisteredCompanyCode(){

        SharedPreferences pref = MyApplication.appContext.getSharedPreferences(
                "authPrefs", Context.MODE_PRIVATE);
        // Returns null when no code has been saved; refresh treats null the same as empty.
        return pref.getString("companyCode",null);
    }

    //richiamare per aggiornare la company salvata nelle preferences
    public static void refresh(){


        String companyCode = getRegisteredCompanyCode();
        if(!TextUtils.isEmpty(companyCode)){
            // Lowercasing lets a stored "LCM" match "lcm". NOT_ENUMERATED's empty code is never
            // matched, because empty codes skip the loop.
            companyCode = companyCode.toLowerCase();
            for(CompanyEnum e : values()){
                if(companyCode.equals(e.code)){
                    thisCompanyEnum = e;
                    break;
                }
            }

        }

    }

    static{
        // This runs after the field initializer above in textual order. Moved before it, the
        // refreshed value would be overwritten with NOT_ENUMERATED.
        refresh();
    }

}
