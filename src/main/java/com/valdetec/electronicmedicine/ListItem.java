package com.valdetec.electronicmedicine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class ListItem {

	/**
	 * Builds the intent for a tapped row from its ID and link text: an empty link drills down,
	 * http links open in WebViewActivity, anything else opens in OpenPDF.
	 */
	public Intent onClick(View view, Context context, Class<?> activity) {
		TextView lblID = (TextView) view.findViewById(R.id.ID);
		TextView lblPDFLink = (TextView) view.findViewById(R.id.pdflink);

		String strID = lblID.getText().toString();
		String strPDFLink = lblPDFLink.getText().toString();

		Intent intentListView, intentPDF;
		int len = strPDFLink.length();
		
		//Firstly check whether the URL has pdf at the end, in which case the LI will be used by
		//the android in-built writer (via google docs)
		
		 if (strPDFLink.length()==0) { //so no link so go to the next depth level in the plist.
			intentListView = new Intent(context, activity); //call itself
			intentListView.putExtra("ID", strID); //typically used by the plist arrays			
		}//check for at least "http://"
		else if ((strPDFLink.regionMatches(true, 0, "http://", 0, 7)) //so web link
		    	&& (strPDFLink.substring(len-3, len).equalsIgnoreCase("pdf"))) {
	         intentListView = new Intent(context, WebViewActivity.class);
	         intentListView.putExtra("image", strPDFLink);
	         intentListView.putExtra("googledocs", "true"); //uses google docs to open file
		 }
		else { //not a web pdf
			if  ((strPDFLink.regionMatches(true, 0, "http://", 0, 7))) { //in the web
				intentListView = new Intent(context, WebViewActivity.class);
				intentListView.putExtra("image", strPDFLink);
				intentListView.putExtra("googledocs", "false");
			}
			else
		{ 	intentPDF = new Intent(context, OpenPDF.class);
			intentPDF.putExtra("image", strPDFLink);
			intentListView = intentPDF;
		}
		
		}
		return intentListView;
		}
	
}
