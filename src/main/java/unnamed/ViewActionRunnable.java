/*
 * Runs one of two actions on a PinKeypadDialogFragment. Mode 0 stores the logo view's current size
 * and starts the badge reader. Any other mode takes the badge text, clears the field, and starts
 * PIN validation only when the text is non-empty and a callback exists.
 */
package unnamed;

public final class ViewActionRunnable implements Runnable
{
  public final int mode;
  public final PinKeypadDialogFragment target;

  public ViewActionRunnable(PinKeypadDialogFragment target, int mode)
  {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public void run()
  {
    switch (this.mode)
    {
      case 0:
        target.pinValidator = new ViewSize(target.logoView.getWidth(), target.logoView.getHeight());

        this.target.startBadgeReader();
        break;
      default:
        PinKeypadDialogFragment target = this.target;
        final String contents = target.badgeEditText.getText().toString();
        target.badgeEditText.setText("");

        if (!contents.isEmpty() && target.callback != null)
          target.callback.startPinValidation(contents, false);

        break;
    }
  }
}
