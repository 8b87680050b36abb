/*
 * Describes the main menu entries: each has a lowercase ref string, an icon, an icon color state
 * list and a label. From these it builds the allowed menu list, the fixed logout menu, and lists
 * parsed from a saved setting string. Parsing depends on enumMap, which the static block fills
 * from every constant's ref. Both list builders return items in declaration order, so reordering
 * the constants reorders the menu.
 */
package unnamed;

import it.mimedex.iriday.mes.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public enum MainMenuItem{
    ACTIVITIES("activities", R.drawable.ic_button_attivita,  R.color.main_menu_icon_activities_color_state_list, R.string.pin_prompt_fragment_button_attivita),
    REPORTS("reports", R.drawable.ic_button_report,  R.color.main_menu_icon_reports_color_state_list, R.string.pin_prompt_fragment_button_report),
    MACHINES("machines", R.drawable.ic_button_macchine, R.color.main_menu_icon_machines_color_state_list, R.string.pin_prompt_fragment_button_macchine),
    LABELS("labels", R.drawable.ic_print, R.color.main_menu_icon_labels_color_state_list, R.string.pin_prompt_fragment_button_labels),
    STORE("store", R.drawable.ic_store, R.color.main_menu_icon_store_color_state_list, R.string.pin_prompt_fragment_button_magazzino),
    MAINTENANCES("maintenances", R.drawable.ic_maintenances, R.color.main_menu_icon_maintenances_color_state_list, R.string.maintenances),
    TICKETS("tickets", R.drawable.ic_ticket, R.color.main_menu_icon_tickets_color_state_list, R.string.tickets),
    SHIPMENTS_CHECK("shipmentscheck", R.drawable.ic_task_check, R.color.main_menu_icon_activities_color_state_list, R.string.shipments_check),
    LOGOUT("logout", R.drawable.ic_person_barred, R.color.main_menu_icon_logout_color_state_list, R.string.logout),
    ANNULLA("cancel", R.drawable.ic_button_annulla, R.color.main_menu_icon_cancel_color_state_list, R.string.indietro),
    MORE("more", R.drawable.ic_dummy_icon, R.color.main_menu_icon_cancel_color_state_list, R.string.trattino),
    HOME("home,", R.drawable.ic_button_home, R.color.main_menu_icon_home_color_state_list, R.string.user_menu_fragment_label_home);


    public static final int MAIN_MENU_PINNED_CHOICES_NUM = 4;

    public static boolean IS_REPORTS_ENABLED_WHEN_ATTENDANCE_NOT_RECORDED = true;

    private String ref;
    private int iconResId;
    private int iconColorStateListResId;

    private int labelResId;

    MainMenuItem(final String ref, final int iconResId, final int iconColorStateListResId, final int labelResId){
        this.ref = ref;
        this.iconResId = iconResId;
        this.iconColorStateListResId = iconColorStateListResId;
        this.labelResId = labelResId;
    }

    public int getIconColorStateListResId(){
        return iconColorStateListResId;
    }
    public int getIconResId() {return iconResId;}
    public int getLabelResId(){return labelResId;}

    /**
     * Filled once in the static block at the end; it is initialized before that block runs because
     * it is declared earlier.
     */
    private static final Map<String, MainMenuItem> enumMap = new HashMap<>();

    /**
     * lista ordinata delle voci del main menu consentite
     * @param exclude items da escludere
     */
    public static ArrayList<MainMenuItem> getAllowedChoicesList(HashSet<MainMenuItem> exclude
            , boolean reportsEnabled
            , boolean machinesEnabled
            , boolean storeEnabled
            , boolean maintenancesEnabled
            , boolean ticketsEnabled){
        // Walks the constants in declaration order. With every flag true, exclude={LOGOUT} and a
        // company other than LCM, the result is ACTIVITIES, REPORTS, MACHINES, STORE,
        // MAINTENANCES, TICKETS, SHIPMENTS_CHECK, ANNULLA.
        ArrayList<MainMenuItem> choices = new ArrayList<>();
        MainMenuItem items[] = MainMenuItem.values();
        for(MainMenuItem item : items){
            // A null exclude set means nothing is excluded.
            if(exclude == null || !exclude.contains(item)){
                switch(item){
                    case MACHINES:
                        // Inside the switch, continue moves to the next constant of the for loop,
                        // so the item is not added.
                        if(!machinesEnabled)
                            continue;
                        break;
                    case LABELS:
                        // LABELS appears only when the current company is LCM, whatever the flags
                        // say.
                        if(!CompanyEnum.isLabelsPrintOnMainMenuEnabled())
                            continue;
                        break;
                    case REPORTS:
                        if(!reportsEnabled)
                            continue;
                        break;
                    case STORE:
                        if(!storeEnabled)
                            continue;
                        break;
                    case MAINTENANCES:
                        if(!maintenancesEnabled)
                            continue;
                        break;
                    case TICKETS:
                        if(!ticketsEnabled)
                            continue;
                        break;
                    // These are always offered unless excluded.
                    case SHIPMENTS_CHECK:
                    case ACTIVITIES:
                    case LOGOUT:
                    case ANNULLA:
                        break;
                        // MORE and HOME land here, so this method never returns them.
                        default:
                            continue;
                }

                choices.add(item);
            }
        }



        return choices;

    }

    public static ArrayList<MainMenuItem> getChoicesForlogoutMenu(){
        // Always these three, in this order, with no filtering.
        ArrayList<MainMenuItem> choices = new ArrayList<>();
        choices.add(HOME);
        choices.add(LOGOUT);
        choices.add(ANNULLA);

        return choices;
    }

    /**
     * a partire da una stringa con valori separati da virgola ritorna la lista di items corrispondenti
     */
    public static ArrayList<MainMenuItem> getListFromSettingString(String listString){
        // Only null yields null; an empty or unrecognized string yields an empty list.
        if(listString == null)
            return null;

        ArrayList<MainMenuItem> selectedChoices = new ArrayList<>();

        // Strips braces, brackets and double quotes so a JSON-style array also parses. For
        // example, ` ["Activities", "REPORTS"] ` becomes "activities, reports", which splits and
        // trims to ACTIVITIES, REPORTS.
        listString = listString.trim().replaceAll("[{}\\[\\]\"]", "").toLowerCase();
        String listItems[] = listString.split(",");

        if(listItems.length > 0){

            for (String strref : listItems){
                strref = strref.trim();

                // Unknown refs are dropped silently, and repeated refs add the item again.
                MainMenuItem item = enumMap.get(strref);
                if(item != null)
                    selectedChoices.add(item);
            }
        }


        return selectedChoices;
    }

    static {

        //Initialize map from ref to enum constant
        for (MainMenuItem item : values())
        {
            enumMap.put(item.ref, item);
        }
    }
}
