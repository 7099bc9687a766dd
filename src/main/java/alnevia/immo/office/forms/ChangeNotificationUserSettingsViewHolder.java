/*
 * Holds the title text and the on/off toggle of one notification settings row, looked up once so
 * the adapter can fill them on every bind.
 */
package alnevia.immo.office.forms;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import alnevia.immo.office.R;

public class ChangeNotificationUserSettingsViewHolder extends RecyclerView.ViewHolder {

    TextView title;

    ToggleButton onOffButton;

    public ChangeNotificationUserSettingsViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);

        onOffButton = (ToggleButton) itemView.findViewById(R.id.onOffButton);

    }
}
