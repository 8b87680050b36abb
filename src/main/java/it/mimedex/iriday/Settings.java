/*
 * Defines mode enums for configuration, several with predicates that reduce a mode to the yes/no
 * question a caller asks. Alongside them sit static defaults, the allowed sync intervals, a
 * text-to-Boolean parser and default view flags.
 */
package it.mimedex.iriday;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class Settings {

    private static final String TAG=unnamed.DebugLog.makeLogTag("Settings");

    public enum PrintMode {
        NONE,
        ALL,
        PRODUCTIVE,
        NOT_PRODUCTIVE;
        /**
         * True for ALL, and for PRODUCTIVE or NOT_PRODUCTIVE only when isProductive matches; NONE
         * never prints. E.g. PRODUCTIVE with false gives false.
         */
        public boolean isPrintEnabled(boolean isProductive){
            return this==ALL
                || (this==PRODUCTIVE && isProductive)
                || (this==NOT_PRODUCTIVE && !isProductive);
        }
    }

    public enum DetailLevel {
        FULL,
        MINIMUM;
    }

    public enum MandatoryMode {
        DISABLED,
        ALWAYS_MANDATORY,
        ALWAYS_OPTIONAL,
        IF_NOT_DONE_MANDATORY,
        IF_NOT_DONE_OPTIONAL;
        /**
         * Two independent axes: ALWAYS_OPTIONAL is always but not mandatory, IF_NOT_DONE_MANDATORY
         * the reverse, DISABLED false for both.
         */
        public boolean always(){
            return this==ALWAYS_MANDATORY || this==ALWAYS_OPTIONAL;
        }
        public boolean isMandatory(){
            return this==ALWAYS_MANDATORY || this==IF_NOT_DONE_MANDATORY;
        }
    }

    public enum StageCompletionMode {
        DISABLED,
        ARTICLE_STAGE_COMPLETION,
        ARTICLE_COMPLETION
    }

    public enum ConstraintLevel {
        NONE,
        WARNING,
        BLOCK;
        public boolean IsEnabled(){
            return this!=NONE;
        }
    }

    public enum WarningLevel {
        NONE,
        WARNING,
        BLOCK;
        public boolean IsEnabled(){
            return this!=NONE;
        }
    }

    public enum StartupSyncMode {
        DISABLED,
        ON_FIRST_START,
        ON_EVERY_START
    }

    public enum StartupPromptMode {
        DISABLED,
        ON_FIRST_START,
        ON_EVERY_START
    }

    enum OwnRecordsMode {
        DISABLED,
        ENABLED_ONLY_OWN,
        ENABLED_ALL
    }

    public enum AttendanceMode {
        WITH_ATTENDANCE,
        WITHOUT_ATTENDANCE_WITH_PROMPT,
        WITHOUT_ATTENDANCE_WITHOUT_PROMPT,
        WITH_EXTERNAL_ATTENDANCE;
        public static AttendanceMode getDefault(){
            return WITH_ATTENDANCE;
        }
        /**
         * Validates a raw ordinal before mapping: with four constants, 0 to 3 pass, -1 or 4 fail.
         */
        public static boolean isAdmittedValue(int value){
            return value>=0 && value<values().length;
        }
        public boolean isWithAttendanceRegistration(){
            return this==WITH_ATTENDANCE;
        }
        /**
         * WITH_EXTERNAL_ATTENDANCE counts here but not for isWithAttendanceRegistration.
         */
        public boolean isWithAttendanceConstraint(){
            return this==WITH_ATTENDANCE || this==WITH_EXTERNAL_ATTENDANCE;
        }
        public boolean isWithPrompt(){
            return this!=WITHOUT_ATTENDANCE_WITHOUT_PROMPT;
        }
    }

    /**
     * Ordinals 0 to 2, matching the three-constant enums above.
     */
    static Set validModes=new HashSet<Integer>(Arrays.asList(0,1,2));
    static final int disabledModeOrdinal=MandatoryMode.DISABLED.ordinal();
    private static Set syncIntervals=new HashSet<Integer>(Arrays.asList(1,5,10,15,20,30,60));
    static Set defaultIntervals=syncIntervals;
    /**
     * Same HashSet instance as syncIntervals and defaultIntervals, so changing one changes all
     * three.
     */
    static Set intervals=syncIntervals;
    static final DetailLevel defaultDetailLevel =DetailLevel.MINIMUM;
    static final PrintMode defaultPrintMode =PrintMode.NONE;
    static final StageCompletionMode defaultStageCompletionMode=StageCompletionMode.DISABLED;

    /**
     * Case-insensitive: "TRUE" parses, but null and other text such as "yes" give null, not false,
     * keeping unset apart from explicit false.
     */
    static Boolean parseBoolean(String value){
        if(value==null)
            return null;
        Boolean result=null;
        value=value.toLowerCase(Locale.getDefault());
        switch (value){
            case "true":
                result=Boolean.TRUE;
                break;
            case "false":
                result=Boolean.FALSE;
                break;
        }
        return result;
    }

    @Keep
    public static class ViewParamsDeferred{
        boolean showContactName=true;
        boolean showArticleImage=true;
        boolean skipNotes=false;
        boolean enableArticleStageCompletion=true;
    }

}
