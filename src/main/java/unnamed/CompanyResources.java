package unnamed;

import it.mimedex.iriday.mes.R;

/**
 * Classe statica per le risorse che cambiano in base all'azienda
 */
public abstract class CompanyResources {

    static {
        DebugLog.makeLogTag("CompanyStatics");
    }

    /**
     * Restituisce il riferimento alla String resource del titolo
     * della form informazione che cambia in base alla azienda
     *
     * @return resId del titolo su informazione
     */
    public static int getTitleStringResId() {
        // The company is read on every call, and any company not listed gets the generic info
        // title.
        switch (CompanyEnum.getThisCompanyEnum()) {
            case EUROSTAMPI:
                return R.string.particolare;
            case FACON:
                return R.string.lot;
            default:
                return R.string.info;
        }
    }
}
