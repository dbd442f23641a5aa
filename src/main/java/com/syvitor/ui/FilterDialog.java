/*
 * A modal dialog that lets the user narrow a list by client, project and form, with each of the
 * three spinners listing its names after a leading "All" entry. setClients, setProjects and
 * setForms fill the spinners. setProjects loops over the stored clients, so setClients has to run
 * first. Picking a client rebuilds the project spinner through fillProjects, and
 * projectsClientPosition records which client the project list was built for. showDialog saves the
 * current positions before showing the dialog so Cancel can put them back. Done passes the three
 * selected names to OnFilter.
 */
package com.syvitor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.syvitor.R;
import com.syvitor.datastore.manager.ActivityManager;
import com.syvitor.datastore.model.ActivityFormResponse;
import com.syvitor.model.project.ProjectResponse;

import java.util.ArrayList;

public class FilterDialog {

    /**
     * Used as the context for the dialog and for every adapter built here.
     */
    public Activity activity;
    private Spinner clientsDropdown;
    private Spinner projectsDropdown;
    private Spinner formsDropdown;
    private final Dialog dialog;
    private final OnFilter onFilterListener;
    private ArrayList<ProjectResponse> projects;
    private ArrayList<ActivityManager.ClientResponse> clients;
    private ArrayList<ActivityFormResponse> forms;
    private ArrayAdapter<String> projectsAdapter;
    private ArrayAdapter<String> formsAdapter;
    /**
     * Positions saved by showDialog and put back by the Cancel button.
     */
    private int selectedClientPosition;
    private int selectedProjectPosition;
    private int selectedFormPosition;
    // The client position the project list was last built for.
    private int projectsClientPosition = -1;


    public FilterDialog(Activity activity, OnFilter onFilter) {
        this.activity = activity;
        this.onFilterListener = onFilter;
        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not dismiss the dialog, so it closes only through
        // Done or Cancel.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.cutom_dialog_filter);
        Button doneButton = (Button) dialog.findViewById(R.id.doneButton);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        clientsDropdown = dialog.findViewById(R.id.clientsSpinner);
        projectsDropdown = (Spinner) dialog.findViewById(R.id.projectsSpinner);
        formsDropdown = (Spinner) dialog.findViewById(R.id.formsSpinner);
        // The callback receives the displayed text, not ids, so position 0 of any spinner arrives
        // as "All".
        doneButton.setOnClickListener(view -> {
            onFilterListener.onFilter(
                    clientsDropdown.getItemAtPosition(clientsDropdown.getSelectedItemPosition()).toString(),
                    projectsDropdown.getItemAtPosition(projectsDropdown.getSelectedItemPosition()).toString(),
                    formsDropdown.getItemAtPosition(formsDropdown.getSelectedItemPosition()).toString()
            );
            dialog.dismiss();
        });
        cancelButton.setOnClickListener(view -> {
            // The project list may belong to the client picked in the dialog: the saved client's
            // list is built first, so the saved project position points into the right list.
            if (projectsClientPosition != selectedClientPosition) {
                fillProjects(selectedClientPosition);
            }
            // The client is restored first, so the project position that follows points into the
            // project list just built for that client.
            clientsDropdown.setSelection(selectedClientPosition);
            projectsDropdown.setSelection(selectedProjectPosition);
            formsDropdown.setSelection(selectedFormPosition);
            dialog.dismiss();
        });

    }

    /**
     * Saves the current selections so a later Cancel can undo whatever the user changes while the
     * dialog is open.
     */
    public void showDialog(){
        if(clientsDropdown != null) {
            this.selectedClientPosition = clientsDropdown.getSelectedItemPosition();
        }

        if(projectsDropdown != null) {
            this.selectedProjectPosition = projectsDropdown.getSelectedItemPosition();
        }

        if(formsDropdown != null) {
            this.selectedFormPosition = formsDropdown.getSelectedItemPosition();
        }
        dialog.show();
    }

    /**
     * "All" is put at index 0, so spinner position p maps to clients.get(p - 1): with clients [A,
     * B] the spinner shows ["All", "A", "B"], and position 2 selects B.
     */
    public void setClients(ArrayList<ActivityManager.ClientResponse> clients) {
        this.clients = clients;
        ArrayList<String> clientsList = new ArrayList<>();
        for (ActivityManager.ClientResponse client : clients) {
            clientsList.add(client.getClientName());
        }
        clientsList.add(0, "All");

        clientsDropdown = (Spinner) dialog.findViewById(R.id.clientsSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, clientsList);
        clientsDropdown.setAdapter(adapter);

        // Each client selection builds a new project adapter, and that sends the project spinner
        // back to its first entry, "All" (Cancel builds it itself to restore the saved project).
        clientsDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the rebuild when the project list already belongs to this client, for
                // example after Cancel has rebuilt it, so the restored project stays selected.
                if (position != projectsClientPosition) {
                    fillProjects(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });
    }

    /**
     * Builds "All" plus the projects of the client at the given spinner position. Position 0 lists
     * every project, and a null projects list leaves only "All".
     */
    private void fillProjects(int position) {
        ArrayList<String> projectList = new ArrayList<>();
        projectList.add("All");
        if(projects != null) {
            for (ProjectResponse project: projects) {
                if (position == 0) {
                    projectList.add(project.getProjectName());
                } else {
                    // position - 1 removes the "All" offset. With position 1, only projects whose
                    // client id equals clients.get(0).getId() are listed.
                    if (project.getClientId().longValue() == clients.get(position-1).getId()) {
                        projectList.add(project.getProjectName());
                    }
                }
            }
        }
        if(projectsDropdown != null) {
            projectsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, projectList);
            projectsDropdown.setAdapter(projectsAdapter);
            // Only updated when a new adapter was actually set, so the marker always describes
            // what the spinner shows.
            projectsClientPosition = position;
        }
    }

    /**
     * Lists only projects whose client id matches a client in the stored list, with "All" put in
     * front.
     */
    public void setProjects(ArrayList<ProjectResponse> projects) {
        this.projects = projects;
        ArrayList<String> projectsList = new ArrayList<>();
        for (ProjectResponse project : projects) {
            for (ActivityManager.ClientResponse client : clients) {
                if (project.getClientId().longValue() == client.getId()) {
                    projectsList.add(project.getProjectName());
                }
            }
        }
        projectsList.add(0, "All");

        projectsDropdown = (Spinner) dialog.findViewById(R.id.projectsSpinner);
        projectsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, projectsList);
        projectsDropdown.setAdapter(projectsAdapter);
        // Resetting to -1 makes the next client selection rebuild the list, position 0 included,
        // because -1 never equals a real position.
        projectsClientPosition = -1;
    }

    /**
     * Form names are listed in the given order after "All", without any filtering by client or
     * project.
     */
    public void setForms(ArrayList<ActivityFormResponse> forms) {
        this.forms = forms;
        ArrayList<String> formsList = new ArrayList<>();
        for (ActivityFormResponse form : this.forms) {
            formsList.add(form.getFormName());
        }
        formsList.add(0, "All");

        formsDropdown = (Spinner) dialog.findViewById(R.id.formsSpinner);
        formsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, formsList);
        formsDropdown.setAdapter(formsAdapter);
    }

    /**
     * Called by Done with the names shown in the client, project and form spinners.
     */
    public interface OnFilter {
        void onFilter(String clientName, String projectName, String formName);
    }
}
