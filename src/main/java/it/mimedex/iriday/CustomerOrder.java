package it.mimedex.iriday;

import java.util.ArrayList;
import java.util.List;

/** A customer order of the stage's production order, with its article rows, documents and attributes. */
public class CustomerOrder {
    public int id;
    public String code;
    public String notes;
    public String description;
    public String customerReferenceCode;
    public Long plannedStartTimestamp;
    public Long plannedEndTimestamp;
    public String contactName;
    public String orderGroupCode;
    public final ArrayList articleRows = new ArrayList();
    public List attributes = new ArrayList();
    public final ArrayList documents = new ArrayList();
}
