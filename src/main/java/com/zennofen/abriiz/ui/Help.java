/*
 * Shows help resources in two list views: one for the user's organization and one for
 * abriiz_resources. Both come from a single request to the help resources URL when the screen
 * opens. The JSON reply is parsed into ResourcesResponseObj. On status "success", fillListView
 * builds the organization list and then the abriiz list, hides either one that ends up empty,
 * attaches one shared click listener and sizes both views to their rows. Tapping a row marks it
 * read, stores that state and opens its URL with its type.
 */
package com.zennofen.abriiz.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennofen.abriiz.AbriizActivity;
import com.zennofen.abriiz.AbriizUrl;
import com.zennofen.abriiz.Header;
import com.zennofen.abriiz.Helper;
import com.zennofen.abriiz.R;
import com.zennofen.abriiz.Settings;
import com.zennofen.abriiz.Utils;
import com.zennofen.abriiz.data.AbriizRequest;
import com.zennofen.abriiz.model.AbriizResource;
import com.zennofen.abriiz.model.Language;
import com.zennofen.abriiz.model.ResourceAdapaterModel;
import com.zennofen.abriiz.model.ResourcesResponseObj;

import java.util.ArrayList;
import java.util.List;

public class Help extends AbriizActivity {
	ListView orgListView;
	ListView abriizListView;

	ResourcesAdapter orgAdapter;
	ResourcesAdapter abriizAdapter;

	/**
	 * The perform methods append row models to these lists, then replace each list with the one
	 * getReadedStateList returns, and that returned list is what the adapter receives.
	 */
	List<ResourceAdapaterModel> abriizList = new ArrayList<ResourceAdapaterModel>();			
	List<ResourceAdapaterModel> orgList = new ArrayList<ResourceAdapaterModel>();			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		Header header = (Header) getSupportFragmentManager().findFragmentById(R.id.header);

		header.setLeftButton(getString(R.string.header_back_text),
				new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Goto(Settings.class, null);
			}
		});

		super.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);

		abriizListView = (ListView) findViewById(R.id.abriizListview);
		orgListView = (ListView) findViewById(R.id.orgListview);

		/**send request to get org and abriiz help resources**/
			AbriizRequest.request(Help.this, "", new AbriizRequest.ResponseHandler() {

				@Override
				public void onResponse(String content, boolean isOnline) {

					// A null body leaves both views as inflated. A parse failure, or any exception
					// thrown while filling, is caught below and only logged, so a view filled
					// before the exception stays as it is.
					if(content != null){

						try {

							ResourcesResponseObj obj = Helper.fromJson(content, ResourcesResponseObj.class);

								fillListView(obj);
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			},AbriizUrl.getHelpResourcesUrl(this));	

	}

	void fillListView(ResourcesResponseObj obj){

			// Only a "success" status fills the lists; any other status leaves the screen
			// unchanged.
			if(obj.status.equals("success")){

				//fill all list
				performOrgListView(obj);
				performAbriizListView(obj);

				// One listener serves both views, and the adapter is read from parent, so a tap
				// always resolves against the list that was tapped.
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    		
			    		// addHeaderView wraps each adapter in a HeaderViewListAdapter, which
			    		// reports id -1 for the header row, so header taps stop here. For other
			    		// rows, id is used as the index into the wrapped ResourcesAdapter.
			    		if(id < 0 || !(parent.getAdapter() instanceof HeaderViewListAdapter))
			    			return;

			    		ResourcesAdapter  abriizAdapter2 = (ResourcesAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
				    	ResourceAdapaterModel model = abriizAdapter2.getItem((int) id);

			    		// Read state is saved and the row redrawn only on the first tap; later
			    		// taps just open the URL again.
			    		if(!model.isRead()){
				            model.setRead(true);
				            ResourceAdapaterModel.putReadedState(Help.this, model);

				            abriizAdapter2.notifyDataSetChanged();
			    		}
			    		
			            String url   = model.getUrl();
			            String type = model.getType();
			            Helper.openBrowser(Help.this, url,type);
					}
				};

				orgListView.setOnItemClickListener(listener);
				abriizListView.setOnItemClickListener(listener);

				Helper.setListViewHeightBasedOnChildren(orgListView);
				Helper.setListViewHeightBasedOnChildren(abriizListView);

			}		
	}

	//This perform method fill the content in abriiz list.
	void performAbriizListView(ResourcesResponseObj obj) {
		
		//abriz resource
		if(obj.abriiz_resources != null && obj.abriiz_resources.size() > 0){

			for (AbriizResource source : obj.abriiz_resources) {

				ResourceAdapaterModel item = new ResourceAdapaterModel();

				item.setType(source.getSimple_type());
				// The language suffix is appended with no space. For example, title "Asthma
				// basics" with a language named "Spanish" gives "Asthma basics(Spanish)".
				item.setContent(source.getTitle() + getLanguageName(source.getLanguage_id(), obj.languages));
				item.setDate(Utils.getDateStr(source.getCreated_at()));
				item.setUrl(source.getUrl());

				abriizList.add(item);
			}
		}

		
		// This is checked after the loop, so a missing or empty abriiz_resources hides the view
		// and attaches no header or adapter.
		if(abriizList.size() == 0){

			abriizListView.setVisibility(View.GONE);
		}
		else {

			abriizList = ResourceAdapaterModel.getReadedStateList(this, abriizList);

			abriizAdapter = new ResourcesAdapter(Help.this, abriizList);
			abriizListView.setVisibility(View.VISIBLE);
			// The header is added before setAdapter, which older Android versions require.
			abriizListView.addHeaderView(getListViewHeader(getString(R.string.help_abriizHelp)));
			abriizListView.setAdapter(abriizAdapter);
		}
	}

	//This perform method fill the content in organization resource .
	void performOrgListView(ResourcesResponseObj obj){

		//org resource list
		if(obj.organization_resources != null && obj.organization_resources.size() != 0){

			for (AbriizResource source : obj.organization_resources) {

				ResourceAdapaterModel item = new ResourceAdapaterModel();

				item.setType(source.getSimple_type());
				item.setContent(source.getTitle() + getLanguageName(source.getLanguage_id(), obj.languages));
				item.setDate(Utils.getDateStr(source.getCreated_at()));
				item.setUrl(source.getUrl());

				orgList.add(item);
			}

			orgList = ResourceAdapaterModel.getReadedStateList(this, orgList);

			orgAdapter = new ResourcesAdapter(Help.this, orgList);
			orgListView.setVisibility(View.VISIBLE);
			orgListView.addHeaderView(getListViewHeader(obj.organization_name + " " + getString(R.string.help_title)));
			orgListView.setAdapter(orgAdapter);
		}
		else
			orgListView.setVisibility(View.GONE);
	}

	//set header label in view.
	View getListViewHeader(String headerName){

		View view = getLayoutInflater().inflate (R.layout.listview_header_simple, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(headerName);
		return view;
	}

	/**
	 * Returns "(name)" for the first language whose id matches. It returns "" when that match is
	 * English ("en"), when nothing matches, or when the list is null or empty.
	 */
	String getLanguageName(int id, List<Language> languages){

		String name = "";
		if(languages != null && languages.size() != 0){

			for(Language lan : languages){
				
				if(id == lan.id)
				{
					if("en".equals(lan.abbreviation)){

						name = "";
					}
					else
						name = "(" + lan.name + ")";
					
					break;
				}
			}
		}

		return name;
	}
}
