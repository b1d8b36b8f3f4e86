/*
 * Common base type for child rows; it adds nothing to the RecyclerView holder it extends.
 */
package app.scripts.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseChildViewHolder extends RecyclerView.ViewHolder {

    public BaseChildViewHolder(View itemView) {
        super(itemView);
    }
}
