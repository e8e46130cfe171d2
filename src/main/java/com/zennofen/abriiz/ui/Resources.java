/*
 * Builds a resources screen from two chained requests. The patient resources reply fills the
 * patient's own list of links and documents, plus an optional note. Its callback also starts the
 * education resources request, whose reply fills the organization and abriiz lists. Each reply is
 * parsed into ResourcesResponseObj and used only when its status is "success", after which all
 * three list views are resized. One shared click listener marks a tapped row read, stores that
 * state, refreshes the row and opens its URL with its type.
 */
package com.zennofen.abriiz.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.zennofen.abriiz.model.Document;
import com.zennofen.abriiz.model.Language;
import com.zennofen.abriiz.model.Link;
import com.zennofen.abriiz.model.ResourceAdapaterModel;
import com.zennofen.abriiz.model.ResourcesResponseObj;

import java.util.ArrayList;
import java.util.List;

public class Resources extends AbriizActivity {
	
	ListView myListView;
	ListView orgListView;
	ListView abriizListView;
	
	/**
	 * Row models per section. Each perform method appends to its list and then replaces it with
	 * the list getReadedStateList returns, which is the list given to the adapter.
	 */
	List<ResourceAdapaterModel> myList = new ArrayList<ResourceAdapaterModel>();			
	List<ResourceAdapaterModel> abriizList = new ArrayList<ResourceAdapaterModel>();			
	List<ResourceAdapaterModel> orgList = new ArrayList<ResourceAdapaterModel>();			
	
	ResourcesAdapter myAdapter;
	ResourcesAdapter orgAdapter;
	ResourcesAdapter abriizAdapter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resources);
		
		Header header = (Header) getSupportFragmentManager().findFragmentById(R.id.header);

		header.setLeftButton(getString(R.string.header_back_text), 
							new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The back button opens Settings through Goto instead of finishing this activity.
				Goto(Settings.class, null);
			}
		});

		super.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		
		myListView = (ListView) findViewById(R.id.myListview);
		abriizListView = (ListView) findViewById(R.id.abriizListview);
		orgListView = (ListView) findViewById(R.id.orgListview);
		
		/**send request to get my resource**/
		AbriizRequest.request(Resources.this, "", new AbriizRequest.ResponseHandler() {
			
			@Override
			public void onResponse(String content, boolean isOnline) {
				// The education request is started on every reply, before content is checked, so
				// the organization and abriiz lists still load when this reply is empty or fails
				// to parse.
				EducationResourcesRequest();
				if(content != null){
					
					try {
						
						ResourcesResponseObj obj = Helper.fromJson(content, ResourcesResponseObj.class);
						
						if(obj.status.equals("success")){
							
							// The note block stays hidden unless note_updated is set. The note
							// body is rendered as HTML, and the date is shown with the last-update
							// prefix in the pattern given.
							if(obj.note_updated != null){
								
								findViewById(R.id.ll_Note).setVisibility(View.VISIBLE);
								TextView tvDate = (TextView) findViewById(R.id.res_noteDate);
								TextView tvContent = (TextView) findViewById(R.id.res_noteContent);
								tvContent.setText(Html.fromHtml(obj.note));
								tvDate.setText(getString(R.string.resources_lastUpdate) + Utils.getDateStr(obj.note_updated, "MMM dd,yyyy hh:mm:ss aaa"));
							}

							
							performMyListView(obj);
							myListView.setOnItemClickListener(listener);
							// Both replies resize all three views, so heights are recomputed after
							// each set of lists is filled.
							resizeListView();
						}
					} 
					catch (Exception e) {
						// Parse errors, or any exception while filling, are only logged; views
						// already filled stay as they are.
						e.printStackTrace();
					}
				}
				
			}

			
		},AbriizUrl.getPatientResourcesUrl(this));	
		
	}

	/**send request to get org, abriz resource**/
	void EducationResourcesRequest(){
		AbriizRequest.request(Resources.this, "", new AbriizRequest.ResponseHandler() {

			@Override
			public void onResponse(String content, boolean isOnline) {
				
				if(content != null){
					
					try {
						
						ResourcesResponseObj obj = Helper.fromJson(content, ResourcesResponseObj.class);
						
						// Only a "success" status fills the organization and abriiz sections;
						// anything else leaves them as inflated.
						if(obj.status.equals("success")){
							
							//fill all list
							performOrgListView(obj);
							performAbriizListView(obj);
							
							orgListView.setOnItemClickListener(listener);
							abriizListView.setOnItemClickListener(listener);
							
							resizeListView();
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		},AbriizUrl.getEducationResourcesUrl(this));	
	}
	
	void resizeListView(){
		
		Helper.setListViewHeightBasedOnChildren(myListView);
		Helper.setListViewHeightBasedOnChildren(orgListView);
		Helper.setListViewHeightBasedOnChildren(abriizListView);
	}
	
	/**
	 * One listener is attached to all three views. The adapter is read from parent, so each tap
	 * resolves against the list that was tapped.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
    		// addHeaderView wraps every adapter here in a HeaderViewListAdapter, which reports id
    		// -1 for header and footer rows, so those taps stop here. For other rows, id is used
    		// as the index into the wrapped ResourcesAdapter.
    		if(id < 0 || !(parent.getAdapter() instanceof HeaderViewListAdapter))
    			return;
			
    		ResourcesAdapter  abriizAdapter2 = (ResourcesAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
	    	ResourceAdapaterModel model = abriizAdapter2.getItem((int) id);
			
    		// Read state is saved and the row redrawn only on the first tap; later taps just open
    		// the URL again.
    		if(!model.isRead()){
	            model.setRead(true);
	            ResourceAdapaterModel.putReadedState(Resources.this, model);
	            
	            abriizAdapter2.notifyDataSetChanged();
    		}
    		
            String url   = model.getUrl();
            String type = model.getType();
            Helper.openBrowser(Resources.this, url,type);
		}
	};
	
	//This perform method fill the content that realted to patient.
	void performMyListView(ResourcesResponseObj obj) {
		
		//Patient link resources
		if(obj.patient_links != null && obj.patient_links.size() > 0){
			
			for (Link source : obj.patient_links) {
				
				ResourceAdapaterModel item = new ResourceAdapaterModel();
				
				// Links get the type "link", while documents below get no type, so openBrowser
				// receives whatever default the model holds for them.
				item.setType("link");
				// Line breaks are removed from the comment in place. If the comment is null or
				// empty, the row shows the URL instead, e.g. a comment of "\r\n" becomes "" and
				// falls back to the URL.
				if(source.getComment() != null)
					source.setComment(source.getComment().replace("\n", "").replace("\r", ""));
				if(TextUtils.isEmpty(source.getComment()))
					item.setContent(source.getUrl());
				else
					item.setContent(source.getComment());
				
				item.setDate(Utils.getDateStr(source.getCreated_at()));
				item.setUrl(source.getUrl());
				
				myList.add(item);
			}
		}
		
		//Patient Document List
		if(obj.patient_documents != null && obj.patient_documents.size() > 0){
			
			for (Document source : obj.patient_documents) {
				
				ResourceAdapaterModel item = new ResourceAdapaterModel();
				
				// A document row shows its comment, or the attachment file name when the comment
				// is empty.
				if(TextUtils.isEmpty(source.getComment()))
					item.setContent(source.getAttachment_file_name());
				else
					item.setContent(source.getComment());
				
				item.setDate(Utils.getDateStr(source.getCreated_at()));
				item.setUrl(source.getUrl());
				
				myList.add(item);
			}
		}
		
		// An empty list gets an explanatory footer instead of being hidden. The header and adapter
		// are still attached, so this section always shows.
		if(myList.size() == 0){
			View v = getLayoutInflater().inflate(R.layout.list_footer_textview, null);
			TextView tv = (TextView) v.findViewById(R.id.footer_tv);
			tv.setText(getString(R.string.resources_mylist_empty));
			// The footer is added before setAdapter, which older Android versions require.
			myListView.addFooterView(v);
		}

		myList = ResourceAdapaterModel.getReadedStateList(this, myList);
		
		myAdapter = new ResourcesAdapter(Resources.this, myList);
		myListView.setVisibility(View.VISIBLE);
		myListView.addHeaderView(getListViewHeader(getString(R.string.resources_myResources)));
		myListView.setAdapter(myAdapter);
	}
	
	//This perform method fill the content in abriiz list.
	void performAbriizListView(ResourcesResponseObj obj) {
		
		//abriz resource
		if(obj.abriiz_resources != null && obj.abriiz_resources.size() > 0){
			
			for (AbriizResource source : obj.abriiz_resources) {
				
				ResourceAdapaterModel item = new ResourceAdapaterModel();
				
				item.setType(source.getSimple_type());
				item.setContent(source.getTitle() + getLanguageName(source.getLanguage_id(), obj.languages));
				item.setDate(Utils.getDateStr(source.getCreated_at()));
				item.setUrl(source.getUrl());
				
				abriizList.add(item);
			}
		}
		
		// The guide is added after all abriiz resources, with only a title and URL: no type, no
		// date and no language suffix.
		if(obj.abriiz_guide != null){
			
			AbriizResource source = obj.abriiz_guide;
			ResourceAdapaterModel item = new ResourceAdapaterModel();
			
			item.setContent(source.getTitle());
			item.setUrl(source.getUrl());
			
			abriizList.add(item);
		}
		
		// Checked after both sources, so the view is hidden only when there are neither resources
		// nor a guide.
		if(abriizList.size() == 0){
			
			abriizListView.setVisibility(View.GONE);
		}
		else {
			
			abriizList = ResourceAdapaterModel.getReadedStateList(this, abriizList);
			
			abriizAdapter = new ResourcesAdapter(Resources.this, abriizList);
			abriizListView.setVisibility(View.VISIBLE);
			abriizListView.addHeaderView(getListViewHeader(getString(R.string.resources_abriizResources)));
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
			
			orgAdapter = new ResourcesAdapter(Resources.this, orgList);
			orgListView.setVisibility(View.VISIBLE);
			// The section header combines the organization name from the reply with the resources
			// title string.
			orgListView.addHeaderView(getListViewHeader(obj.organization_name + " " + getString(R.string.resources_title)));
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
	 * Returns "(name)" for the first language whose id matches, e.g. id 2 naming "Spanish" gives
	 * "(Spanish)". It returns "" when that match is English ("en"), when nothing matches, or when
	 * the list is null or empty.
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
