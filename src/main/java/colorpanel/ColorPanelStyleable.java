package colorpanel;

import com.melrovo.light.TableLamp.R;

/**
 * The attributes of ColorPanelView (declare-styleable ColorPanelView in res/values/attrs.xml).
 */
public class ColorPanelStyleable {
    public static final int[] ATTRS = R.styleable.ColorPanelView;
    public static final int SHOW_ALPHA = R.styleable.ColorPanelView_cpv_showAlpha;
    public static final int COLOR = R.styleable.ColorPanelView_cpv_color;
}
