/*
 * Shows a dialog of notification switches loaded from the user's backend configuration file and
 * writes the switched values back when it closes. The adapter edits the NotificationItem objects
 * in place, and the close button saves the adapter's list into the same configuration and then
 * dismisses. Back press is disabled, so that button is the only way out and the only point where
 * changes are saved.
 */
package alnevia.immo.office.forms;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.config.mbBackendConfig;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.NotificationItem;

public class ChangeNotificationUserSettingsFragment extends DialogFragment {


    /**
     * Stays null when the configuration or its notification list could not be loaded; the close
     * handler checks it before saving.
     */
    private ChangeNotificationUserSettingsRecyclerAdapter adapter;
    /**
     * Configuration read in onCreateView and saved again on close, kept as a field so both steps
     * share it.
     */
    private mbBackendConfig backendConfig;
    private Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_notification_user_settings, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.settingsListRecyclerView);


        cancelButton = (Button) view.findViewById(R.id.cancelButton);

        //No back press:
        this.setCancelable(false);


        // Any missing step in this chain leaves the list without an adapter, so the dialog shows
        // no rows and saves nothing.
        File file = mbApp.user.getBackendConfiguration();
        if (file != null) {
            backendConfig = mbBackendConfig.loadFromFile(file.getAbsolutePath());
            if (backendConfig != null) {
                if (backendConfig.userSettings!=null) {
                    if (backendConfig.userSettings.notificationItem != null) {
                        // The adapter keeps the very list held by backendConfig, so each toggle
                        // changes the config in memory before anything is saved.
                        adapter = new ChangeNotificationUserSettingsRecyclerAdapter(view.getContext(), backendConfig.userSettings.notificationItem);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }
                }
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                android.app.FragmentManager fm = getFragmentManager();
                // Only acts when the dialog was shown under this tag.
                Fragment prev = fm.findFragmentByTag("changeNotificationUserSettingsDialog");
                if (prev != null) {
                    //Adapter only exists when settings were loaded
                    if (adapter != null) {
                        ArrayList<NotificationItem> notificationItems = adapter.notificationItems;

                        //Write new values to file
                        backendConfig.userSettings.notificationItem = notificationItems;

                        backendConfig.saveToFile(mbApp.user.getBackendConfiguration());
                    }

                    DialogFragment df = (DialogFragment) prev;
                    df.dismiss();
                }
            }
        });


        return view;
    }

}
