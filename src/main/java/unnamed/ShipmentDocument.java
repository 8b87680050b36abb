package unnamed;

import java.time.LocalDate;

/** A delivery note of the shipment-check list, with the status computed from its rows. */
public final class ShipmentDocument {
    public int id;
    public String emissionNumber;
    public LocalDate emissionDate;
    public String typeDescription;
    public String contactName;
    public String note;
    public boolean completed;
    public DocumentCheckStatus checkStatus;
    public boolean hasNotInDocumentQuantities;
}
