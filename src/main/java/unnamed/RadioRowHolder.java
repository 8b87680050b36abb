/*
 * Groups one row's radio button with its title and subtitle text views; the three references are
 * set once at construction.
 */
package unnamed;

import android.widget.RadioButton;
import android.widget.TextView;

public final class RadioRowHolder
{
    public final RadioButton radioButton;
    public final TextView titleView;
    public final TextView subtitleView;
    
    
    public RadioRowHolder(RadioButton radioButton, TextView titleView, TextView subtitleView)
    {
        super();
        this.radioButton = radioButton;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
