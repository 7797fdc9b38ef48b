/*
 * Edits one travel-guard rule given by the "rid" extra. It shows the rule's name and event, a
 * delay spinner and its visible actions, each of which opens TGActionEditor with request code 1.
 * Spinner selections call changed, which sets hasChanged from the delay, and onActivityResult sets
 * actionChanged when an action editor reports stored changes, then rebuilds the view. Saving runs
 * StoreTask, which writes the rule and then starts SynchTask to sync travel-guard content and
 * close the screen. rule and derivationSpinner are first assigned in createView, so the title and
 * the delay helpers depend on it having run.
 */
package com.brilavik.client.settings.tg;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilavik.client.DialogFactory;
import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.actionbar.ActionBarItem;
import com.brilavik.client.controller.SynchController;
import com.brilavik.client.db.TGDBController;
import com.brilavik.model.client.xml.travelGuard.TGEventType;
import com.brilavik.model.client.xml.travelGuard.TGRule;
import com.brilavik.model.client.xml.travelGuard.TGRuleAction;

import java.util.List;

import ly.count.android.api.Countly;

public class TGRuleEditor extends TableView {

    /**
     * Key of the result extra read from TGActionEditor, which writes the same literal.
     */
    public static final String HASCHANGES = "HASCHANGES";

    private long rid;
    private TGRule rule;

    /**
     * True while the spinner value differs from the rule's stored delay.
     */
    private boolean hasChanged = false;
    /**
     * Set once an action editor reports stored changes and never reset. While it is set, leaving
     * stores the delay and syncs without asking.
     */
    private boolean actionChanged = false;
    private Spinner derivationSpinner;
    /**
     * Tag by which changed and onActivityResult find the store button.
     */
    private int STORE_TAG = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        rid = getIntent().getLongExtra("rid", -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getViewTitle() {
        return rule.getName();
    }

    @Override
    public List<ActionBarItem> getActionBarItems() {
        List<ActionBarItem> actionBarItems = super.getActionBarItems();

        actionBarItems.add(new ActionBarItem(R.drawable.speichern, getString(R.string.cmd_store), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The loading dialog is dismissed by SynchTask, or by StoreTask when the write
                // fails.
                showLoadingDialog();
                Countly.sharedInstance().recordEvent("TRAVELGUARD_EDIT", "RULE", 1);
                new StoreTask().execute();

            }
        }, STORE_TAG, false));
        return actionBarItems;
    }

    @Override
    public void onBackPressed() {
        Log.d(this.getClass().getName(), "onBackPressed Called");
        // The save prompt appears only for a delay-only edit. Once an action was edited,
        // onActivityResult has already stored the rule, so leaving stores a changed delay and syncs.
        if (hasChanged && (!actionChanged)) {

            final Dialog dialog = DialogFactory.getAlert(null, getString(R.string.save_question), false, this);

            final Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
            positiveButton.setText(R.string.yes);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    showLoadingDialog();
                    new StoreTask().execute();
                }

            });

            final Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
            negativeButton.setText(R.string.no);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent data=new Intent();
                    data.putExtra("HASCHANGES", false);
                    setResult(RESULT_OK,data);
                    finish();
                }

            });
            dialog.show();
        } else {
            if (actionChanged) {
                showLoadingDialog();
                if (delayChanged()) {
                    rule.setDelayMinutes(getSelectedDerivation());
                    TGDBController.update(rule, this);
                }
                new SynchTask().execute();
            } else {
                // Nothing changed, so this is a plain back with no result set.
                super.onBackPressed();
            }
        }

    }

    /**
     * Compares the spinner value with the stored delay directly, without rounding to five. The
     * store button shows while either the delay or an action changed. Example: with a stored 20,
     * picking "25 min" shows the button, and picking "20 min" again hides it unless actionChanged
     * is set.
     */
    protected void changed() {


        int oldDerivation = rule.getDelayMinutes();
        int newDerivation = getSelectedDerivation();
        hasChanged = (oldDerivation != newDerivation);
        if ((!actionChanged) && (!hasChanged)) {
            customActionBarHandler.findButton(STORE_TAG).setVisibility(View.GONE);
        } else {
            customActionBarHandler.findButton(STORE_TAG).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whether the spinner shows another delay than the rule's; the spinner rounds to five minutes,
     * so a stored -1 or 12 shows as 0 or 10 and counts as unchanged.
     */
    private boolean delayChanged() {
        return getSelectedDerivation() / 5 != rule.getDelayMinutes() / 5;
    }

    /**
     * Parses the number before the first space of the selected entry, so "35 min" gives 35. The
     * appended extra entry has the same form.
     */
    private int getSelectedDerivation() {
        String s = (String) derivationSpinner.getSelectedItem();
        String[] arr = s.split(" ");
        String min = arr[0];
        int newDerivation = Integer.parseInt(min);
        return newDerivation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the one used to start TGActionEditor. Any other result leaves the view
        // as it is.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            boolean hasChanges = data.getBooleanExtra(HASCHANGES, false);
            if (hasChanges) {
                // The rule is reloaded so that the changed actions and its stored delay are
                // current before delayChanged compares them.
                rule = TGDBController.getRule(rid, getApplicationContext());
                customActionBarHandler.findButton(STORE_TAG).setVisibility(View.VISIBLE);
                actionChanged = true;
                // A changed spinner choice is stored before createView, which reloads the rule from the
                // database and would otherwise reset the spinner to the old delay.
                if (delayChanged()) {
                    rule.setDelayMinutes(getSelectedDerivation());
                    TGDBController.update(rule, this);
                }
                createView();
            }
        }
    }

    @Override
    protected void createView() {

        // The rule is reloaded each time and all rows are removed, so a repeat call after an
        // action result rebuilds the list rather than appending to it.
        rule = TGDBController.getRule(rid, this);
        table.removeAllViews();
        table.addView(createListHeader(R.string.tg_rule_name));
        table.addView(createOneLineCell(rule.getName(), 0));
        table.addView(createPlaceHolder());
        table.addView(createListHeader(R.string.tg_trigger));
        table.addView(createTwoLine(R.string.event, rule.getEventType(), 0));
        // 150 entries in steps of five, from "0 min" to "745 min".
        int count = 150;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = new String((i * 5) + " min");
        }
        // The stored delay sets the initial selection. createSpinnerCell also assigns
        // derivationSpinner.
        View v = createSpinnerCell(getString(R.string.tg_derivation), values, rule.getDelayMinutes(), 1);
        table.addView(v);
        table.addView(createPlaceHolder());
        table.addView(createListHeader(R.string.tg_this_will_happen));
        // The row counter runs on through the action rows into the new-action row.
        int i = 0;
        for (final TGRuleAction action : rule.getVisibleActions()) {

            String typeName = action.getTypeName();

            String target = action.getTarget();

            v = createTwoLine(typeName, target, i++, true);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(TGRuleEditor.this, TGActionEditor.class);
                    Bundle bundle = new Bundle();
                    // Only the action's database id is passed. The action editor loads the rest
                    // and its result comes back with request code 1.
                    bundle.putLong("aid", action.getDataBaseId());
                    if (intent != null) {
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }

                }
            });
            table.addView(v);
        }

        View newAction = createOneLineCell(getString(R.string.tg_new_action), i++, true);
        newAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(TGRuleEditor.this, TGActionEditor.class);
                Bundle bundle = new Bundle();
                // An aid of -1 marks a new action. rid names the rule that receives it, and
                // defaultText prefills the message with the event type's name.
                bundle.putLong("aid", -1);
                bundle.putLong("rid", rule.getRuleID());
                bundle.putString("defaultText", TGEventType.getNameForEventType(rule.getEventType(), getApplicationContext()));
                if (intent != null) {
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });
        table.addView(newAction);
    }

    private View createSpinnerCell(String titleStr, String[] values, int selected, int rowNumber) {

        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.details_spinner, null);
        TextView title = ((TextView) row.findViewById(R.id.details_item_label));
        derivationSpinner = (Spinner) row.findViewById(R.id.spinner);
        // Each entry is five minutes, so integer division maps a delay to its position: 35 gives 7
        // ("35 min") and 12 gives 2 ("10 min").
        int selectedPosition = selected / 5;
        // With 150 entries, delays up to 749 fit, while 750 gives position 150 and takes the other
        // branch.
        if (values.length > selectedPosition) {
            ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);

            derivationSpinner.setAdapter(adp);
            derivationSpinner.setSelection(selectedPosition);
        } else {
            // delay is beyond the preset range: append it as an extra entry
            String[] _values = new String[values.length + 1];
            int index = 0;
            for (String string : values) {
                _values[index++] = string;
            }
            // Example: a stored 800 gives position 160, so "800 min" is appended as entry 150 and
            // selected. getSelectedDerivation then returns 800.
            _values[_values.length - 1] = String.valueOf(selected) + " min";
            ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _values);

            derivationSpinner.setAdapter(adp);
            derivationSpinner.setSelection(_values.length - 1);
        }

        ViewGroup.LayoutParams params = derivationSpinner.getLayoutParams();
        // The spinner is widened to the full row width.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        derivationSpinner.setLayoutParams(params);

        derivationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Each selection reruns changed, which updates hasChanged and the store button.
                changed();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        if (titleStr != null) {
            title.setText(titleStr);
        }
        title.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout rowView = (LinearLayout) setBgColor(row, rowNumber);
        return rowView;

    }

    private class SynchTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;
            try {
                SynchController tmc = new SynchController();

                tmc.synchTGContent(getApplicationContext());

            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage(), e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            dismissLoadingDialog();
            finish();
        }

    }

    private class StoreTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;
            try {
                // delayChanged rounds both values to five, so an untouched spinner keeps a stored
                // value off the grid such as 12 instead of writing 10.
                if (delayChanged()) {
                    rule.setDelayMinutes(getSelectedDerivation());
                }
                // The rule is written even when only actions changed.
                TGDBController.update(rule, getApplicationContext());
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage(), e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            // Syncs only after a successful write. A failure closes the screen without syncing.
            if (response) {
                new SynchTask().execute();

            } else {
                dismissLoadingDialog();
                finish();
            }

        }

    }

}
