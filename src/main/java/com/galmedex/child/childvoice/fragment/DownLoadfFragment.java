/*
 * Lists the downloaded albums (Voicetype rows from DbUtil) and lets the user delete one or all of
 * them. Each database read or deletion runs on its own worker thread and posts a Message to
 * myHandler. handleMessage then applies it to the adapter's list on the thread that built the
 * handler: what=0 for the first load, 1 for a refresh, 4 to remove delMh and 10 to clear. Code
 * holding this fragment picks the item with setDelMap before showing getConfirmDialog. Each
 * album's files live in a folder named after the album under <external storage>/TAG/data.
 */
package com.galmedex.child.childvoice.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.adapter.DownLoadfAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.FileUtil;
import com.galmedex.child.childvoice.vo.Voicetype;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadfFragment extends Fragment implements Handler.Callback{

	private ListView downloadlistview;
	private View view;
	private DownLoadfAdapter dfListAdapter;
	private DbUtil dbutil;
	private Handler myHandler;
	/**
	 * Album the confirm dialog deletes. It is read by the worker thread when that thread runs, and
	 * the same reference is removed from the adapter's list on what=4.
	 */
	private Voicetype delMh = null;
	private boolean isload = false;
	private AlertDialog confirmDialog;
	private AlertDialog clearDialog;
	private AlertDialog viewDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_downloadf, container, false);
		downloadlistview = (ListView) view.findViewById(R.id.downloadlistview);
		dfListAdapter = new DownLoadfAdapter(getActivity(),this);
		Button delallbtn = (Button)view.findViewById(R.id.delallbtn);
		delallbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clear dialog opens only when the adapter holds at least one item; a null or
				// empty list gets a toast instead.
				if(dfListAdapter.getListItems()!=null&&dfListAdapter.getListItems().size()>0){
					clearDialog.show();
				}else{
				Toast.makeText(getActivity().getApplicationContext(), "暂无下载小说！", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Handler(Callback) binds to the looper of the calling thread, which here is the UI
		// thread. That is why handleMessage may touch the adapter and views. It is created before
		// loadFragmentData so the worker has somewhere to post.
		myHandler = new Handler(this);
		dbutil = new DbUtil(getActivity());
		initConfirmDialog();
		initClearDialog();
		loadFragmentData();
		return view;
	}
	/**
	 * Queries every album off the UI thread and posts what=0. If the query throws, the trace is
	 * printed and nothing is posted, so the ListView keeps no adapter.
	 */
	public void loadFragmentData() {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Voicetype> list = dbutil.getVoicetype();
					Message msg = new Message();
					msg.obj = list;
					msg.what = 0;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	
	/**
	 * Returns false for every message. The adapter is attached on what=0 with a list, even an
	 * empty one, so a later refresh has items to replace.
	 */
	public boolean handleMessage(Message msg) {
		if(msg.what==0){
			List<Voicetype> list = (List<Voicetype>) msg.obj;
			if(list!=null){
				dfListAdapter.setListItems(list);
				downloadlistview.setAdapter(dfListAdapter);
			}
		}
		if(msg.what==1){
			List<Voicetype> list = (List<Voicetype>) msg.obj;
			// A failed read (null) leaves the old items showing; an empty result empties the list.
			if(list!=null){
				dfListAdapter.getListItems().clear();
				dfListAdapter.setListItems(list);
				dfListAdapter.notifyDataSetChanged();
			}
		}
		if(msg.what==4){
			// List.remove(Object) matches by equals and drops only the first match. If delMh is
			// not in the list, nothing changes apart from the redraw.
			dfListAdapter.getListItems().remove(delMh);
			dfListAdapter.notifyDataSetChanged();
		}
		// what=10 follows a complete clear from the clear dialog; it only empties the on-screen
		// list, without reading the database again.
		if(msg.what==10){
			dfListAdapter.getListItems().clear();
			dfListAdapter.notifyDataSetChanged();
		}
		return false;
	}
	/**
	 * Same query as loadFragmentData, but it posts what=1, so the adapter already attached has its
	 * items replaced instead of being attached again. DownLoadiFragment calls this when it handles
	 * a finished download.
	 */
	public void downfinish() {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Voicetype> list = dbutil.getVoicetype();
					Message msg = new Message();
					msg.obj = list;
					msg.what = 1;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
     /**
      * Builds the single-item delete dialog once per view, from the shared dialog_confirmsmall
      * layout with zero padding. Only the positive and negative layouts act as buttons.
      */
     private void initConfirmDialog(){
        LayoutInflater factory = getActivity().getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_confirmsmall, null);
		confirmDialog  = new AlertDialog.Builder(getActivity()).create(); //创建AlertDialog
		confirmDialog.setView(layout,0,0,0,0);
		TextView titlev = (TextView)layout.findViewById(R.id.confirmtitle);
		titlev.setText("删除");
		TextView cv = (TextView)layout.findViewById(R.id.confirmcontent);
		cv.setText("删除下载小说？");
		LinearLayout btnText = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
		btnText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The row is deleted before the folder. If either step throws, what=4
							// is not sent and the item stays on screen.
							dbutil.delvoicetype(delMh);
							// Folder of one album: an album named "Tales" maps to <external
							// storage>/TAG/data/Tales. FileUtil.deleteFile receives that folder.
							String cachename = MyApplication.TAG
							+ File.separator + "data"
							+ File.separator + delMh.getName();
								File file = new File(Environment.getExternalStorageDirectory(), cachename);
								FileUtil.deleteFile(file);
								Message msg = new Message();
								msg.what = 4;
								myHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				// The dialog closes as soon as the thread starts, without waiting for the
				// deletion.
				confirmDialog.dismiss();
			}catch(Exception e){}
			}
		});   
		
		LinearLayout negtive_btn = (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
		  negtive_btn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	try{
		            confirmDialog.dismiss();
	            	}catch(Exception e){}
	            }
	        });
     }
     private void initClearDialog(){
         LayoutInflater factory = getActivity().getLayoutInflater();
         View layout = factory.inflate(R.layout.dialog_confirmsmall, null);
         // The same layout as the confirm dialog, inflated separately, so each dialog has its own
         // title, text and button listeners.
         clearDialog  = new AlertDialog.Builder(getActivity()).create(); //创建AlertDialog
         clearDialog.setView(layout,0,0,0,0);
 		TextView titlev = (TextView)layout.findViewById(R.id.confirmtitle);
 		titlev.setText("清空下载");
 		TextView cv = (TextView)layout.findViewById(R.id.confirmcontent);
 		cv.setText("清空所有下载小说？");
 		LinearLayout btnText = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
 		btnText.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				try{
 				// The thread works on a copy of the items shown now, because the UI thread may
 				// refresh or edit the adapter's list meanwhile.
 				final List<Voicetype> items = new ArrayList<Voicetype>(dfListAdapter.getListItems());
 				new Thread(new Runnable() {
 					
 					@Override
 					public void run() {
 						try {
 							// Each item's row and its TAG/data/<name> folder are removed.
 							for(int i = 0 ; i < items.size(); i++){
 								dbutil.delvoicetype(items.get(i));
 								String cachename = MyApplication.TAG
 								+ File.separator + "data"
 								+ File.separator + items.get(i).getName();
 								  File file = new File(Environment.getExternalStorageDirectory(), cachename);
 									  FileUtil.deleteFile(file);
 							}
 							// Sent only if every item was deleted. After a failure part way the
 							// list is read again, so it shows the albums that are left.
 							Message msg = new Message();
 							msg.what = 10;
 							myHandler.sendMessage(msg);
 						} catch (Exception e) {
 							downfinish();
 						}
 					}
 				}).start();
 				// Closing here does not wait for the loop. A tap on the clear button before
 				// what=10 or the refresh arrives can open the dialog again on the old items.
 				clearDialog.dismiss();
 			}catch(Exception e){}
 			}
 		});   
 		
 		LinearLayout negtive_btn = (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
 		negtive_btn.setOnClickListener(new View.OnClickListener() {
 		    @Override
 		    public void onClick(View v) {
 		    	try{
 	            clearDialog.dismiss();
 		    	}catch(Exception e){}
 		    }
 		});
      }
	/**
	 * Read by code holding this fragment, which is expected to call setDelMap first so the dialog
	 * deletes the right album.
	 */
	public AlertDialog getConfirmDialog() {
		return confirmDialog;
	}
	public void setDelMap(Voicetype delMh) {
		this.delMh = delMh;
	}
	/**
	 * A Message posted here with one of the what codes 0, 1, 4 or 10 is handled by handleMessage
	 * on the UI thread.
	 */
	public Handler getMyHandler() {
		return myHandler;
	}
}
