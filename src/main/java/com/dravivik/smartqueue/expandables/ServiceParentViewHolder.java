/*
 * Shows a service's name in the parent row of the expandable list and animates its chevron when
 * the row opens or closes. bind() only sets the name. The expansion overrides first call the
 * ParentViewHolder base and then change the chevron.
 */
package com.dravivik.smartqueue.expandables;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivik.smartqueue.R;
import com.dravivik.smartqueue.model.Services;
import com.dravivik.smartqueue.viewholder.ParentViewHolder;

public class ServiceParentViewHolder extends ParentViewHolder {

    public LinearLayout llItem;
    /**
     * Angles are in degrees: 0 is the chevron's resting drawing and 90 is a quarter turn
     * clockwise.
     */
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 90f;

    private TextView tvName;
    private ImageView ivCollapse;

    public ServiceParentViewHolder(View itemView) {
        super(itemView);

        tvName = (TextView) itemView.findViewById(R.id.textview_name);
        llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
        ivCollapse = (ImageView) itemView.findViewById(R.id.image_view_collapse);

    }

    public void bind(Services service) {
        tvName.setText(service.getServName());
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // This runs only on API level 11 and above; older devices keep the chevron as drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (expanded) {
                ivCollapse.setImageResource(R.drawable.chevron_right_black_48x48);
            } else {
                ivCollapse.setImageResource(R.drawable.chevron_right_black_48x48);
            }
        }

    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            RotateAnimation rotateAnimation;
            Log.d("expanddd","expandddd");

            // Expanding turns the chevron from 90 back to 0 degrees, and collapsing turns it from
            // 0 to 90. Each turn pivots on the image's centre, at half its own width and height.
            if (expanded) { // rotate counterclockwise
                rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                        INITIAL_POSITION,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            } else { // rotate clockwise
                rotateAnimation = new RotateAnimation(INITIAL_POSITION,
                        ROTATED_POSITION,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }

            rotateAnimation.setDuration(200);
            // This keeps the end angle after the 200 ms run; without it the image would snap back
            // to its unrotated drawing when the animation ends.
            rotateAnimation.setFillAfter(true);
            ivCollapse.startAnimation(rotateAnimation);
        }

    }
}
