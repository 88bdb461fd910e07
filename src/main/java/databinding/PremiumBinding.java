/*
 * Inflates the premium layout without a parent and looks up its five views by id once, in the
 * constructor. Callers use inflate, pass getRoot to the activity as its content, and reach the
 * purchase views through the public fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovo.light.TableLamp.R;

/**
 * View binding of PremiumActivity's layout (res/layout/premium.xml), written by hand in the form
 * that the binding generator gives, since no generator runs in this build.
 */
public final class PremiumBinding {
    private final LinearLayout rootView;
    public final LinearLayout removeAddView;
    public final LinearLayout fullAppView;
    public final TextView fullAppPurchasedView;
    public final Button premiumAppButton;
    public final Button fullAppButton;

    private PremiumBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Each field is set once here; findViewById returns null if the layout lacks that id.
        removeAddView = rootView.findViewById(R.id.removeAddView);
        fullAppView = rootView.findViewById(R.id.fullAppView);
        fullAppPurchasedView = rootView.findViewById(R.id.fullAppPurchasedView);
        premiumAppButton = rootView.findViewById(R.id.premiumAppButton);
        fullAppButton = rootView.findViewById(R.id.fullAppButton);
    }

    /**
     * The inflated top-level LinearLayout, used as the activity's content view.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PremiumBinding inflate(LayoutInflater inflater) {
        // With no parent and no attaching, the root gets layout params only once it is added to a
        // window; the cast needs a LinearLayout at the top of the layout.
        return new PremiumBinding((LinearLayout) inflater.inflate(R.layout.premium, null, false));
    }
}
