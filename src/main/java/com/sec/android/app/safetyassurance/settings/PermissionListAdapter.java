/*
 * Adapter that turns a list of permission names into rows showing the label and icon of each
 * permission's group, looked up through PackageManager. getView reuses or inflates a row and
 * resolves the permission and then its group. It falls back to the permission's own label when the
 * group has none. Where hovering UI is supported, it also disables the text's hover popup.
 */
package com.sec.android.app.safetyassurance.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.safetyassurance.R;
import com.sec.android.app.safetyassurance.SafetyAssuranceAppFeatures;
import com.sec.android.app.safetyassurance.reflector.MethodReflector;

import java.util.ArrayList;

public class PermissionListAdapter extends ArrayAdapter<String>  {

    private final LayoutInflater mInflater;
    private final int mResource;
    private Context mContext;

    public PermissionListAdapter(Context context, int resource, ArrayList<String> object) {
        super(context, resource, object);

        mContext = context;
        mResource = resource;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled: only a null convertView is inflated, always from the layout resource
        // given to the constructor.
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
        }

        String permission = getItem(position);

        String title = null;
        Drawable icon = null;
        TextView text = (TextView)convertView.findViewById(R.id.permission_text);
        ImageView perIcon = (ImageView)convertView.findViewById(R.id.permission_icon);

        // Every row's icon is drawn at half opacity.
        perIcon.setAlpha(0.5f);

        try {
            PackageManager pm = mContext.getPackageManager();

            if (null == pm){
                return null;
            }
            // The group lookup needs pi.group from the permission lookup, so these two calls must
            // stay in this order.
            PermissionInfo pi = pm.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
            PermissionGroupInfo pgi = pm.getPermissionGroupInfo(pi.group, PackageManager.GET_PERMISSIONS);
            // Android 10 and later put platform permissions in a group without label (UNDEFINED):
            // the permission's own label stands in for it.
            title = mContext.getResources().getString(pgi.labelRes != 0 ? pgi.labelRes : pi.labelRes);

            // An icon is loaded only when the group declares one; otherwise the row is left
            // without an icon.
            if (0 != pgi.icon) {
                icon = pgi.loadIcon(pm);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        text.setText(title);
        // The text view and the whole row are both tagged with the list position.
        text.setTag(position);
        perIcon.setImageDrawable(icon);

        // getHoverPopupWindow is reached by reflection; a null result leaves the hover popup as it
        // is.
        if (SafetyAssuranceAppFeatures.isSupportHoveringUI(mContext)) {
            HoverPopupWindow textViewHpw = (HoverPopupWindow) MethodReflector.invoke(text, MethodReflector.getMethod(TextView.class, "getHoverPopupWindow", (Class<?>[]) null));
            if (textViewHpw != null) {
                textViewHpw.setEnabled(false);
            }
        }

        convertView.setTag(position);

        return convertView;
    }
}
