/*
 * Parent row of the script list that shows a script's name and an arrow that turns as the row
 * opens or closes. setExpanded gives the arrow a fixed rotation of 180 or 0 degrees, and
 * onExpandChanged, which the base class calls right after it, then plays a 300 ms turn that is
 * held at its end.
 */
package app.scripts.list;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.autotap.clicker.R;

import app.scripts.model.SavedScript;

public class GroupViewHolder extends ExpandableViewHolder {

    private TextView nameText;
    private final TextView dateText;
    private ImageView arrowImage;


    public GroupViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.tv_config_name);
        dateText = itemView.findViewById(R.id.tv_config_date);
        arrowImage = itemView.findViewById(R.id.list_item_genre_arrow);

    }

    private void collapseArrow() {
        // Spins around the arrow's centre from 180 to 360 degrees on top of the 0 rotation that
        // setExpanded has just set, so the arrow comes to rest where a full turn lands, matching
        // 0.
        RotateAnimation rotate = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrowImage.setAnimation(rotate);
    }


    private void expandArrow() {
        // The reverse turn, from 180 back to 0 degrees on top of the arrow's own rotation that
        // setExpanded sets, again held after the animation ends.
        RotateAnimation rotate = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrowImage.setAnimation(rotate);
    }

    @Override
    public void onExpandChanged(boolean collapsing) {
        super.onExpandChanged(collapsing);
        if(collapsing) {
            collapseArrow();
        }
        else {
            expandArrow();
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // This fixed rotation is the base that both turn animations add to.
        arrowImage.setRotation(expanded ? 180f : 0f);
    }

    /**
     * Only the name is shown. The adapter casts each group to SavedScript before calling this.
     */
    public void bind(SavedScript savedScript) {

        nameText.setText(savedScript.getName());
    }

}
