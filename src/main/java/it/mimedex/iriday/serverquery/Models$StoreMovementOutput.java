package it.mimedex.iriday.serverquery;

import java.math.BigDecimal;

/**
 * Carries the quantity as a BigDecimal plus the user id.
 */
public class Models$StoreMovementOutput extends Models$StoreMovement {
    public BigDecimal quantity;
    public int userId;
}
