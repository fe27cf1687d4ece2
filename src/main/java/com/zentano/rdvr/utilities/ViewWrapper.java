/*
 * Keeps a base view and a search TextView that getSearch returns, starting as null.
 */
package com.zentano.rdvr.utilities;

import android.view.View;
import android.widget.TextView;

public class ViewWrapper {
  View base;
  TextView search=null;
  
  public ViewWrapper(View base) {
    this.base=base;
  }
  
  public TextView getSearch() {		// get method for search term
      return(search);
  }
}
