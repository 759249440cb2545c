/*
 * Hosts the home screen: action-bar tabs for the root categories and a list whose adapter shows
 * the selected category's rows. Data arrives through onTaskCompleted, keyed by request type: 1
 * builds the tabs, 0 builds a fresh adapter, 9 and 10 handle login and registration, 11 opens
 * favorites and 14 reports logout. The static ActivityRef, ActivityContext and reload flags are
 * shared with the adapter and helpers, so onCreate must run before any of them is used. On each
 * resume after the first, it compares the user id saved in onPause and reloads either the
 * categories or the current category.
 */
package com.jalnevia.barcroft;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends ActionBarActivity implements AsyncTaskListner, TabListenerInterface { 

	private HomeScreen_list_Adapter curAdapter=null;
	private int lastFocusedVal=-1;
	/**
	 * While true the adapter builds rows without titles or requests; set before a reload and
	 * cleared when reply 0 or 1 arrives.
	 */
	static boolean reloadCategory=false;
	/**
	 * User id saved in onPause and compared in onResume to detect a login or logout made in
	 * another screen.
	 */
	private static int prev_user_status=0;
	/**
	 * Set when favorites are asked for as a guest, so that a successful login then opens
	 * favorites.
	 */
	private static boolean login_before_fav_flag=false;
	public static Activity ActivityRef=null;
	public static Context ActivityContext=null;
	/**
	 * When true the adapter's next getView drops all cached rows.
	 */
	public static boolean reloadViews=false;
    private static Object_Vods fav_vod_obj=null;
    /**
     * Keeps onResume from reloading right after onCreate.
     */
    private boolean firstTimeFlag=true;
    /**
     * Url of the selected tab, empty until a tab is chosen; onResume fetches it again.
     */
    private String loadedCatUrl="";
    
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permits all operations on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		          WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The adapter and Utilities read these static references, so they are set before any data
        // request.
        ActivityRef=this;
        ActivityContext=this;
        firstTimeFlag=true;
        GlobalObject.init(ActivityContext);
	    setContentView(R.layout.activity_main); 
	    Intent i=getIntent();
	    // Root categories handed in through the intent build the tabs at once; otherwise they are
	    // requested and arrive as reply 1.
	    if(i.getSerializableExtra("rootData")!=null) {
	    	ArrayList<Object_Categories> rootCats=new ArrayList<Object_Categories>();
	    	rootCats.addAll((ArrayList<Object_Categories>)i.getSerializableExtra("rootData"));
	    	loadHomeScreen(rootCats);
	    }
	    else 
	    	GlobalObject.dataManagerObj.getData("",1,this);	    
	 }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        ActionBar actionbar=getSupportActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionbar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem btn=menu.findItem(R.id.action_login);
    	MenuItem title=menu.findItem(R.id.login_status);
    	// The greeting and login button follow the user id, with 0 meaning guest;
    	// supportInvalidateOptionsMenu reruns this after the login state changes.
    	if(GlobalObject.uid==0) {
    		btn.setTitle("Login");
    		title.setTitle("Hi Guest");
    	}
    	else {
    		btn.setTitle("Logout");
    		title.setTitle("Hi "+GlobalObject.uname);
    	}
    	return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                 Intent dataIntent=new Intent(getBaseContext(),SearchActivity.class);
			  	 startActivity(dataIntent);
                 return true;
            case R.id.action_fav:
            	// A guest is sent to login first, and the flag makes reply 9 request favorites
            	// after a successful login.
            	if(GlobalObject.uid==0) {
            		login_before_fav_flag=true;
					AlertDialog.Builder dialog=Utilities.handleLoginFeature(this);
				    dialog.show();
            	}
            	else {
                   Utilities.showProgressDialog("", "", this);
            	   GlobalObject.dataManagerObj.getData("",11,this); 
            	}
            	return true;
            case R.id.action_login:
            	AlertDialog.Builder dialog=Utilities.handleLoginFeature(this);
			    dialog.show(); 
	       	    return true;  
            case R.id.action_register:
            	// Registration is only offered to guests.
            	if(GlobalObject.uid==0) {
					dialog=Utilities.handleRegistrationFeature(this);
				    dialog.show();
            	}
				else {
					Utilities.showErrorMsg(8, this);
				}
	       	    return true;  
            default:
                 return true;
        }
    }   

   /**
    * Replaces all tabs with one per category, each with a TabListener holding its category and
    * this activity.
    */
   private void loadHomeScreen(ArrayList<Object_Categories> cats) {
		ActionBar actionbar=getSupportActionBar();
		actionbar.removeAllTabs();
	    for(int i=0;i<cats.size();i++) 
	      {
	    	    actionbar.addTab(actionbar.newTab().setText(cats.get(i).title)
	    	    		 .setTabListener(new TabListener(cats.get(i),this)));
	      }
   }
   
   public void loadCategory(ArrayList<Object_Categories> data) {
		if(data==null)
		{
			Utilities.showErrorMsg(0,this);
		}
	    else 
			{
			    // The old adapter's selected row is read before it is freed and given to the new
			    // adapter, so a reload can scroll back to it.
			    int selectedRow=0;
			    if(curAdapter!=null) {
			    	selectedRow=curAdapter.getSelectedRow();
			    	curAdapter.freeUpAdapter();
			    	curAdapter=null;
			    }
			    ListView listView=(ListView) findViewById(R.id.VerticallistView);
				curAdapter=new HomeScreen_list_Adapter(data,listView);
				listView.setAdapter(curAdapter);
				curAdapter.setSelectedRow(selectedRow);
			}
   }
   
   @SuppressWarnings({ "unchecked", "rawtypes" })
   public void onTaskCompleted(int rspType, Object data,Object holderObj,ViewGroup parent,Map args) {
	   Utilities.logDebug("MainActivity: onTaskCompleted(): called");
	   switch(rspType) {
	      case 1: // root categories
	    	  if(data==null) {
	     			Utilities.showErrorMsg(3,this);
	     		}
	      		else {
	      	     	   Utilities.closeProgressDialog();
	      	     	   reloadCategory=false;
	      	     	   loadHomeScreen((ArrayList<Object_Categories>)data);
	      		}
	      		break;
	      case 0: // entries of the selected category
	     		 if(data==null) {
	      			Utilities.showErrorMsg(3,this);
	      		}
	      		else { 
	      			Utilities.closeProgressDialog();
	      			// The flag is captured and cleared before loadCategory, so the new adapter
	      			// builds its rows normally; the list refocuses only after a reload, not after
	      			// a plain tab switch.
	      			boolean wasReloading=reloadCategory;
	      			reloadCategory=false;
	      			loadCategory((ArrayList) data);
	      			if(wasReloading && curAdapter!=null)
	      				curAdapter.updateListFocus();
	      		}
	      		break;
	      case 9: // login result
      			if(data==null) {
         			Utilities.showErrorMsg(3,this);
         		}
	      		else {
	      		       Utilities.closeProgressDialog();
	        		   if(((String) data).equalsIgnoreCase("true")) {
	        			   // Login invalidates all cached rows and reloads the root categories and
	        			   // menu, since favorite icons and the greeting depend on the user.
	        			   reloadViews=true;
	        			   reloadCategory=true;
	        			   ListView listView=(ListView) findViewById(R.id.VerticallistView);
	        			   listView.invalidateViews();
	        			   GlobalObject.dataManagerObj.getData("",1,this);
	        			   supportInvalidateOptionsMenu();
	        			   // Completes a favorites request made as a guest.
	        			   if(login_before_fav_flag) {
	        				   Utilities.showProgressDialog("", "", this);
	        	        	   GlobalObject.dataManagerObj.getData("",11,this);
	        				   login_before_fav_flag=false;
	        			   }
	        		   } 
	        		   else {
	        			   Utilities.showMsg(GlobalObject.loginMsg, this);
	        		   }
	      		}
	      		break;
	      case 10: // registration result
	      		if(data==null) {
	         			Utilities.showErrorMsg(3,this);
	        	}
	      		else {
	      			   Utilities.closeProgressDialog();
	       		       if(((String) data).equalsIgnoreCase("true")) { 
	       		    	   supportInvalidateOptionsMenu();
	       		    	   reloadViews=true;
	       		    	   reloadCategory=true;
	       		    	   GlobalObject.dataManagerObj.getData("",1,this);
	       		       } 
	       		       else {
	       		    	  Utilities.showErrorMsg(6, this);
	       		       }
	      		}
	      		break;
	      case 11: // user favorites
	    	    // Closed before the null check, because the favorites request opened a progress
	    	    // dialog.
	    	    Utilities.closeProgressDialog();
	    	    if(data==null) {
         			Utilities.showErrorMsg(10,this);
         		}
	    	    else {
	          // Favorites are shown in the search results screen, and key 11 tells it which list
	          // it holds.
	          final Intent favIntent=new Intent(getBaseContext(),SearchResultsActivity.class);
	     	  favIntent.putExtra("dataObj",(ArrayList<Object_Vods>)data);
		      favIntent.putExtra("key",11);	 
		      favIntent.putExtra("title", "Favorites");	 
		      startActivity(favIntent);
	    	    }
	    	  break;
	      case 14: // logout result
  			if(data==null) {
     			Utilities.showErrorMsg(3,this);
     		}
  			else {
   	     	   Utilities.closeProgressDialog();
   	     	   if(data!=null) {
      	   			   Utilities.showMsg((String) data, this);
   	     	   	   // The menu is redrawn once the logout has set uid back to 0.
   	     	   	   if(GlobalObject.uid==0) {
   	     	   		   supportInvalidateOptionsMenu();
   	     	   	   }
   	     	   }
  			}
  	       break;
	     default:
	    	 Utilities.logDebug("MainActivity: onTaskCompleted(): Incorrect data type");
	  }
	}
   
   protected void onPause() {
	   super.onPause(); 
	   prev_user_status=GlobalObject.uid;
   }
   
   protected void onResume() {
	   super.onResume();
	   Utilities.logDebug(">>>>>> On recume: called");
	    // Every resume after the first rebuilds rows, and reloadCategory ends up true on both
	    // paths. A changed user id reloads the root categories and menu; otherwise the current
	    // category is fetched again if one was selected.
	    if(!firstTimeFlag) {
	    	reloadViews=true;
	      	reloadCategory=false;
	      	if(prev_user_status!=GlobalObject.uid) {
	      		reloadCategory=true;
	      		ListView listView=(ListView) findViewById(R.id.VerticallistView);
	      		listView.invalidateViews();
	      		GlobalObject.dataManagerObj.getData("",1,this);
	      		supportInvalidateOptionsMenu();
	      	}
	      	else {
	      		reloadCategory=true;
	      		ListView listView=(ListView) findViewById(R.id.VerticallistView);
      			listView.invalidateViews();
      			if(loadedCatUrl.length()!=0)
	      			GlobalObject.dataManagerObj.getData(loadedCatUrl,0,this);	      		
	      	}
	    }
	    firstTimeFlag=false;
	    lastFocusedVal=-1;
   }
  
   public void onTabSelected(Object tag) {
	 Utilities.logDebug("Mainactivity: onTabSelected: url: "+((Object_Categories)tag).url);
     String url=((Object_Categories)tag).url;
     // Remembered so onResume can fetch this category again; the reply comes back as type 0.
     loadedCatUrl=url;
     GlobalObject.dataManagerObj.getData(url, 0, this);
   }
   
   public void onDestroy() {
	   super.onDestroy();
	   Utilities.logDebug("MainActivity: onDestroy called");
   }
   
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   Utilities.logDebug("MainActivity: onActivityResult called");
	   // Request code 1 returns the index of the last played video.
	   if (requestCode == 1) {
	       lastFocusedVal=data.getIntExtra("lastVidIdx", 0);
	   }
   }
}
