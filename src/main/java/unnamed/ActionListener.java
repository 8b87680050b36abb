/*
 * Callback receiving an ActionItem together with an int position.
 */
package unnamed;

public interface ActionListener {

    void onAction(ActionItem action, int pos);

}
