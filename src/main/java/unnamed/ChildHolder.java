/*
 * Pairs a fixed TicketKind binding with a ChildImage that stays null until someone assigns it.
 */
package unnamed;

public final class ChildHolder {
  public final TicketKind binding;
  public ChildImage image;

  public ChildHolder(TicketKind binding) {
    this.binding = binding;
  }
}
