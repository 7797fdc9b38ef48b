/*
 * Lists the stored companies by name and opens a detail screen for the one tapped. When there is
 * exactly one company, it opens that company's details at once and closes itself.
 */
package com.brilavik.client.service.companydata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavik.client.R;
import com.brilavik.client.TableView;
import com.brilavik.client.db.CompanyDataDBController;
import com.brilavik.model.client.xml.companydata.CompanyData;

import java.util.List;

public class CompanyDataList extends TableView
{
	private List<CompanyData> companies;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		companies = CompanyDataDBController.getAll(getApplicationContext());
		super.onCreate(savedInstanceState);
		// With only one company, skip the list and show its details directly
		if (companies != null && companies.size() == 1)
		{
			open(companies.get(0));
			// Finishing here means the back button skips a list with a single entry.
			finish();
		}
	}

	@Override
	protected String getViewTitle()
	{
		return getString(R.string.em_companies);
	}

	@Override
	protected void createView()
	{
		int index = 0;
		if (companies != null)
		{
			for (final CompanyData cd : companies)
			{
				String companyName = cd.getCompanyName();
				View v = createOneLineCell(companyName, index++, true);
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						open(cd);
					}
				});
				table.addView(v);
			}
		}
	}

	/**
	 * Passes the company's database id under "cid", the key CompanyDataView reads. The activity is
	 * started from the application context rather than an activity, which is why
	 * FLAG_ACTIVITY_NEW_TASK is added.
	 */
	protected void open(CompanyData company)
	{
		Intent i = new Intent(getApplicationContext(), CompanyDataView.class);
		i.putExtra("cid", company.getDbId());
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(i);
	}

}
