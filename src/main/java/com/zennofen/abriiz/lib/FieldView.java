/*
 * Inflates a label-plus-EditText field layout and inserts it into a parent at a given position. It
 * gives the container, label and edit text fresh ids from ViewUtil, so several fields in one
 * parent keep distinct ids. The init and addLine methods return this so they can be chained after
 * construction.
 */
package com.zennofen.abriiz.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennofen.abriiz.R;

public class FieldView{

	private Context context;
	/**
	 * These initializers run before the constructor body, so the ids exist when the views are
	 * inflated and renamed.
	 */
	private int container_id = ViewUtil.generateViewId();
	private int label_id = ViewUtil.generateViewId();
	private int content_id = ViewUtil.generateViewId();
	private ViewGroup container;
	private TextView label;
	private EditText content;
	private View line;
	
	public FieldView(Context context, ViewGroup parent, int index){
		
		container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.field_with_edittext, parent,false);
		container.setId(container_id);

		// The layout must contain field_label and field_context; a missing one makes findViewById
		// return null and setId throw.
		label = (TextView)container.findViewById(R.id.field_label);
		label.setId(label_id);

		content = (EditText) container.findViewById(R.id.field_context);
		content.setId(content_id);

		parent.addView(container, index);
		// Kept only for addLine, which inflates another layout.
		this.context = context;
	}
	
	public FieldView initContent(String string, View.OnClickListener listener){
		
		content.setText(string);
		content.setOnClickListener(listener);
		return this;
		
	}
	public FieldView initLabel(String string){
		label.setText(string);
		return this;
	}
	
	/**
	 * Inflates a separator into this field's container at the given child index; getLine returns
	 * null until this is called.
	 */
	public FieldView addLine(int index){
		
		line = LayoutInflater.from(context).inflate(R.layout.line, this.container, false);
		this.container.addView(line, index);
		
		return this;
	}
	
	public TextView getlabel() {
		return label;
	}

	public EditText getContent() {
		return content;
	}

	public ViewGroup getContainer() {
		return container;
	}

	public View getLine() {
		return line;
	}

	
}
