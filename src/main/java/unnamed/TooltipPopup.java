/*
 * Serves two separate roles through the same Object-typed fields. The Context constructor builds a
 * tooltip view and the window parameters for showing it. The provider constructor instead stores
 * providers, and get resolves them and assembles a MetricsHolder. get works only on an instance
 * built with the provider constructor, because it casts each field to a provider type.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import it.mimedex.iriday.mes.R;

import java.util.concurrent.Executor;

public final class TooltipPopup implements Provider {
    public Object screenLocation;
    public Object windowLocation;
    public Object tmpRect;
    public Object view;
    public Object context;
    public Object messageView;
    public Object layoutParams;

    public TooltipPopup(Context context){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        this.layoutParams = params;
        this.tmpRect = new Rect();
        this.screenLocation = new int[2];
        this.windowLocation = new int[2];
        this.context = context;
        // Inflated without a parent; the message TextView is looked up once and kept.
        View inflated = LayoutInflater.from(context).inflate(R.layout.abc_tooltip, null);
        this.view = inflated;
        this.messageView = (TextView) inflated.findViewById(R.id.message);
        params.setTitle(TooltipPopup.class.getSimpleName());
        params.packageName = context.getPackageName();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Animation_AppCompat_Tooltip;
        // The window is neither touchable nor focusable, so touches and key focus stay with the
        // window beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Replaces view with the given status object; null is refused with a warning, and view keeps
     * its old value.
     */
    public void setRegistrationStatus(RegistrationStatus registrationStatus) {
        if (registrationStatus != null)
            this.view = registrationStatus;
        else
            CompletionCallback.warn("Null registrationStatus");
    }

    public TooltipPopup(ContextProvider context, Provider view, Provider messageView, WorkRequestBuilder layoutParams, Provider tmpRect, Provider screenLocation, Provider windowLocation){
        this.context = context;
        this.view = view;
        this.messageView = messageView;
        this.layoutParams = layoutParams;
        this.tmpRect = tmpRect;
        this.screenLocation = screenLocation;
        this.windowLocation = windowLocation;
    }

    public TooltipPopup() {}

    @Override
    public Object get(){
        Context c = ((ContextProvider)this.context).context;
        FlowLayoutManager screenshotRepository = (FlowLayoutManager)((Provider)this.view).get();
        EventStore preferenceRepository = (EventStore)((Provider)this.messageView).get();
        ItemActionListener orderTypeDao = (ItemActionListener)((WorkRequestBuilder)this.layoutParams).get();
        Executor executor = (Executor)((Provider)this.tmpRect).get();
        EventStore preferenceRepository2 = (EventStore)((Provider)this.screenLocation).get();
        // Each call reads the context field and calls get once on each of the other six providers.
        // It also creates fresh MultiFormatHelper and RowCache objects with argument 16, so
        // nothing is shared between calls.
        MultiFormatHelper ongoingOrderTypeDao = new MultiFormatHelper(16);
        RowCache orderTypeRepository = new RowCache(16);
        EventStore monitoredBrandRepository = (EventStore)((Provider)this.windowLocation).get();
        return new MetricsHolder(c, screenshotRepository, preferenceRepository, orderTypeDao, executor, preferenceRepository2, ongoingOrderTypeDao, orderTypeRepository, monitoredBrandRepository);
    }
}
