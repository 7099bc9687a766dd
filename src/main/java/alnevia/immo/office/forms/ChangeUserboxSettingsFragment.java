/*
 * Shows a non-cancelable dialog that lists the user's userbox groups and their items with on/off
 * toggles. The backend configuration is loaded from the user's configuration file, flattened into
 * one list where each group header is followed by its items, and handed to
 * ChangeUserboxSettingsRecyclerAdapter. Closing through the cancel button writes the loaded
 * configuration object back to the file returned by getBackendConfiguration at click time.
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
import alnevia.immo.office.config.UserboxGroup;
import alnevia.immo.office.config.UserboxItem;
import alnevia.immo.office.config.mbBackendConfig;
import alnevia.immo.office.mbApp;

public class ChangeUserboxSettingsFragment extends DialogFragment {
    private ChangeUserboxSettingsRecyclerAdapter adapter;
    private Button cancelButton;
    /**
     * Configuration loaded in onCreateView; it is saved on close only when loading succeeded.
     */
    private mbBackendConfig backendConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_userbox_user_settings, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.userboxListRecyclerView);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        setCancelable(false);

        // mbBackendConfig Datei mit User Daten
        File backendConfiguration = mbApp.user.getBackendConfiguration();
        // With no file, no loaded config or no group list, no adapter is set and the list shows
        // nothing; the cancel button still closes the dialog.
        if (backendConfiguration != null) {

            backendConfig = mbBackendConfig.loadFromFile(backendConfiguration.getAbsolutePath());
            if(backendConfig != null && backendConfig.userboxGroupList != null) {
                adapter = new ChangeUserboxSettingsRecyclerAdapter(view.getContext(), userboxItemsAsList());
                recyclerView.setAdapter(adapter);

                recyclerView.setLayoutManager(new LinearLayoutManager(
                        getActivity()));

            }
        }




        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only if the dialog was added under the tag
                // "changeUserboxUserSettingsDialog".
                Fragment changeUserboxUserSettingsDialog = getFragmentManager().findFragmentByTag("changeUserboxUserSettingsDialog");
                if (changeUserboxUserSettingsDialog != null) {
                    DialogFragment df = (DialogFragment) changeUserboxUserSettingsDialog;
                    if (backendConfig != null) {
                        backendConfig.saveToFile(mbApp.user.getBackendConfiguration());
                    }
                    df.dismiss();
                }
            }
        });

        return view;
    }

    /**
     * Group headers precede their items; for groups A with a1, a2 and B with b1 the result is [A,
     * a1, a2, B, b1], and the adapter derives header or toggle rows from this order.
     */
    private ArrayList<UserboxListItem> userboxItemsAsList() {
        ArrayList<UserboxListItem> userboxItems = new ArrayList<>();
        ArrayList<UserboxItem> firstGroupItems = backendConfig.userboxGroupList.get(0).userboxItems;
        for (UserboxGroup userboxGroup : backendConfig.userboxGroupList) {
            UserboxListItem listItem = new UserboxListItem(userboxGroup);
            userboxItems.add(listItem);
            for (UserboxItem userboxItem : userboxGroup.userboxItems) {
                listItem = new UserboxListItem(userboxItem);
                userboxItems.add(listItem);
            }
        }
        return userboxItems;
    }
}
