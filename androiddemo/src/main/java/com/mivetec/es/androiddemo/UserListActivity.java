/*
 * Shows every other online user as a list row and keeps it current as contacts come online or go
 * offline. Each row is a map with "uid", "lastChat" and "img" keys, bound by a SimpleAdapter to
 * the imagelist layout. onCreate first builds the rows with init and then registers a contacts
 * listener with the engine. That listener's callbacks post the list change to the UI-thread
 * handler and then post a UIRunnable that refreshes the adapter and shows a toast. Tapping a row
 * opens ChatDetailActivity for that user, and the options menu runs one-off engine calls against
 * the server or user "aa01", reporting the results as toasts.
 */
package com.mivetec.es.androiddemo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mivetec.es.androiddemo.model.ChatInfo;
import com.mivetec.es.androiddemo.model.InformationType;
import com.mivetec.es.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.es.communicate.framework.model.AgileIPE;
import com.mivetec.es.communicate.framework.ContactsEventListener;
import com.mivetec.es.communicate.framework.IBasicOutter;
import com.mivetec.es.communicate.framework.IRapidPassiveEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 从ListActivity派生而来，显示好友列表。
 *
 */
public class UserListActivity extends ListActivity{

	
	/**
	 * The menu IDs are consecutive offsets from Menu.FIRST; onCreateOptionsMenu registers them and
	 * onOptionsItemSelected switches on them, so each value must stay distinct.
	 */
	private static final int MENU_SYN_ID=Menu.FIRST;
	
	private static final int MENU_BLOB_ID=Menu.FIRST+1;
	
	private static final int MENU_KICK_ID=Menu.FIRST+2;
	
	private static final int MENU_CLIENT_BLOB_ID=Menu.FIRST+3;
	
	private static final int MENU_CLIENT_CALL_ID=Menu.FIRST+4;
	
	private static final int MENU_GETENGINE_INFO_ID=Menu.FIRST+5;
	
	private static final int MENU_ISCONNECTED_ID=Menu.FIRST+6;
	
	private static final int MENU_BASICOUTTER_ID=Menu.FIRST+7;
	
	private static final int MENU_FRIENDOUTTER_ID=Menu.FIRST+8;
	
	private static final int MENU_BROADCAST_ID=Menu.FIRST+9;
	
	private SimpleAdapter adapter;
	
	/**
	 * The SimpleAdapter holds this same list object, so after onCreate the rows are changed in
	 * place, on the UI thread, and never by reassigning the field.
	 */
	private List<Map<String, Object>> list; 
	
	private ContactsEventListener listener;
	
	/**
	 * Created in onCreate on the main thread, so its runnables run on the UI thread in the order
	 * they were posted.
	 */
	private Handler handler;
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	
	/**
	 * Must run before the adapter is built in onCreate, because the adapter is given the list
	 * reference that this method assigns.
	 */
	private void init()
	{
		ChatApplication app=(ChatApplication)this.getApplication();
		
		//获取全部在线用户，并构建列表数据。
		List<String> allUsers=app.getEngine().getBasicOutter().getAllOnlineUsers();	   
		
		list = new ArrayList<Map<String, Object>>();  
		
		// A null result is treated as no online users.
		if(allUsers==null){
			allUsers=new ArrayList<String>();
		}
		if(allUsers.size()==0)
		{
			// The loop below skips the current user, so in this case the list ends up empty rather
			// than holding a row for yourself.
			allUsers.add(app.getEngine().getCurrentUserID());//没有在线用户时，加入当前用户。
		}
		
		for(String userID:allUsers)
		{
			if(userID.equals(app.getEngine().getCurrentUserID())) //跳过自己。
			{
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();   
			map.put("uid", userID); 
			ChatInfo ci=app.getLastChatInfoOfUser(userID);//本地有最后一条消息记录，更新显示
			if(ci!=null)
			{
				// For example, from "bob" with content "hi", the row's second line reads
				// "bob刚说到：hi".
				map.put("lastChat", ci.getFrom()+"刚说到："+ci.getContent()); 
			}
			else
			{
				map.put("lastChat", ""); 
			}
			// SimpleAdapter binds an Integer value to an ImageView as a drawable resource ID.
			map.put("img", R.drawable.user); 
	
			list.add(map);   
		}
		
	}
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {   
        super.onCreate(savedInstanceState);   
        getListView().setBackgroundColor(this.getResources().getColor(R.color.bg_color));
        init();
       
        handler=new Handler(); //声明一个UI线程的Handler对象。
        // The key array maps by position onto the view IDs: uid to title, lastChat to info and img
        // to img.
        adapter= new SimpleAdapter(this, list,  
            		R.layout.imagelist, new String[] {"uid", "lastChat", "img"},   
            		new int[] {R.id.title,R.id.info,R.id.img});  
        
        setListAdapter(adapter);    
        
        listener=new ContactsEventListener(){
        	
        	public void contactsConnected(String userID) {    
        		
                // The row map is built on the callback's thread; only the list.add is moved onto
                // the UI thread.
                final Map<String, Object> map = new HashMap<String, Object>();   
                map.put("uid", userID); 
                map.put("lastChat", "");     
                map.put("img", R.drawable.user); 
        		// The engine calls this on its own thread, so the row is added on the UI thread,
        		// where the list view reads the list, just before the adapter is notified.
        		handler.post(new Runnable() {
        			public void run() {
        				list.add(map);
        			}
        		});
        		// Posted after the add, so the handler's in-order execution makes the refresh see
        		// the new row.
        		handler.post( new UIRunnable(adapter, userID,true) ); //一定要使用post的方式，才能更改UI。
        	}
        	
        	public void contactsOffline(final String userID) {
        		
        		//用户下线后立即从在线用户列表里移除。
        		handler.post(new Runnable() {
        			public void run() {
        				// Every row whose uid matches is removed, duplicates included; iter.remove
        				// keeps the loop free of ConcurrentModificationException.
        				for(Iterator<Map<String, Object>> iter = list.iterator(); iter.hasNext();) {
        					Map<String, Object> map=iter.next();
        					String uid=(String)(map.get("uid"));
        					if(uid.equals(userID))
        					{
        						iter.remove();
        					}
        				}
        			}
        		});
        		// Queued after the removal runnable, so the adapter is refreshed only once the row
        		// is gone.
        		handler.post( new UIRunnable(adapter,userID,false));
        	}
        	
        	// The content bytes are decoded with the platform default charset; the group ID and
        	// broadcast type are not used here.
        	public void broadcastReceived(String broadcasterID,String groupID,int broadcastType,byte[] broadcastContent) {
        		((ChatApplication)getApplication()).showMessage(broadcasterID+"广播："+new String(broadcastContent));
        	}
        };
        
        ChatApplication app=(ChatApplication)this.getApplication();
        // Registered last, because the callbacks use both handler and adapter, which must already
        // exist.
        app.getEngine().getContactsOutter().setContactsEventListener(listener);
    }  

	@Override
	  protected void onListItemClick(ListView l, View v, int position, long id) {
		 super.onListItemClick(l, v, position, id);
		 // The adapter returns the map at this position from the list, so the uid key is always
		 // present.
		 Map<String, Object> map=(Map<String, Object>) this.getListAdapter().getItem(position);
		 String uid=(String)map.get("uid");
		 Intent intent=new Intent(this,ChatDetailActivity.class);
		 intent.putExtra("uid", uid);
		 startActivity(intent); 
	  }


	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
  
	    // The fourth argument sets the display order, so the items appear in ID order.
	    menu.add(0, UserListActivity.MENU_SYN_ID, 0, "同步调用服务器");   
	    menu.add(0, UserListActivity.MENU_BLOB_ID, 1, "发送Blob给服务器");   
	    menu.add(0, UserListActivity.MENU_KICK_ID, 2, "踢掉用户aa01");
	    menu.add(0, UserListActivity.MENU_CLIENT_BLOB_ID, 3, "发送Blob给aa01");
	    menu.add(0, UserListActivity.MENU_CLIENT_CALL_ID, 4, "同步调用aa01");
	    menu.add(0, UserListActivity.MENU_GETENGINE_INFO_ID, 5, "获取引擎信息");
	    menu.add(0, UserListActivity.MENU_ISCONNECTED_ID, 6, "连接状态");
	    menu.add(0, UserListActivity.MENU_BASICOUTTER_ID, 7, "BasicOutter测试");
	    menu.add(0, UserListActivity.MENU_FRIENDOUTTER_ID, 8, "FriendOutter测试");
	    menu.add(0, UserListActivity.MENU_BROADCAST_ID, 9, "广播测试");
	    return super.onCreateOptionsMenu(menu);  
    }  
	  
	  
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {  

        //得到当前被选中的MenuItem的ID  
        int id=item.getItemId();  
        switch(id)
        {
        case UserListActivity.MENU_SYN_ID: //同步调用，调用服务器端。会立即获取返回值。
        
			ChatApplication app=(ChatApplication)this.getApplication();

    		// This synchronous call runs on the UI thread, so the menu waits for the server's
    		// reply, which is then decoded with the default charset for the toast.
    		byte[] ret=app.getEngine().getCustomizeOutter().query(InformationType.CLIENT_CALL_SERVER.getType(), "Hello world !!!".getBytes());
    		
			Toast.makeText(getApplicationContext(), 
    				"同步调用了," + new String(ret),   
    				Toast.LENGTH_SHORT).show();

			break;
				
        case UserListActivity.MENU_BLOB_ID://给服务器发送一个Blob
    		{
    		ChatApplication app1=(ChatApplication)this.getApplication();

    		// The payload is 200 zero bytes.
    		app1.getEngine().getCustomizeOutter().sendBlob("_0", InformationType.CLIENT_SEND_BLOB_TO_SERVER.getType(), new byte[200], 100);
    			
    		Toast.makeText(getApplicationContext(), 
    				"发送了Blob到服务器",   
    				Toast.LENGTH_SHORT).show();
    		}
			break;
        case UserListActivity.MENU_KICK_ID://踢出用户aa01
    		{
        		ChatApplication app3=(ChatApplication)this.getApplication();

        		app3.getEngine().getBasicOutter().kickOut("aa01");
        		
        		Toast.makeText(getApplicationContext(), 
        				"踢出用户请求已经发送",   
        				Toast.LENGTH_SHORT).show();
    		}
    		break;
        case UserListActivity.MENU_CLIENT_BLOB_ID://发送Blob给aa01
    		{
        		ChatApplication app4=(ChatApplication)this.getApplication();

        		app4.getEngine().getCustomizeOutter().sendBlob("aa01", InformationType.CLIENT_SEND_BLOB_TO_CLIENT.getType(), new byte[200],100);
        		
        		Toast.makeText(getApplicationContext(), 
        				"Blob已经发送给aa01",   
        				Toast.LENGTH_SHORT).show();
    		}
    		break;
        case UserListActivity.MENU_CLIENT_CALL_ID://同步调用客户端方法
    		{
        		ChatApplication app5=(ChatApplication)this.getApplication();

        		// The reply bytes from aa01 are discarded, and no toast is shown.
        		app5.getEngine().getCustomizeOutter().query("aa01", InformationType.CLIENT_CALL_CLIENT.getType(), "hello aa01!!!".getBytes());
        		
			}
			break;
        case UserListActivity.MENU_GETENGINE_INFO_ID:
    		{
				ChatApplication app6=(ChatApplication)this.getApplication();
	
				IRapidPassiveEngine engine=app6.getEngine();
	
				AgileIPE ipe= engine.getServerAddress();
				
				String user= engine.getCurrentUserID();

				String sysToken= engine.getSystemToken();
				
				int heartBeatSpan= engine.getHeartBeatSpanInSecs();

				int waitResponseTimeoutInSecs= engine.getWaitResponseTimeoutInSecs();
	
				Toast.makeText(getApplicationContext(),   
							"服务端IP："+ipe.getIp()+"port:"+ipe.getPort()+",当前用户："+ user+"systemToken:"+sysToken+",心跳间隔"+heartBeatSpan+",超时"+waitResponseTimeoutInSecs,   
							Toast.LENGTH_LONG).show();
				
				
	    	}
	    	break;
        	
        case UserListActivity.MENU_ISCONNECTED_ID://查看连接状态
	    	{
	    		ChatApplication app7=(ChatApplication)this.getApplication();
	    		
	    		boolean connect= app7.getEngine().connected();
	    		
	    		Toast.makeText(getApplicationContext(),   
	    				"连接状态："+connect,   
	    				Toast.LENGTH_SHORT).show();
	    	}
	    	break;
        case UserListActivity.MENU_BASICOUTTER_ID: 
        	{
        		ChatApplication app8=(ChatApplication)this.getApplication();
        		
    			IBasicOutter outter= app8.getEngine().getBasicOutter();

        		String user="aa01";
        		
    			// A positive result is the round-trip delay in ms; anything else is reported as a
    			// timeout, so 35 gives "连接server正常，延时35ms； ".
    			int pingServer= outter.ping();

    			int pingUser= outter.ping(user);

    			StringBuilder sb=new StringBuilder();
    			if(pingServer>0)
    			{
    				sb.append("连接server正常，延时"+pingServer+"ms； ");
    			}
    			else
    			{
    				sb.append("连接server超时； ");
    			}
    			if(pingUser>0)
    			{
    				sb.append(" 连接"+user+"正常，延时"+pingUser+"ms ;");
    			}
    			else
    			{
    				sb.append(user+"当前可能不在线，ping超时");
    			}
        		 
        		Toast.makeText(getApplicationContext(),   
	    				user+"在线："+ outter.isUserOnline(user)+"；"+" "+sb,   
	    				Toast.LENGTH_LONG).show();
        	}
        
        	break;
        case UserListActivity.MENU_FRIENDOUTTER_ID: 
        	{
        		ChatApplication app9=(ChatApplication)this.getApplication();

        		// This local variable shadows the row-list field; it holds the names returned by
        		// the contacts query.
        		List<String> list= app9.getEngine().getContactsOutter().getAllOnlineContacts();
        		
        		// A null result means the request timed out; the method returns the same value as
        		// the normal path and only skips the joined list toast.
        		if(list==null)
        		{
            		Toast.makeText(getApplicationContext(),   
    	    				"请求超时。。。",   
    	    				Toast.LENGTH_LONG).show();
            		
            		return super.onOptionsItemSelected(item); //直接返回。
        		}
        		String allFriends="";
        		for(String user:list)
        		{
        			// Every name is followed by a comma, so ["a","b"] becomes "a,b,".
        			allFriends+=user+",";
        		}
        		
        		Toast.makeText(getApplicationContext(),   
    				"在线好友："+allFriends,   
    				Toast.LENGTH_LONG).show();
        	}
        	break;
        case UserListActivity.MENU_BROADCAST_ID: 
        	{
        		ChatApplication app10=(ChatApplication)this.getApplication();
        		
        		// With CONTINUE, the call proceeds when the channel is busy.
        		app10.getEngine().getContactsOutter().broadcast("0", InformationType.BROADCAST.getType(), "hello all".getBytes(), ActionTypeOnChannelIsBusy.CONTINUE);
        		
        		
        	}
        	break;
		default:
			break;
        }
        return super.onOptionsItemSelected(item); 

    }  
	
	
	 /**
	  * An inner class, so it can call the activity's getApplicationContext for its toasts.
	  */
	 private  class UIRunnable implements Runnable { //在UI线程中刷新列表，并提示好友上下线。
		
		private SimpleAdapter adapter;
		
		private String uid;
		
		private boolean connected;
		
		UIRunnable(SimpleAdapter adapter,String uid,boolean connected)
		{
			this.adapter=adapter;
			this.uid=uid;
			this.connected=connected;
		}
		
		@Override  
		public void run() {
			// Redraws the ListView from the list, which the runnable posted just before it has
			// already changed.
			adapter.notifyDataSetChanged();
			
			if(connected)
			{
				Toast.makeText(getApplicationContext(), "朋友"+uid+"上线了", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "朋友"+uid+"离线了", Toast.LENGTH_SHORT).show();
			}
			
		}
	 }
	
}
