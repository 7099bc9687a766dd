/*
 * Common RecyclerView holder base type that the Userbox row holders extend.
 */
package alnevia.immo.office.forms;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class UserboxViewHolder extends RecyclerView.ViewHolder {

    public UserboxViewHolder(View itemView) {
        super(itemView);
    }
}
