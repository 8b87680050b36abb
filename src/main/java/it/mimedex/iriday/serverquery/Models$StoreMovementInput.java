package it.mimedex.iriday.serverquery;

/**
 * Carries the movement quantity as a String.
 */
public class Models$StoreMovementInput extends Models$StoreMovement {
    public String quantity;
}
