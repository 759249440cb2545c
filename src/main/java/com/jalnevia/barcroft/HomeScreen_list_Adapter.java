/*
 * Feeds a ListView with one row per category, each row a horizontal strip of video cells filled
 * from asynchronous replies. getView builds a row once, asks the data manager for that category's
 * first page with this adapter as listener, and caches the row by position. onTaskCompleted routes
 * page replies into loadVods and favorite replies into the add or remove flow. loadVods appends
 * cells, wires their click handlers, and ends each strip with a "More videos" cell that requests
 * the next page. The favorite flow keeps the tapped video and its cell in fields between the
 * status request and the add or remove reply, and MainActivity's static context and reload flags
 * must be set before rows are built.
 */
package com.jalnevia.barcroft;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeScreen_list_Adapter extends ArrayAdapter implements 
AsyncTaskListner, SettimeoutListener {
	
	/**
	 * Category list backing the rows; the row position indexes it, and the cell click handlers
	 * read each category url from it.
	 */
	private ArrayList<Object_Categories> values=null;
	private LayoutInflater inflater=null;
	/**
	 * Maps a list position to its built row. A null value means the row is not built yet.
	 */
	private Map<String,Object> savedViews=null;
	/**
	 * Used to skip replies for rows scrolled off screen and to restore the selected row; null
	 * after freeUpAdapter, which makes loadVods drop late replies.
	 */
	private ListView listUIRef=null;
	private Utilities.SetTimeout setTimeOutHandler=null;
	/**
	 * Both are written by a favorite icon tap and read when replies 8, 12 and 13 arrive, so they
	 * always describe the most recent tap.
	 */
	private Object_Vods favVodObj=null;
	private RelativeLayout favView=null;
	/**
	 * Category row of the last opened video; MainActivity copies it into the replacement adapter
	 * and scrolls back to it with updateListFocus.
	 */
	private int selRow=0;
	private int selCol=-1;
	/**
	 * Set when a favorite icon is tapped while logged out. The next favorite-status reply other
	 * than "false" then sends no removal request, and the flag is cleared.
	 */
	private boolean loginBeforeFavFlag=false;
	/**
	 * Lets the anonymous click listeners pass the adapter, not themselves, as the listener for
	 * data requests.
	 */
	public HomeScreen_list_Adapter selfRef;
	
	@SuppressWarnings("unchecked")
	public HomeScreen_list_Adapter(ArrayList<Object_Categories> resource,ListView listRef) {
		// Needs MainActivity.onCreate to have set ActivityContext; getView inflates its own rows
		// rather than relying on the layout passed here.
		super(MainActivity.ActivityContext, getLayout(),resource); 
		values=resource;
		listUIRef=listRef;
		selfRef=this;
		inflater = (LayoutInflater) MainActivity.ActivityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);                
		initSavedViews();
    }
	
	/**
	 * Picks the row layout for the current layout mode, falling back to the standard rows for any
	 * other value.
	 */
	private static int getLayout() {
		if(GlobalObject.curLayout==GlobalObject.STANDARD_LAYOUT)
			return R.layout.homescreen_rows;
		else if(GlobalObject.curLayout==GlobalObject.ZOOMED_LAYOUT)
			return R.layout.homescreen_rows_zoomed;
		return R.layout.homescreen_rows;
	}
	
	/**
	 * Puts one null entry per position, so every row starts out unbuilt.
	 */
	private void initSavedViews() {
		savedViews=new HashMap<String,Object> ();
		for(int i=0;i<values.size();i++) {
        	savedViews.put(String.valueOf(i), null);
        }		
	}
	
	/**
	 * Called when MainActivity replaces this adapter; replies still in flight then reach loadVods,
	 * which returns at its listUIRef check, but getView must not run afterwards.
	 */
	public void freeUpAdapter() {
		values=null;
		listUIRef=null;
		inflater=null;
		savedViews.clear();
		savedViews=null;
	}
	
	public void updateListFocus() {
		listUIRef.setSelection(selRow);
	}
	
	public int getSelectedRow() {
		return selRow;
	}
	
	public void setSelectedRow(int val) {
		selRow=val;
	}
	
	@Override
	public View getView( int position, View convertView,  ViewGroup parent) {
		Utilities.logDebug("Homescreen_list_adapter: getView() called: "+position+" "+convertView+" type = "+getItemViewType(position));
		View rowView = null;
		Object_Categories dataObj=values.get(position);
		ViewHolder holder =null;
		
		// A pending reloadViews discards every cached row and is cleared here, so only the first
		// getView after it resets the cache.
		if(MainActivity.reloadViews)  {
			savedViews.clear();
			initSavedViews();
			MainActivity.reloadViews=false;
		}
		// A cached row is returned as is, with no new data request; a row that never got its vods
		// is still null here and is rebuilt on this call.
		rowView=(View) savedViews.get(String.valueOf(position));
		if(rowView!=null) {
			holder =(ViewHolder) rowView.getTag();
			Utilities.logDebug("Homescreen_list_adapter: getView(): returning saved instance");
		}
        else {
        	Utilities.logDebug("Homescreen_list_adapter: getView(): View doesnt exist for position "+position);
        	int rowLayout;
        	if(GlobalObject.curLayout==GlobalObject.STANDARD_LAYOUT)
        		rowLayout=R.layout.homescreen_rows;
        	else if(GlobalObject.curLayout==GlobalObject.ZOOMED_LAYOUT)
        		rowLayout=R.layout.homescreen_rows_zoomed;
        	else
        		rowLayout=R.layout.homescreen_rows;
        	
        	rowView =inflater.inflate(rowLayout,null);
            holder =new ViewHolder();
            holder.rowTitleView =(TextView)rowView.findViewById(R.id.rowTitle);
            holder.cellObj =(LinearLayout)rowView.findViewById(R.id.cell);
            // While a category reload is pending, the row gets no title and no data request; the
            // later category reply builds a new adapter.
            if(!MainActivity.reloadCategory) 
            	holder.rowTitleView.setText(dataObj.title);
            holder.position=position;
            holder.title=dataObj.title;
            rowView.setTag(holder);
            // Reply type 2 comes back through onTaskCompleted with this rowView and parent, so
            // loadVods knows which row to fill.
            if(!MainActivity.reloadCategory)
      		  GlobalObject.dataManagerObj.getDataForView(dataObj.url, 2, this,rowView,parent);
        }
        return rowView;
	}
	
	/**
	 * Reply types: 2 is the first page of a row, 20 is another page, 8 is favorite status, 12 is
	 * the add result and 13 is the remove result. Replies 8, 12 and 13 carry a String, or null when
	 * the server could not be reached.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onTaskCompleted(int rspType, Object data, Object rowViewObj,ViewGroup parent,Map args) {		
		// Only the favorite replies are screened here; a null page reply goes on to loadVods,
		// which handles it.
		if(data==null && (rspType==8 || rspType==12 || rspType==13)) {
			Utilities.showErrorMsg(3, MainActivity.ActivityRef);
			return;
		}
		switch(rspType){
			case 2: // load the vods for this category
				loadVods(data,rowViewObj,parent,false);				
				break;
			case 8: // favorite status of the selected vod
				if(((String) data).equalsIgnoreCase("false")) // not in favorites yet, add it
				     GlobalObject.dataManagerObj.getData(favVodObj,12,this);
				else {
					if(!loginBeforeFavFlag)
						GlobalObject.dataManagerObj.getData(favVodObj,13,this); // already a favorite, remove it
					else
						Utilities.closeProgressDialog();
				}
				// Cleared after every status reply, including "false", so it affects at most one
				// reply.
				loginBeforeFavFlag=false;
				break;
			case 12:
				Utilities.closeProgressDialog();
				String ret=(String) data;
				// Any other string from the server is shown unchanged in the toast.
				if(ret.equalsIgnoreCase("true")) {
					ret="This video has been added to your favorites";
					// favView is the cell of the tapped icon; its icon flips to the remove
					// drawable, the same one loadVods uses to mark favorites.
					favView.findViewById(R.id.favInd).setBackgroundResource(R.drawable.remove);
				}	
				Toast shortToast=Toast.makeText(MainActivity.ActivityContext,"", Toast.LENGTH_LONG);
                shortToast.setText(ret);
                shortToast.show(); 
                break;
			case 13:  
				Utilities.closeProgressDialog();
				ret=(String) data;
				if(ret.equalsIgnoreCase("true")) {
				    favView.findViewById(R.id.favInd).setBackgroundResource(R.drawable.add);
					ret="This video has been removed from your favorites list";
				}
				shortToast=Toast.makeText(MainActivity.ActivityContext, "", Toast.LENGTH_LONG);
				shortToast.setText(ret);
	            shortToast.show(); 
	            break;
			case 20: // more vods for this category
				loadVods(data,rowViewObj,parent,true);
				break;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadVods(Object data,Object rowViewObj,ViewGroup parent,boolean loadMore) {
		View rowView =(View)rowViewObj;
        ViewHolder holder =(ViewHolder)rowView.getTag();
        RelativeLayout rowGrid=null;
        int curChild=holder.cellObj.getChildCount();
    	ArrayList<Object_Vods> vods=(ArrayList<Object_Vods> ) data;
    	
    	// Replies for an adapter already freed by freeUpAdapter are ignored.
    	if(listUIRef ==null) return;
    	
    	if(data==null)
    	{
    		// A failed first page leaves the row empty; a failed next page removes the trailing
    		// "More videos" cell so the strip ends at its last video.
    		if(loadMore==true)	{
    			Toast shortToast=Toast.makeText(MainActivity.ActivityContext,"", Toast.LENGTH_LONG);
                shortToast.setText("Sorry, No more videos available at this time");
                shortToast.show(); 
                holder.cellObj.removeViewAt(curChild-1);
    		}
    	}
    	else 
    	{
    		// Rows scrolled off screen are neither filled nor cached, so their savedViews entry
    		// stays null and getView rebuilds and re-requests them when they come back.
    		if(holder.position > listUIRef.getLastVisiblePosition() || holder.position < listUIRef.getFirstVisiblePosition()) 
        		 return;
    			
    		Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): Updating data for "+holder.title+" holder pos"+holder.position);
            
            if(vods==null) {
            	holder.cellObj.removeAllViews();
            	Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): No vods present so");
            }
            else {
            	// The old "More videos" cell is removed first, so new cells follow the last video
            	// directly and curChild counts only video cells.
            	if(loadMore==true) {
            		holder.cellObj.removeViewAt(curChild-1);
            		curChild=holder.cellObj.getChildCount();
            	}
            	final int vodsCount=vods.size();
            	// Example: a fresh row with 0 cells and 10 vods inflates 10; a next page of 5 on a
            	// row of 10 videos inflates 5 more. For a first page, cells already present are
            	// reused and only the shortfall is inflated.
            	int newchilds=vodsCount;
            	if(loadMore==false) 
            		newchilds=curChild<vodsCount?vodsCount-curChild:0;
            	Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): inflating new views: "+newchilds);
            	for(int k=0;k<newchilds;k++)
            	{
            		int colLayout;
            		if(GlobalObject.curLayout==GlobalObject.STANDARD_LAYOUT)
                		colLayout=R.layout.homescreen_cols;
                	else if(GlobalObject.curLayout==GlobalObject.ZOOMED_LAYOUT)
                		colLayout=R.layout.homescreen_cols_zoomed;
                	else
                		colLayout=R.layout.homescreen_cols;
            		
            		rowGrid =(RelativeLayout)inflater.inflate(colLayout,parent,false);
            		// Each cell's id is its index in the strip, used by the fill loop below and as
            		// the player's start position; a first page indexes vods by strip index, a
            		// next page by batch index.
            		final int pos=curChild+k;
            		rowGrid.setId(pos);
            		if(loadMore) {
            			rowGrid.findViewById(R.id.favInd).setTag(vods.get(k));
            		}
            		else {
            			rowGrid.findViewById(R.id.favInd).setTag(vods.get(pos));
            		}
            		rowGrid.findViewById(R.id.favInd).setOnClickListener(new View.OnClickListener() {
            			
            			@Override
            			public void onClick(View v) {
            				Object_Vods obj=(Object_Vods)v.getTag();
            				selfRef.favVodObj=obj;
            				selfRef.favView=((RelativeLayout)v.getParent());
            				if(GlobalObject.uid!=0) {
            					Utilities.showProgressDialog("", "Please Wait", MainActivity.ActivityRef);
                				GlobalObject.dataManagerObj.getData(obj,8,selfRef);
            				}
            				else {
            					loginBeforeFavFlag=true;
            					AlertDialog.Builder dialog=Utilities.handleLoginFeature(MainActivity.ActivityRef);
            				    dialog.show();
            				}
            			}
            		});
            		rowGrid.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						selRow=holder.position;
    						
    						Intent i=new Intent(MainActivity.ActivityContext,MediaPlayerActivity.class);
    						i.putExtra("position", pos);
    						i.putExtra("vodList",GlobalObject.dataManagerObj.fetchCompleteVodList(values.get(holder.position).url));
    						i.putExtra("url",values.get(holder.position).url);
    						MainActivity.ActivityRef.startActivity(i);
    					}
    				});
            		holder.cellObj.addView(rowGrid);
            	}
            	Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): child count: "+holder.cellObj.getChildCount());
            	
            	// Cells of this batch start at idx, 0 for a first page or the old video count for
            	// a next page, so vods.get(i) lands in the cell with id i+idx.
            	final int idx=loadMore?curChild:0;
            	for(int i=0;i<vodsCount;i++) {
            		rowGrid=(RelativeLayout)holder.cellObj.findViewById(i+idx);
            		((TextView)rowGrid.findViewById(R.id.vodTitle)).setText(vods.get(i).title);
            		// The remove drawable marks a current favorite, the add drawable any other
            		// video.
            		if(GlobalObject.dataManagerObj.isUserFavorite(vods.get(i)).equals("true"))
            			 rowGrid.findViewById(R.id.favInd).setBackgroundResource(R.drawable.remove);
            		else
            		    rowGrid.findViewById(R.id.favInd).setBackgroundResource(R.drawable.add);
            		
	            // images beyond the first few are loaded after a delay
	            if(i>6) {
	            	// Indexes 0 to 6 of each batch load at once; from the eighth on, SetTimeout
	            	// later calls onTimeOut with the url and image view. The count restarts per
	            	// batch, so a next page of 5 loads all images immediately.
	            	setTimeOutHandler=new Utilities.SetTimeout(6000,this,vods.get(i).imageUrl,(ImageView)(rowGrid.findViewById(R.id.vodImg)));
	            }
	            else {
	            		GlobalObject.imageLoader.displayImage(vods.get(i).imageUrl,(ImageView)(rowGrid.findViewById(R.id.vodImg)));
	            	}
            	}
            	int colActLayout;
        		if(GlobalObject.curLayout==GlobalObject.STANDARD_LAYOUT)
        			colActLayout=R.layout.homescreen_col_action;
            	else if(GlobalObject.curLayout==GlobalObject.ZOOMED_LAYOUT)
            		colActLayout=R.layout.homescreen_col_action_zoomed;
            	else
            		colActLayout=R.layout.homescreen_col_action;
            	
            	rowGrid =(RelativeLayout)inflater.inflate(colActLayout,parent,false);
            	((TextView)rowGrid.findViewById(R.id.actionTitle)).setText("More videos");
            	rowGrid.setId(vods.size());
            	rowGrid.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						// Requests the next page (reply 20) for the same category and row, which
						// loadVods handles with loadMore set.
						GlobalObject.dataManagerObj.getDataForView(values.get(holder.position).url, 20, selfRef,rowViewObj,parent);	
					}
				});
            	holder.cellObj.addView(rowGrid);
            	
            	Utilities.logDebug("Homescreen_list_adapter: onTaskCompleted(): saving for title "+holder.title+" saved title: "+((ViewHolder)rowView.getTag()).title);
            	// Only a row that received vods while visible is cached, keyed by the position it
            	// was built for.
            	savedViews.put(String.valueOf(holder.position),rowView);
            		
            }	
    	}
	}

	/**
	 * position is the list index when the row was built, and the savedViews key.
	 */
	private class ViewHolder {
		LinearLayout cellObj;
		TextView rowTitleView;
		String title;
		int position;
	}

	@Override
	public void onTimeOut() {}  

	@Override	
	public void onTimeOut(String url, ImageView imgHolder) {
		// Called back by SetTimeout for the delayed images scheduled in loadVods.
		GlobalObject.imageLoader.displayImage(url, imgHolder);
	}
}
