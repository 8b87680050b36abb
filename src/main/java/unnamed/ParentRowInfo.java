package unnamed;

/** The parent article row of the COMPONENTI tab; stageCode names the stage when shown. */
public class ParentRowInfo extends ComponentRowInfo {
    public String stageCode;
}
