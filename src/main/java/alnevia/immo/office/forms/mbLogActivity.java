/*
 * Shows the shared in-memory log mbApp.log as a list and keeps it current while the screen is
 * open. onCreate creates an EventHandler on the main thread, loads the list, and starts a worker
 * thread that compares the adapter's row count with the log size every 2 seconds. When they
 * differ, the worker sends REFRESH_LOG through the active log screen's handler, so the reload runs
 * on the UI thread and never on the worker. The running and thread fields are shared by the UI and
 * the worker; finish and onDestroy clear them so the loop ends within one sleep. The menu offers
 * reload, close and clear.
 */
package alnevia.immo.office.forms;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.mbLogViewAdapter;
import alnevia.immo.office.objects.mbLogList;

public class mbLogActivity extends ListActivity
{
    // Ereignisse ------------------------------------
    private EventHandler handler           = null;                  // Prozessbehandlung
    private Thread thread                  = null;                  // thread that checks the logging queue
    private boolean running;                    // true while the thread should continue
    /**
     * Message payload; processMessage compares it by content, so any equal string triggers a
     * reload.
     */
    private static String REFRESH_LOG  = "REFRESH_LOG";                 // Nachrichten zur Anzeige der Lognachrichten
    // Ansicht ---------------------------------------
    private mbLogViewAdapter listViewAdapter = null;             // Adapter für die Datenauflistung
    // Lifecycle --------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            mbApp.setCurrentActivity(this);

            super.onCreate(savedInstanceState);
            // The no-argument Handler binds to the main looper here, and it has to exist before
            // the worker starts, since checkLogging fetches it through getHandler.
            handler = new EventHandler(this);
            // If the log is empty at this point, no adapter is set and checkLogging stays idle
            // until a manual sync finds entries.
            loadLog();
            checkLoggingModifications();
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "onCreate",ex);
        }
    }
    public Handler getHandler()
    {
        return this.handler;
    }
    private String getClassName()
    {
        String className = "";
        try
        {
            className = this.getClass().getSimpleName() + ".";
        }
        catch (Exception ex)
        {
            mbApi.logException("mbLogActivity.getClassName",ex);
        }
        return className;
    }
    // Destroy ---------------------------------------
    @Override
    public void onDestroy()
    {
        try
        {
            // Both fields end the worker loop, which tests running and a non-null thread; the
            // worker exits after its current sleep.
            this.running = false;
            this.thread = null;
            super.onDestroy();
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "onDestroy",ex);
        }
    }
    @Override
    public void finish()
    {
        try
        {
            // Stops the loop as soon as the screen closes, before onDestroy runs.
            this.running = false;
            super.finish();
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "finish",ex);
        }
    }
    // Behandlung des Logs ---------------------------
    public void loadLog()
    {
        try
        {
            // Each reload builds a new adapter from an array snapshot of the log; an empty log
            // leaves the previous adapter and its rows in place.
            mbLogList list = mbApp.log;

            if (list != null)
            {
                int len = list.size();
                if (len > 0)
                {
                    listViewAdapter = new mbLogViewAdapter(this);
                    listViewAdapter.setData(list.getAsArray());
                    setListAdapter(listViewAdapter);
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "loadLog",ex);
        }
    }
    // Menü ------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            ActionBar actionBar = getActionBar();
            // If the theme provides no action bar, getActionBar returns null and this throws; the
            // error is logged and the items below are not added.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setHomeButtonEnabled(true);

            // Synchronisieren ...
            MenuItem menuItem1 =  menu.add(getString(R.string.app_sync));
            menuItem1.setIcon(R.drawable.appbar_sync);
            menuItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Returning false from these listeners lets the item go on to onOptionsItemSelected,
            // where these code-added items match no case and are passed to super.
            menuItem1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem event)
                {
                    loadLog();
                    return false;
                }
            });
            // Schließen ...
            MenuItem menuItem2 =  menu.add(getString(R.string.app_close_window));
            menuItem2.setIcon(R.drawable.appbar_exit);
            menuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem event)
                {
                    finish();
                    return false;
                }
            });
            // The resource items are added after the two items built in code; delete is handled by
            // id in onOptionsItemSelected.
            getMenuInflater().inflate(R.menu.form_log_menu, menu);
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "onCreateOptionsMenu",ex);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menu)
    {
        // Stays true when menu is null or an exception is caught, so such events count as
        // consumed.
        boolean result = true;
        if (menu != null)
        {
            try
            {
                int id = menu.getItemId();
                switch (id)
                {
                    case android.R.id.home:
                    {
                        finish();
                        result = true;
                        break;
                    }
                    case R.id.menuItemLogDelete:
                    {
                        clearLog();
                        result = true;
                        break;
                    }
                    default: result = super.onOptionsItemSelected(menu);
                }
            }
            catch (Exception ex)
            {
                mbApi.logException(this.getClassName() + "onOptionsItemSelected",ex);
            }
        }
        return result;
    }
    private void clearLog()
    {
        try
        {
            if (mbApp.log != null)
            {
                // This clears the log shared by the whole app, not just this view.
                mbApp.log.clear();
                if (listViewAdapter != null)
                {
                    // The adapter is emptied but kept, so once new entries arrive its count of 0
                    // differs from the log size and the worker triggers a reload.
                    listViewAdapter.setData(new ArrayList<>());
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "clearLog",ex);
        }
    }
    // Ereignisse ------------------------------------
    private void checkLoggingModifications()
    {
        try
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // running is set inside the thread, so the loop runs until finish or
                        // onDestroy clears it or nulls thread; an interrupted sleep throws, is
                        // logged and ends the loop.
                        running = true;
                        while (running && thread != null)
                        {
                            checkLogging();
                            Thread.sleep(2000);
                        }
                    }
                    catch (Exception ex)
                    {
                        mbApi.logException(getClassName()+"checkLoggingModifications",ex);
                    }
                }
            };
            thread = new Thread(runnable);
            thread.setDaemon(false);
            // The thread reads the adapter and mbApp.log but never touches views; UI updates go
            // through the handler.
            thread.start();
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "checkLoggingModifications",ex);
        }
    }
    /**
     * Runs on the worker thread. For example, an adapter with 5 rows and a log of 7 entries sends
     * one REFRESH_LOG; equal counts send nothing.
     */
    private void checkLogging()
    {
        try
        {
            if (listViewAdapter != null)
            {
                if (mbApp.log != null)
                {
                    if (listViewAdapter.getCount() != mbApp.log.size())
                    {
                        // The message goes to whatever mbLogActivity is active in mbApp, which may
                        // be a different instance from this one; if another kind of screen is
                        // active, no message is sent.
                        Activity activeActivity = mbApp.getActiveView();
                        if (activeActivity != null)
                        {
                            Handler handler = null;
                            if (activeActivity instanceof mbLogActivity)
                            {
                                handler = ((mbLogActivity) activeActivity).getHandler();
                            }
                            if (handler != null)
                            {
                                Message msg = handler.obtainMessage();
                                msg.obj = REFRESH_LOG;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            mbApi.logException(this.getClassName() + "checkLogging",ex);
        }
    }
    // Ereignisbehandlung ----------------------------
    private void processMessage(Object event)
    {
        try
        {
            if (event != null)
            {
                if (event != null)
                {
                    if (event instanceof String)
                    {
                        String command = (String) event;
                        if (mbUtilis.hasContent(command))
                        {
                            if (mbUtilis.isEqual(command,REFRESH_LOG))
                            {
                                loadLog();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Logged under the tag "processeMessage".
            mbApi.logException(this.getClassName() + "processeMessage",ex);
        }
    }
    // Ereignisroutine -------------------------------
    public static class EventHandler extends Handler // Definiere Ereignisbehandlung ...
    {
        private final WeakReference<mbLogActivity> activities;
        public EventHandler(mbLogActivity activity)
        {
            this.activities = new WeakReference<mbLogActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                if (msg != null)
                {
                    if (msg.obj != null)
                    {
                        final mbLogActivity activity = activities.get();
                        if (activity != null)
                        {
                            activity.processMessage(msg.obj);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                mbApi.logException("EventHandler.handleMessage",ex);
            }
        }
    }
}
