package unnamed;

/** A second-level header of the DATI tab: icon, key and value texts. */
public class SectionInfo {
    public Integer iconRes;
    public String key;
    public String value;
    public String extra;

    public SectionInfo(Integer iconRes, String key, String value, String extra) {
        this.iconRes = iconRes;
        this.key = key;
        this.value = value;
        this.extra = extra;
    }
}
