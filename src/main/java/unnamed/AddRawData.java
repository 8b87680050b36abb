package unnamed;

import java.io.Serializable;

/** The add-raw list shown by the picking dialog (kept across its recreation). */
public final class AddRawData implements Serializable {
    public AddRawDataSource source = new AddRawDataSource();
}
