package com.nornefen.kimyi.xwlib;

import android.content.Context;

/**
 * Reference-counted holder: activates on the first show and
 * deactivates when the count drops back to zero.
 */
public class ResourceHolder
{
	public interface Callback
	{
		public void onCancel();
	}
	
	private int refCount = 0;
	protected Callback listener = null;


	@Override
	public void finalize()
	{
		close();
	}

	/**
	 * Only the 0-to-1 step calls onActive, so ctx on later calls is unused.
	 */
	public void show( Context ctx )
	{
		if( refCount == 0 )
			onActive(ctx);
		refCount++;
	}

	public void hide()
	{
		--refCount;
		// Extra hides clamp at zero and call onInactive again each time.
		if( refCount < 0 )
			refCount = 0;
		if( refCount == 0 )
			onInactive();
	}

	/**
	 * Calls onInactive even when never shown.
	 */
	public void close()
	{
		refCount = 0;
		onInactive();
	}
	
	
	protected void onInactive(){
	}
	
	protected void onActive( Context ctx ){
	}
	
}
