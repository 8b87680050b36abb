package unnamed;

/** Members of unnamed.Settings that nothing reads (their setting types exist nowhere); kept verbatim, out of the build. */
abstract class SettingsUnused {
    public static final int defaultMode = ModeSetting.DISABLED.ordinal();
    public static final LevelSetting defaultLevel = LevelSetting.MINIMUM;
    public static final PolicySetting defaultPolicy = PolicySetting.NONE;
    public static final StateSetting defaultState = StateSetting.DISABLED;
}
