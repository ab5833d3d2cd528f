// Stand-in for the vendor framework's hover pop-up of a view, which stock Android lacks. Nothing
// hovers here, so turning it off has nothing to do.
package android.widget;

public class HoverPopupWindow {
    public void setEnabled(boolean enabled) {
    }
}
