package alnevia.immo.office.forms;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import alnevia.immo.office.R;

/**
 * View holder for a Userbox settings row; it keeps the title TextView and on/off ToggleButton for
 * binding.
 */
public class UserboxSettingsViewHolder extends UserboxViewHolder {
    TextView title;
    ToggleButton onOffButton;

    public UserboxSettingsViewHolder(View itemView) {
        super(itemView);

        this.title = (TextView) itemView.findViewById(R.id.title);
        this.onOffButton = (ToggleButton) itemView.findViewById(R.id.onOffButton);
    }
}
