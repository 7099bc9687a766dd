/*
 * View holder for a Userbox title row; it keeps the row's title TextView ready for binding.
 */
package alnevia.immo.office.forms;

import android.view.View;
import android.widget.TextView;

import alnevia.immo.office.R;

public class UserboxApplicationTitleRowViewHolder extends UserboxViewHolder {
    TextView title;

    public UserboxApplicationTitleRowViewHolder(View itemView) {
        super(itemView);

        this.title = (TextView) itemView.findViewById(R.id.title);


    }
}
