/*
 * Lists every rule not marked deleted under a description cell. Tapping a row opens TGRuleEditor
 * with that rule's id as "rid".
 */
package com.brilavik.client.settings.tg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.db.TGDBController;
import com.brilavik.model.client.xml.travelGuard.TGRule;

import java.util.List;

public class TGRuleList extends TableView {

	List<TGRule> rules;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		// The list is rebuilt on every resume, so names and deletions made in an editor show on
		// return.
		createView();
		super.onResume();
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.trip_settings);
	}
	
	@Override
	protected void createView() {
		
		rules= TGDBController.getNotDeletedRules(this);
		// Old rows are cleared so that rebuilding does not append duplicates.
		table.removeAllViews();
		
		
		View v=createTextCell(getString(R.string.tg_rule_description));
		table.addView(v);
		int i=0;
		for (final TGRule rule : rules) {
			String name=rule.getName();
			v=createOneLineCell(name,i++,true);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(TGRuleList.this,TGRuleEditor.class);
					Bundle bundle=new Bundle();
					// Only the id is passed, the editor loads the rule itself, and no result is
					// awaited.
					bundle.putLong("rid",rule.getRuleID());
					if (intent!=null){
						intent.putExtras(bundle);
						startActivity(intent);	
					}
					
				}
			});
			table.addView(v);
		}
	}

}
