/*
 * Base activity that gives each subclass the shared options menu and passes selected items to
 * CmdTool.DoCmd.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**  程序项目公用基类定义*/
public class BaseActivity extends Activity {
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {
		// The platform handler runs only for IDs DoCmd doesn't handle, yet the item is reported
		// consumed either way.
		if(CmdTool.DoCmd(this, item.getItemId()) == false){
		    super.onOptionsItemSelected(item);
		}
		return true;
	} 
}
