/*
 * Holds the label TextView of one select-list row and the adapter position last bound to it.
 */
package alnevia.immo.office.forms.SelectListDialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import alnevia.immo.office.R;

public class SelectListViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public int position;
    public SelectListViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.selectListRowLabel);
    }
}
